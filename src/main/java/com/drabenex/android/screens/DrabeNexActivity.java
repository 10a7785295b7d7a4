/*
 * The main screen, started by the launcher. A fresh start shows the free-edition notice, then the
 * database is opened by DatabaseLoadTask, which calls initViews. The lesson of the current student
 * group (its classroom, display settings, one sheet per student and the selection of lists) is
 * loaded by ModeLoadTask in two steps: loadMode START reads the database off the UI thread, END
 * shows the result. The screen has two tabs, the student table and the classroom map, a list
 * toolbar to check lists and choose the current one, a footer naming the group and the classroom,
 * a help overlay and a student view that hosts the calendar, evaluation and other lists of one
 * student. Every hosted fragment and dialog reaches it as its ClassroomHostScreen.
 *
 * Started by PrintFragment with the printscreen extra, it shows only the map of the given group and
 * classroom, whose fragment saves it as a JPEG; the screen then finishes with the file name.
 */
package com.drabenex.android.screens;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenex.android.LaunchHelper;
import com.drabenex.android.classroomui.ClassroomPrefs;
import com.drabenex.android.classroomui.HelpToggle;
import com.drabenex.android.classroomui.StoragePermissions;
import com.drabenex.android.data.dao.ClassroomDao;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupClassroomDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.data.dao.StudentGroupStudentLinkDao;
import com.drabenex.android.lesson.DisplaySettings;
import com.drabenex.android.lesson.Lesson;
import com.drabenex.android.listeners.ScrollArrowListener;
import com.drabenex.android.listeners.TabSelectionListener;
import com.drabenex.android.model.GridCell;
import com.drabenex.android.model.GridPosition;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.Record;
import com.drabenex.android.screens.adapters.ClassroomAdapter;
import com.drabenex.android.screens.adapters.TabsPagerAdapter;
import com.drabenex.android.screens.adapters.ToolbarListAdapter;
import com.drabenex.android.screens.db.BaseToolbarActivity;
import com.drabenex.android.screens.db.ClassroomFragmentEdit;
import com.drabenex.android.screens.db.StudentFragmentEdit;
import com.drabenex.android.screens.db.StudentGroupFragmentEdit;
import com.drabenex.android.screens.db.ToolsScreenChoiceFragment;
import com.drabenex.android.screens.preference.SettingsActivity;
import com.drabenex.android.screens.studentpicture.StudentPictureActivity;
import com.drabenex.android.task.DatabaseLoadTask;
import com.drabenex.android.task.ModeLoadTask;
import com.drabenex.android.tools.CsvReader;
import com.drabenex.android.tools.DateUtils;
import com.drabenex.android.tools.FileTools;
import com.drabenex.android.widget.FilePickerDialog;
import com.teachertoolfree.android.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DrabeNexActivity extends AppCompatActivity implements ClassroomHostScreen,
        CalendarFragment.StudentInformation, BaseToolbarActivity.ModeLoading,
        ToolbarListAdapter.ActionCallbacks, ClassroomAdapter.ClassroomListener,
        FilePickerDialog.FileSelectListener {

    /*
     * Extras of a print capture, put by PrintFragment; the file name goes back in FILEPATH.
     */
    private static final String EXTRA_PRINTSCREEN = "com.drabenex.android.screens.ClassroomMapFragment.printscreen";
    private static final String EXTRA_CLASSROOM = "com.drabenex.android.screens.ClassroomMapFragment.classroom";
    private static final String EXTRA_STUDENTGROUP = "com.drabenex.android.screens.DrabeNexAbstractActivity.studentgroup";
    private static final String EXTRA_FILEPATH = "com.drabenex.android.screens.ClassroomMapFragment.filepath";

    /** Default preference holding the id of the current student group. */
    private static final String PREF_STUDENT_GROUP = "studentgroupid";

    private static final int REQUEST_STUDENT_EDITOR = 1;
    private static final int REQUEST_GROUP_EDITOR = 2;
    private static final int REQUEST_CLASSROOM_EDITOR = 3;
    private static final int REQUEST_DATABASE_TOOLS = 4;
    private static final int REQUEST_SETTINGS = 5;
    private static final int REQUEST_STUDENT_PICTURES = 6;
    private static final int REQUEST_READ_PERMISSION = 7;

    /** The tabs, the pages and the list toolbar; hidden while the help or a student is shown. */
    public View contentView;
    /** The bar naming the current group and classroom. */
    public View footerView;
    /** The icon of the help overlay, turned when the help opens. */
    public View helpIconView;
    /** The tab on show, or -1 while the help is open. */
    public DisplayState displayState = new DisplayState();

    private Lesson session;
    private DisplaySettings displaySettings;
    /** True from the free-edition notice until FREE_EDITION_DONE. */
    private boolean introPending;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabsPagerAdapter pagerAdapter;
    private TextView mapTabView;

    private View listToolbar;
    private RecyclerView listToolbarView;
    private LinearLayoutManager listToolbarManager;
    private ToolbarListAdapter listToolbarAdapter;

    private TextView groupView;
    private TextView classroomView;

    private View studentLayout;
    private TabLayout studentTabs;
    /** The student whose calendar, evaluations and other lists are shown, or -1. */
    private int studentId = -1;

    private AlertDialog classroomChooser;
    private FilePickerDialog filePicker;

    /**
     * The display of the main screen: the tab on show (0 student table, 1 classroom map), or -1
     * while the help overlay is open.
     */
    public static final class DisplayState {
        private int display;

        public int getDisplay() {
            return display;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The hosted fragments read the lesson as soon as their views are made, and the lesson is
        // only there once ModeLoadTask has run: no fragment is restored, initViews builds them
        // again.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        contentView = findViewById(R.id.llContent);
        footerView = findViewById(R.id.llFooter);
        helpIconView = findViewById(R.id.ivHelp);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        listToolbar = findViewById(R.id.rlListToolbar);
        listToolbarView = (RecyclerView) findViewById(R.id.rvListToolbar);
        groupView = (TextView) findViewById(R.id.tvFooterGroup);
        classroomView = (TextView) findViewById(R.id.tvFooterClassroom);
        studentLayout = findViewById(R.id.llStudent);
        studentTabs = (TabLayout) findViewById(R.id.tabsStudent);

        // The notice shows on every normal start; a print capture and a restored screen skip it.
        introPending = LaunchHelper.showIntroIfFirstRun(savedInstanceState, this);

        new DatabaseLoadTask(this).execute();
    }

    /**
     * Called once the database is open. extras are the start extras; null means those of the
     * intent.
     */
    public void initViews(final Bundle extras) {
        final Bundle startExtras = extras != null ? extras : getIntent().getExtras();
        // Also fills an empty database with the default lists and seat layouts on the first start.
        displaySettings = ClassroomPrefs.loadSettings(this);

        // List toolbar
        listToolbarAdapter = new ToolbarListAdapter(this);
        listToolbarManager = new LinearLayoutManager(this);
        listToolbarView.setLayoutManager(listToolbarManager);
        listToolbarView.setAdapter(listToolbarAdapter);
        listToolbarView.addOnScrollListener(new ScrollArrowListener(this, listToolbarManager, listToolbarAdapter,
                (RelativeLayout) findViewById(R.id.rlEvaluationJump),
                (RelativeLayout) findViewById(R.id.rlTopStartArrow),
                (RelativeLayout) findViewById(R.id.rlBottomStartArrow),
                (RelativeLayout) findViewById(R.id.rlTopEndArrow),
                (RelativeLayout) findViewById(R.id.rlBottomEndArrow),
                this));

        // Footer: the group and the classroom are chosen from there.
        groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showStudentGroupDialog();
            }
        });
        classroomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showClassroomChooser();
            }
        });

        // Student view: one tab per kind of list.
        studentTabs.addTab(studentTabs.newTab().setText(R.string.string_info_seance));
        studentTabs.addTab(studentTabs.newTab().setText(R.string.string_evaluation));
        studentTabs.addTab(studentTabs.newTab().setText(R.string.string_others));
        studentTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                showStudentPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }
        });

        int groupId;
        if (isShareMode()) {
            // Only the map is captured.
            tabLayout.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            groupId = startExtras.getInt(EXTRA_STUDENTGROUP, -1);
        } else {
            groupId = PreferenceManager.getDefaultSharedPreferences(this).getInt(PREF_STUDENT_GROUP, -1);
        }
        new ModeLoadTask(this, groupId).execute();
    }

    /**
     * Loads the lesson of the given student group: START reads it from the database off the
     * UI thread, END shows it.
     */
    @Override
    public void loadMode(final int groupId, final BaseToolbarActivity.ModeLoading.LoadStep step) {
        if (step == BaseToolbarActivity.ModeLoading.LoadStep.START) {
            final Lesson lesson = new Lesson();
            lesson.settings = displaySettings;
            lesson.hideHelp = introPending;
            if (isShareMode()) {
                lesson.classroom = ClassroomDao.getById(getIntent().getIntExtra(EXTRA_CLASSROOM, -1));
                lesson.listToolbarVisible = false;
            } else {
                lesson.classroom = ClassroomPrefs.getClassroom(this, groupId);
                lesson.listToolbarVisible = ClassroomPrefs.isListToolbarVisible(this);
            }
            // The selection of lists is read while the lesson loads, through getSession(): the new
            // lesson must be the current one by then.
            session = lesson;
            lesson.loadLesson(groupId, this);
            if (lesson.studentGroup == null) {
                // No group (or a deleted one): no classroom either.
                lesson.classroom = null;
            }
        } else {
            session.loaded = true;
            closeStudent();
            listToolbarAdapter.setSelection(session.selection);
            listToolbar.setVisibility(session.listToolbarVisible ? View.VISIBLE : View.GONE);
            showLessonNames();
            if (pagerAdapter == null) {
                initTabs();
            } else {
                mapTabView.setText(pagerAdapter.getPageTitle(1));
                navigateTo(ScreenAction.REFRESH, -1, -1);
            }
            invalidateOptionsMenu();
        }
    }

    private void initTabs() {
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), this,
                getString(R.string.main_tab_students), getString(R.string.main_tab_classroom));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        pagerAdapter.createTabView(tabLayout, 0, pagerAdapter.getPageTitle(0).toString(), android.R.drawable.ic_menu_agenda);
        mapTabView = pagerAdapter.createTabView(tabLayout, 1, pagerAdapter.getPageTitle(1).toString(), android.R.drawable.ic_menu_mapmode);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        final TabSelectionListener tabSelectionListener = new TabSelectionListener(viewPager);
        tabSelectionListener.screen = this;
        tabLayout.addOnTabSelectedListener(tabSelectionListener);
        final int tab = isShareMode() ? 1 : ClassroomPrefs.getCurrentDisplay(this);
        displayState.display = tab;
        viewPager.setCurrentItem(tab, false);
    }

    private void showLessonNames() {
        groupView.setText(session.studentGroup != null ? session.studentGroup.name : getString(R.string.no_student_group));
        classroomView.setText(session.classroom != null ? session.classroom.name : getString(R.string.no_classroom));
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(session.studentGroup != null ? session.studentGroup.name : getString(R.string.app_name));
        }
    }

    /**
     * Makes the given student group the current one and loads its lesson; -1 leaves no group.
     */
    public void selectStudentGroup(final int groupId) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(PREF_STUDENT_GROUP, groupId).apply();
        new ModeLoadTask(this, groupId).execute();
    }

    /**
     * Loads the lesson of the current group again, after the database was changed elsewhere.
     */
    private void reloadLesson() {
        if (session != null) {
            new ModeLoadTask(this, session.getStudentGroupId()).execute();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // ClassroomHostScreen
    // ---------------------------------------------------------------------------------------------

    @Override
    public Lesson getSession() {
        return session;
    }

    @Override
    public SelectionSource getSelectionSource() {
        return session.selection;
    }

    @Override
    public void navigateTo(int action, final int itemId, final int studentId) {
        if (action == ScreenAction.FREE_EDITION_DONE) {
            introPending = false;
            if (session == null) {
                return;
            }
            // The help texts held back during the notice may show now.
            session.hideHelp = false;
            action = ScreenAction.REFRESH;
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyFragments(action, itemId, studentId);
        }
        if (action == ScreenAction.ENTRY_UPDATED && this.studentId != -1) {
            final Fragment page = getSupportFragmentManager().findFragmentById(R.id.flStudent);
            if (page instanceof CalendarFragment) {
                ((CalendarFragment) page).setupCalendar();
            } else if (page instanceof EvaluationFragment && ((EvaluationFragment) page).isChecked(itemId)) {
                ((EvaluationFragment) page).onScreenAction(action, itemId);
            } else if (page instanceof OthersListFragment && ((OthersListFragment) page).isChecked(itemId)) {
                ((OthersListFragment) page).onScreenAction(action, itemId);
            }
        }
    }

    @Override
    public View getSnackbarAnchor() {
        return findViewById(R.id.rlMain);
    }

    @Override
    public void selectItem(final int position, final int itemState) {
        int target = position;
        if (itemState == ListItem.ItemState.EVALUATION) {
            target += listToolbarAdapter.evaluationHeaderPosition;
        } else if (itemState == ListItem.ItemState.OTHERS) {
            target += listToolbarAdapter.othersHeaderPosition;
        }
        listToolbarManager.scrollToPositionWithOffset(target, 0);
    }

    @Override
    public void setMode(final int mode) {
        int tab = -1;
        if (mode == Mode.FIRST_TAB_SELECTED) {
            tab = 0;
        } else if (mode == Mode.SECOND_TAB_SELECTED) {
            tab = 1;
        }
        if (tab != -1) {
            displayState.display = tab;
            // A print capture does not change the tab the user left.
            if (!isShareMode()) {
                ClassroomPrefs.setCurrentDisplay(this, tab);
            }
            invalidateOptionsMenu();
        }
    }

    @Override
    public void selectStudent(final int studentId) {
        final Record student = StudentDao.getById(studentId);
        if (student == null) {
            return;
        }
        this.studentId = studentId;
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(getString(R.string.string_2_space, student.firstName, student.name));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        contentView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        studentLayout.setVisibility(View.VISIBLE);
        final TabLayout.Tab first = studentTabs.getTabAt(0);
        if (studentTabs.getSelectedTabPosition() == 0 || first == null) {
            showStudentPage(0);
        } else {
            first.select();
        }
        invalidateOptionsMenu();
    }

    private void showStudentPage(final int position) {
        if (studentId == -1) {
            return;
        }
        final Fragment page;
        if (position == 1) {
            page = new EvaluationFragment();
        } else if (position == 2) {
            page = new OthersListFragment();
        } else {
            page = new CalendarFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.flStudent, page).commit();
    }

    /**
     * Leaves the student view for the tabs.
     */
    private void closeStudent() {
        if (studentId == -1) {
            return;
        }
        studentId = -1;
        final Fragment page = getSupportFragmentManager().findFragmentById(R.id.flStudent);
        if (page != null) {
            getSupportFragmentManager().beginTransaction().remove(page).commit();
        }
        studentLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(null);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        invalidateOptionsMenu();
    }

    @Override
    public int getStudentId() {
        return studentId;
    }

    @Override
    public void onSeatClicked(final int seatId, final int classroomId) {
        startStudentEditor(-1, seatId, classroomId);
    }

    @Override
    public void showStudentEditor(final int studentId, final int seatId) {
        startStudentEditor(studentId, seatId, session.getClassroomId());
    }

    /**
     * Edits the given student, or creates one in the current group, on the given seat when seatId
     * and classroomId are not -1.
     */
    private void startStudentEditor(final int studentId, final int seatId, final int classroomId) {
        final Intent intent = new Intent(this, StudentFragmentEdit.class);
        if (studentId != -1) {
            intent.putExtra("com.drabenex.android.screens.db.StudentFragmentEdit.StudentList", new int[]{studentId});
        } else if (session.getStudentGroupId() != -1) {
            // The group (and the seat) of a new student are only read with this extra.
            intent.putExtra("com.drabenex.android.screens.db.DBAbstractFragment.fromfo", true);
            intent.putExtra("com.drabenex.android.screens.db.StudentFragmentEdit.StudentGroup", session.getStudentGroupId());
            if (seatId != -1 && classroomId != -1) {
                intent.putExtra("com.drabenex.android.screens.db.StudentFragmentEdit.Place", seatId);
                intent.putExtra("com.drabenex.android.screens.db.StudentFragmentEdit.Classroom", classroomId);
            }
        }
        startActivityForResult(intent, REQUEST_STUDENT_EDITOR);
    }

    @Override
    public boolean isShareMode() {
        return getIntent().getBooleanExtra(EXTRA_PRINTSCREEN, false);
    }

    @Override
    public void onMapCaptured(final String fileName) {
        if (fileName != null) {
            final Intent result = new Intent();
            result.putExtra(EXTRA_FILEPATH, fileName);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onEmptyClassroom() {
        if (isShareMode()) {
            // Nothing to capture.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (session.getStudentGroupId() == -1) {
            Snackbar.make(getSnackbarAnchor(), R.string.no_student_group, Snackbar.LENGTH_LONG)
                    .setAction(R.string.main_choose, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            showStudentGroupDialog();
                        }
                    }).show();
        } else {
            Snackbar.make(getSnackbarAnchor(), R.string.no_classroom, Snackbar.LENGTH_LONG)
                    .setAction(R.string.main_choose, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            showClassroomChooser();
                        }
                    }).show();
        }
    }

    @Override
    public void addStudentGroup() {
        // The free edition holds at most 5 student groups, sub-groups included.
        if (LaunchHelper.mode == LaunchHelper.Mode.INAPP_LIMITED && StudentGroupDao.getTree().size() >= 5) {
            Toast.makeText(this, R.string.freeedition_limit_studentgroup, Toast.LENGTH_LONG).show();
            return;
        }
        startActivityForResult(new Intent(this, StudentGroupFragmentEdit.class), REQUEST_GROUP_EDITOR);
    }

    @Override
    public void editStudentGroup(final int groupId) {
        final Intent intent = new Intent(this, StudentGroupFragmentEdit.class);
        intent.putExtra("com.drabenex.android.screens.db.StudentGroupFragmentEdit.studentgrouplist", new int[]{groupId});
        startActivityForResult(intent, REQUEST_GROUP_EDITOR);
    }

    @Override
    public void importStudents() {
        if (session.getStudentGroupId() == -1) {
            Snackbar.make(getSnackbarAnchor(), R.string.no_student_group, Snackbar.LENGTH_LONG).show();
            return;
        }
        if (StoragePermissions.isPermissionGranted(this, StoragePermissions.Mode.MODE_READ)) {
            showFilePicker();
        } else {
            ActivityCompat.requestPermissions(this, StoragePermissions.PERMISSIONS, REQUEST_READ_PERMISSION);
        }
    }

    private void showFilePicker() {
        filePicker = FilePickerDialog.newInstance(new String[]{".csv"});
        filePicker.listener = this;
        filePicker.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_PERMISSION && grantResults.length > 0
                && grantResults[StoragePermissions.Mode.MODE_READ - 1] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            showFilePicker();
        }
    }

    /**
     * Imports the chosen CSV file into the current group: one student per line, the cells being the
     * last name, the first name, the birth date (d/m/yyyy, optional) and the gender (M or F,
     * optional). Lines without both names are skipped.
     */
    @Override
    public void onFileSelected(final String filename) {
        if (filePicker != null) {
            filePicker.dismiss();
            filePicker = null;
        }
        int count = 0;
        boolean failed = false;
        try {
            // The students of a sub-group belong to its parent group and are linked to the sub-group.
            count = readStudentsCsv(filename, session.getStudentGroupId(), session.studentGroup.parentId);
        } catch (IOException e) {
            failed = true;
        }
        Toast.makeText(this, failed ? getString(R.string.main_import_error)
                : getString(R.string.main_import_result, count), Toast.LENGTH_LONG).show();
        if (count > 0) {
            reloadLesson();
        }
    }

    /**
     * Creates a student for each CSV line of last name, first name, optional birth date (d/m/yyyy)
     * and optional gender (M or F), in the group, or, for a sub-group (parentId > 0), in its parent
     * group with a link to the sub-group. Lines without both names are skipped. Returns how many
     * students were created.
     */
    public static int readStudentsCsv(final String filename, final int groupId, final int parentId) throws IOException {
        int count = 0;
        final CsvReader reader = new CsvReader(new InputStreamReader(new FileInputStream(filename),
                FileTools.detectEncoding(filename)));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                final String[] cells = reader.parseLine(line);
                if (cells.length < 2 || cells[0].trim().length() == 0 || cells[1].trim().length() == 0) {
                    continue;
                }
                final Record student = new Record();
                student.name = cells[0].trim();
                student.firstName = cells[1].trim();
                student.birthDate = cells.length > 2 && cells[2].trim().matches("\\d{1,2}/\\d{1,2}/\\d{4}")
                        ? cells[2].trim() : DateUtils.twelveYearsAgo();
                student.female = cells.length > 3 && cells[3].trim().toUpperCase().startsWith("F");
                student.classId = parentId > 0 ? parentId : groupId;
                student.id = (int) StudentDao.insert(student);
                if (parentId > 0) {
                    StudentGroupStudentLinkDao.insert(new GridPosition(groupId, student.id));
                }
                count++;
            }
        } finally {
            reader.reader.close();
        }
        return count;
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    // ---------------------------------------------------------------------------------------------
    // List toolbar
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onEvaluationSelected() {
        selectItem(0, ListItem.ItemState.EVALUATION);
    }

    @Override
    public void onOthersSelected() {
        selectItem(0, ListItem.ItemState.OTHERS);
    }

    @Override
    public void onSelectionCleared() {
        selectItem(0, ListItem.ItemState.NONE);
    }

    /**
     * Checks or unchecks a list; the checked lists of a group are kept in its sgprefs_ file.
     */
    @Override
    public void onItemClick(final ListItem item) {
        if (session.selection.isChecked(item.id)) {
            session.selection.selectedItems.remove(item.id);
            selectionPrefs().edit().remove(String.valueOf(item.id)).apply();
            if (session.selection.currentItem != null && session.selection.currentItem.id == item.id) {
                session.selection.currentItem = null;
                navigateTo(ScreenAction.SELECT_ITEM, -1, -1);
            }
            navigateTo(ScreenAction.HIDE_ITEM, item.id, -1);
        } else {
            checkItem(item);
        }
        listToolbarAdapter.notifyDataSetChanged();
    }

    /**
     * Makes a list the current one (checking it too), or stops it being current.
     */
    @Override
    public void onItemLongClick(final ListItem item) {
        if (session.selection.currentItem != null && session.selection.currentItem.id == item.id) {
            session.selection.currentItem = null;
            navigateTo(ScreenAction.SELECT_ITEM, -1, -1);
        } else {
            if (!session.selection.isChecked(item.id)) {
                checkItem(item);
            }
            session.selection.currentItem = item;
            navigateTo(ScreenAction.SELECT_ITEM, item.id, -1);
        }
        listToolbarAdapter.notifyDataSetChanged();
    }

    private void checkItem(final ListItem item) {
        session.selection.addItem(item);
        selectionPrefs().edit().putBoolean(String.valueOf(item.id), true).apply();
        navigateTo(ScreenAction.SHOW_ITEM, item.id, -1);
    }

    private SharedPreferences selectionPrefs() {
        return getSharedPreferences("sgprefs_" + session.getStudentGroupId(), MODE_PRIVATE);
    }

    // ---------------------------------------------------------------------------------------------
    // Group and classroom choosers
    // ---------------------------------------------------------------------------------------------

    private void showStudentGroupDialog() {
        new StudentGroupDialogFragment().show(getSupportFragmentManager(), "dialog");
    }

    private void showClassroomChooser() {
        if (session == null || session.getStudentGroupId() == -1) {
            showStudentGroupDialog();
            return;
        }
        final RecyclerView classrooms = new RecyclerView(this);
        classrooms.setLayoutManager(new LinearLayoutManager(this));
        classrooms.setAdapter(new ClassroomAdapter(this, session.classroom));
        classroomChooser = new AlertDialog.Builder(this)
                .setTitle(R.string.main_choose_classroom)
                .setView(classrooms)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        classroomChooser.show();
    }

    /**
     * Makes the classroom the one of the current group, and links them for the prints.
     */
    @Override
    public void onSelectClick(final int id) {
        if (classroomChooser != null) {
            classroomChooser.dismiss();
            classroomChooser = null;
        }
        final int groupId = session.getStudentGroupId();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("classroomid" + groupId, id).apply();
        boolean linked = false;
        for (GridCell link : StudentGroupClassroomDao.getByGroup(groupId)) {
            linked |= link.row == id;
        }
        if (!linked) {
            StudentGroupClassroomDao.insert(id, groupId);
        }
        session.classroom = ClassroomDao.getById(id);
        showLessonNames();
        mapTabView.setText(pagerAdapter.getPageTitle(1));
        navigateTo(ScreenAction.REFRESH, -1, -1);
        invalidateOptionsMenu();
    }

    @Override
    public void onEditClick(final int id) {
        if (classroomChooser != null) {
            classroomChooser.dismiss();
            classroomChooser = null;
        }
        final Intent intent = new Intent(this, ClassroomFragmentEdit.class);
        intent.putExtra("com.drabenex.android.screens.db.ClassroomFragmentEdit.classroomlist", new int[]{id});
        startActivityForResult(intent, REQUEST_CLASSROOM_EDITOR);
    }

    // ---------------------------------------------------------------------------------------------
    // Menu, results, back
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final boolean help = displayState.getDisplay() == -1;
        final boolean lesson = session != null && session.loaded && !isShareMode() && studentId == -1 && !help;
        final boolean group = lesson && session.getStudentGroupId() != -1;
        menu.findItem(R.id.menu_studentgroup).setVisible(lesson);
        menu.findItem(R.id.menu_classroom).setVisible(group);
        menu.findItem(R.id.menu_ttlist).setVisible(group).setChecked(group && session.listToolbarVisible);
        // The tab fragments show or hide this one; it needs a group and a classroom.
        if (!group || session.getClassroomId() == -1) {
            menu.findItem(R.id.menu_movestudent).setVisible(false);
        }
        menu.findItem(R.id.menu_display).setVisible(lesson);
        menu.findItem(R.id.menu_print).setVisible(lesson);
        menu.findItem(R.id.menu_dbtools).setVisible(lesson);
        menu.findItem(R.id.menu_studentpicture).setVisible(lesson);
        menu.findItem(R.id.menu_settings).setVisible(lesson);
        menu.findItem(R.id.menu_help).setVisible(!isShareMode() && studentId == -1);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            closeStudent();
        } else if (id == R.id.menu_studentgroup) {
            showStudentGroupDialog();
        } else if (id == R.id.menu_classroom) {
            showClassroomChooser();
        } else if (id == R.id.menu_ttlist) {
            session.listToolbarVisible = !session.listToolbarVisible;
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("isTTListToolbarDisp", session.listToolbarVisible).apply();
            listToolbar.setVisibility(session.listToolbarVisible ? View.VISIBLE : View.GONE);
            item.setChecked(session.listToolbarVisible);
            navigateTo(ScreenAction.RESIZE, -1, -1);
            // The map fragment sees this item as well.
            return super.onOptionsItemSelected(item);
        } else if (id == R.id.menu_display) {
            new DisplayOptionsDialogFragment().show(getSupportFragmentManager(), "dialog");
        } else if (id == R.id.menu_print) {
            new PrintFragment().show(getSupportFragmentManager(), "dialog");
        } else if (id == R.id.menu_dbtools) {
            startActivityForResult(new Intent(this, ToolsScreenChoiceFragment.class), REQUEST_DATABASE_TOOLS);
        } else if (id == R.id.menu_studentpicture) {
            final Intent intent = new Intent(this, StudentPictureActivity.class);
            if (session.getStudentGroupId() != -1) {
                intent.putExtra("StudentPictureActivity.STUDENTGROUP", session.getStudentGroupId());
            }
            startActivityForResult(intent, REQUEST_STUDENT_PICTURES);
        } else if (id == R.id.menu_settings) {
            startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
        } else if (id == R.id.menu_help) {
            toggleHelp();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void toggleHelp() {
        displayState.display = displayState.getDisplay() == -1 ? viewPager.getCurrentItem() : -1;
        HelpToggle.toggleHelp(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SETTINGS:
                // The display settings may have changed, and the database may have been imported
                // or reset.
                displaySettings = ClassroomPrefs.loadSettings(this);
                reloadLesson();
                break;
            case REQUEST_GROUP_EDITOR:
                final Fragment groupDialog = getSupportFragmentManager().findFragmentByTag("dialog");
                if (groupDialog instanceof StudentGroupDialogFragment) {
                    ((StudentGroupDialogFragment) groupDialog).reloadStudentGroups();
                }
                // falls through: the lesson is loaded again, as after the other editors
            case REQUEST_STUDENT_EDITOR:
            case REQUEST_CLASSROOM_EDITOR:
            case REQUEST_DATABASE_TOOLS:
            case REQUEST_STUDENT_PICTURES:
                reloadLesson();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (displayState.getDisplay() == -1) {
            toggleHelp();
        } else if (studentId != -1) {
            closeStudent();
        } else {
            super.onBackPressed();
        }
    }
}
