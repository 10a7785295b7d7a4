/*
 * Relays presses on a view to a PressListener, tagging each with the position given at
 * construction. A down event calls onPressed, and an up event calls onReleased and then
 * performClick, so click handling still runs; a cancel calls onReleased alone. The listener must
 * not be null, or the first touch throws.
 */
package com.drabenex.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.view.MotionEvent;

final class PressHandlerView extends AppCompatButton {
        private PressListener listener; // Callback listener
        private int position; // View position

        interface PressListener {
            void onPressed(int position);
            void onReleased(int position);
        }

        public PressHandlerView(Context context, PressListener listener, int position) {
            super(context);
            this.position = position;
            this.listener = listener;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onPressed(position);
                    break;
                case MotionEvent.ACTION_UP:
                    listener.onReleased(position);
                    performClick();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    listener.onReleased(position);
                    break;
            }

            // Returning true for every action, including the ignored ones such as move,
            // keeps the rest of the gesture coming to this view.
            return true;
        } //end onTouchEvent
    } //end PressHandlerView
