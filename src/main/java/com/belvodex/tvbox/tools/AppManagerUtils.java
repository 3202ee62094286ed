package com.belvodex.tvbox.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AppManagerUtils {

    /**
     * Opens the system installer on the apk file at path.
     */
    public static void installAPK(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
