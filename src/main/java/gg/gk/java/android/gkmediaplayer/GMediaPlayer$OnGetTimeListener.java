/*
 * Parameterless client callback tied to obtaining a duration; it carries no value.
 */
package gg.gk.java.android.gkmediaplayer;

public interface GMediaPlayer$OnGetTimeListener {
    /**
     * 是否获取到 duration
     */
    void onGetTime();
}
