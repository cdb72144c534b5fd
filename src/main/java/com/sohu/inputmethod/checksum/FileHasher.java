package com.sohu.inputmethod.checksum;

import com.sohu.inputmethod.crypto.StreamCloser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes a file's content, so an installed dictionary can be compared with its expected checksum.
 */
public class FileHasher {

	/** Returns the MD5 of the file as 32 lower-case hex digits; a missing file throws. */
	public static String computeMd5(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;)
				md.update(buffer, 0, n);
			return String.format("%032x", new BigInteger(1, md.digest()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		} finally {
			StreamCloser.close(in);
		}
	}
}
