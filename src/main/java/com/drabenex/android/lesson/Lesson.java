package com.drabenex.android.lesson;

import com.drabenex.android.classroomui.TtSelectionState;
import com.drabenex.android.data.dao.ClassroomReportBuilder;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.model.Classroom;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.model.Record;
import com.drabenex.android.screens.DrabeNexActivity;

import java.util.ArrayList;
import java.util.List;

public final class Lesson {
	
	public DisplaySettings settings;
	public boolean loaded;
	
	public List<LessonSheet> sheets;
	public TtSelectionState selection;
	public Classroom classroom;
	public ClassroomStats studentGroup;
	/** Whether the list toolbar takes room beside the classroom map. */
	public boolean listToolbarVisible;
	/** While true the student table shows no help texts (the free-edition notice is up). */
	public boolean hideHelp;
	
	/**
	 * Returns -1 when no student group is loaded.
	 */
	public final int getStudentGroupId(){
		return studentGroup!=null?studentGroup.id:-1;
	}
	
	/**
	 * Returns -1 when no classroom is loaded.
	 */
	public final int getClassroomId(){
		return classroom!=null?classroom.id:-1;
	}
	
	/**
	 * Loads the record by id, then builds one sheet per student of that record. A missing record
	 * leaves the sheet list empty but still replaces the selection state.
	 */
	public final void loadLesson(int argLessonId, DrabeNexActivity argContext) {
		studentGroup = StudentGroupDao.getById(argLessonId);
		selection = new TtSelectionState(argContext);
		sheets = new ArrayList<LessonSheet>();
		if (this.studentGroup != null) {
			List<Record> ret = null;
			ClassroomStats record = studentGroup;
			if (record != null) {
				// A positive parentId selects students by group id, otherwise by class id; both
				// lookups use the same record id.
				if (record.parentId > 0) {
					ret = StudentDao.getByGroup(record.id);
				} else {
					ret = StudentDao.getByClass(record.id);
				}
			}
			for (int i = 0; i < ret.size(); i++) {
				LessonSheet sheet = ClassroomReportBuilder.build(ret.get(i).id, selection);
				this.sheets.add(sheet);
			}
		}
	}
}
