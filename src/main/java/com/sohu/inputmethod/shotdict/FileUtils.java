/*
 * Copies an input stream into a file after creating the target directory, and reports success as a
 * boolean, printing failures rather than throwing them.
 */
package com.sohu.inputmethod.shotdict;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	protected static byte[] copyBuffer = new byte[8192];

	public static boolean saveStream(InputStream input, String path, String fileName) {
		if (input == null || path == null || path.equals("") || fileName == null || fileName.equals("")) {
			return false;
		}
		try {
			ensureDirectory(path);
			// The file name is appended directly, so path must already end with a separator. The
			// input is closed only after a successful write.
			writeStream(input, path + fileName);
			input.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * An existing non-directory at path is deleted but not replaced by a directory in this call.
	 */
	private static boolean ensureDirectory(String path) {
		File file = new File(path);
		if (file.exists()) {
			if (!file.isDirectory()) {
				file.delete();
			}
			return false;
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		return true;
	}

	private static void writeStream(InputStream input, String filePathName) throws IOException {
		FileOutputStream fos = new FileOutputStream(filePathName);
		BufferedOutputStream bos = new BufferedOutputStream(fos, 8192);

		int len;
		while ((len = input.read(copyBuffer, 0, 8192)) > 0) {
			bos.write(copyBuffer, 0, len);
		}

		bos.flush();
		bos.close();
		fos.close();
	}
}
