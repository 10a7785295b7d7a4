package com.drabenex.android.tools;

import android.util.SparseIntArray;

import java.util.List;

/**
 * Small helpers for collections of ints.
 */
public final class IntegerListUtils
{
	private IntegerListUtils() {
	}

	/**
	 * The values of the list, in its order, as an int array.
	 */
	public static int[] toIntArray(List<Integer> values) {
		int[] result = new int[values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = values.get(i);
		}
		return result;
	}

	/**
	 * An independent copy: changing or clearing the original leaves it as it was.
	 */
	public static SparseIntArray copy(SparseIntArray source) {
		SparseIntArray result = new SparseIntArray(source.size());
		for (int i = 0; i < source.size(); i++) {
			result.put(source.keyAt(i), source.valueAt(i));
		}
		return result;
	}
}
