/*
 * Builds and refreshes the seat views of the classroom map. createPlace inflates one seat and tags
 * it with its table number and student id, using 0 for an empty seat. It fills the label,
 * background and photo from the session's display settings, binds the student's lists, attaches
 * listeners, and sets size and margins from the host's seating config. updatePlaces later walks
 * seats already built and rewrites their label, background and photo in place, finding each
 * student through the id tag that createPlace stored. The activity passed to createPlace must
 * implement ClassroomHostScreen.
 */
package com.drabenex.android.classroomui;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenex.android.listeners.SeatClickListener;
import com.drabenex.android.data.dao.PhotoDao;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.lesson.DisplaySettings;
import com.drabenex.android.lesson.FilterState;
import com.drabenex.android.tools.DateUtils;
import com.drabenex.android.tools.ImageTools;
import com.drabenex.android.tools.LayoutUtils;
import com.drabenex.android.model.Record;
import com.drabenex.android.model.Thumbnail;
import com.drabenex.android.screens.ClassroomHostScreen;
import com.drabenex.android.screens.StudentMenu;
import com.teachertoolfree.android.R;

import java.util.Locale;

public final class PlaceLayouts
{
	public static RelativeLayout createPlace(Activity activity, StudentMenu.StudentMenuHost host, int tableNumber, Record student) {
		ClassroomHostScreen classroomHostScreen;
		try {
			// The cast is checked up front, so a wrong host fails with a message naming the
			// activity.
			classroomHostScreen = (ClassroomHostScreen)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ClassroomHostScreen");
		}
		RelativeLayout placeView = (RelativeLayout) View.inflate(activity, R.layout.classroom_studentplace_large, null);
		placeView.setTag(R.id.PLACE_ID, tableNumber);
		// This tag is updatePlaces' only link back to the student; 0 marks an empty seat, which
		// updatePlaces skips.
		placeView.setTag(R.id.STUDENT_ID, student == null ? 0 : student.id);
		TextView tableView = (TextView) placeView.findViewById(R.id.tv_text);
		FloatingActionButton tableAddView = (FloatingActionButton) placeView.findViewById(R.id.fabAdd);
		ImageView photoView = (ImageView) placeView.findViewById(R.id.ivPicture);		
		if (student == null) {
			tableView.setVisibility(View.GONE);
			// The add button is only made visible here, when the host is unlocked; otherwise its
			// visibility stays as the layout defines it.
			if (host.isUnlocked()) {
				tableAddView.setVisibility(View.VISIBLE);
			}
		} else {
			tableView.setVisibility(View.VISIBLE);
			// Parts are joined with one space, added only when something precedes them, so hiding
			// the first name leaves no leading space. Example: first name "a" and name "b" with
			// age off give "a B". With age on, the age string resource formats the years.
			StringBuilder studentName = new StringBuilder();
			if (classroomHostScreen.getSession().settings.showFirstName) {
				studentName.append(student.firstName);
			}
			if (classroomHostScreen.getSession().settings.showLastName) {
				if (!studentName.toString().equals("")) {
					studentName.append(" ");
				}
				studentName.append(student.name.toUpperCase(Locale.getDefault()));
			}
			if (classroomHostScreen.getSession().settings.showAge) {
				if (!studentName.toString().equals("")) {
					studentName.append(" ");
				}
				studentName.append(String.format(activity.getResources().getText(R.string.age).toString(), 
						DateUtils.ageInYears(student.birthDate)));
			}
			tableView.setText(studentName.toString());
			// The female flag picks the girl or boy table background; with gender off the
			// background keeps its layout default and only the text color changes.
			if (classroomHostScreen.getSession().settings.showGender) {
				if (student.female) {
					placeView.setBackgroundResource(R.drawable.table_girl);
					tableView.setTextColor(ContextCompat.getColor(tableView.getContext(), R.color.place_girl));
				} else {
					placeView.setBackgroundResource(R.drawable.table_boy);
					tableView.setTextColor(ContextCompat.getColor(tableView.getContext(), R.color.place_boy));
				}
			} else {
				tableView.setTextColor(ContextCompat.getColor(tableView.getContext(), R.color.primary_dark));
			}
			// A thumbnail is decoded to the photo_width by photo_height dimensions, truncated to
			// whole pixels, and the label gravity moves to the top. Without a thumbnail the photo
			// view is left as inflated.
			if (classroomHostScreen.getSession().settings.showPicture) {
				Thumbnail thumb = PhotoDao.getById(student.id);
				if (thumb != null) {
					photoView.setImageDrawable(ImageTools.decodeDrawable(activity.getResources(), thumb.data, 
						(int)activity.getResources().getDimension(R.dimen.photo_width), 
						(int)activity.getResources().getDimension(R.dimen.photo_height)));
					photoView.setVisibility(View.VISIBLE);
					tableView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				}
			}
			TtListHelper.bindTtList(activity, classroomHostScreen, placeView, student);
		}
		// The classroom id is passed as the mode, so listeners are attached only for a classroom
		// id above 0.
		attachListeners(host.getSeatClickListener(), classroomHostScreen.getSession().getClassroomId(), placeView, student);
		FilterState c = host.getSeatingConfig();
		// Positive table numbers get the configured cell size and margins. Other numbers get a
		// margin on one side only, the left in portrait and the top otherwise, with -1 passed for
		// the other side.
		if (tableNumber > 0) {
			// A seat made after the map was sized (a drop, a changed student) takes the cell size too.
			LayoutUtils.sizeView(placeView, c.cellWidth, c.cellHeight, c.cellPadding, c.cellPadding);
			LayoutUtils.setMargins(placeView, c.left, c.top, c.margin, c.margin);
		} else {
			int left = -1;
			int top = c.top;
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				left = c.left;
				top = -1;
			} 
			LayoutUtils.setMargins(placeView, left, top, c.margin, c.margin);
		}
		return placeView;
	}
	
    public static void updatePlaces(SparseArray<RelativeLayout> tablesLayout, DisplaySettings displaySettings) {
		RelativeLayout tb;
        TextView tableView;
        ImageView photoView;
        StringBuilder studentName;
        Record student;
        Thumbnail thumb;
        for (int i = 0; i < tablesLayout.size(); i++) {
            tb = tablesLayout.valueAt(i);
            // Each view must carry the STUDENT_ID tag set by createPlace, since its Integer is
            // unboxed here; seats tagged 0 are left untouched.
            int studentId = (Integer)tb.getTag(R.id.STUDENT_ID);
            if (studentId != 0) {
			    // The student is looked up again by id on each refresh rather than kept on the
			    // view.
			    student = StudentDao.getById(studentId);
                tableView = (TextView) tb.findViewById(R.id.tv_text);
                tableView.setVisibility(View.VISIBLE);
                studentName = new StringBuilder();
                if (displaySettings.showFirstName) {
                    studentName.append(student.firstName);
                }
                if (displaySettings.showLastName) {
                    if (!studentName.toString().equals("")) {
                        studentName.append(" ");
                    }
                    studentName.append(student.name.toUpperCase(Locale.getDefault()));
                }
                if (displaySettings.showAge) {
                    if (!studentName.toString().equals("")) {
                        studentName.append(" ");
                    }
                    studentName.append(String.format(tb.getContext().getResources().getText(R.string.age).toString(), DateUtils.ageInYears(student.birthDate)));
                }
                tableView.setText(studentName.toString());
                if (displaySettings.showGender) {
                    if (student.female) {
                        tb.setBackgroundResource(R.drawable.table_girl);
                        tableView.setTextColor(ContextCompat.getColor(tableView.getContext(), R.color.place_girl));
                    } else {
                        tb.setBackgroundResource(R.drawable.table_boy);
                        tableView.setTextColor(ContextCompat.getColor(tableView.getContext(), R.color.place_boy));
                    }
                } else {
                    // Unlike createPlace, this sets the plain seat background explicitly, so
                    // turning gender display off clears a girl or boy background from an earlier
                    // pass.
                    tb.setBackgroundResource(R.drawable.shape_place);
                    tableView.setTextColor(ContextCompat.getColor(tableView.getContext(), R.color.primary_dark));
                }
                photoView = (ImageView) tb.findViewById(R.id.ivPicture);         
                if (displaySettings.showPicture) {
                    thumb = PhotoDao.getById(student.id);
                    if (thumb != null) {
                        photoView.setImageDrawable(ImageTools.decodeDrawable(tb.getContext().getResources(), thumb.data, 
                            (int)tb.getContext().getResources().getDimension(R.dimen.photo_width), 
                            (int)tb.getContext().getResources().getDimension(R.dimen.photo_height)));
                        photoView.setVisibility(View.VISIBLE);
                        tableView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    }                    
                }	else {
                    // INVISIBLE keeps the photo's space in the layout. When pictures are on but no
                    // thumbnail exists, the previous image stays as it was.
                    photoView.setVisibility(View.INVISIBLE);                            			                        
                }              
			}
        }
    }
	/**
	 * Nothing is attached when mode is 0 or less. In a positive mode the touch listener goes only
	 * on seats with a student, while every seat gets the click listener, becomes clickable and is
	 * passed to the listener's own attachListeners.
	 */
	public static void attachListeners(SeatClickListener l, int mode, View view, Record r) 
	{	
		if (mode > 0) {
			if (r != null)
				view.setOnTouchListener(l);
			l.attachListeners(view);
			view.setOnClickListener(l);
			view.setClickable(true);
		}
	}	
}
