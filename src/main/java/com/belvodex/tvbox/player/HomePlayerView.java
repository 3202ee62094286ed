/*
 * Player area for the home screen, built from player_home_layout, with a loading view and a
 * buffering label looked up once at construction. updateTask is meant to be posted to a handler:
 * it calls onBufferingStart only while the player reports Started. player must be set before the
 * task runs, or it throws a NullPointerException. onBufferingStart does nothing, so running the
 * task has no visible effect.
 */
package com.belvodex.tvbox.player;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.utils.NetMonitor;

public class HomePlayerView extends FrameLayout {
    Handler handler = new Handler();
    
    private View loadingView;
    private TextView bufferText;
    
    private Handler uiHandler = new Handler();
    private boolean pending = false;
    FQMediaPlayer player;
    NetMonitor listener = null;
    Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if (player.isPlaying()) {
                onBufferingStart();
            }
        }
    };
    
    /**
     * Both constructors run init after the superclass setup, so the child views exist before any
     * other method uses them.
     */
    public HomePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public HomePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        // Passing this as the root attaches the inflated children to this FrameLayout, which is
        // why findViews can then find them with findViewById on this view.
        LayoutInflater.from(context).inflate(R.layout.player_home_layout, this);
        findViews();
    }
    
    private void findViews() {
        loadingView = findViewById(R.id.loading_Page);
        bufferText = (TextView) findViewById(R.id.buffer_textView);
    }
    
    public void onBufferingStart() {
    }
}
