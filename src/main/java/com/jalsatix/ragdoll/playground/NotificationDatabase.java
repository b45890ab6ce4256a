/*
 * Keeps a local SQLite record of tokens with their creation times through SQLiteOpenHelper at
 * schema version 1. onCreate builds the single table, and onUpgrade drops and recreates it, so any
 * version bump discards every stored row. insert adds a row, hasToken looks a token up by exact
 * match, and numberOfRows counts all rows. Each method obtains its database from the helper on
 * every call.
 */
package com.jalsatix.ragdoll.playground;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificationDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "notifications.db";
    public static final String TABLE_NAME = "notifications";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_CREATED_AT = "created_at";

    public NotificationDatabase(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an integer primary key, so SQLite assigns it when insert leaves it out; token has
        // no unique constraint.
        db.execSQL(String.format("CREATE TABLE %s (%s integer primary key, %s var(32), %s datetime)", TABLE_NAME, COLUMN_ID, COLUMN_TOKEN, COLUMN_CREATED_AT));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_NAME));
        onCreate(db);
    }

    public boolean insert(String token, Long createdAt) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_TOKEN, token);
        // createdAt is stored as whatever number the caller passes, and no time unit is imposed
        // here.
        values.put(COLUMN_CREATED_AT, createdAt);
        // Inserting the same token twice stores two rows, because nothing here checks hasToken
        // first.
        db.insert(TABLE_NAME, null, values);

        return true;
    }

    public boolean hasToken(String token) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor result = db.rawQuery(String.format("SELECT %s FROM %s WHERE %s=?", COLUMN_ID, TABLE_NAME, COLUMN_TOKEN), new String[]{ token });

        // True when at least one row matches; the token is bound as a query argument rather than
        // formatted into the SQL.
        return result.moveToFirst();
    }

    public int numberOfRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int)DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }
}
