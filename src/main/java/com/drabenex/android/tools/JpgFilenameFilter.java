/*
 * Accepts file names ending in .jpg, ignoring letter case and the directory.
 */
package com.drabenex.android.tools;

import java.io.File;
import java.io.FilenameFilter;

public final class JpgFilenameFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(".jpg");
	}

}
