/*
 * getSplash answers at once from what an earlier start stored, and starts an asynchronous fetch at
 * the same time. The fetch parses the server's JSON into a Splash, downloads the image to
 * CacheDirUtils.getFilePath(url), and records the URL in SpConfig only after the download
 * succeeds. So a stored URL always refers to an image that was downloaded completely.
 */
package com.belvodex.tvbox.utils;

import android.text.TextUtils;

import com.belvodex.tvbox.common.ApiConfig;
import com.belvodex.tvbox.common.SpConfig;
import com.belvodex.tvbox.model.Splash;
import com.google.gson.Gson;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;

import java.io.File;

/**
 * The splash image: the one kept from an earlier start (its URL in SpConfig, the image in
 * CacheDirUtils.getFilePath(url)), and a fetch of the current one for the next start.
 */
public class SplashUtils {

	/** The kept splash, or null; asks the server for the current one meanwhile. */
	public static Splash getSplash() {
		// refresh only starts the request, so the value read below is the one stored before this
		// call, and a newer image can appear only on a later start.
		refresh();
		String url = SpConfig.getSplashData();
		return TextUtils.isEmpty(url) ? null : new Splash(url);
	}

	private static void refresh() {
		new HttpUtils().configCurrentHttpCacheExpiry(0).send(HttpRequest.HttpMethod.GET,
				ApiConfig.URL_WELCOME, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Splash splash;
						try {
							splash = new Gson().fromJson(responseInfo.result, Splash.class);
						} catch (Exception e) {
							return;
						}
						if (splash == null || TextUtils.isEmpty(splash.getData())) {
							return;
						}
						final String url = splash.getData();
						String path = CacheDirUtils.getFilePath(url);
						// Skips the download when the server's URL is already stored and its file
						// still exists; if the file was deleted, it is downloaded again.
						if (url.equals(SpConfig.getSplashData()) && new File(path).exists()) {
							return;
						}
						new HttpUtils().download(url, path, new RequestCallBack<File>() {
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								SpConfig.setSplashData(url);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
							}
						});
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
}
