/*
 * Runs one configuration update for ConfService. It requests the key list over HTTP, parses and
 * verifies it on a background task, saves the encrypted list when its checksum differs from the
 * local copy, and downloads every listed file that is missing or whose content checksum differs.
 * Downloads go to the name plus a temporary suffix and are renamed only after their checksum
 * matches. downNum counts downloads in flight; each finishing path calls stopService, which
 * reloads ConfLoader and stops the service only once that count is back to zero.
 */
package com.belvodex.tvbox.conf.service;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belvodex.tvbox.conf.info.ConfDataFile;
import com.belvodex.tvbox.conf.info.ConfDataInfo;
import com.belvodex.tvbox.conf.info.ConfDataParse;
import com.belvodex.tvbox.tools.FileUtils;
import com.belvodex.tvbox.tools.SecurityUtils;
import com.belvodex.tvbox.tools.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicInteger;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.env.AppEnv;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;

/** 更新配置管理器 **/
public class ConfManager {
	private static final String TAG = ConfManager.class.getSimpleName();;
	private static final boolean DEBUG = false;
	private ConfService mConfService;// 服务
	private ConfLoader mLoader;// 加载器
	public static final String CONF = "conf";// 配置文件
	private ConfDataInfo mConfDataInfo;// 数据信息
	private HttpUtils mHttpUtils;// 使用框架
	/**
	 * Incremented when a download is queued and decremented when a download fails or is rejected
	 * or renamed, so stopService waits for the last one.
	 */
	private AtomicInteger downNum = new AtomicInteger(0);// 下载数
	private ConfDataParse parse;

	private OnConfChangeListener listener;
	public static final String DOWNLOAD_TEMP = "_temporary";

	public interface OnConfChangeListener {
		abstract public void refresh();
	}

	public ConfManager(ConfService service) {
		mConfService = service;
		init();
	}

	/** 初始化 **/
	private void init() {
		// privatePath must be set before checkUpdate or downloadFile run, since both build paths
		// from it.
		privatePath = mConfService.getFilesDir().getPath();
		parse = new ConfDataParse();
		mLoader = ConfLoader.getInstanConfLoader(mConfService);
	}

	public ConfService getContext() {
		return mConfService;
	}

	/** 检查文件是否需要更新 **/
	private boolean checkUpdate(ConfDataFile item) {
		boolean ret = false;
		// An entry with any empty field, or whose name resolves outside the files directory, is
		// never downloaded.
		if (item != null && !TextUtils.isEmpty(item.md5)
				&& !TextUtils.isEmpty(item.name)
				&& !TextUtils.isEmpty(item.link)
				&& isInPrivatePath(item.name)) {
			// 如果文件不存在 或者 MD5不匹配则需要更新
			File file = new File(Utils.pathAppend(privatePath, item.name));
			// A present file whose content checksum matches item.md5 in any letter case is left
			// alone; an absent or differing file triggers a download.
			if (!file.exists()
					|| !SecurityUtils.encryptMD5(file).equalsIgnoreCase(
							item.md5)) {
				ret = true;
			}
		}
		return ret;
	}

	private String privatePath;// 程序路径

	/** 文件名解析后是否位于程序目录内 **/
	private boolean isInPrivatePath(String name) {
		try {
			// Both the final and the temporary target are canonicalised, so names containing ".."
			// are judged by where they actually land.
			String base = new File(privatePath).getCanonicalPath();
			String target = new File(Utils.pathAppend(privatePath, name))
					.getCanonicalPath();
			String targetTemp = new File(Utils.pathAppend(privatePath, name
					+ DOWNLOAD_TEMP)).getCanonicalPath();
			// The separator is appended so that a sibling directory sharing the prefix, e.g.
			// files2 next to files, does not count as inside.
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.startsWith(prefix) && targetTemp.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/** 开始更新 **/
	public void startUpdateConfData(Context context) {
		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}
		// The request carries the channel id and a random number from AppEnv as query parameters;
		// an empty body or an HTTP failure ends the run through stopService.
		mHttpUtils.send(HttpRequest.HttpMethod.GET, "http://api.confhost.example/tvbox/keylist?ichannel="
				+ AppEnv.initCID(context) + "&randomnum="
				+ AppEnv.getRandomNumber(context),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {
						if (TextUtils.isEmpty(responseInfo.result)) {
							stopService();
						} else {
							new AsyncTask<Void, Void, Void>() {
								protected Void doInBackground(Void... params) {
									// 对于服务器下载下来的信息
									mConfDataInfo = parse
											.parse(responseInfo.result);
									// null means the checksum prefix failed or the JSON did not
									// parse; nothing is saved or downloaded.
									if (mConfDataInfo == null) {
										stopService();
									} else {
										if (TextUtils
												.isEmpty(mConfDataInfo.timestamp)) {
											// Without a server timestamp, the current time in
											// whole seconds is used: a 13-digit millisecond value
											// keeps its first 10 digits.
											mConfDataInfo.timestamp = String
													.valueOf(
															System.currentTimeMillis())
													.substring(0, 10);
										}
										// The raw response, prefix included, is what gets
										// encrypted and saved, so later local reads verify it the
										// same way.
										if (checkConf(getLocalConf(),
												mConfDataInfo)) {
											saveConf(responseInfo.result,
													mConfDataInfo.timestamp);
										}
										// 无论配置是否变化，都检查文件是否缺失或不匹配
										if (mConfDataInfo.filelist != null) {
											for (int i = 0; i < mConfDataInfo.filelist
													.size(); i++) {
												ConfDataFile item = mConfDataInfo.filelist
														.get(i);
												if (checkUpdate(item)) {
													downloadFile(
															item,
															mConfDataInfo.timestamp);
												}
											}
											// Called after queuing, stopService does nothing while
											// downloads are pending, and the last download's
											// callback then finishes the run.
											stopService();// 结束当前服务
										} else {
											stopService();// 结束当前服务
										}
									}
									return null;
								};
							}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						stopService();// 结束当前服务
					}
				});
	}

	/** 下载文件 **/
	private void downloadFile(final ConfDataFile item, final String timeStamp) {
		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}
		// The counter rises before the request is sent so that an early callback cannot see zero
		// and stop the service.
		downNum.getAndIncrement();// 增加下载个数
		mHttpUtils.download(item.link,
				Utils.pathAppend(privatePath, item.name + DOWNLOAD_TEMP),
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						if (responseInfo.result != null) {
							String path = responseInfo.result.getPath();
							// Only a file written under the temporary name is checked and renamed;
							// the final name is that path with the suffix removed.
							if (path != null && path.endsWith(DOWNLOAD_TEMP)) {
								if (!SecurityUtils
										.encryptMD5(responseInfo.result)
										.equalsIgnoreCase(item.md5)) {
									// On a checksum mismatch the temporary file is deleted and any
									// existing final file is kept.
									responseInfo.result.delete();
									downNum.getAndDecrement();// 减少下载个数
									stopService();// 结束当前服务
									return;
								}
								path = path.replace(DOWNLOAD_TEMP, "");
								File fileNew = new File(path);
								// The old file is deleted first so renameTo can take its name; the
								// renamed file's timestamp is then set to the list timestamp
								// parsed as a long.
								if (fileNew.exists())
									fileNew.delete();
								responseInfo.result.renameTo(fileNew);
								Utils.setFileTimestamp(mConfService,
										fileNew.getName(),
										Long.parseLong(timeStamp));
							}
							downNum.getAndDecrement();// 减少下载个数
							stopService();// 结束当前服务
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed download removes any partial temporary file and leaves the
						// final file as it was.
						FileUtils.deleteFile(Utils.pathAppend(privatePath,
								item.name + DOWNLOAD_TEMP));
						downNum.getAndDecrement();// 减少下载个数
						stopService();// 结束当前服务
					}
				});
	}

	/**
	 * 检查数据更新
	 */
	private boolean checkConf(ConfDataInfo local, ConfDataInfo service) {
		// A missing local list, or one without a checksum, always counts as changed; a server list
		// without a checksum never does.
		if (local == null || local.md5 == null) {
			return true;
		} else {
			if (service != null && service.md5 != null) {
				if (!local.md5.equalsIgnoreCase(service.md5)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 获取本地数据
	 */
	private ConfDataInfo getLocalConf() {
		// 加载最后一个下载的资源
		InputStream is = Utils.openLatestInputFile(mConfService, CONF);
		String data = SecurityUtils.decryptFile(is);
		return parse.parse(data);
	}

	/**
	 * 保存数据列表
	 */
	private void saveConf(String content, String timestamp) {
		try {
			// The old file is removed, the DES-encrypted text is written as UTF-8 bytes in private
			// mode and then stamped with the list timestamp; I/O errors are only printed.
			File file = mConfService.getFileStreamPath(CONF);
			if (file.exists())
				file.delete();
			content = SecurityUtils.DES_encrypt(content);
			FileOutputStream fos = mConfService.openFileOutput(CONF,
					Context.MODE_PRIVATE);
			fos.write(content.getBytes("utf-8"));
			fos.close();
			Utils.setFileTimestamp(mConfService, CONF,
					Long.parseLong(timestamp));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void stopService() {
		// Acts only when no download is pending: ConfLoader re-reads the saved list and files
		// before the service stops.
		if (downNum.get() == 0) {
			if (mLoader != null)
				mLoader.initConf();// 下载结束后，重新开始加载本地数据
			mConfService.stopSelf();
		}
	}

	public void setConfChangeListener(OnConfChangeListener l) {
		listener = l;
	}
}
