package com.baidu;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public abstract class EntryWriter extends FileCache {

	/**
	 * entries is also the lock object. It must be set before isEmpty or any other locked call,
	 * because synchronizing on null throws.
	 */
	protected Map<?, ?> entries;

	@Override
	protected void writeEntries(BufferedOutputStream bos, TimedData data) {
		// Data that is missing or is not a Map writes nothing.
		if (data == null || data.getData() == null
				|| !(data.getData() instanceof Map)) {
			return;
		}
		Map<?, ?> tmp = (Map<?, ?>) data.getData();
		if (tmp != null && tmp.size() > 0) {
			// write entries
			Iterator<?> itr = tmp.keySet().iterator();
			// writeEntry must take exactly one key from itr per call, or this loop never ends. A
			// failed write stops the loop, since the stream cannot take the remaining entries.
			while (itr.hasNext()) {
				try {
					writeEntry(itr, tmp, bos);
				} catch (IOException e) {
					break;
				}
			}

		}
	}

	@Override
	protected void writePrefix(BufferedOutputStream bos) throws Exception {

	}

	protected abstract void writeEntry(
			Iterator<?> itr, Map<?, ?> tmp,
			BufferedOutputStream bos) throws IOException;

	@Override
	protected boolean isEmpty() {
		synchronized (getLock()) {
			return entries == null || entries.size() == 0;
		}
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
	protected Object getLock() {
		return entries;
	}

	protected abstract void onReset();
}
