package com.baidu.input.multimedia;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.FileSys;

/**
 * Keeps an error log as a fixed 2505-byte buffer mirrored to a file: a 2-byte big-endian count,
 * then 500 five-byte records, each a type byte and a 4-byte little-endian Unix time in seconds.
 * Record n (1-based) occupies bytes n*5 to n*5+4, so bytes 2 to 4 stay unused. init must run
 * before any other call; writes to the file are batched until 32 unsaved changes or a forced
 * flush.
 */
public final class MutiErrHandler{
	private int count;  // 错误的总次数包括存满后的错误
	private int unsavedCount;
	private byte[] data;

	private String path;

	public MutiErrHandler(final byte type){
		if (type == 1) {
			path = FilesManager.getInstance().getFilePath("logcatvr");
		}else {
			path = FilesManager.getInstance().getFilePath("logcatmutir");
		}

	}

	public final void init(){
		if(data == null){
			data = FileSys.readFile(path, false);
			// A missing file or one of any other length is replaced by a zeroed buffer, so the
			// count read below becomes 0.
			if (data == null || data.length != 2505) {
				data = new byte[2505];
				count = 0;
			}
			count = ((data[0]<<8) | (data[1]&0xff));
			unsavedCount = 0;
		}
	}

	/**
	 * Requires init first, since data is dereferenced without a null check.
	 */
	public final void reset(){
		unsavedCount = 1; // the cleared count still has to be written
		count = 0;
		data[0] = 0;
		data[1] = 0;
	}

	public final void addRecord(int type) {
		// data 5byte 一组, [1, 500]
		if(data == null){
			return;
		}
		int startIndex;
		int timeInSec;
		unsavedCount ++;
		count ++;
		// count keeps growing past 500 and is written to the header, but records beyond the 500th
		// are dropped; e.g. the 501st would start at 2505, past the buffer.
		if (count > 500) {
			return; // 错误日志记录超过500 组不再存入文件
		}
		// e.g. the third error (count 3) is written at bytes 15 to 19.
		startIndex = count * 5;

		timeInSec = (int)(System.currentTimeMillis() / 1000);
		data[startIndex] = (byte)type;
		startIndex++;
		data[startIndex] = (byte)(timeInSec & 0xff);
		startIndex++;
		data[startIndex] = (byte)((timeInSec >> 8) & 0xff);
		startIndex++;
		data[startIndex] = (byte)((timeInSec >> 16) & 0xff);
		startIndex++;
		data[startIndex] = (byte)((timeInSec >> 24) & 0xff);
	}

	public final void flush(boolean forceFlush){
		if(data == null){
			return;
		}
		// A forced flush with nothing unsaved still writes nothing; this is why reset sets
		// unsavedCount to 1.
		if(forceFlush || unsavedCount >= 32){
			if(unsavedCount <= 0){
				return;
			}
			unsavedCount = 0;
			data[1] = (byte)(count & 0xff);
			data[0] = (byte)((count >> 8) & 0xff);
			FileSys.writeFile(path, data);
		}
	}

	/**
	 * Returns only the record area, never the header; e.g. count 3 gives 15 bytes copied from
	 * offset 5. It returns null when no errors are counted.
	 */
	public final byte[] getData() {
		if (count != 0 && data != null) {
			// only the first 500 records are stored
			byte[] cache = new byte[Math.min(count, 500) * 5];
			System.arraycopy(data, 5, cache, 0, cache.length);
			return cache;
		}
		return null;
	}

}
