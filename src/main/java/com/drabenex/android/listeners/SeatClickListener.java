package com.drabenex.android.listeners;

import android.view.View;

import com.drabenex.android.classroomui.ItemDialogs;
import com.drabenex.android.data.dao.StudentPlaceDao;
import com.drabenex.android.tools.PopupDismisser;
import com.drabenex.android.model.StudentPlace;
import com.drabenex.android.screens.ClassroomHostScreen;
import com.drabenex.android.screens.ClassroomMapFragment;
import com.teachertoolfree.android.R;

/**
 * Base listener for clicks and long clicks on students' places or names.
 *
 * Implements {@link android.view.View.OnClickListener} and
 * {@link View.OnLongClickListener}.
 */
public abstract class SeatClickListener implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * Fragment given at construction; its activity must already be attached for the callback cast.
     */
    ClassroomMapFragment screen = null;
    long downTime;
    float downX;
    float downY;
    public final PopupDismisser helper;
    /**
     * Callback for interaction with the container of the fragment this class listens to.
     */
    private ClassroomHostScreen callback;

    /**
     * Constructor.
     *
     * @param pFragment -- the {@link ClassroomMapFragment} holding the seat
     *                  that will be listened to.
     */
    SeatClickListener(final ClassroomMapFragment pFragment) {
        this.screen = pFragment;
        this.helper = new PopupDismisser(pFragment.getActivity());
        // The host activity must implement ClassroomHostScreen; otherwise a new ClassCastException
        // is thrown with the activity text, or a fixed message when no activity is attached.
        try {
            this.callback = (ClassroomHostScreen) pFragment.getActivity();
        } catch (final ClassCastException pWrongActivity) {
            throw new ClassCastException(pFragment.getActivity() == null ?
                    "- must implement ClassroomHostScreen"
                    : pFragment.getActivity().toString());
        }
    }

    /**
     * Always returns the drag-capable listener.
     */
    public static SeatClickListener create(final ClassroomMapFragment pFragment) {
        return new SeatDragListener(pFragment);
    }

    /**
     * Attaches the adequate listeners for the given view.
     *
     * Template method used by child classes.
     *
     * @param pView -- the view to which the listeners need to be attached.
     */
    public abstract void attachListeners(final View pView);

    /**
     * Stores the student-place assignment in the database.
     *
     * @param pStudent -- id of the student
     * @param pSeat -- id of the place, 0 when null
     */
    final void assignSeat(final Integer pStudent, final Integer pSeat) {
        // A null seat is stored as seat 0, the unseated state; the room and course come from the
        // current selection.
        final Integer _seat = pSeat == null ? 0 : pSeat;
        StudentPlaceDao.replace(new StudentPlace(pStudent,
                callback.getSession().classroom.id, _seat,
                callback.getSession().studentGroup.id));
    }

    @Override
    public void onClick(final View pSource) {
        // Both tags must be non-null Integers on any clicked view, or unboxing throws.
        final int _student = (Integer) pSource.getTag(R.id.STUDENT_ID);
        final int _seat = (Integer) pSource.getTag(R.id.PLACE_ID);
        // With a pending item the click opens an entry dialog for the student; otherwise it
        // selects the student. An empty seat reacts only while the map is unlocked.
        if (_student != 0) {
            if (callback.getSelectionSource().getCurrentItem() != null) {
                ItemDialogs.showEntryDialog(pSource.getContext(),
                        callback, callback.getSelectionSource(), _student, null);
            } else {
                callback.selectStudent(_student);
            }
        } else if (screen.isUnlocked()) {
            callback.onSeatClicked(_seat, callback.getSession().classroom.id);
        }
    }

    @Override
    public boolean onLongClick(final View view) {
        final int _student = (Integer) view.getTag(R.id.STUDENT_ID);
        if (_student != 0) {
            callback.selectStudent(_student);
        }
        // Returning false leaves the long click unconsumed, so other handling still runs.
        return false;
    }
}
