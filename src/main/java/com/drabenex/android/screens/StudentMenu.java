/*
 * Runs the student side panel of ClassroomMapFragment. It slides the panel in or out with
 * moveStudentMode, lists the students who have no seat, shows a locked overlay when the host is
 * not unlocked, and offers a popup with reset and assign-all actions. The fragment also serves as
 * StudentMenuHost, providing the seat count, the seat click listener and the lock state. Through
 * its host field it also gives access to the session's classroom and student group. Both popup
 * actions write seat rows through StudentPlaceDao, then send a REFRESH navigation to the host
 * screen.
 */
package com.drabenex.android.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drabenex.android.classroomui.PlaceLayouts;
import com.drabenex.android.classroomui.StudentCountComparator;
import com.drabenex.android.classroomui.StudentList;
import com.drabenex.android.data.dao.StudentPlaceDao;
import com.drabenex.android.lesson.FilterState;
import com.drabenex.android.lesson.LessonItem;
import com.drabenex.android.listeners.SeatClickListener;
import com.drabenex.android.widget.ItemPickerDialog;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StudentMenu implements ItemPickerDialog.ItemSelectListener {

    private StudentMenuHost menuHost;
    /**
     * The same object as menuHost, kept as the fragment type for its moveStudentMode, seatViews,
     * resources and session host.
     */
    private final ClassroomMapFragment host;

    private LinearLayout studentsNoPlaceLayout;
    /**
     * The container that receives the seat click listeners; which view it is depends on
     * orientation.
     */
    private ViewGroup studentsContainer;
    public RelativeLayout menuLayout;
    private RelativeLayout lockedLayout;

    /**
     * The fragment must implement StudentMenuHost, or construction fails with a ClassCastException
     * naming it.
     */
    public StudentMenu(ClassroomMapFragment fragment, View rootView) {
        host = fragment;
        try {
            this.menuHost = (StudentMenuHost) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement StudentMenuHost");
        }

        menuLayout = rootView.findViewById(R.id.rl_menu_student);
        // Define layout with no place
        studentsNoPlaceLayout = rootView.findViewById(R.id.studentwithnoplace);
        // Landscape uses the scrollstudentwithnoplace container; any other orientation uses
        // hscrollstudentwithnoplace.
        if (fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            studentsContainer = rootView.findViewById(R.id.scrollstudentwithnoplace);
        } else {
            studentsContainer = rootView.findViewById(R.id.hscrollstudentwithnoplace);
        }
        // Ajouter listeners aux boutons du panel latéral
        ImageView showPopMenuButton = rootView.findViewById(R.id.iv_popupmenu);
        lockedLayout = rootView.findViewById(R.id.rl_studentmove_locked);

        showPopMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create and show the dialog.
                assert host.getFragmentManager() != null;
                FragmentTransaction ft = host.getFragmentManager().beginTransaction();
                // A dialog already shown under the same tag is removed in the same transaction, so
                // a second tap replaces the picker instead of stacking another. The back stack
                // entry lets Back undo the show.
                Fragment prev = host.getFragmentManager().findFragmentByTag("dialog");

                if (prev != null) {
                    ft.remove(prev);
                }

                ft.addToBackStack(null);

                // The two ids passed here are the ones onItemSelected checks for: reset and
                // assign-all.
                ItemPickerDialog newFragment = ItemPickerDialog.newInstance(StudentMenu.this,
                        R.array.sa_popmenu_studenttoolbar,
                        new int[]{R.id.submenu_classroom_reset, R.id.submenu_classroom_affectall});
                // Show the dialog.
                newFragment.show(ft, "dialog");

            }
        });


        // show or hide layout with no place based on mode
        if (host.seatViews != null) {
            // refreshStudents looks up seatViews, so it runs only once the seat views exist. The
            // lock overlay is set either way.
            refreshStudents();
        }
        refreshLockState();
    }

    /**
     * Syncs the panel with moveStudentMode and rebuilds the list of unseated students. Entering
     * the mode animates the panel in, then fills it. Leaving the mode animates the panel out and
     * returns without rebuilding. When visibility already matches the mode, the list is rebuilt
     * directly.
     */
    public void refreshStudents() {
        if (this.studentsContainer != null) {
            // Show or hide layout based on current mode
            if (host.moveStudentMode && menuLayout.getVisibility() == View.GONE) {
                Animation anim;
                // Portrait uses the top toolbar animation and landscape the left one; the hide
                // branch below does the same.
                if (menuLayout.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    anim = AnimationUtils.loadAnimation(host.getContext(), R.anim.toptoolbar_show);
                } else {
                    anim = AnimationUtils.loadAnimation(host.getContext(), R.anim.lefttoolbar_show);
                }
                anim.reset();
                menuLayout.clearAnimation();
                menuLayout.startAnimation(anim);
                menuLayout.setVisibility(View.VISIBLE);

            } else if (!host.moveStudentMode && menuLayout.getVisibility() == View.VISIBLE) {
                Animation anim;
                if (menuLayout.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    anim = AnimationUtils.loadAnimation(host.getContext(), R.anim.toptoolbar_hide);
                } else {
                    anim = AnimationUtils.loadAnimation(host.getContext(), R.anim.lefttoolbar_hide);
                }
                anim.reset();
                menuLayout.clearAnimation();
                menuLayout.startAnimation(anim);
                menuLayout.setVisibility(View.GONE);
                return;
            }
            // Get students
            List<LessonItem> items = StudentList.getStudents(host.host.getSession().classroom.id,
                    host.host.getSession().studentGroup.id);

            // Attach listeners to students place
            PlaceLayouts.attachListeners(menuHost.getSeatClickListener(), host.host.getSession().classroom.id, studentsContainer, null);

            // Compute layouts
            studentsNoPlaceLayout.removeAllViews();
            // A student whose stored seat has no view in seatViews is set back to seat 0 and
            // saved, so it joins the unseated list below.
            for (LessonItem student : items) {
                if (student.info.seatId != 0 &&
                        host.seatViews.get(student.info.seatId) == null) {
                    student.info.seatId = 0;
                    StudentPlaceDao.updatePlace(student.info);
                }
                if (student.info.seatId == 0) {
                    RelativeLayout sl = PlaceLayouts.createPlace(host.getActivity(), this.menuHost, 0, student.card);
                    // Adding at index 0 puts each card first, so the panel shows students in
                    // reverse order: items A, B, C appear as C, B, A.
                    studentsNoPlaceLayout.addView(sl, 0);
                }
            }
        }
    }

    @Override
    public void onItemSelected(int menuId) {
        // After confirmation, assign-all splits the current students into seated and unseated,
        // shuffles the unseated ones, and gives them free seat numbers from the top down.
        if (menuId == R.id.submenu_classroom_affectall) {
            new AlertDialog.Builder(host.getActivity())
                    .setTitle(host.getResources().getString(R.string.ivAssignAllPlaces))
                    .setMessage(host.getResources().getString(R.string.txtConfirmAssignPlaces))
                    .setPositiveButton(host.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ClassroomHostScreen activity = host.host;
                            List<LessonItem> items = StudentList.getStudents(
                                    activity.getSession().classroom.id,
                                    activity.getSession().studentGroup.id);
                            List<LessonItem> studentsWithNoPlace = new ArrayList<>();
                            List<LessonItem> studentsWithPlace = new ArrayList<>();
                            for (LessonItem student : items) {
                                if (student.info.seatId == 0) {
                                    studentsWithNoPlace.add(student);
                                } else {
                                    studentsWithPlace.add(student);
                                }
                            }
                            List<LessonItem> randomNoPlaces = new ArrayList<>();
                            while (studentsWithNoPlace.size() > 0) {
                                // Picks a random index in 0..size-1 and moves that student over,
                                // giving a random order of the unseated students.
                                int index = (int) (Math.random() * studentsWithNoPlace.size());
                                randomNoPlaces.add(studentsWithNoPlace.get(index));
                                studentsWithNoPlace.remove(index);
                            }
                            Collections.sort(studentsWithPlace, new StudentCountComparator());
                            // Seats fill from personCount down to 1. Taken places, sorted, are
                            // skipped when count reaches them: with 5 seats and places {5,3}
                            // taken, two new students get 4 and 2. This relies on the comparator
                            // sorting places in descending order.
                            int count = menuHost.getSeatingConfig().personCount;
                            // Stops when the seat numbers run out or every unseated student has
                            // been placed. Any students left over keep seat 0.
                            while (count > 0 && randomNoPlaces.size() > 0) {
                                // Skip record that yet have association
                                while (studentsWithPlace.size() > 0 && count == studentsWithPlace.get(0).info.seatId) {
                                    studentsWithPlace.remove(0);
                                    count--;
                                }
                                // Assign next result to this place
                                LessonItem studentpl = randomNoPlaces.get(0);
                                studentpl.info.seatId = count;

                                // A place row may already exist for this student, classroom and
                                // group, in which case it is updated; otherwise a new row is
                                // inserted.
                                if (StudentPlaceDao.exists(studentpl.info.studentId, activity.getSession().classroom.id, studentpl.info.studentGroupId)) {
                                    StudentPlaceDao.updatePlace(studentpl.info);
                                } else {
                                    StudentPlaceDao.insert(studentpl.info);
                                }
                                randomNoPlaces.remove(0);
                                count--;
                            }
                            // Refresh placements
                            host.host.navigateTo(ClassroomHostScreen.ScreenAction.REFRESH,-1, -1);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(host.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } else if (menuId == R.id.submenu_classroom_reset) {
            // After confirmation, reset deletes the stored places for the session's student group
            // and classroom, then refreshes the same way.
            new AlertDialog.Builder(host.getActivity())
                    .setTitle(host.getResources().getString(R.string.ivTopMenuChangePlaces))
                    .setMessage(host.getResources().getString(R.string.txtConfirmResetPlaces))
                    .setPositiveButton(host.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            StudentPlaceDao.deleteByClassroomAndClass(host.host.getSession().studentGroup.id,
                                    host.host.getSession().classroom.id);
                            // Refresh placements
                            host.host.navigateTo(ClassroomHostScreen.ScreenAction.REFRESH,-1, -1);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(host.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * The locked overlay shows whenever the host reports it is not unlocked.
     */
    public void refreshLockState() {
        if (menuHost.isUnlocked()) {
            lockedLayout.setVisibility(View.GONE);
        } else {
            lockedLayout.setVisibility(View.VISIBLE);
        }
     }

    /**
     * Implemented by the hosting fragment to share its seating information
     * with the student menu.
     */
    public interface StudentMenuHost {
        /**
         * Its personCount is the highest seat number that assign-all hands out.
         */
        FilterState getSeatingConfig();

        /**
         * Attached by refreshStudents to the container of unseated students.
         */
        SeatClickListener getSeatClickListener();

        /**
         * Decides whether refreshLockState shows the locked overlay.
         */
        boolean isUnlocked();
    }
}
