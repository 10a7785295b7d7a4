package com.drabenex.android.lesson;

import com.drabenex.android.data.model.Student;
import com.drabenex.android.model.StudentPlace;

public final class LessonItem {
	public final Student card;
	public final StudentPlace info;
	
	/**
	 * Stores the student and seating pair as given, without copying or null checks.
	 */
	public LessonItem(Student student, StudentPlace studSeating){
		card = student;
		info = studSeating;
	}
}
