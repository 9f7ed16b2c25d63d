/*
 * Holds an emoji's int id and name together with a Bitmap that starts null and is attached later
 * through setBitmap; no DAO is registered for it.
 */
package com.baidu.input.emotion.data.db.greendao.gen;

import android.graphics.Bitmap;

public class EmojiBean {
    private int id;
    private String name;
    private Bitmap bitmap;

    public EmojiBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
