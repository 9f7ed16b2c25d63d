/*
 * Keeps per-name notification counters in memory and on disk: the last stored version, how many
 * times that version was received, a receive time in seconds, and an ns map of long values
 * supplied by callers. getInstance builds the single instance and loads all four maps before
 * publishing it. setVersion and setSoftTime rewrite all four files, and release saves before
 * dropping the instance. Each file holds one name,value line per entry. The version, record and
 * time files are first moved from the arranger's notification directory to the FilesManager path
 * when that succeeds.
 */
package com.baidu.input.noti;

import com.baidu.input.manager.FilesManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 专用于纪录接收消息的纪录实体。<br>
 * 以文件形式保存。
 * 
 */
public final class NotificationRecord {

	/**
	 * volatile, so a thread that sees a non-null instance also sees its loaded maps.
	 */
	private static volatile NotificationRecord instance = null;

	private Map<String, Integer> versionMap = new HashMap<String, Integer>();

	/**
	 * Maps each name to the number of times its current version was received.
	 */
	private Map<String, Integer> recordMap = new HashMap<String, Integer>();

	/**
	 * Maps each name to a time in seconds; setSoftTime writes the soft key.
	 */
	private Map<String, Long> timeMap = new HashMap<String, Long>();

	/**
	 * Its pairs are only merged in by addNsRecords and copied out by getNsRecords.
	 */
	private Map<String, Long> nsMap = new HashMap<String, Long>();

	public static NotificationRecord getInstance() throws IOException {
		if (instance == null) {
			synchronized (NotificationRecord.class) {
				if (instance == null) {
					NotificationRecord obj = new NotificationRecord();
					// The object is loaded before it is assigned, so no thread sees a half-read
					// record. If read throws, instance stays null and the next call tries again.
					obj.read();
					instance = obj;
				}
			}
		}
		return instance;
	}

	static void release() throws IOException {
		if (instance != null) {
			synchronized (NotificationRecord.class) {
				if (instance != null) {
					// If save throws, instance is kept, so release can be called again without
					// losing the data.
					instance.save();
					instance = null;
				}
			}
		}
	}

	private NotificationRecord() {
	}

	/**
	 * 获取通知对应的版本号。
	 * 
	 * @param name
	 *            消息名称。
	 * @return
	 */
	public int getVersion(String name) {
		// An unknown name gives 0, which any positive version exceeds in recordInfo.
		if (versionMap.containsKey(name)) {
			return versionMap.get(name).intValue();
		}
		return 0;
	}

	/**
	 * 获取通知对应的提示次数。
	 * 
	 * @param name
	 *            消息名称。
	 * @return
	 */
	public int getRecordCount(String name) {
		if (recordMap.containsKey(name)) {
			return recordMap.get(name).intValue();
		}
		return 0;
	}

	/**
	 * 获取当前通知类型的消息接收时间（秒）。
	 * 
	 * @param name
	 *            消息名称。
	 * @return
	 */
	public long getTime(String name) {
		if (timeMap.containsKey(name)) {
			return timeMap.get(name).longValue();
		}
		return 0;
	}

	/**
	 * 记录消息信息。
	 * 
	 * @param info
	 */
	public void recordInfo(NotificationInfo info) {
		long time = 0;
		// Stored times are in seconds, so they are scaled up before comparing with startTime. For
		// example, a stored 5 becomes 5000, a startTime of 7000 is newer, and 7 is stored.
		if (timeMap.containsKey(info.name)) {
			time = timeMap.get(info.name) * 1000;
		}
		if (info.startTime > time) {
			timeMap.put(info.name, info.startTime / 1000);
		}
		// version keeps the value read here even after the put below, so the counter logic
		// compares against what was stored before this call.
		int version = 0;
		if (versionMap.containsKey(info.name)) {
			version = versionMap.get(info.name).intValue();
		}
		if (info.version > version) {
			versionMap.put(info.name, info.version);
		}
		int record = 0;
		if (recordMap.containsKey(info.name)) {
			record = recordMap.get(info.name).intValue();
		}
		// Example with stored version 3: incoming 3 raises the count by one, incoming 4 resets it
		// to 1, and incoming 2 leaves it unchanged but still writes it back.
		if (info.version == version) {
			record++;
		} else if (info.version > version) {
			record = 1;
		}
		recordMap.put(info.name, record);
	}

	public Map<String, Long> getNsRecords() {
		// Returns a copy, so callers cannot change the stored map through it.
		return new HashMap<String, Long>(nsMap);
	}

	public void addNsRecords(Map<String, Long> ns) {
		if (ns != null) {
			// Names already present are overwritten, and nothing is written to disk by this call.
			nsMap.putAll(ns);
		}
	}

	/**
	 * 设置指定通知名称的版本。
	 * 
	 * @param name
	 *            通知名称。
	 * @param version
	 *            版本号。
	 * @throws IOException
	 */
	public void setVersion(String name, Integer version) throws IOException {
		versionMap.put(name, version);
		// The value is stored as given, even if it is lower, and all four files are rewritten.
		save();
	}

	public void setSoftTime(long time) throws IOException {
		// Divided by 1000 so that it is kept in the same seconds unit that recordInfo stores.
		timeMap.put("soft", time / 1000);
		save();
	}

	/**
	 * 读取纪录信息。
	 * 
	 * @throws IOException
	 */
	private void read() throws IOException {
		readVersions();
		readRecords();
		readTimes();
		readNsRecords();
	}

	/**
	 * 保存信息到磁盘文件。
	 * 
	 * @throws IOException
	 */
	private void save() throws IOException {
		saveVersions();
		saveRecords();
		saveTimes();
		saveNsRecords();
	}

	/**
	 * 从磁盘读取消息版本信息。
	 * 
	 * @throws IOException
	 */
	private void readVersions() throws IOException {
		String oldPath = NotificationArranger.getInstance().mNotiDir
				+ "msgVer.txt";
		String newPath = FilesManager.getInstance().getFilePath(
				"msgVer.txt");
		// migrateFile returns false only when the move failed or a path is null, and then the old
		// file is read in place.
		String curPath = (migrateFile(oldPath, newPath)) ? newPath : oldPath;
		File file = new File(curPath);
		if (!file.exists() || !file.canRead()) {
			return;
		}
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = null;
		try {
		while ((line = reader.readLine()) != null) {
			// Only the first comma splits key from value, so a name that contains a comma does not
			// round-trip. Lines with no comma are skipped.
			if (line.indexOf(',') >= 0) {
				String key = line.substring(0, line.indexOf(','));
				int index = 0;
				try {
					// A value that is not a number is stored as 0 instead of failing the load.
					index = Integer.parseInt(line.substring(line.indexOf(',') + 1));
				} catch (NumberFormatException e) {
				}
				versionMap.put(key, index);
			}
		}
		} finally {
			reader.close();
		}
	}

	private void readRecords() throws IOException {
		String oldPath = NotificationArranger.getInstance().mNotiDir
				+ "msgRecord.txt";
		String newPath = FilesManager.getInstance().getFilePath(
				"msgRecord.txt");
		String curPath = (migrateFile(oldPath, newPath)) ? newPath : oldPath;
		File file = new File(curPath);
		if (!file.exists() || !file.canRead()) {
			return;
		}
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = null;
		try {
		while ((line = reader.readLine()) != null) {
			if (line.indexOf(',') >= 0) {
				String key = line.substring(0, line.indexOf(','));
				int value = 0;
				try {
					value = Integer
							.parseInt(line.substring(line.indexOf(',') + 1));
				} catch (NumberFormatException e) {
				}
				recordMap.put(key, value);
			}
		}
		} finally {
			reader.close();
		}
	}

	private void readTimes() throws IOException {
		String oldPath = NotificationArranger.getInstance().mNotiDir
				+ "msgTime.txt";
		String newPath = FilesManager.getInstance().getFilePath(
				"msgTime.txt");
		String curPath = (migrateFile(oldPath, newPath)) ? newPath : oldPath;
		File file = new File(curPath);
		if (!file.exists() || !file.canRead()) {
			return;
		}
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = null;
		try {
		while ((line = reader.readLine()) != null) {
			if (line.indexOf(',') >= 0) {
				String key = line.substring(0, line.indexOf(','));
				long value = 0;
				try {
					value = Long
							.parseLong(line.substring(line.indexOf(',') + 1));
				} catch (NumberFormatException e) {
				}
				timeMap.put(key, value);
			}
		}
		} finally {
			reader.close();
		}
	}

	private void readNsRecords() throws IOException {
		// The ns file has no old location, so it is read only from the FilesManager path.
		File file = new File(FilesManager.getInstance().getFilePath("ns"));
		if (!file.exists() || !file.canRead()) {
			return;
		}
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = null;
		try {
		while ((line = reader.readLine()) != null) {
			if (line.indexOf(',') >= 0) {
				String key = line.substring(0, line.indexOf(','));
				long value = 0;
				try {
					value = Long
							.parseLong(line.substring(line.indexOf(',') + 1));
				} catch (NumberFormatException e) {
				}
				nsMap.put(key, value);
			}
		}
		} finally {
			reader.close();
		}
	}

	/**
	 * 保存消息版本信息。
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	private void saveVersions() throws IOException {
		if (versionMap != null) {
			File file = new File(FilesManager.getInstance().getFilePath(
					"msgVer.txt"));
			if (!file.exists()) {
				file.createNewFile();
			}
			// FileWriter truncates the file, so each save replaces the whole content with the
			// current map.
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			try {
			for (Map.Entry<String, Integer> entry : versionMap.entrySet()) {
				writer.write(entry.getKey() + String.valueOf(',') + entry.getValue());
				writer.newLine();
			}
			} finally {
				writer.close();
			}
		}
	}

	@SuppressWarnings("resource")
	private void saveRecords() throws IOException {
		if (recordMap != null) {
			File file = new File(FilesManager.getInstance().getFilePath(
					"msgRecord.txt"));
			if (!file.exists()) {
				file.createNewFile();
			}
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			try {
			for (Map.Entry<String, Integer> entry : recordMap.entrySet()) {
				writer.write(entry.getKey() + String.valueOf(',') + entry.getValue());
				writer.newLine();
			}
			} finally {
				writer.close();
			}
		}
	}

	@SuppressWarnings("resource")
	private void saveTimes() throws IOException {
		if (timeMap != null) {
			File file = new File(FilesManager.getInstance().getFilePath(
					"msgTime.txt"));
			if (!file.exists()) {
				file.createNewFile();
			}
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			try {
			for (Map.Entry<String, Long> entry : timeMap.entrySet()) {
				writer.write(entry.getKey() + String.valueOf(',') + entry.getValue());
				writer.newLine();
			}
			} finally {
				writer.close();
			}
		}
	}

	@SuppressWarnings("resource")
	private void saveNsRecords() throws IOException {
		if (nsMap != null) {
			File file = new File(FilesManager.getInstance().getFilePath("ns"));
			if (!file.exists()) {
				file.createNewFile();
			}
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			try {
			for (Map.Entry<String, Long> entry : nsMap.entrySet()) {
				writer.write(entry.getKey() + String.valueOf(',') + entry.getValue());
				writer.newLine();
			}
			} finally {
				writer.close();
			}
		}
	}

	/**
	 * 转移文件。
	 * 
	 * @param oldPath
	 * @param newPath
	 * @return
	 */
	private final boolean migrateFile(String oldPath, String newPath) {
		// Null paths give false, so callers keep using the old path.
		if (oldPath != null && newPath != null) {
			File file = new File(oldPath);
			// 文件不存在则直接返回true
			if (!file.exists()) {
				// Returning true sends the caller to the new path, and the reader skips that path
				// if no file exists there.
				return true;
			}
			File nuFile = new File(newPath);
			// 目的文件存在或者成功搬到目的地
			if (!nuFile.exists() && !file.renameTo(nuFile)) {
				// The rename failed and nothing is at the new path, so the old file is kept and
				// read where it is.
				return false;
			}
			// 删除旧文件(即使目的文件已存在)
			file.delete();
			return true;
		}
		return false;
	}
}
