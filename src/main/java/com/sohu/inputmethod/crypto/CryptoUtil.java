/*
 * Provides the hashing, compression, AES and Base64 steps that callers chain to pack request data:
 * bytes are deflated, AES-encrypted under the UTF-8 bytes of a key string and Base64-encoded,
 * while aesDecrypt reverses a hex-encoded ciphertext. md5 and aesDecrypt catch failures and return
 * null, whereas aesEncrypt passes its exceptions to the caller.
 */
package com.sohu.inputmethod.crypto;

import android.util.Log;

import biz.source_code.base64Coder.Base64Coder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Deflater;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
	private static boolean debug = false;

	/**
	 * Returns the 16-byte digest as 32 lower-case hex characters built by toHex, or null if
	 * getting or running the digest throws.
	 */
	public static String md5(byte[] input) {
		String ret = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(input);
			byte[] raw = md.digest();
			ret = toHex(raw).toLowerCase();
		} catch (Exception e) {
			logDebug(e.getMessage());
		}
		return ret;
	}

	public static byte[] compress(byte[] input) {
		return deflate(input);
	}

	/**
	 * Feeds the whole input, marks it finished, then drains compressed output in 1024-byte chunks
	 * until the Deflater reports done; input is replaced only after the loop, so if writing throws
	 * the caller gets the uncompressed bytes back.
	 */
	public static byte[] deflate(byte[] input) {
		Deflater compresser = new Deflater();
		compresser.reset();
		compresser.setInput(input);
		compresser.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(input.length);
		byte[] buf = new byte[1024];
		try {
			while (!compresser.finished()) {
				int i = compresser.deflate(buf);
				out.write(buf, 0, i);
			}
			input = out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		compresser.end();
		return input;
	}

	public static String encodeBase64(byte[] source) {
		return new String(Base64Coder.encode(source));
	}

	/**
	 * The key's UTF-8 bytes are the AES key itself, so they must be 16, 24 or 32 bytes long or
	 * init throws InvalidKeyException; with ECB and PKCS5 padding a 20-byte source comes out as 32
	 * bytes.
	 */
	public static byte[] aesEncrypt(byte[] source, String key)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] raw = key.getBytes("UTF-8");
		SecretKeySpec spec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, spec);
		byte[] encrypted = cipher.doFinal(source);
		return encrypted;
	}

	public static String aesDecrypt(String source, String key) {
		try {
			byte[] raw = key.getBytes("UTF-8");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			// The source must be hex text: fromHex turns "0aff" into the bytes 0x0A and 0xFF
			// before decryption, and any bad hex, key or padding makes the method return null.
			byte[] hexData = fromHex(source.getBytes());
			byte[] original = cipher.doFinal(hexData);
			String decrypted = new String(original);
			return new String(decrypted.getBytes(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static String toHex(byte[] input) {
		String ret = "";
		for (int i = 0; i < input.length; i++) {
			String cur = Integer.toHexString(input[i] & 0xff);
			// Values below 16 get a leading zero so every byte takes exactly two characters, e.g.
			// 0x0A becomes "0a" and then "0A" after upper-casing.
			ret = ((cur.length() == 1) ? (ret + "0" + cur) : (ret + cur));
		}
		return ret.toUpperCase();
	}

	private static byte[] fromHex(byte[] input) {
		// Each output byte needs two hex characters, so an odd length cannot be decoded.
		if (input.length % 2 != 0) {
			throw new IllegalArgumentException("length is not even");
		}
		byte[] ret = new byte[input.length / 2];
		for (int i = 0; i < input.length; i += 2) {
			String cur = new String(input, i, 2);
			ret[i / 2] = (byte) Integer.parseInt(cur, 16);
		}
		return ret;
	}

	private static void logDebug(String message) {
		// Messages reach logcat only while the debug flag is true.
		if (debug) {
			Log.d("EncryptUtil", message);
		}
	}
}
