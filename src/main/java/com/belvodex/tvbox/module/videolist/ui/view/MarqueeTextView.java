/*
 * A TextView with a single switch, setMarquee, that flips between marquee scrolling and an end
 * ellipsis in one call.
 */
package com.belvodex.tvbox.module.videolist.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line title that scrolls (marquee) while its poster has the focus and is cut with an
 * ellipsis otherwise.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarquee(boolean marquee) {
        setEllipsize(marquee ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        // A marquee runs only while the view is selected, so selection is switched along with the
        // ellipsize mode; without it the MARQUEE mode would stand still.
        setSelected(marquee);
    }
}
