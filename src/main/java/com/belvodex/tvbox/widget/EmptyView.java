/*
 * A centring LinearLayout that inflates empty_layout into itself and keeps the text_empty TextView
 * it contains, so setText writes straight to that view.
 */
package com.belvodex.tvbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;

/**
 * The empty state of a screen: a centred line of text, set by the screen with setText.
 */
public class EmptyView extends LinearLayout {

    private TextView mTextView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.empty_layout, this, true);
        // Must run after the inflate above; if the layout has no text_empty TextView, mTextView is
        // null and setText throws.
        mTextView = (TextView) findViewById(R.id.text_empty);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }
}
