/*
 * List view that sends a left key to the category list, which it finds by ID anywhere in the same
 * view tree, and passes every other key to the standard list handling; setSelectionFromTop only
 * delegates.
 */
package com.belvodex.tvbox.module.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.belvodex.tvbox.R;

/**
 * ListView that hands focus back to the category list on the left key.
 */
public class FoucsListView extends ListView {

    public FoucsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FoucsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoucsListView(Context context) {
        super(context);
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        super.setSelectionFromTop(position, y);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Both press and release of the left key are consumed even when no category list is found,
        // so the list never handles a left key itself.
        if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {

            /** 返回分类 */
            View listView = this.getRootView().findViewById(R.id.listView_category);
            // The search starts at the root view, so the category list may sit anywhere in the
            // window, not only inside this list.
            if (listView != null) {
                listView.requestFocus();
            }
            handled = true;


        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

}
