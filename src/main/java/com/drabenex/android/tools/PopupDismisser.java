/*
 * Follows a drag while a popup is shown, through a Window.Callback that hands the window back to
 * originalCallback when the finger lifts. Each touch is tested against the registered views, whose
 * 0/1 entries in viewStates record whether the finger is over them; a move keeps the popup centred
 * under the finger, and a lift dismisses it. Before touches arrive, popup, originalCallback and a
 * viewStates entry for each view must be set.
 */
package com.drabenex.android.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PopupDismisser {

  public PopupWindow popup;
  private Activity activity;
  /**
   * Scratch rectangle reused for every view and event instead of allocating one per check.
   */
  Rect visibleRect;
  /**
   * Put back on the window when the finger lifts; if it is still unset then, null is set as the
   * callback.
   */
  Window.Callback originalCallback;

  public List<View> views;
  /**
   * Per-view state: 0 while the finger is outside the view, 1 while it is over it; every view in
   * views needs an entry, since the switch unboxes it.
   */
  public Map<View, Integer> viewStates;
  public PopupHost listener;

  /**
   * Made in the constructor, once the activity is known.
   */
  private final Window.Callback callback;

  public interface PopupHost {
  }

  public PopupDismisser(Activity activity){
    this.activity = activity;
    this.views = new ArrayList<View>();
    this.viewStates = new HashMap<View, Integer>();
    this.visibleRect = new Rect();
    this.callback = new DismissCallback(activity);
  }

  final class DismissCallback implements Window.Callback{

    private final Activity activity;

    DismissCallback(Activity activity) {
      super();
      this.activity = activity;
    }

    /**
     * Apart from touch dispatch, each callback method handles nothing, returning false or null or
     * doing no work.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
      return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
      return false;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
      return false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
      return false;
    }

    /**
     * Moves each view through its 0/1 state, then drags or dismisses the popup; popup must be set
     * before the first move or lift arrives.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
      // the scan stops at the first hovered view released by the touch
      scan:
      for(View view : views){
        int loc[] = new int[2];

        view.getLocationInWindow(loc);
        view.getDrawingRect(visibleRect);
        visibleRect.offset(loc[0], loc[1]);

        boolean inside = visibleRect.contains((int) event.getRawX(), (int) event.getRawY());

        switch (viewStates.get(view)) {
          // The finger has entered the view.
          case 0: {
            if (inside) {
              viewStates.put(view, 1);
            }
            break;
          }
          // Leaving resets the view to 0; lifting over it resets it too and ends the scan, so
          // views after it keep their old state.
          case 1: {
            if (!inside) {
              viewStates.put(view, 0);
              break;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
              viewStates.put(view, 0);
              break scan;
            }
            break;
          }
        }
      }
      if (event.getAction() == MotionEvent.ACTION_MOVE) {
        // Centres the popup on the finger: with raw x 500 and popup width 200, x becomes 400; -1
        // keeps the current size.
        float x = event.getRawX() - popup.getWidth()/2;
        float y = event.getRawY() - popup.getHeight()/2;
        popup.update((int)x, (int)y, -1, -1);
      }
      if (event.getAction() == MotionEvent.ACTION_UP) {
        // A lift ends the gesture wherever it happens: the popup closes and the saved callback
        // goes back on the window.
        popup.dismiss();
        activity.getWindow().setCallback(originalCallback);
      }
      // Returns false for every touch, reporting it as unhandled.
      return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
      return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onActionModeFinished(ActionMode mode) {
      //NOOP
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onActionModeStarted(ActionMode mode) {
      //NOOP
    }

    @Override
    public void onAttachedToWindow() {
      //NOOP
    }

    @Override
    public void onContentChanged() {
      //NOOP
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
      return false;
    }

    @Override
    public View onCreatePanelView(int featureId) {
      return null;
    }

    @Override
    public void onDetachedFromWindow() {
      //NOOP
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
      return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
      return false;
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
      //NOOP
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
      return false;
    }

    @Override
    public boolean onSearchRequested() {
      return false;
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
      return false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
      //NOOP
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
      //NOOP
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
      return null;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
      return null;
    }

  }
}
