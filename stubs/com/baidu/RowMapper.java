package com.baidu;

import java.util.Map;

/**
 * Stand-in for Anko SQLite's MapRowParser: makes one value of a row given as column name to value.
 */
public interface RowMapper<T> {
    T mapRow(Map<String, Object> columns);
}
