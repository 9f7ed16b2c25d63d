package com.baidu.input.ai.bean;

public class IconBean {
    private String name;
    private String desc;
    private int iconRes;
    private boolean checked;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isChecked() {
        return checked;
    }
}
