/*
 * Counts records in a Hashtable under 64-bit keys and serializes each entry as a small binary
 * record. record builds the key from operation, group, code and either extra or the keyword's
 * hash, then increments that entry. Operation 256 does not count at once. It registers a
 * PackageRecord with the install listener, and onPackageInstalled later records it as operation 4.
 * Saving writes a 0xff prefix byte, then one writeEntry per key of a copied map.
 */
package com.baidu;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.packageinstall.BasePackageInfo;
import com.baidu.input.pub.packageinstall.IPackageInfo;
import com.baidu.input.pub.packageinstall.InfoHandler;
import com.baidu.input.pub.packageinstall.InstalledPackageListener;
import com.baidu.input.pub.packageinstall.PackageInstallHandler;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * 标签记录存取器
 * Manage the persistent work of label records.
 * 
 */
public class LabelRecorder extends MapCache implements PackageInstallHandler{

	private volatile static LabelRecorder instance;
	public static LabelRecorder getInstance() {
		if (instance == null) {
			synchronized (LabelRecorder.class) {
				if (instance == null) {
					instance = new LabelRecorder();
				}
			}
		}
		return instance;
	}

	@Override
	protected void init() {
		map = new Hashtable<Long, LabelRecorder.Entry>();
		filePath = FilesManager.getInstance().getFilePath(
				"ads_log");
	}

	@Override
	protected void writeEntry(Iterator<?> itr, Map<?, ?> tmp,
			BufferedOutputStream bos) throws IOException {
		// Record layout: 4 key bytes, 2 bytes of extra (zero when labelled), 2 bytes of count*2
		// with the low bit flagging a label, then an optional 2-byte length and the UTF-8 label.
		Long key = (Long) itr.next();
		Entry entry = (Entry) tmp.get(key);
		int baSize = 0;
		// A null or empty label gives a plain 8-byte record.
		if (entry.label != null && !entry.label.equals("")) {
			baSize = entry.label.getBytes("UTF-8").length + 2;
		}
		String s;
		byte[] buf = new byte[8 + baSize];
		byte[] kIndex = new byte[4];
		// the high 32 bits of the key hold the operation/group/code part
		long tempKey = key >> 32;
		// The bytes come out as operation, group low byte, group high byte, code. For a high half
		// of 0x01020305 that is 01 03 02 05.
		kIndex[0] = (byte) (tempKey >> 24);
		kIndex[1] = (byte) (tempKey >> 8);
		kIndex[2] = (byte) (tempKey >> 16);
		kIndex[3] = (byte) (tempKey);
		System.arraycopy(kIndex, 0, buf, 0, 4);
		// Example: a count of 3 is stored as 6, so buf[6] = 6 and buf[7] = 0. Counts of 16384 or
		// more wrap in the short.
		short altCount = (short) (entry.count * 2);
		buf[6] = (byte) (altCount);
		buf[7] = (byte) (altCount >> 8);
		if (baSize == 0) {
			int lKeyIndex = (int) key.longValue();
			buf[4] = (byte) lKeyIndex;
			buf[5] = (byte) (lKeyIndex >> 8);
		} else {
			// Example: label "ab" gives baSize 4 and a 12-byte buffer. buf[6] becomes 7, the
			// length is 2, 0, and bytes 10 and 11 hold "ab".
			buf[6] |= 1;
			// The length field is little-endian and counts UTF-8 bytes. Exactly that many UTF-8
			// bytes are copied after it.
			buf[8] = (byte) (baSize - 2);
			buf[9] = (byte) ((baSize - 2) >> 8);
			s = entry.label;
			byte[] lab = s.getBytes("UTF-8");
			System.arraycopy(lab, 0, buf, 10, buf.length - 10);

		}
		bos.write(buf);

	}

	@Override
	protected boolean isPersistent() {
		return true;
	}

	@Override
	protected boolean isSkipFlush() {
		return false;
	}

	@Override
	protected void writePrefix(BufferedOutputStream bos) throws Exception {
		bos.write(0xff);
	}

	@Override
	protected TimedData snapshotData() {
		synchronized (getLock()) {
			// Copied under the lock so the writer iterates a stable map while record keeps
			// updating the live one.
			return new TimedData(mTime,
					new Hashtable<Long, LabelRecorder.Entry>(
							(Hashtable<Long, Entry>) map));
		}
	}

	@Override
	public void onPackageInstalled(String pkgName) {
		IPackageInfo packInfo = InstalledPackageListener.getInstance()
				.getPackageInfo(pkgName);
		// Only info registered by record as a PackageRecord is handled. The package name becomes
		// the keyword, and the listener entry is removed so it is recorded once.
		if (packInfo != null && packInfo instanceof PackageRecord) {
			PackageRecord pkgRecord = (PackageRecord) packInfo;
			record(4, pkgRecord.group,
					pkgRecord.code, pkgRecord.extra, pkgName);
			InstalledPackageListener.getInstance().removePackage(pkgName);
		}
	}

	class PackageRecord extends BasePackageInfo {
		int group;
		int code;
		int extra;
	}

	class Entry {

		public int count;
		public String label;

	}

	private LabelRecorder() {

	}

	public boolean record(int operation, int group, int code, int extra,
			String keyword) {
		// Nothing is recorded unless preference 1941 is on. Operation 255 is always refused.
		if (!PreferenceManager.optionLogPreference.getBoolean(1941, false)
				|| operation == 255) {
			return false;
		}
		// The call is deferred until keyword installs and returns true without counting. With a
		// null keyword, 256 falls through and becomes operation 0 after the & 0xff mask.
		if (operation == 256 && keyword != null) {
			PackageRecord pkgRecord = new PackageRecord();
			pkgRecord.extra = extra;
			pkgRecord.group = group;
			pkgRecord.code = code;
			pkgRecord.setTimestamp(System.currentTimeMillis());

			InfoHandler handler = new InfoHandler();
			handler.packageInfo = pkgRecord;
			handler.installHandler = instance;
			InstalledPackageListener.getInstance().addHandler(keyword,
					handler);
			return true;
		} else {
			// Example: operation 1, group 0x0203 and code 5 give 0x01020305, which becomes the
			// high 32 bits.
			long keyIndex = ((operation & 0xff) << 24)
					| ((0xffff & group) << 8) | (code & 0xff);
			if (extra == 0) {
				if (keyword == null || keyword.length() == 0) {
					return false;
				}
				// The low half is the keyword's hashCode read as unsigned. Different keywords with
				// equal hashes share one entry, which keeps the latest label.
				keyIndex = (keyIndex << 32) | (keyword.hashCode() & 0xffffffffL);
			} else {
				// Only the low 16 bits of extra are kept. The keyword is dropped, so writeEntry
				// emits those bits in place of a label.
				keyIndex = (keyIndex << 32) | (extra & 0xff) | (0xff00 & extra);
			}
			String tmpkey = keyword;
			if (extra != 0) {
				tmpkey = null;
			}
			synchronized (getLock()) {
				// The expiry check, the save and the increment all run under one lock, so
				// concurrent record calls cannot interleave with them.
				if (isExpired()) {
					saveWithoutCallback(false, true);
				}
				recordEntry(keyIndex, tmpkey);
				return true;
			}
		}
	}

	private void recordEntry(long keyIndex, String tmpkey) {

		synchronized (getLock()) {
			Entry entry;
			if (map.containsKey(keyIndex)) {
				entry = (Entry) map.get(keyIndex);
			} else {
				entry = new Entry();
			}
			// A new entry starts at 0, so its first record stores a count of 1.
			entry.count++;
			if (tmpkey != null) {
				entry.label = tmpkey;
			}
			((Hashtable<Long, Entry>) map).put(keyIndex, entry);
		}

	}
}
