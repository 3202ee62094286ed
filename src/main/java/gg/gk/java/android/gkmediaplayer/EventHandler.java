/*
 * Dispatches numbered messages on the given looper's thread to the player's listeners and playback
 * controls. handleMessage drops every message once mMediaPlayer's mNativeContext is 0. Listeners,
 * surface holder, next player and state are read from player, while callbacks receive
 * mMediaPlayer. The pause-for-buffering flag carries state from a buffering-begin message to the
 * matching buffering-end message.
 */
package gg.gk.java.android.gkmediaplayer;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvodex.tvbox.utils.u;

class EventHandler extends Handler {
    /**
     * Source of listeners, the surface holder, the next player, video size and the state checked
     * during buffering.
     */
    final GKMediaPlayer player;
    /**
     * Instance passed to every callback, checked for a native context, and paused or started
     * directly.
     */
    private GKMediaPlayer mMediaPlayer;
    /**
     * Set only when buffering begins while player.mStates is Started, so buffering-end resumes
     * only playback that buffering itself paused.
     */
    private boolean mPausedForBuffering = false;

    /**
     * The looper fixes the thread that handleMessage runs on, so every listener below is called on
     * that thread.
     */
    public EventHandler(GKMediaPlayer player, GKMediaPlayer mp, Looper looper) {
        super(looper);
        this.player = player;
        mMediaPlayer = mp;
    }

    @Override
    public void handleMessage(Message msg) {
        // With a zero native context every message is dropped before the switch, including any
        // already queued.
        if (mMediaPlayer.mNativeContext == 0) {
            u.e("GKMediaPlayer",
                    "mediaplayer went away with unhandled events");
            return;
        }
        switch (msg.what) {

            // ignored events
            case 0:
            case 99:
                return;

            // prepared
            case 1:

                if (player.mOnPreparedListener != null)
                    player.mOnPreparedListener.onPrepared(mMediaPlayer);
                return;

            // playback complete
            case 2:
                // Pause and the PlaybackCompleted state are set before the completion listener
                // runs, so the listener already sees the finished state.
                mMediaPlayer.pause();
                mMediaPlayer.mStates = States.PlaybackCompleted;
                if (player.mOnCompletionListener != null)
                    player.mOnCompletionListener.onCompletion(mMediaPlayer);
                u.c("GKMediaPlayer", "MEDIA_PLAYBACK_COMPLETE (" + msg.arg1 + "," + msg.arg2 + ")");
                // Hands the current surface holder to the queued next player and starts it,
                // chaining playback without a separate prepare call here.
                if (player.mNextMediaPlayer != null) {
                    // There is a next video, start it.
                    player.mNextMediaPlayer.setDisplay(player.mSurfaceHolder);
                    player.mNextMediaPlayer.start();
                    u.c("GKMediaPlayer",
                            "MEDIA_PLAYBACK_COMPLETE Next Play(" + msg.arg1 + "," + msg.arg2
                                    + ")");
                }
                player.stayAwake(false);
                return;

            // buffering begins
            case 1005:
                u.b("GKMediaPlayer", "MEDIA_BUFFING_BEGIN message type " + msg.what);
                u.c("当前的状态为:", String.valueOf(player.mStates));
                /** 看当前的播放状态，是否需要暂停一次 */

                if (player.mStates == States.Started) {
                    mMediaPlayer.pause();
                    mPausedForBuffering = true;
                }

                if (player.mOnBufferingUpdateListener != null) {
                    // Buffering start is reported as 0 percent; arg2 passes through unchanged.
                    player.mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, 0, msg.arg2);
                }


                break;
            // buffering ends
            case 1006:
                u.b("GKMediaPlayer", "MEDIA_BUFFING_END message type " + msg.what);
                /**
                 * 如果是缓冲开始时暂停的，直接start恢复播放即可
                 *
                 ***/

                try {
                    boolean pausedForBuffering = mPausedForBuffering;
                    // The flag is cleared before the check, so a second buffering-end message
                    // cannot restart playback.
                    mPausedForBuffering = false;
                    // Resumes only if nothing changed the state since the buffering pause; for
                    // example, Stopped leaves playback stopped.
                    if (pausedForBuffering && player.mStates == States.Paused) {
                        mMediaPlayer.start();
                    }
                } catch (Exception e) {

                }

                if (player.mOnBufferingUpdateListener != null) {
                    // Buffering end is reported as 100 percent.
                    player.mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, 100, msg.arg2);
                }

                break;
            // buffering progress
            case 3:
                if (player.mOnBufferingUpdateListener != null) {

                    // Buffering progress passes arg1 through as the percent.
                    player.mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, msg.arg1, msg.arg2);
                }


                return;

            // seek complete
            case 4:
                if (player.mOnSeekCompleteListener != null)
                    player.mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
                return;

            // video size changed
            case 5:
                // Size is stored before the surface is rebound, so the listener and later reads
                // see the new dimensions.
                player.mVideoWidth = msg.arg1;
                player.mVideoHeight = msg.arg2;
                if (player.mSurfaceHolder != null) {
                    u.d("GKMediaPlayer", "MEDIA_SET_VIDEO_SIZE:"
                            + msg.arg1 + " " + msg.arg2);
                    mMediaPlayer.setVideoSurface(player.mSurfaceHolder);
                }
                if (player.mOnVideoSizeChangedListener != null) {
                    player.mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer, msg.arg1,
                            msg.arg2);
                }


                return;

            // error
            case 100:
                u.b("GKMediaPlayer", "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                boolean error_was_handled = false;
                if (player.mOnErrorListener != null) {
                    error_was_handled = player.mOnErrorListener.onError(mMediaPlayer,
                            msg.arg1, msg.arg2);
                }
                // Completion also fires after an error unless an error listener exists and
                // returned true. For example, no error listener, or one returning false, both lead
                // to onCompletion.
                if (player.mOnCompletionListener != null && !error_was_handled) {
                    player.mOnCompletionListener.onCompletion(mMediaPlayer);
                }
                player.stayAwake(false);
                return;

            // info
            case 200:
                // Info code 700 is skipped by this u.c call but still reaches the info listener.
                if (msg.arg1 != 700) {
                    u.c("GKMediaPlayer", "Info (" + msg.arg1 + "," + msg.arg2 + ")");
                }
                if (player.mOnInfoListener != null) {
                    player.mOnInfoListener.onInfo(mMediaPlayer, msg.arg1, msg.arg2);
                }

                return;

            case 1001:
                player.audioStop();
                return;
            case 1000:
                player.audioPause();
                return;
            case 1002:// 进入播放阶段,同时执行当前方法
                player.audioPlay();
                return;
            case 1003:
                player.audioFlush();
                return;
            // audio track setup requested by the native side
            case 1004:
                try {
                    u.d("GKMediaPlayer", "JNI send_msg_out call");
                    // msg.obj must be a String holding an integer after trimming. A null or
                    // non-numeric value is caught below, so no audio track is created.
                    String configA = (String) msg.obj;
                    //直接初始化底层参数
                    player.newAudioTrack(msg.arg1, msg.arg2, Integer.parseInt(configA.trim()));
                } catch (Exception ex) {
                    u.d("GKMediaPlayer", "parse init faild" + ex.toString());
                }
                break;
            // surface setup
            case 3001:
                // Requires mSurfaceHolder to be non-null; the surface is set to RGB_565 and sized
                // from its layout.
                player.mSurfaceHolder.setFormat(PixelFormat.RGB_565);
                player.mSurfaceHolder.setSizeFromLayout();
                return;

            case 3002:
                if (player.mOnInfoListener != null) {
                    // Forwarded as an info event with what 3002 and extra 0.
                    player.mOnInfoListener.onInfo(mMediaPlayer, 3002, 0);
                }
                return;
            default:
                u.b("GKMediaPlayer", "Unknown message type " + msg.what);
        }
    }

}
