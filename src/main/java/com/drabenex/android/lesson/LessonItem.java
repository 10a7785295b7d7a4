/*
 * Pairs a student record with that student's seating place, both fixed at construction.
 */
package com.drabenex.android.lesson;

import com.drabenex.android.model.Record;
import com.drabenex.android.model.StudentPlace;

public final class LessonItem {
	public final Record card;
	public final StudentPlace info;
	
	public LessonItem(Record student, StudentPlace studSeating){
		card = student;
		info = studSeating;
	}
}
