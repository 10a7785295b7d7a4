/*
 * The row and column count picker of the seat-grid editor: a platform NumberPicker whose value can
 * only be stepped (typed input can be turned off, and the wheel does not wrap from the maximum to
 * the minimum), so that its listener hears of every change as a step of one.
 */
package com.drabenex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class NumberPicker extends android.widget.NumberPicker {

    /**
     * Told of each value change of the picker.
     */
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
        setWrapSelectorWheel(false);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWrapSelectorWheel(false);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWrapSelectorWheel(false);
    }

    // Changing the range lets the platform picker turn wrapping on again.
    @Override
    public void setMinValue(int minValue) {
        super.setMinValue(minValue);
        setWrapSelectorWheel(false);
    }

    @Override
    public void setMaxValue(int maxValue) {
        super.setMaxValue(maxValue);
        setWrapSelectorWheel(false);
    }

    /**
     * Keeps the keyboard away: the value changes only through the picker's own controls.
     */
    public void disableTextInput() {
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Sets the listener told of value changes made by the user; null removes it.
     */
    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
