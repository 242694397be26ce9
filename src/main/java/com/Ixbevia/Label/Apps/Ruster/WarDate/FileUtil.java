/*
 * Thin wrappers over java.io.File: the existence check and folder creation are single calls, and
 * writeFile builds the parent folders before it overwrites the file.
 */
package com.Ixbevia.Label.Apps.Ruster.WarDate;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File helpers for the folders and files that MainActivity makes below external storage.
 */
public class FileUtil {
	
	public static String getExternalStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static boolean isExistFile(String _path) {
		return new File(_path).exists();
	}
	
	/**
	 * Makes the folder and any missing parent folders.
	 */
	public static void makeDir(String _path) {
		new File(_path).mkdirs();
	}
	
	/**
	 * Makes any missing parent folders, then writes the text, replacing what the file held.
	 */
	public static void writeFile(String _path, String _str) {
		File file = new File(_path);
		// getParentFile is null for a bare name such as "a.txt", which has no folder to make.
		if (file.getParentFile() != null) {
			makeDir(file.getParent());
		}
		try (FileWriter writer = new FileWriter(file, false)) {
			writer.write(_str);
		} catch (IOException e) {
			// A failed write is only printed, and the caller gets no sign of it.
			e.printStackTrace();
		}
	}
}
