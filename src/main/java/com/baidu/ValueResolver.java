/*
 * Maps a template string to its resolved value; JsonValueResolver fills {{...}} placeholders from
 * JSON.
 */
package com.baidu;

public interface ValueResolver {

    String resolve(String key);

}
