/*
 * Holds a student record with three int-keyed sparse maps of assignments, one nested two levels;
 * the maps stay fixed, but their contents can change.
 */
package com.drabenex.android.lesson;

import android.util.SparseArray;

import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.Record;

public final class LessonSheet {
	
	public final SparseArray<Assignment> firstStates = new SparseArray<Assignment>();
	public final SparseArray<SparseArray<Assignment>> nestedStates = new SparseArray<SparseArray<Assignment>>();
	public final SparseArray<Assignment> answers = new SparseArray<Assignment>();
	public Record item;
	
}
