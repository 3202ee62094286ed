/*
 * Starts an upgrade check through a lazily created, reused UpgradeHelper, passing the app version
 * and AppEnv identifiers, and receives the outcome through one static callback. When the helper
 * offers an update, the callback shows UpgradeDialog only if the offered version is newer or
 * marked mandatory. It also records the offered version name in SharedPref.
 */
package com.belvodex.tvbox.module.upgrade;

import com.belvodex.tvbox.AppActivity;
import com.belvodex.tvbox.TvApplication;

import org.seldefen.lib.env.AppEnv;
import org.seldefen.lib.share.SharedPref;
import org.seldefen.lib.upgrade.UpgradeHelper;
import org.seldefen.lib.upgrade.info.UpgradeInfo;

import java.math.BigInteger;

public class UpgradeProxy {

    private final String TAG = UpgradeProxy.class.getSimpleName();
    private boolean DEBUG = false;

    // 1周时间秒数
    private static final int DELAY_TIME = 24 * 60 * 60 * 7;
    // 版本更新
    private static final String UPGRADE_PROMPT_TIMESTAMP = "u_p_t";

    private static UpgradeHelper helper;

    /**
     * The helper is built on the first call only, so later calls reuse it with the same callback.
     */
    public static void startUpgrade() {
        if (null == helper) {
            helper = new UpgradeHelper(TvApplication.getInstance(), callback);
        }
        helper.upgrade("http://api.upgrade.example/tvbox/servertime", "http://api.upgrade.example/tvbox/upgrade",
                AppEnv.getVersion(TvApplication.getInstance()),
                "belvodex", AppEnv.initCID(TvApplication.getInstance()));
    }

    /**
     * Of the five hooks, only noNeedUpgrade and startUpdate act; the others do nothing.
     */
    private static UpgradeHelper.OnUpgradeCallback callback = new UpgradeHelper.OnUpgradeCallback() {
        @Override
        public void noNeedUpgrade() {
            // Clears the recorded offered version when no update is available.
            SharedPref.setString(SharedPref.UPDATE_APP_VERSION, "");
        }

        @Override
        public void upgradeLoading(int progress) {

        }

        @Override
        public void upgradeDownloadSuccess(String path, UpgradeInfo info, boolean isMandatory) {

        }

        @Override
        public void upgradeDownloadFailure() {

        }

        @Override
        public void startUpdate(String filePath, UpgradeInfo info, boolean isShowAlert) {
            // Any mandatory value other than "0", including null, counts as mandatory.
            boolean isMandatory = !"0".equals(info.updateinfo.mandatory);
            if (checkShowDialog(info) || isMandatory) {
                SharedPref.setString(SharedPref.UPDATE_APP_VERSION, info.updateinfo.version_name);
                UpgradeDialog mDialog = new UpgradeDialog(AppActivity.getContext());
                mDialog.setData(info, filePath, isMandatory);
                mDialog.show();
            }
        }

    };

    private static boolean checkShowDialog(UpgradeInfo info) {
        // Compares dot-separated parts, numerically where both parts are digits. True only when the
        // offered name is after the installed one.
        return compareVersion(info.updateinfo.version_name, AppEnv.getVersion(TvApplication.getInstance())) > 0;
    }

    /**
     * Missing parts count as "0", so "1.2" equals "1.2.0". Example: "1.10" against "1.9" ties on
     * 1, then compares 10 to 9 as numbers and returns positive, where a plain string compare would
     * rank "10" first. BigInteger keeps long digit runs from overflowing.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = new BigInteger(x).compareTo(new BigInteger(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
