package gg.gk.java.android.gkmediaplayer;

/**
 * The relays shown here always pass 0 for what and extra.
 */
public interface GMediaPlayer$OnErrorListener {
    /**
     * 出现异常回调
     * @return true 已处理 false 未处理
     */
    boolean onError(GMediaPlayer mp, int what, int extra);
}
