/*
 * A LinearLayout that reports its size to a callback once it is known, and again whenever it
 * changes, so that content sized from it (the cells of the seat-grid editor) can be built then.
 */
package com.drabenex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public final class MyLinearLayout extends LinearLayout {

    /**
     * Receives the layout's size in pixels.
     */
    public interface DisplayDoneCallback {
        void onDisplayDone(int width, int height);
    }

    private DisplayDoneCallback callback;

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the callback; a layout that already has a size reports it at once (after the current
     * layout pass).
     */
    public void setCallbackDisplayDone(DisplayDoneCallback callback) {
        this.callback = callback;
        if (getWidth() > 0 && getHeight() > 0) {
            reportSize(getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            reportSize(w, h);
        }
    }

    /**
     * The callback runs after the layout pass, since it usually fills this layout again.
     */
    private void reportSize(final int width, final int height) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDisplayDone(width, height);
                }
            }
        });
    }
}
