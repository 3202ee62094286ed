/*
 * Client callback for an opening error; only an int code is passed, no player.
 */
package gg.gk.java.android.gkmediaplayer;

public interface GMediaPlayer$OnReadPacketErrorListener {
    /**
     * 打开异常回调
     */
    void onReadPacketError(int what);
}
