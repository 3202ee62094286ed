/*
 * Lifecycle values held in mStates; after completion and release, mStates moves from
 * PlaybackCompleted to End.
 */
package gg.gk.java.android.gkmediaplayer;

enum GMediaPlayer$States {
    Idle,//创建完成时处于Idle状态
    Initialized,
    Prepared,
    Started,//start回调
    Paused,
    Stopped,
    PlaybackCompleted,//onCompletion回调
    Error,
    End //release回调
}
