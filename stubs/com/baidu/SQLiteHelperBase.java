package com.baidu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function1;

/**
 * Stand-in for Anko SQLite's ManagedSQLiteOpenHelper: an SQLiteOpenHelper whose database stays
 * open while any caller of use is inside it and is closed when the last one leaves.
 */
public abstract class SQLiteHelperBase extends SQLiteOpenHelper {
    private final AtomicInteger openCounter = new AtomicInteger();
    private SQLiteDatabase db;

    public SQLiteHelperBase(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(ctx, name, factory, version);
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCounter.incrementAndGet() == 1) {
            db = getWritableDatabase();
        }
        return db;
    }

    public synchronized void closeDatabase() {
        if (openCounter.decrementAndGet() == 0) {
            db.close();
        }
    }

    public <T> T use(Function1<? super SQLiteDatabase, ? extends T> f) {
        try {
            return f.invoke(openDatabase());
        } finally {
            closeDatabase();
        }
    }
}
