package gg.gk.java.android.gkmediaplayer;

/**
 * From the relays shown, receives only buffering start, buffering end and 802.
 */
public interface GMediaPlayer$OnInfoListener {
    /**
     * 出现某些信息回调
     * @return true 已处理 false 未处理
     */
     boolean onInfo(GMediaPlayer mp, int what, int extra);
}
