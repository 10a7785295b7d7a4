package com.drabenex.android.screens;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drabenex.android.lesson.Lesson;

/**
 * Contract between the main screen and everything it hosts: the two tab fragments, the
 * per-student fragments, the dialogs, the seat listeners, the student table and the entry
 * dialogs. It exposes the current lesson and its selection of lists, takes the user's intents
 * (open a student, click an empty seat, add or edit a group, edit or import students) and passes
 * ScreenAction notifications on to the hosted fragments.
 */
public interface ClassroomHostScreen {

    /**
     * What changed, passed with two int arguments to navigateTo and from there to every hosted
     * fragment. Each code stands for one change; the fragments act on the codes they know and
     * ignore the others.
     */
    final class ScreenAction {
        /** First build of a screen. */
        public static final int INIT = 0;
        /** Everything is rebuilt from the current lesson, for example after places changed. */
        public static final int REFRESH = 1;
        /** The space of the classroom map changed (the list toolbar was shown or hidden). */
        public static final int RESIZE = 2;
        /** The student fields to show (photo, names, age) changed. */
        public static final int DISPLAY_OPTIONS_CHANGED = 3;
        /** A list was checked in the list toolbar (list id). */
        public static final int SHOW_ITEM = 4;
        /** A list was unchecked in the list toolbar (list id). */
        public static final int HIDE_ITEM = 5;
        /** The current list changed (its id, or -1 when none is current). */
        public static final int SELECT_ITEM = 6;
        /** A list gets a column of its own in the student table (list id). */
        public static final int ITEM_ADDED = 7;
        /** A list's column leaves the student table (list id). */
        public static final int ITEM_REMOVED = 8;
        /** A list's own data changed and its header is bound again (list id). */
        public static final int ITEM_EDITED = 9;
        /** A value of one student in one list was saved (list id, student id). */
        public static final int ENTRY_UPDATED = 10;
        /** One student's own record changed (-1, student id). */
        public static final int STUDENT_CHANGED = 11;
        /** The classroom of the lesson changed. */
        public static final int CLASS_CHANGED = 12;
        /** The lists of the lesson changed. */
        public static final int LIST_CHANGED = 13;
        /** The free-edition notice was closed. */
        public static final int FREE_EDITION_DONE = 14;

        private ScreenAction() {
        }
    }

    /**
     * Tab changes reported by the tab listener: tab 0 is the student table, tab 1 the classroom
     * map.
     */
    final class Mode {
        public static final int FIRST_TAB_SELECTED = 1;
        public static final int SECOND_TAB_SELECTED = 2;
        public static final int FIRST_TAB_UNSELECTED = 3;
        public static final int SECOND_TAB_UNSELECTED = 4;

        private Mode() {
        }
    }

    /**
     * The current lesson: student group, classroom, display settings, one sheet per student and the
     * selection of lists. Null until the first lesson is loaded.
     */
    Lesson getSession();

    /**
     * The selection of lists of the current lesson: the checked lists and the current one.
     */
    SelectionSource getSelectionSource();

    /**
     * Passes a ScreenAction code and its two arguments to the hosted fragments.
     */
    void navigateTo(int action, int itemId, int studentId);

    /**
     * The view that snackbars are shown on.
     */
    View getSnackbarAnchor();

    /**
     * Scrolls the list toolbar to the item at position within the section of itemState
     * (ListItem.ItemState.EVALUATION or OTHERS), or to its top for NONE.
     */
    void selectItem(int position, int itemState);

    /**
     * Takes a Mode code reported by the tabs.
     */
    void setMode(int mode);

    /**
     * Opens the calendar, evaluations and other lists of one student.
     */
    void selectStudent(int studentId);

    /**
     * An empty seat of the classroom was clicked while students may be moved: a new student is
     * created on that seat.
     */
    void onSeatClicked(int seatId, int classroomId);

    /**
     * True when the screen was started only to capture the classroom map for a print.
     */
    boolean isShareMode();

    /**
     * The classroom map was saved as a JPEG of that name in the cache directory, or could not be
     * saved (null).
     */
    void onMapCaptured(String fileName);

    /**
     * The classroom map is shown while the lesson has no classroom.
     */
    void onEmptyClassroom();

    void addStudentGroup();

    void editStudentGroup(int groupId);

    /**
     * Opens the student editor: a student id of -1 creates a student in the current group, a seat
     * id other than -1 places the new student on that seat of the current classroom.
     */
    void showStudentEditor(int studentId, int seatId);

    /**
     * Imports students of the current group from a CSV file.
     */
    void importStudents();

    FragmentManager getSupportFragmentManager();

    ViewPager getViewPager();
}
