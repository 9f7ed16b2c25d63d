package com.baidu.input.pub;

/**
 * A keyword cell installed in the core.
 */
public class KeywordInfo {
    public int server_guid;
    public int client_guid;
}
