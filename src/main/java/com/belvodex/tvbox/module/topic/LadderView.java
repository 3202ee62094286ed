/*
 * Custom view that fills a four-sided shape in one color. The left edge is full height and the top
 * edge slopes down to the right, so the right edge is shorter. Size and slope come from XML
 * attributes, and setCustomColor repaints the shape in a new color.
 */
package com.belvodex.tvbox.module.topic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.belvodex.tvbox.R;

public class LadderView extends View {

    private Paint mPaint = null;

    private Path path = null;

    private int viewColor = 0;

    private int width = 0;
    private int height = 0;
    private int differential = 0;

    public LadderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        path = new Path();

        // Attributes are read by index in styleable order: color first (default opaque white),
        // then width, height and slope offset in pixels, each defaulting to 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LadderView);
        viewColor = a.getColor(0, 0xffffffff);

        width = (int) a.getDimension(1, 0);
        height = (int) a.getDimension(2, 0);
        differential = (int) a.getDimension(3, 0);

        a.recycle();

        mPaint.setColor(viewColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        path.reset();
        // Example: width 100, differential 20 and height 80 give corners (0,0), (100,20), (100,80)
        // and (0,80).
        path.moveTo(0f, 0f);
        path.lineTo(width, differential);
        path.lineTo(width, height);
        path.lineTo(0f, height);
        path.close();
        canvas.drawPath(path, mPaint);

    }

    public void setCustomColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }
}
