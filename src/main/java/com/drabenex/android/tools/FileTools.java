/*
 * Helpers for files: guessing a file's text encoding, moving a file from the app cache to the root
 * of external storage, and deleting cached .xls and .jpg exports through the two filename filters.
 * Failures in the move and clear steps are logged, not thrown.
 */
package com.drabenex.android.tools;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public final class FileTools
{
	public static String detectEncoding(String path) throws IOException {
		 
        byte[] buf = new byte[4096];
        FileInputStream fis = new FileInputStream(path);
 
        org.pelvivik.CharsetDetector detector = new org.pelvivik.CharsetDetector();
 
        int nread;
        // Reads 4096-byte chunks until end of file or until the detector reports it has seen
        // enough.
        while ((nread = fis.read(buf)) > 0 && !detector.finished) {
            detector.feed(buf, nread);
        }
        fis.close();
        detector.pickBestCharset();
       String encoding = detector.charset;
        if (encoding != null) {
            return encoding;
        } else {
            // Used when the detector picks no charset.
            return "ISO-8859-1";
        }
    }
	
	public static boolean moveCacheFileToExternal(Context argCtx, String argFilename){

        FileOutputStream fos = null;
        FileInputStream fis = null;
        boolean finished = false;
        try {
        	fis = new FileInputStream(new File(argCtx.getCacheDir(), argFilename));

        	// The whole file is held in memory and the cache stream closed before the external
        	// copy is created.
        	ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        	byte buffer[] = new byte[1024];
        	int read;

        	while ((read = fis.read(buffer)) != -1){
        		baos.write(buffer, 0, read);
        	}

        	baos.close();
        	fis.close();

        	File f = new File(Environment.getExternalStorageDirectory(), argFilename);

        	fos = new FileOutputStream(f);
        	baos.writeTo(fos);

        	fos.close();
        	
        	// Only a successful delete of the cache copy makes the method return true; a copy that
        	// was written but whose source remains still yields false.
        	if(new File(argCtx.getCacheDir(), argFilename).delete()){
        		Log.d("FileTools", "Fichier supprimé");
        		finished = true;
        	}
        	else {
        		Log.d("FileTools", "Fichier non supprimé");
        	}
        }
        catch(Exception e){
            // Any failure, such as a missing cache file or an unwritable external file, ends here
            // and leaves the result false.
            Log.e("FileTools", "Error saving previous rates!");
        }
        finally {
        	// These checks close streams left open when an exception cut the try block short.
        	if(fis != null){
        		try {
					fis.close();
				} catch (IOException e) {
					Log.e("FileTools", e.getMessage());
				}
        	}
        	
        	if(fos != null){
        		try {
					fos.close();
				} catch (IOException e) {
					Log.e("FileTools", e.getMessage());
				}
        	}
        }

        return finished;
	}

	/**
	 * Deletes the files that earlier exports left in the cache: the workbooks (.xls) and the
	 * classroom map captures (.jpg).
	 */
	public static void clearFileCache(Context argCtx){
		File cacheDir = argCtx.getCacheDir();
		FilenameFilter[] filters = { new XlsFilenameFilter(), new JpgFilenameFilter() };
		for (FilenameFilter filter : filters) {
			File[] files = cacheDir.listFiles(filter);
			// listFiles gives null when the directory cannot be listed.
			if (files == null) {
				continue;
			}
			for (File file : files) {
				if (!file.delete()) {
					Log.d("FileTools", "Cache file not deleted: " + file.getName());
				}
			}
		}
	}

}
