package com.sohu.inputmethod.checksum;

import com.sohu.inputmethod.crypto.CryptoUtil;
import com.sohu.inputmethod.crypto.StreamCloser;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Hashes a file's content, so an installed dictionary can be compared with its expected checksum.
 */
public class FileHasher {

	/** Returns the MD5 of the file as 32 lower-case hex digits; a missing file throws. */
	public static String computeMd5(File file) throws IOException {
		// The buffer is sized to the file's length and readFully fills it exactly or throws, so
		// the hash covers every byte.
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			StreamCloser.close(in);
		}
		return CryptoUtil.md5(data);
	}
}
