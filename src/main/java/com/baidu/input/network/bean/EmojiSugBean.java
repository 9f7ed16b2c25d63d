package com.baidu.input.network.bean;

import java.util.List;

public class EmojiSugBean {
    public List<String> suggest;
}
