/*
 * Holds app-wide static settings and caches values read once from the package manager or from a
 * cid.dat file. getVersion stores the version name and code in static fields the first time the
 * lookup succeeds. checkVersion compares that version with the one saved in SharedPref, then saves
 * both the version and the CID. initCID prefers the copy in private storage; on first run it
 * copies the asset's first line there, while initAssetCID reads only the asset. getRandomNumber
 * keeps one persisted value between 1 and 100.
 */
package org.seldefen.lib.env;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.seldefen.lib.share.SharedPref;

public class AppEnv {
	/**
	 * The same name is used for both the asset and the private-storage file that hold the CID
	 * line.
	 */
	private static final String CID_DAT = "cid.dat";


	/**
	 * 内部测试
	 */
	public static final boolean bInternalTest = false;
	
	//debug
	public static final boolean bAppdebug = false;

	/**
	 * 是否保存在sdcard
	 */
	public static final boolean bSaveLog2Sdcard = false;

	public static final boolean bCrashProtect = true;

	public static final String TAG = "AppEnv";
	
	public static final String ADB_PATH = "/system/bin/adb";

	public static float DENSITY;
	public static float SCALEDDENSITY;
	//展示设备分辨率
	public static int WIDTH;
	public static int HEIGHT;

	public static final String PKGNAME = "com.belvodex.tvbox";
	public static final String PRODUCT_NAME = "belvodex";

	public static final String APP_BETA = "release";

	public static String APP_VERSION;
	public static int APP_VERSION_CODE;
	
	/**
	 * android assert文件
	 */
	public static String ASSET_CID = "";
	
	public static int DPI= 240;

	public static String CID = "";


    public static final String ACTION_BROADCAST_INPUT_HAS_ROOT = "com.qihoo.broadcast.ACTION_INPUT_HAS_ROOT";
    
    
    public static final String ACTION_BROADCAST_INSTALL_HAS_ROOT = "com.qihoo.broadcast.ACTION_INSTALL_HAS_ROOT";
    
    
    public static final String ACTION_BROADCAST_UNINSTALL_HAS_ROOT = "com.qihoo.broadcast.ACTION_UNINSTALL_HAS_ROOT";


	public static final String ACTION_BROADCAST_UNROOT = "com.qihoo.broadcast.ACTION_UNROOT";

	
	public static final String FILE_ENCODING_UTF8= "utf-8";
	
	public static boolean isAuthenticated = false;
	public static boolean isAutoInsatall = true;
	public static boolean isAutoUnInsatall = true;

	public static boolean isServiceStarted = false;
	/**
	 * Returns the cached version name once it is set; otherwise it queries the package manager for
	 * PKGNAME and caches both name and code. If the package is not found, APP_VERSION is left as
	 * it was, which may be null.
	 */
	public static String getVersion(Context context)
	{
		if (!TextUtils.isEmpty(APP_VERSION))
		{
			return APP_VERSION;
		}
		PackageManager pm = context.getPackageManager();
        try{
        	PackageInfo packageInfo= pm.getPackageInfo(PKGNAME, PackageManager.GET_CONFIGURATIONS);
        	APP_VERSION = packageInfo.versionName;
        	APP_VERSION_CODE = packageInfo.versionCode;
        }catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
        return APP_VERSION;
	}
	/**
	 * Returns true when no version was saved, or when the current version sorts after the saved
	 * one. The comparison is string order, so "1.2" counts as newer than "1.10".
	 */
	public static boolean checkVersion(Context context)
	{
		boolean bCheck = false;
		String version = SharedPref.getString(SharedPref.SOFT_VERSION);
		if (TextUtils.isEmpty(version))
		{
			bCheck = true;
		}
        String currentVer = getVersion(context);
        if (currentVer.compareTo(version) > 0)
        {
        	bCheck = true;
        }
        // save current version;
        SharedPref.setString(SharedPref.SOFT_VERSION,getVersion(context));
        SharedPref.setString(SharedPref.SOFT_CID, initCID(context)+"");
        
        return bCheck;
	}

	public static void startService(Context context) {
	}

	public static void activateApp(Context context) {
	}
	/**
	 * 读取cid，优先读取本地文件，不存在时从asset文件读取并保存到本地
	 * @return 返回的值已接过trim()
	 */
	public static String initCID(Context context) {
		// This block runs only while CID is empty, so a successful read is cached for the process;
		// a failed read leaves CID empty, and the next call tries again.
		if (TextUtils.isEmpty(CID)) {
			AssetManager am = context.getAssets();
			DataInputStream dis = null;
			OutputStream os = null;
			try {
				File fCid = new File(context.getFilesDir(), CID_DAT);
				String content = "";
				// Once the private copy exists it wins, so a later change to the asset does not
				// replace a value that was already copied.
				if (fCid.exists()) {
					InputStream is = context.openFileInput(CID_DAT);
					dis = new DataInputStream(is);
					content = dis.readLine();
				} else {
					dis = new DataInputStream(am.open(CID_DAT));
					content = dis.readLine();
					// Reading the asset here also fills ASSET_CID, so initAssetCID does not need a
					// second read.
					ASSET_CID = content.trim();

					// The untrimmed first line is written with no line terminator, so the private
					// copy holds only that line's text.
					os = context.openFileOutput(CID_DAT, Context.MODE_PRIVATE);
					os.write(content.getBytes());
					os.flush();

				}
				CID = content.trim();

			} catch (Exception e) {
			} finally {
				// Both streams are closed here whether or not the read succeeded.
				try {
					if (dis != null) {
						dis.close();
					}
					if ( os != null ) {
						os.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return CID;
	}
	/**
	 * 从assets文件获取cid,注意，与initCID()不同，不读取本地文件
	 * @return 返回的值已经过trim()
	 */
	public static String initAssetCID(Context context) {
		// Cached like initCID: the asset is read only while ASSET_CID is empty, and the private
		// file is never consulted.
		if (TextUtils.isEmpty(ASSET_CID)) {
			AssetManager am = context.getAssets();
			DataInputStream dis = null;
			try {
				dis = new DataInputStream(am.open(CID_DAT));
				ASSET_CID = dis.readLine().trim();
			}catch (Exception e) {
			}finally {
				try {
					if (dis != null)
						dis.close();
				}catch (Exception e) {
				}
			}
		}
		return ASSET_CID;
	}

	/**
	 * 生成[1-100]的随机数
	 */
	public static int getRandomNumber(Context context) {

		// A stored 0 stands for "not yet generated", which cannot clash with a real value because
		// generated values run from 1 to 100.
		int rNumber = SharedPref.getInt("random_n", 0);

		if (rNumber == 0) {
			Random rand = new Random();
			// nextInt(100) gives 0 to 99, so adding 1 gives 1 to 100.
			rNumber = rand.nextInt(100) + 1;
			SharedPref.setInt("random_n", rNumber);
		}
		return rNumber;

	}
}
