package com.drabenex.android.classroomui;

import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.lesson.LessonItem;
import com.drabenex.android.model.ClassroomStats;

import java.util.ArrayList;

public final class StudentList
{
	/**
	 * A lesson whose group has a positive parentId (a subgroup) uses its group's seating; otherwise, including when
	 * no stats exist for the lesson, the whole class seating is used.
	 */
	public static ArrayList<LessonItem> getStudents(int classroomId, int lessonId) {
		ArrayList<LessonItem> result = null;
		int parentId = 0;
		ClassroomStats classStats = StudentGroupDao.getById(lessonId);
		if (classStats != null) {
			parentId = classStats.parentId;
		}
		if (parentId > 0) {
			result = StudentDao.getGroupStudentPlaces(classroomId, lessonId);
		} else {
			result = StudentDao.getClassStudentPlaces(classroomId, lessonId);
		}
		return result;
	}
}
