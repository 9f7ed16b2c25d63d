package com.baidu.simeji.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

	public static boolean checkFileExist(String path) {
		return new File(path).exists();
	}

	public static void ensurePathExist(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static void ensureFileExist(String path) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			file.createNewFile();
		}
	}

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	public static void delete(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static boolean renameFile(String from, String to) {
		return new File(from).renameTo(new File(to));
	}

	/**
	 * The size of a file, or of everything under a directory; 0 when nothing is there.
	 */
	public static long getFileSize(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFileSize(child.getAbsolutePath());
		}
		return size;
	}

	public static boolean copyFile(String from, String to) {
		try (InputStream in = new FileInputStream(from); OutputStream out = openForWrite(to, false)) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			new File(to).delete();
			return false;
		}
	}

	/**
	 * Returns null when the file is missing or unreadable.
	 */
	public static String readFileContent(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int count = in.read(data, read, data.length - read);
				if (count == -1) {
					break;
				}
				read += count;
			}
			return new String(data, 0, read, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	public static void saveTextToStorage(String path, String text) {
		writeText(path, text, false);
	}

	public static void appendTextToFile(String path, String text) {
		writeText(path, text, true);
	}

	/**
	 * Appends to dir/name+extension until that file reaches maxSize bytes; past it the text is
	 * dropped.
	 */
	public static void appendTextToFile(String dir, String text, String name, String extension, long maxSize) {
		File file = new File(dir, name + extension);
		if (file.length() < maxSize) {
			appendTextToFile(file.getAbsolutePath(), text);
		}
	}

	private static void writeText(String path, String text, boolean append) {
		try (OutputStream out = openForWrite(path, append)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static OutputStream openForWrite(String path, boolean append) throws IOException {
		ensureFileExist(path);
		return new FileOutputStream(path, append);
	}
}
