package com.baidu.input.ime.cloudinput;

/**
 * A search suggestion the input core returns for a cloud request of type 4: the hint shown in
 * the bubble, the keyword to search, the search tab to open and how often a day it may show.
 * The core fills the fields.
 */
public class CloudOutputSearch {
    public String hint;
    public String keyword;
    public int jump_tab;
    public int show_count;
}
