/*
 * Reuses SeekBar's horizontal drawing by swapping width and height in the measure and size
 * callbacks and rotating the canvas. Touch handling is replaced by trackTouch, which maps a
 * vertical position to progress. The package's own listener type is fed by a SeekBar listener
 * installed in the constructor, plus direct start and stop calls from onTouchEvent.
 */
package com.belvodex.tvbox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged bottom to top: the bottom is 0, the top is max. Its listener gets
 * every progress change, from setProgress as well as from touch.
 */
public class VerticalSeekBar extends SeekBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar vBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar vBar);

        void onStopTrackingTouch(VerticalSeekBar vBar);
    }

    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This forwarding listener is the only route to mListener; passing a SeekBar listener to
        // the inherited setter would replace it.
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onProgressChanged(VerticalSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStartTrackingTouch(VerticalSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStopTrackingTouch(VerticalSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing the height as the width makes the superclass lay the track out along the side
        // that ends up vertical after rotation.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are swapped so SeekBar measures as if it were horizontal, and the result is
        // then swapped back: a result of 200 wide by 30 high becomes 30 wide by 200 high.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees after moving left by the height puts the horizontal drawing
        // inside the view, with its start at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb is placed for the rotated size.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // super.onTouchEvent is never called, so SeekBar's own tracking callbacks don't fire; the
        // start and stop calls here take their place.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (mListener != null) {
                mListener.onStartTrackingTouch(this);
            }
            setPressed(true);
            trackTouch(event);
            break;
        case MotionEvent.ACTION_MOVE:
            trackTouch(event);
            break;
        case MotionEvent.ACTION_UP:
            trackTouch(event);
            setPressed(false);
            if (mListener != null) {
                mListener.onStopTrackingTouch(this);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancel ends tracking without moving the thumb to the last touch position.
            setPressed(false);
            if (mListener != null) {
                mListener.onStopTrackingTouch(this);
            }
            break;
        }
        return true;
    }

    private void trackTouch(MotionEvent event) {
        // Only the inner height between the paddings maps to progress; a bar that is not yet laid
        // out ignores the touch.
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        if (available <= 0) {
            return;
        }
        float y = Math.max(0, Math.min(available, event.getY() - getPaddingTop()));
        // y counts down from the top, so it is inverted. Example: height 220 with padding 10 gives
        // available 200; a touch at y 60 gives 50, and with max 100 the progress is 100 - 25 = 75.
        setProgress(getMax() - (int) (getMax() * y / available));
    }
}
