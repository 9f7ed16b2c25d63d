/*
 * Produces lowercase hexadecimal MD5 hashes of byte arrays, strings, files and directory trees.
 * Files are read in 1 KB chunks. A directory's hash is the MD5 of its children's names, each
 * joined with that child's own hash, found by recursing through getFileMD5String. The literal
 * "empty" stands for anything that is neither a file nor a directory, a read failure, or a
 * directory that cannot be listed.
 */
package com.baidu.simeji.common.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MD5Utils {
	protected static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * Compute the md5 of a file or a directory.
	 * @param file
	 * @return MD5 in String format.
	 */
	public static String getFileMD5String(File file) {
		try {
			if (file.isFile())
				return getFileMD5StringInternal(file);
			else if (file.isDirectory())
				return getDirectoryStringInternal(file);
		} catch (IOException e) {
			Log.e("MD5", file.getAbsolutePath(), e);
		}
		// Reached for a path that is neither a regular file nor a directory, or when reading
		// threw.
		return "empty";
	}

	/**
	 * Compute the md5 of a String.
	 * @param string
	 * @return MD5 in String format.
	 */
	public static String getMD5String(String string) {
		// getBytes uses the platform default charset, so non-ASCII text can hash differently where
		// the default differs.
		return getMD5String(string.getBytes());
	}

	public static String getMD5String(byte[] bytes) {
		MessageDigest digest = newDigest();
	    digest.update(bytes);
		return bufferToHex(digest.digest());
	}
	
	private static String getFileMD5StringInternal(File file) throws IOException {
		InputStream fis;
		fis = new FileInputStream(file);
		byte[] buffer = new byte[1024];
		int numRead = 0;
		MessageDigest digest = newDigest();
		try {
			// read returns -1 at end of stream, and the finally block closes the stream even when
			// reading throws.
			while ((numRead = fis.read(buffer)) > 0) {
				digest.update(buffer, 0, numRead);
			}
		} finally {
			fis.close();
		}
		return bufferToHex(digest.digest());

	}

	/**
	 * A fresh digest for each hash, so calls on different threads don't share state.
	 */
	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5.
			throw new IllegalStateException(e);
		}
	}

	private static String getDirectoryStringInternal(File directory)
			throws IOException {

		File[] children = directory.listFiles();
		String md5 = "empty";

		if (children != null) {
			List<String> strings = new ArrayList<>();
			for (File child : children) {
				String childMD5 = getFileMD5String(child);
				strings.add(child.getName() + childMD5);
			}
			// Sorting makes the hash independent of the order in which listFiles returns the
			// children.
			Collections.sort(strings);
			StringBuffer sb = new StringBuffer();
			for (String str : strings) {
				sb.append(str);
			}
			md5 = getMD5String(sb.toString());
		}

		return md5;
	}

	public static String bufferToHex(byte[] bytes) {
		return bufferToHex(bytes, 0, bytes.length);
	}

	private static String bufferToHex(byte[] bytes, int offset, int length) {
		StringBuffer stringbuffer = new StringBuffer(2 * length);
		int end = offset + length;
		for (int i = offset; i < end; i++) {
			appendHexPair(bytes[i], stringbuffer);
		}
		return stringbuffer.toString();
	}

	private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
		// bt is widened to int with sign extension, so masking with 0xf0 before shifting keeps
		// only the high nibble; for example, -1 (0xff) gives 'f' and 'f'.
		char c0 = HEX_DIGITS[(bt & 0xf0) >> 4];
		char c1 = HEX_DIGITS[bt & 0xf];
		stringbuffer.append(c0);
		stringbuffer.append(c1);
	}
}
