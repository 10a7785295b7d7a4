package com.drabenex.android.classroomui;

import com.drabenex.android.lesson.LessonItem;

import java.util.Comparator;

/**
 * Orders lesson items by seat id, largest first; equal seat ids compare as 0.
 */
public final class StudentCountComparator implements Comparator
{
	@Override
	public final int compare(Object arg0, Object arg1) {
		int result = 0;
		LessonItem l0 = (LessonItem) arg0;
		LessonItem l1 = (LessonItem) arg1;
		if (l0.info.seatId < l1.info.seatId)
			result = 1;
		else if (l0.info.seatId > l1.info.seatId)
			result = -1;
		return result;
	}
}
