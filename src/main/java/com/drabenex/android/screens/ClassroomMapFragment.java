/*
 * Draws a classroom seating map from the session's classroom text and keeps it in step with the
 * host screen. The classroom text is resolved into a character grid. Each 'p' cell becomes a
 * numbered seat view and each 'e', 'h', 'f' or 'v' cell becomes a separator view, placed in one
 * horizontal LinearLayout per row. The grid is sized to the screen minus the status bar, the
 * action bar and any visible toolbars, and blank seats are then swapped for student seats.
 * onValuesChanged is the entry point: INIT and REFRESH recreate the shared view lists, compute the
 * layout, build the views, place the students and size everything, while other actions refresh
 * only part of the map. In share mode a one-shot layout listener saves the drawn screen as a JPEG
 * and passes its file name to the host.
 */
package com.drabenex.android.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenex.android.classroomui.ClassroomPrefs;
import com.drabenex.android.classroomui.PlaceLayouts;
import com.drabenex.android.classroomui.StudentList;
import com.drabenex.android.classroomui.TableGrid;
import com.drabenex.android.classroomui.TtListHelper;
import com.drabenex.android.listeners.SeatClickListener;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentPlaceDao;
import com.drabenex.android.model.Record;
import com.drabenex.android.model.StudentPlace;
import com.drabenex.android.lesson.FilterState;
import com.drabenex.android.lesson.LessonItem;
import com.drabenex.android.screens.ClassroomHostScreen.ScreenAction;
import com.drabenex.android.screens.db.BaseToolbarActivity;
import com.drabenex.android.tools.DateUtils;
import com.drabenex.android.tools.LayoutUtils;
import com.teachertoolfree.android.R;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ClassroomMapFragment extends android.support.v4.app.Fragment implements BaseToolbarActivity.StudentSelectionListener, StudentMenu.StudentMenuHost, ValuesChangedListener
{
    /**
     * Built in onCreateView from the root view before the first onValuesChanged call, which relies
     * on it to refresh students, lock state and menu visibility.
     */
    private StudentMenu seatController;

    private LinearLayout classroomLayout;
    private TextView noDataView;

    /**
     * Result of LayoutUtils.computeLayout: the grid, row margin, cell and separator sizes and
     * paddings read by buildClassroomMap and positionViews; it stays null until computeMapLayout
     * has run.
     */
    private FilterState mapLayout = null;
    /**
     * Set in onAttach and cleared in onDestroy and onDetach; most methods dereference it, so they
     * only work while the fragment is attached.
     */
    public ClassroomHostScreen host;

    /**
     * Persisted under "isStudentToolbarDisp" and forced off in share mode; when on, the map loses
     * toolbar space, and isUnlocked can return true.
     */
    public boolean moveStudentMode;

    private SeatClickListener seatClickListener = null;
    /**
     * Seat views keyed by seat id, which starts at 1 and follows grid order; a new array is made
     * on every INIT or REFRESH.
     */
    public SparseArray<RelativeLayout> seatViews = null;

    /**
     * One list per separator character ('v', 'e', 'h', 'f'), so that positionViews can give each
     * kind its own size.
     */
    private List<RelativeLayout> verticalSeparators = null;
    private List<RelativeLayout> columnSeparators = null;
    private List<RelativeLayout> rowSeparators = null;
    private List<RelativeLayout> cornerSeparators = null;

    /**
     * True only in share mode, where the first completed layout is captured to a file.
     */
    private boolean captureOnLayout = false;

    // replace Separator and Place views
    private void buildClassroomMap()
    {
        if(classroomLayout != null)
        {
            classroomLayout.removeAllViews();
            // The old seat views were just removed, so the listener helper's cached views, popup
            // and view states are reset to match the new ones.
            seatClickListener.helper.views.clear();
            seatClickListener.helper.popup = null;
            seatClickListener.helper.viewStates.clear();

            // Ids go to 'p' cells in row-major order: rows "pep" and "pp" give seats 1 and 2 in
            // the first row and 3 and 4 in the second. Students are matched to seats by these ids
            // in replaceSeatViews, so reordering the grid renumbers the seats.
            int id = 1;

            // No top margin on the first row
            boolean isFirstRow = true;

            for(List<Character> rowOfCharacters : mapLayout.grid)
            {
                LinearLayout horizontalLayout = (LinearLayout) View.inflate(getContext(), R.layout.classroom_map_line, null);

                // Apply row margin except on first row
                RelativeLayout separatorLayout;
                if(isFirstRow)
                {
                    isFirstRow = false;
                }
                else
                {
                    // Every row after the first gets mapLayout.rowMargin as its top margin.
                    LinearLayout.LayoutParams linearlayoutparams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearlayoutparams.setMargins(0, mapLayout.rowMargin, 0, 0);
                    horizontalLayout.setLayoutParams(linearlayoutparams);
                }

                for(char c : rowOfCharacters)
                {
                    // create a place or a separator here
                    switch (c)
                    {
                        // 'p' is a seat, 'e' a column separator, 'h' a row separator, 'f' a corner
                        // separator and 'v' a separator that is the full size of a cell.
                        case 'p':
                            separatorLayout = PlaceLayouts.createPlace(getActivity(), this, id, null);
                            seatViews.append(id, separatorLayout);
                            id++;
                            break;
                        case 'e':
                            separatorLayout = (RelativeLayout) View.inflate(getContext(), R.layout.classroom_map_separator, null);
                            columnSeparators.add(separatorLayout);
                            break;
                        case 'h':
                            separatorLayout = (RelativeLayout) View.inflate(getContext(), R.layout.classroom_map_separator, null);
                            rowSeparators.add(separatorLayout);
                            break;
                        case 'f':
                            separatorLayout = (RelativeLayout) View.inflate(getContext(), R.layout.classroom_map_separator, null);
                            cornerSeparators.add(separatorLayout);
                            break;
                        case 'v':
                            separatorLayout = (RelativeLayout) View.inflate(getContext(), R.layout.classroom_map_separator, null);
                            verticalSeparators.add(separatorLayout);
                            break;
                        // An unknown character adds no view and takes no seat id, so that row ends
                        // up shorter than the others.
                        default:
                            separatorLayout = null;
                            Log.e("ClassroomMapFragment", "Classroom map problem : unrecognized character");
                            break;
                    }
                    if(separatorLayout != null)
                    {
                        horizontalLayout.addView(separatorLayout);
                    }
                }
                classroomLayout.addView(horizontalLayout);
            }
        }
    }

    // Alert teacher if nb lists is at limit
    private void showLimitAlert()
    {
        // Alerts only when five or more lists are checked and the current display preference
        // equals 1.
        if(host.getSelectionSource().getChecked().size() > 4)
        {
            if (ClassroomPrefs.getCurrentDisplay(getContext()) == 1)
            {
                assert getContext() != null;
                Snackbar.make(host.getSnackbarAnchor(), getContext().getString(R.string.string_alert_ttlist_limit), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    // Compute size of the Table accordingly to Device dimension, classroom dimension and excluding elements that take
    // some of the space and should not be inside a "Place"
    private void computeMapLayout()
    {
        // The classroom text is turned into a character grid and normalized before sizing, so the
        // layout and the built views use the same grid.
        List<List<Character>> trimmedtemplate = TableGrid.normalizeGrid( TableGrid.resolveText( host.getSession().classroom ) );

        final android.support.v4.app.FragmentActivity act = getActivity();

        // Calculate ideal maplayout size
        Display display = act.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int availableWidth = size.x;
        int availableHeight = size.y;

        // Height available is total Screen Height minus Status Bar
        int statusBarHeight;
        // The system status bar height comes from the platform's "status_bar_height" dimen; when
        // that resource is missing, nothing is subtracted.
        int resourceId = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            statusBarHeight = act.getResources().getDimensionPixelSize(resourceId);
        }
        else
        {
            statusBarHeight = 0;
        }
        availableHeight -= statusBarHeight;

        // and ActionBar Height
        TypedValue tv = new TypedValue();
        if (act.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, act.getResources().getDisplayMetrics());

            // The action bar height is multiplied by an integer resource: a 56 px bar with a ratio
            // of 2 removes 112 px.
            availableHeight -= actionBarHeight * act.getResources().getInteger(R.integer.ratio_toolbar_height);
        }

        Point adaptedSize = new Point(availableWidth, availableHeight);
        int width = adaptedSize.x;
        int height = adaptedSize.y;

        // Subtract the space taken by the visible toolbars
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // In landscape, move-student mode and the list toolbar each remove one
            // dimen_toolbar_width from the width, so with both shown it is removed twice. In
            // portrait only move-student mode counts, and it removes a toolbar height.
            if (moveStudentMode)
            {
                width = Math.round(width - getResources().getDimension(R.dimen.dimen_toolbar_width));
            }
            if (host.getSession().listToolbarVisible)
            {
                width = Math.round(width -getResources().getDimension(R.dimen.dimen_toolbar_width));
            }
        }
        else
        {
            if (moveStudentMode)
            {
                height = Math.round(height - getResources().getDimension(R.dimen.dimen_toolbar_height));
            }
        }

        // The settings, the grid and the space left over give the new mapLayout, which replaces
        // the previous one.
        mapLayout = LayoutUtils.computeLayout(host.getSession().settings, trimmedtemplate, width, height);
    }

    /**
     * Sizes the existing views from mapLayout without recreating them. It must run after
     * computeMapLayout and buildClassroomMap, and it runs again on RESIZE. Seats and 'v'
     * separators take a full cell, column separators are separatorSize wide and a cell high, row
     * separators are a cell wide and separatorSize high, and corners are separatorSize square.
     */
    private void positionViews()
    {
        // size seatviews
        int size = seatViews.size();
        for (int i = 0; i < size; i++)
        {
            RelativeLayout view = seatViews.valueAt(i);
            LayoutUtils.sizeView(view, mapLayout.cellWidth,
                    mapLayout.cellHeight,
                    mapLayout.cellPadding,
                    mapLayout.cellPadding);
        }

        // size Separators
        for (RelativeLayout separator : verticalSeparators)
        {
            // Same cell size as a seat, but separatorPadding goes where a seat uses cellPadding
            // for its first padding argument.
            LayoutUtils.sizeView(separator, mapLayout.cellWidth,
                    mapLayout.cellHeight,
                    mapLayout.separatorPadding,
                    mapLayout.cellPadding);
        }
        // size Separators
        for (RelativeLayout separator : columnSeparators)
        {
            LayoutUtils.sizeView(separator, mapLayout.separatorSize,
                    mapLayout.cellHeight,
                    0,
                    0);
        }
        // size Separators
        for (RelativeLayout separator : rowSeparators)
        {
            LayoutUtils.sizeView(separator, mapLayout.cellWidth,
                    mapLayout.separatorSize,
                    0,
                    0);
        }

        for (RelativeLayout separator : cornerSeparators)
        {
            LayoutUtils.sizeView(separator, mapLayout.separatorSize,
                    mapLayout.separatorSize,
                    0,
                    0);
        }
    }

    /**
     * For each student with a non-zero seat id found in seatViews, replaces the blank seat with a
     * place built from the student's card and returns how many were placed. A student whose seat
     * id is not on the current map, for example after the grid shrank, is skipped.
     */
    private int replaceSeatViews(ArrayList<LessonItem> students)
    {
        int nStudentsHere = 0;
        // Replace Place blank with real Students
        for (LessonItem s : students)
        {
            if(s.info.seatId != 0)
            {
                RelativeLayout img = seatViews.get(s.info.seatId);

                if (img != null)
                {
                    ViewGroup parent = (ViewGroup) img.getParent();
                    // The new view goes in at the old view's index, so the row's order and spacing
                    // stay the same.
                    int index = parent.indexOfChild(img);
                    RelativeLayout newImg = PlaceLayouts.createPlace(getActivity(), this, s.info.seatId, s.card);
                    parent.removeViewAt(index);
                    parent.addView(newImg, index);

                    // The old entry is removed and the new view stored under the same seat id, so
                    // later lookups find the student's view.
                    seatViews.remove(s.info.seatId);
                    seatViews.put(s.info.seatId, newImg);
                    ++nStudentsHere;
                }
            }
        }
        return nStudentsHere;
    }

    // if studentId is specified only refresh this student else refresh images on classroom
    private void refreshSeat(int studentId)
    {
        if(studentId != -1)
        {
            final StudentPlace studentplace = StudentPlaceDao.find(studentId, host.getSession().getStudentGroupId(), host.getSession().getClassroomId());

            RelativeLayout student = null;
            if (studentplace != null)
            {
                student = seatViews.get(studentplace.seatId);
                final Record mStudent = StudentDao.getById(studentId);

                TtListHelper.bindTtList(getActivity(), host, student, mStudent);
            }
        }
        else
        {
            for (int i = 0; i < seatViews.size(); i++)
            {
                RelativeLayout decorV = seatViews.valueAt(i);

                // Only seats tagged with a non-zero STUDENT_ID are rebound; blank seats are
                // untagged or tagged 0.
                if (decorV.getTag(R.id.STUDENT_ID) != null && ((Integer) decorV.getTag(R.id.STUDENT_ID)) != 0)
                {
                    int studentId1 = (Integer) decorV.getTag(R.id.STUDENT_ID);

                    final Record mStudent = StudentDao.getById(studentId1);

                    TtListHelper.bindTtList(getActivity(), host, decorV, mStudent);
                }
            }
        }
    }

    /**
     * Recreates one student's seat view from the stored record. If the student has no place, or
     * the place's seat is not on the map, it falls back to seatController.refreshStudents().
     */
    private void refreshStudentSeat(int studentId)
    {
        final StudentPlace studentplace = StudentPlaceDao.find(studentId, host.getSession().studentGroup.id, host.getSession().classroom.id);

        final Record mStudent = StudentDao.getById(studentId);

        RelativeLayout student;
        if (studentplace != null)
        {
            student = seatViews.get(studentplace.seatId);
        }
        else
        {
            student = null;
        }
        // Replace Place blank with real Students
        if(student == null)
        {
            seatController.refreshStudents();
        }
        else
        {
            ViewGroup parent = (ViewGroup) student.getParent();
            int index = parent.indexOfChild(student);
            RelativeLayout newImg = PlaceLayouts.createPlace(getActivity(), this, studentplace.seatId, mStudent);
            parent.removeViewAt(index);
            parent.addView(newImg, index);

            seatViews.remove(studentplace.seatId);
            seatViews.put(studentplace.seatId, newImg);
        }
    }

    @Override
    public final boolean isUnlocked()
    {
        // Seats are unlocked only in move-student mode and only while the selection source has no
        // current item.
        return moveStudentMode && host.getSelectionSource().getCurrentItem() == null;
    }

    @Override
    public final FilterState getSeatingConfig()
    {
        return mapLayout;
    }

    @Override
    public final SeatClickListener getSeatClickListener()
    {
        return seatClickListener;
    }

    /**
     * The order matters: the mode flags are set first, then the views are found, then
     * seatController is built, and the final INIT call builds the map, which reads all of them.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        super.onCreate(savedInstanceState);
        View root = inflater.inflate(R.layout.frag_classroom, container, false);
        // Share mode hides both toolbars, so the map gets the full space, and turns on capture
        // after layout.
        if (host.isShareMode()) /*printsharing list*/
        {
            moveStudentMode = false;
            host.getSession().listToolbarVisible = false;
            captureOnLayout = true;
        }
        else
        {
            moveStudentMode = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("isStudentToolbarDisp", false);
            host.getSession().listToolbarVisible = ClassroomPrefs.isListToolbarVisible(getContext());
        }

        classroomLayout = (LinearLayout) root.findViewById(R.id.llClassroom);
        noDataView = (TextView) root.findViewById(R.id.tvNoData);

        // Classroom students toolbar
        seatController = new StudentMenu(this, root);

        if (captureOnLayout)
        {
            classroomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public final void onGlobalLayout()
                {
                    // The whole root view is drawn into its drawing cache and copied into a bitmap
                    // before the cache is disabled again.
                    classroomLayout.getRootView().buildDrawingCache();
                    classroomLayout.getRootView().setDrawingCacheEnabled( true );
                    final Bitmap bmp = Bitmap.createBitmap( classroomLayout.getRootView().getDrawingCache() );
                    classroomLayout.getRootView().setDrawingCacheEnabled( false );
                    String filename;
                    try
                    {
                        // A file is written only when both a student group and a classroom are
                        // set. It goes into the cache directory as
                        // "classroom-<group>-<classroom>_<timestamp>.jpg" at JPEG quality 100.
                        if (host.getSession().studentGroup != null && host.getSession().classroom != null)
                        {
                            filename = "classroom-" + host.getSession().studentGroup.name
                                    + "-" + host.getSession().classroom.name
                                    + "_" + DateUtils.timestampNow() + ".jpg";
                            FileOutputStream out = new FileOutputStream(getContext().getCacheDir() + "/" + filename);
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                            bmp.recycle();

                            host.onMapCaptured( filename );
                        }
                    }
                    catch (Exception e)
                    {
                        // On any exception the host is still told, with a null file name.
                        Log.e( ClassroomMapFragment.class.getName(),
                                e.getMessage() );
                        host.onMapCaptured( null );
                    }
                    // The listener removes itself after its first run, so the capture happens
                    // once; before Jelly Bean the removal method has a different name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        classroomLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    else
                    {
                        classroomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        // Builds the map straight away, so the view is filled when it is first shown.
        onValuesChanged(ScreenAction.INIT, -1, -1);

        return root;
    }

    @Override
    public final void onValuesChanged(int action, int itemId, int studentId)
    {
        boolean isVisible = false;
        // A classroom id of -1 means no classroom: the map and student menu are cleared and the
        // empty text shown. The host is notified only when the fragment is attached, not hidden
        // and actually on screen.
        if (host.getSession().getClassroomId() == -1)
        {
            classroomLayout.removeAllViews();
            seatController.menuLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);

            if (isAdded() && !isHidden() && getView() != null && getView().getWindowToken() != null && getView().getVisibility() == View.VISIBLE)
            {
                isVisible = true;
            }
            if (isVisible)
            {
                host.onEmptyClassroom();
            }
        }
        else
        {
            switch (action)
            {
                default:
                    break;

                case ScreenAction.DISPLAY_OPTIONS_CHANGED:
                    // Updates the existing seat views in place from the display settings, without
                    // computing the layout again.
                    PlaceLayouts.updatePlaces(seatViews, host.getSession().settings);
                    break;

                case ScreenAction.RESIZE: // recompute and resize the classroom map
                    // Keeps the same views and only recomputes and reapplies the sizes.
                    computeMapLayout();
                    positionViews();
                    break;

                case ScreenAction.SHOW_ITEM:
                case ScreenAction.HIDE_ITEM:
                case ScreenAction.SELECT_ITEM:
                    // Refresh the view
                    refreshSeat(-1);
                    showLimitAlert();
                    seatController.refreshLockState();
                    break;

                case ScreenAction.REFRESH:
                case ScreenAction.INIT:
                    noDataView.setVisibility(View.GONE);
                    // INIT and REFRESH rebuild everything, so the view lists start empty before
                    // buildClassroomMap() fills them.
                    seatClickListener = SeatClickListener.create(this);
                    seatViews = new SparseArray<>();
                    verticalSeparators = new ArrayList<>();
                    rowSeparators = new ArrayList<>();
                    cornerSeparators = new ArrayList<>();
                    columnSeparators = new ArrayList<>();

                    // Must come before buildClassroomMap, which reads mapLayout.grid and
                    // rowMargin.
                    computeMapLayout();

                    // assign seatId to each seat and inflate view
                    buildClassroomMap();

                    // Replace Place blank with real Students (definitions given by layout loaded just before)
                    if(host.getSession().studentGroup != null)
                    {
                        // Students are placed only when a group is set; otherwise every seat stays
                        // blank.
                        replaceSeatViews(StudentList.getStudents(host.getSession().classroom.id, host.getSession().studentGroup.id));

                        // If Students modified, update student filters
                        seatController.refreshStudents();

                    }
                    // Runs after students are placed, so the replacement seat views are sized too.
                    positionViews();

                    // Alert teacher if nb lists is at limit
                    showLimitAlert();
                    break;

                case ScreenAction.STUDENT_CHANGED:
                    refreshStudentSeat(studentId);
                    break;

                case ScreenAction.ENTRY_UPDATED:
                    // With a list id only the student's list binding is refreshed; without one
                    // the whole seat is recreated.
                    if (itemId != -1)
                    {
                        refreshSeat(studentId);
                    }
                    else
                    {
                        refreshStudentSeat(studentId);
                    }
                    break;
            }
        }
    }

    // ---------------------INITIALIZATION ---------------------
    @Override
    public final void onAttach(final Context activity)
    {
        super.onAttach(activity);
        try
        {
            // The hosting activity must implement ClassroomHostScreen; if it does not, the cast
            // failure is rethrown with a clearer message.
            host = (ClassroomHostScreen) activity;
        }
        catch (final ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement ClassroomHostScreen");
        }
    }

    @Override
    public final void onCreate(final Bundle bundle)
    {
        super.onCreate(bundle);

        // Without this call the fragment's options-menu callbacks would not be invoked.
        setHasOptionsMenu(true);

    }

    @Override
    public final void onPrepareOptionsMenu(final Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        final MenuItem i = menu.findItem(R.id.menu_movestudent);

        // Moving students is offered only when both a student group and a classroom are selected.
        if (host.getSession().getStudentGroupId() != -1 && host.getSession().getClassroomId() != -1)
        {
            i.setVisible(true);
        }
        else
        {
            i.setVisible(false);
        }
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        final MenuItem i = menu.findItem(R.id.menu_movestudent);

        // Shows the current mode: the icon is swapped and the item checked while move-student mode
        // is on.
        if (moveStudentMode)
        {
            i.setIcon(R.drawable.ic_group_no_24px);
        }
        i.setChecked(moveStudentMode);

        super.onCreateOptionsMenu( menu, inflater );
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean bReturnValue = true;

        if(item.getItemId() ==  R.id.menu_movestudent)
        {
            // Flips the mode from the item's checked state and saves it under the key that
            // onCreateView reads. It then rebuilds through INIT, so toolbar space and seat actions
            // are computed again.
            moveStudentMode = !item.isChecked();
            item.setChecked(moveStudentMode);
            if(moveStudentMode)
            {
                item.setIcon(R.drawable.ic_group_no_24px);
            }
            else
            {
                item.setIcon(R.drawable.ic_group_24dp);
            }
            // Save MoveStudent mode in Preferences
            Context context = getContext();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean("isStudentToolbarDisp", moveStudentMode);
            editor.apply();

            // Reload view to handle modified actions
            seatController.refreshLockState();
            onValuesChanged(ScreenAction.INIT, -1, -1);
        }
        else if (item.getItemId() == R.id.menu_ttlist)
        {
            seatController.refreshLockState();
            // Returning false leaves the event unconsumed, so other handlers still receive the
            // list menu item.
            bReturnValue = false;
        }
        else
        {
            bReturnValue = super.onOptionsItemSelected( item );
        }
        return bReturnValue;
    }

    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // The host is null before attach and after detach; the limit is checked each time the
        // fragment becomes visible.
        if (isVisibleToUser && host != null)
        {
            showLimitAlert();
        }
    }

    @Override
    public final void onDestroy()
    {
        // The host reference is dropped on destroy, and again on detach, so the fragment does not
        // keep the activity.
        host = null;
        super.onDestroy();
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
        host = null;
    }
}
