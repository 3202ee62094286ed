/*
 * Holds one shared HttpUtils client, configured once when the class loads, plus a set of fixed
 * integer codes and one string key. The codes are grouped by feature, and each group takes its own
 * numeric block, for example 200 to 214, 900 to 916 and 1400 to 1402. Every value in the class is
 * distinct, so a code alone identifies its event.
 */
package com.belvodex.tvbox.tools;

import org.seldefen.lib.HttpUtils;

public class StatisticsUtils {
    /**
     * A single client shared by every caller of the class; because it is static, the cache setting
     * below applies to every use of it.
     */
    private static HttpUtils http = new HttpUtils();
    
    static {
        // Runs once at class load, before any static member is used, and sets the cache expiry to
        // zero; the value is written as a count times 1000, here zero times 1000.
        http.configCurrentHttpCacheExpiry(0 * 1000);
    }
    
    public static final String USER_EXPERIENCE = "user_experience";
    
    //垃圾清理
    //垃圾清理外部
    public static final int CLEAR_OUT = 200;
    public static final int CLEAR_OUT_GUIDE_AUTORUN_SHOW = 201;
    public static final int CLEAR_OUT_GUIDE_AUTORUN_CLICK = 202;
    public static final int CLEAR_OUT_GUIDE_INSTALL_SAFE_SHOW = 203;
    public static final int CLEAR_OUT_GUIDE_INSTALL_SAFE_CLICK = 204;
    //垃圾清理内部
    public static final int CLEAR_IN = 205;
    public static final int CLEAR_IN_GUIDE_SHOW = 206;
    public static final int CLEAR_IN_GUIDE_CLICK = 207;
    public static final int CLEAR_TRASH = 208;
    public static final int CLEAR_TRASH_PREASSEMBLE_SHOW = 209;
    public static final int CLEAR_TRASH_PREASSEMBLE_CLICK = 210;
    public static final int CLEAR_IN_CLEAR_SHOW = 211;
    public static final int CLEAR_IN_CLEAR = 212;
    public static final int CLEAR_TRASH_CLEAR_SHOW = 213;
    public static final int CLEAR_TRASH_CLEAR = 214;
    
    //看影视浮窗
    public static final int AUTO_MONITOR_VIDEO = 1400;
    /**
     * The numbering does not follow declaration order here: GAME is 1402 and APP is 1401, so
     * compare these codes by value, not by position.
     */
    public static final int AUTO_MONITOR_GAME = 1402;
    public static final int AUTO_MONITOR_APP = 1401;
    
    //超级球模式
    public static final int SUPERMODE_SHOW = 1100;
    public static final int SUPERMODE_SUCCESS = 1101;
    
    //从"启动加速"进入“应用推荐”页面的统计
    public static final int APP_RECOMMEND = 1500;
    
    //U联盟助手
    //u联盟
    public static final int U_HELPER_IN = 1200;
    public static final int U_HELPER_NEW_SHOW = 1201;
    public static final int U_HELPER_VIDEO_CLICK = 1202;
    public static final int U_HELPER_APK_CLICK = 1203;
    public static final int U_HELPER_PIC_CLICK = 1204;
    public static final int U_HELPER_SOUND_CLICK = 1205;
    public static final int U_HELPER_ALL_CLICK = 1206;
    // 入口
    public static final int GUIDE_UNINSTALL_OLDSAFE_SHOW = 1300;
    public static final int GUIDE_UNINSTALL_OLDSAFE_CLICK = 1301;

    /**
     * Codes below 200 form their own block: 100 is the main entry and 101 to 104 are its
     * sub-events.
     */
    public static final int EXAM_MAIN = 100;
    /* 横幅bar */
    public static final int EXAM_GUIDE_SHOW = 101;
    /* 自启及危险行为检测 */
    public static final int EXAM_UNINSTALL = 102;
    public static final int EXAM_AUTORUN = 103;
    public static final int EXAM_CLEAR = 104;

    // ==========文件粉碎====================================//
    public static final int ANTIVIRUS_MAIN = 300;
    /* 第一次进入弹出 */
    public static final int ANTIVIRUS_PO_SHOW = 301;
    /* 清理痕迹 */
    public static final int ANTIVIRUS_PO_CLEAR = 302;

    // ==========预组装======================================//
    public static final int PREASSEMBLE_MAIN = 500;

    // speedup
    public static final int AUTORUN_MAIN = 600;

    public static final int UNINSTALL_MAIN = 700;

    // ==========一键搬家=======================================//
    public static final int MOVEPACKAGE_MAIN = 800;

    // ==========应用总入口=======================================//
    public static final int ALL_APP_MAIN = 400;

    // ==========启动方案=================================//
    /* 桌面小助手 */
    public static final int LANUCHERHELPER_SHOW = 1000;
    public static final int LANUCHERHELPER_PROCESS_CLEAR = 1001;
    public static final int LANUCHERHELPER_CACHE_CLEAR = 1002;
    public static final int LANUCHERHELPER_ALL_APP = 1003;
    /* 进入系统桌面 */
    public static final int LANUCHERHELPER_ENTER_SYSLANUCHER = 1004;
    /* 启动App */
    public static final int LANUCHERHELPER_OFTEN_APP = 1005;
    /* 点击展开u联盟列表 */
    public static final int LANUCHERHELPER_UHELPER_SHOW = 1006;
    /* 点击进入u联盟 */
    public static final int LANUCHERHELPER_UHELPER_CLICK = 1007;

    // ==========智能助手====================================//
    public static final int AUTOHELPER_SHOW = 900;
    public static final int AUTOHELPER_OPEN_ALL = 901;
    public static final int AUTOHELPER_CONTENT_SHOW = 902;
    public static final int AUTOHELPER_CONTENT = 903;
    public static final int AUTOHELPER_MOVIE_SHOW = 904;
    public static final int AUTOHELPER_MOVIE_CLICK = 905;
    public static final int AUTOHELPER_MOVIE_APP_INSTALL = 906;
    /* 进入流程,出现垃圾清理对话框 */
    public static final int AUTOHELPER_CLEAR_SHOW = 907;
    /* 垃圾清理按钮点击 */
    public static final int AUTOHELPER_CLEAR_CLICK = 908;
    /* 进入流程,弹出自启对话框 */
    public static final int AUTOHELPER_AUTOBOOT_SHOW = 909;
    /* 进入自启点击 */
    public static final int AUTOHELPER_AUTOBOOT_CLICK = 910;
    /* 推荐U联盟*/
    public static final int AUTOHELPER_UHELPER_SHOW = 911;
    public static final int AUTOHELPER_UHELPER_CLICK = 912;
    /* 好专题*/
    public static final int AUTOHELPER_SUBJECT_SHOW = 913;
    public static final int AUTOHELPER_SUBJECT_CLICK = 914;
    /* 应用推荐*/
    public static final int AUTOHELPER_RECOMMEDN_SHOW = 915;
    public static final int AUTOHELPER_RECOMMEDN_CLICK = 916;
}
