/*
 * Orders app entries for the chooser list by priority, where a smaller positive value ranks
 * higher.
 */
package com.baidu;

import java.util.Comparator;

class AppEntryComparator implements Comparator {

    final AppListAdapter adapter;

    AppEntryComparator(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    public int compareEntries(AppListAdapter.AppEntry lhs, AppListAdapter.AppEntry rhs) {
        // Any positive priority outranks zero or negative ones, so priorities 15, 0, 7 sort to 7,
        // 15, 0.
        if (lhs.priority > 0 || rhs.priority > 0) {
            if (lhs.priority > 0 && rhs.priority > 0) {
                if (lhs.priority < rhs.priority) {
                    return -1;
                }
                else if (lhs.priority == rhs.priority) {
                    return 0;
                }
                else {
                    return 1;
                }
            }
            if (lhs.priority > 0 && rhs.priority <= 0) {
                return -1;
            }
            if (lhs.priority <= 0 && rhs.priority > 0) {
                return 1;
            }
            return 1;
        }
        else {
            // When neither priority is positive, they are compared in ascending order, so -2 comes
            // before 0.
            if (lhs.priority > rhs.priority) {
                return 1;
            }
            else if (lhs.priority == rhs.priority) {
                return 0;
            }
            else {
                return -1;
            }
        }
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // This is a raw Comparator, so both arguments must be AppEntry objects or the cast throws
        // ClassCastException.
        return compareEntries((AppListAdapter.AppEntry) lhs, (AppListAdapter.AppEntry) rhs);
    }
}
