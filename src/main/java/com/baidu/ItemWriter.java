/*
 * Base for caches that hold a list of items. writeEntries writes a list snapshot in list order,
 * one subclass writeItem call per element. The items list itself is the lock object.
 */
package com.baidu;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.List;

public abstract class ItemWriter extends FileCache {

	protected List<Object> items;

	@Override
	protected void writeEntries(BufferedOutputStream bos, TimedData data)
			throws Exception {
		// A snapshot whose data is not a List writes nothing after the prefix.
		if (data == null || data.getData() == null
				|| !(data.getData() instanceof List)) {
			return;
		}
		@SuppressWarnings("unchecked")
		List<Object> tmp = (List<Object>) data.getData();
		if (tmp != null && tmp.size() > 0) {
			// write entries
			for (int i = 0; i < tmp.size(); i++) {
				// An IOException is not caught here, so it aborts the remaining items and reaches
				// the caller.
				writeItem(tmp.get(i), bos);
			}
		}
	}

	@Override
	protected void clearData() {
		try {
			// If items is null, synchronizing on it throws NullPointerException, which the empty
			// catch swallows.
			synchronized (getLock()) {
				if (items != null) {
					items.clear();
				}
			}
		} catch (Exception e) {

		}

	}

	protected abstract void writeItem(Object item, BufferedOutputStream bos)
			throws IOException;

	@Override
	protected boolean isEmpty() {
		synchronized (getLock()) {
			return items == null || items.size() == 0;
		}
	}

	@Override
	protected Object getLock() {
		return items;
	}
}
