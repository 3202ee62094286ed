/*
 * Compares MD5 digests in two cases: an installed package's first signing certificate against an
 * expected string, and an asset against a file in the app's private files directory. Both return
 * false instead of throwing when any step fails.
 */
package com.belvodex.tvbox.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.IOException;

public class GetSignInfo {
    public static final String TAG = GetSignInfo.class.getSimpleName();

    public static boolean checkSignMd5(Context context, String packageName, String appSignMd5) {
        boolean result = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            // Only signatures[0] is hashed, so with several signers the first one alone decides
            // the result. The comparison is case-sensitive against SecurityUtils.encryptMD5's
            // output.
            String md5 = SecurityUtils.encryptMD5(packageInfo.signatures[0].toByteArray());
            if (md5.equals(appSignMd5)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean checkaAssetsAndFileMd5(Context context, String assetsName, String filesName) {
        try {
            String filesPath = context.getFilesDir().getPath();

            // Joins filesName onto the files directory with exactly one slash.
            if (!filesPath.endsWith("/"))
                filesPath += "/" + filesName;
            else
                filesPath += filesName;
            String fielsMd5 = SecurityUtils.encryptFileMD5(filesPath);
            String assetsMd5 = null;
            try {
                assetsMd5 = SecurityUtils.encryptMD5(context.getAssets().open(assetsName));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Both digests must be non-empty, so a file or asset whose digest is null or "" counts
            // as a mismatch.
            if (!TextUtils.isEmpty(fielsMd5) && !TextUtils.isEmpty(assetsMd5)) {
                if (assetsMd5.equals(fielsMd5))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
