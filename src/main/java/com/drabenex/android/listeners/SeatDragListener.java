/*
 * Moves students between seats and the list of students with no place by drag and drop. onTouch
 * turns a press on a seat layout into either a click or a drag that carries the layout itself, and
 * onDrag on each target highlights it while hovered and, on drop, rewrites the seat assignments in
 * the database and rebuilds the affected views. Seat id 0 stands for the unplaced list, and
 * screen.seatViews, keyed by seat id, is re-pointed to each rebuilt seat layout. A highlighted
 * view's previous background is parked in its TAG_PLACE_DRAWABLE tag and restored from there; both
 * handlers return false while the screen is locked.
 */
package com.drabenex.android.listeners;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.drabenex.android.classroomui.PlaceLayouts;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.tools.ViewUtils;
import com.drabenex.android.screens.ClassroomMapFragment;
import com.teachertoolfree.android.R;

/**
 * Listener for click, drag and touch events on a student seat or student list entry.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class SeatDragListener extends SeatClickListener implements View.OnClickListener, View.OnDragListener, View.OnTouchListener {
    /**
     * The base constructor throws a ClassCastException when the fragment's activity is not a
     * ClassroomHostScreen.
     */
    public SeatDragListener(final ClassroomMapFragment pScreen) {
        super(pScreen);
    }

    @Override
    public void attachListeners(final View pView) {
        // Registers the view only as a drop target; onTouch, which starts drags, is not attached
        // by this method.
        pView.setOnDragListener(this);
    }

    @Override
    public boolean onDrag(final View pDropTarget, final DragEvent pEvent) {
        // Returning false for every event while locked, including the drag start, means this view
        // takes no part in the current drag.
        if (!screen.isUnlocked()) {
            return false;
        }
        switch (pEvent.getAction()) {
            case DragEvent.ACTION_DRAG_ENTERED:
                // The null check keeps a repeated ENTERED from saving the highlight itself as the
                // background to restore.
                if (pDropTarget.getTag(R.id.TAG_PLACE_DRAWABLE) == null) {
                    pDropTarget.setTag(R.id.TAG_PLACE_DRAWABLE,
                            pDropTarget.getBackground());
                    ViewUtils.setBackground(pDropTarget, ContextCompat
                            .getDrawable(pDropTarget.getContext(), R.drawable.tabletouch));
                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                // Restores the saved background and clears the tag so the next ENTERED saves the
                // background afresh.
                ViewUtils.setBackground(pDropTarget, (Drawable)
                        pDropTarget.getTag(R.id.TAG_PLACE_DRAWABLE));
                pDropTarget.setTag(R.id.TAG_PLACE_DRAWABLE, null);
                break;
            case DragEvent.ACTION_DROP:
                // The local state is the layout passed to startDrag in onTouch.
                final View _dragged = (View) pEvent.getLocalState();
                Integer _dragSeat = (Integer) _dragged.getTag(R.id.PLACE_ID);
                final Integer _dragStudent = (Integer) _dragged.getTag(R.id.STUDENT_ID);
                // A target without a PLACE_ID counts as seat 0, the unplaced list, and its student
                // is then taken as 0 whatever its tag holds.
                final Integer _dropSeat = pDropTarget.getTag(R.id.PLACE_ID) == null ?
                        0 : (Integer) pDropTarget.getTag(R.id.PLACE_ID);
                final Integer _dropStudent = _dropSeat == 0 ? Integer.valueOf(0) :
                        (Integer) pDropTarget.getTag(R.id.STUDENT_ID);
                // Ignores a drop onto the dragged view itself, a dragged view with neither seat
                // nor student unless it is one of the two unplaced-list scroll views, and a
                // fragment with no activity.
                if (!pDropTarget.equals(_dragged) && (_dragSeat != null || _dragStudent != null ||
                        _dragged.getId() == R.id.scrollstudentwithnoplace ||
                        _dragged.getId() == R.id.hscrollstudentwithnoplace) && screen.getActivity() != null) {
                    ViewGroup _dragParent = (ViewGroup) _dragged.getParent();
                    ViewGroup _dropParent = (ViewGroup) pDropTarget.getParent();
                    int _dragIndex;
                    int _dropIndex;
                    if (_dropParent != null && _dragParent != null) {
                        // A drop on seat 0 goes to the end of the studentwithnoplace container
                        // rather than into the target's own parent.
                        if (_dropSeat == 0) {
                            _dropParent = (ViewGroup) screen.getActivity().findViewById(R.id.studentwithnoplace);
                            _dropIndex = _dropParent.getChildCount();
                        } else {
                            _dropIndex = _dropParent.indexOfChild(pDropTarget);
                        }
                        // A dragged view with no seat or seat 0 comes from the unplaced list, so
                        // its parent becomes that container and _dragSeat is set to 0, letting the
                        // tests below compare against 0 without a null check.
                        if (_dragSeat == null || _dragSeat == 0) {
                            _dragParent = (ViewGroup) screen.getActivity().findViewById(R.id.studentwithnoplace);
                            _dragIndex = _dragParent.getChildCount();
                            _dragSeat = 0;
                        } else {
                            _dragIndex = _dragParent.indexOfChild(_dragged);
                        }

                        // The five blocks below test exclusive combinations of dragSeat, dropSeat
                        // and dropStudent, so at most one runs; a drag between two unplaced
                        // entries matches none. This one puts an unplaced student on an empty seat
                        // and replaces the empty place with one showing the student at the same
                        // index.
                        if (_dragSeat == 0 && _dropStudent == 0 && _dropSeat != 0 &&
                                _dragStudent != null) {
                            _dragParent.removeView(_dragged);
                            _dropParent.removeView(pDropTarget);
                            assignSeat(_dragStudent, _dropSeat);
                            RelativeLayout _placeLayout = PlaceLayouts.createPlace(screen
                                    .getActivity(), screen, _dropSeat, StudentDao
                                    .getById(_dragStudent));
                            screen.seatViews.remove(_dropSeat);
                            screen.seatViews.put(_dropSeat, _placeLayout);
                            _dropParent.addView(_placeLayout, _dropIndex);
                        }
                        // Unplaced student onto an occupied seat: the two swap, the seated student
                        // is stored with seat 0 (from the normalised _dragSeat) and gets a new
                        // entry in the unplaced container.
                        if (_dragSeat == 0 && _dropStudent > 0 && _dropSeat > 0 &&
                                _dragStudent != null) {
                            _dragParent.removeView(_dragged);
                            _dropParent.removeView(pDropTarget);
                            assignSeat(_dragStudent, _dropSeat);
                            assignSeat(_dropStudent, _dragSeat);
                            RelativeLayout _placeLayout = PlaceLayouts.createPlace(screen
                                    .getActivity(), screen, _dropSeat, StudentDao
                                    .getById(_dragStudent));
                            screen.seatViews.remove(_dropSeat);
                            screen.seatViews.put(_dropSeat, _placeLayout);
                            _dropParent.addView(_placeLayout, _dropIndex);
                            _placeLayout = PlaceLayouts.createPlace(screen.getActivity(),
                                    screen, 0, StudentDao.getById(_dropStudent));
                            _dragParent.addView(_placeLayout, _dragIndex - 1);
                        }
                        // Seated student onto an empty seat: the student moves and the old seat is
                        // rebuilt empty, with no student.
                        if (_dragSeat > 0 && _dropStudent == 0 && _dropSeat > 0) {
                            _dragParent.removeView(_dragged);
                            _dropParent.removeView(pDropTarget);
                            assignSeat(_dragStudent, _dropSeat);
                            // Both removals shift later children left. Example: dragged at index 2
                            // and target at 5 in one row; after removing the dragged view the
                            // target sits at 4, so the new place goes in at 4, then the empty seat
                            // at 2 pushes it back to 5, where the target was.
                            if (_dragParent == _dropParent && _dragIndex < _dropIndex) {
                                _dropIndex--;
                            }
                            RelativeLayout _placeLayout = PlaceLayouts.createPlace(screen
                                    .getActivity(), screen, _dropSeat, StudentDao
                                    .getById(_dragStudent));
                            screen.seatViews.remove(_dropSeat);
                            screen.seatViews.put(_dropSeat, _placeLayout);
                            _dropParent.addView(_placeLayout, _dropIndex);
                            _placeLayout = PlaceLayouts.createPlace(screen.getActivity(),
                                    screen, _dragSeat, null);
                            screen.seatViews.put(_dragSeat, _placeLayout);
                            _dragParent.addView(_placeLayout, _dragIndex);
                        }
                        // Seated student onto a seated student: both assignments are swapped and
                        // both seat layouts rebuilt in place, with the same index correction.
                        if (_dragSeat > 0 && _dragStudent > 0 && _dropSeat > 0
                                && _dropStudent > 0) {
                            _dragParent.removeView(_dragged);
                            _dropParent.removeView(pDropTarget);
                            if (_dragParent == _dropParent && _dragIndex < _dropIndex) {
                                _dropIndex--;
                            }
                            assignSeat(_dragStudent, _dropSeat);
                            assignSeat(_dropStudent, _dragSeat);
                            RelativeLayout _placeLayout = PlaceLayouts.createPlace(screen
                                    .getActivity(), screen, _dropSeat, StudentDao
                                    .getById(_dragStudent));
                            screen.seatViews.remove(_dropSeat);
                            screen.seatViews.put(_dropSeat, _placeLayout);
                            _dropParent.addView(_placeLayout, _dropIndex);
                            _placeLayout = PlaceLayouts.createPlace(screen.getActivity(),
                                    screen, _dragSeat, StudentDao
                                            .getById(_dropStudent));
                            screen.seatViews.remove(_dragSeat);
                            screen.seatViews.put(_dragSeat, _placeLayout);
                            _dragParent.addView(_placeLayout, _dragIndex);
                        }
                        // Seated student onto the unplaced list: stored with seat 0, the old seat
                        // is rebuilt empty, and a new entry is appended at the container's end;
                        // the drop target itself stays.
                        if (_dragSeat > 0 && _dragStudent > 0 && _dropSeat == 0) {
                            _dragParent.removeView(_dragged);
                            assignSeat(_dragStudent, 0);
                            RelativeLayout _placeLayout = PlaceLayouts.createPlace(screen
                                    .getActivity(), screen, _dragSeat, null);
                            screen.seatViews.remove(_dragSeat);
                            screen.seatViews.put(_dragSeat, _placeLayout);
                            _dragParent.addView(_placeLayout, _dragIndex);
                            _dropParent.addView(PlaceLayouts.createPlace(screen.getActivity(),
                                    screen, 0, StudentDao.getById(_dragStudent)),
                                    _dropIndex);
                        }
                    }
                }

                // Undoes the hover highlight after whichever case ran; the tag check spares a
                // target that never saw ENTERED.
                if (pDropTarget.getTag(R.id.TAG_PLACE_DRAWABLE) != null) {
                    ViewUtils.setBackground(pDropTarget, (Drawable) pDropTarget
                            .getTag(R.id.TAG_PLACE_DRAWABLE));
                    pDropTarget.setTag(R.id.TAG_PLACE_DRAWABLE, null);
                }

                break;
            case DragEvent.ACTION_DRAG_ENDED:
                break;
            default:
                break;
        }

        // True for every event while unlocked, so the target keeps receiving the events of the
        // current drag.
        return true;
    }

    @Override
    public boolean onTouch(final View pDragged, final MotionEvent pEvent) {
        if (!screen.isUnlocked()) {
            return false;
        }
        // Scroll containers return false so the gesture is left to their own scrolling.
        if (pDragged instanceof HorizontalScrollView || pDragged instanceof ScrollView) {
            return false;
        }
        boolean result = false;
        final RelativeLayout _layout = (RelativeLayout) pDragged;
        // The first event of a press highlights the layout and saves its background once; later
        // events find the tag set and leave it alone.
        if (_layout.getTag(R.id.TAG_PLACE_DRAWABLE) == null) {
            _layout.setTag(R.id.TAG_PLACE_DRAWABLE, _layout.getBackground());
            _layout.setBackgroundDrawable(screen.getResources().getDrawable(R.drawable.tabletouch));
        }
        switch (pEvent.getAction()) {
            // Returning true on DOWN is what lets MOVE and UP reach this listener; the time and
            // position feed the click and drag tests.
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = pEvent.getX();
                downY = pEvent.getY();
                result = true;
                break;
            case MotionEvent.ACTION_UP:
                // The release ends the press, so the highlight is undone whether or not it clicks.
                _layout.setBackgroundDrawable((Drawable)
                        _layout.getTag(R.id.TAG_PLACE_DRAWABLE));
                _layout.setTag(R.id.TAG_PLACE_DRAWABLE, null);
                final long _totalTime = System.currentTimeMillis() - downTime;
                // A click needs a release within 1000 ms and under 15 dp of travel, dp being
                // pixels over density. Example: density 2 and 20 px moved gives 10 dp, so
                // performClick runs; 40 px gives 20 dp and no click.
                if (_totalTime < 1000) {
                    final Context _context = pDragged.getContext();
                    final float diffX = downX - pEvent.getX();
                    final float diffY = downY - pEvent.getY();
                    final float dist = (float) Math.sqrt(diffX * diffX + diffY * diffY);
                    final float density = _context.getResources().getDisplayMetrics().density;
                    if (dist / density < 15) {
                        result = pDragged.performClick();
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
                break;
            // A move starts a drag, with the view itself as local state for onDrag, once the finger
            // is 15 dp or more from where it went down; a smaller jitter keeps the press a click.
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(downX - pEvent.getX(), downY - pEvent.getY())
                        / pDragged.getResources().getDisplayMetrics().density < 15) {
                    result = true;
                    break;
                }
                // Removes the highlight before the drag starts, so the source does not stay
                // highlighted.
                _layout.setBackgroundDrawable((Drawable)
                        _layout.getTag(R.id.TAG_PLACE_DRAWABLE));
                _layout.setTag(R.id.TAG_PLACE_DRAWABLE, null);
                final View.DragShadowBuilder _shadowBuilder = new View.DragShadowBuilder(_layout);
                _layout.startDrag(ClipData.newPlainText("", ""), _shadowBuilder, _layout, 0);
                result = true;
                break;
            default:
                // Any other action, such as a cancel, restores the saved background if one is
                // still parked.
                if (_layout.getTag(R.id.TAG_PLACE_DRAWABLE) != null) {
                    _layout.setBackgroundDrawable((Drawable)
                            _layout.getTag(R.id.TAG_PLACE_DRAWABLE));
                    _layout.setTag(R.id.TAG_PLACE_DRAWABLE, null);
                }
                result = true;
                break;
        }

        return result;
    }
}
