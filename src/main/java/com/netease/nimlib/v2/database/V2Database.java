/*
 * A SQLiteOpenHelper for one database file: onCreate lays out the three tables the first time the
 * file is opened, and the wrapper methods pass writes and reads straight to the writable or
 * readable database. The file is opened lazily, on the first replace, delete or rawQuery.
 */
package com.netease.nimlib.v2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** An account's V2 database: its messages, topics and the topics' trusted intervals. */
public class V2Database extends SQLiteOpenHelper {
    /**
     * The schema version is 1, and the helper compares it with the version stored in the file to
     * choose between onCreate and onUpgrade.
     */
    V2Database(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE msghistory(message_client_id TEXT PRIMARY KEY, session_id TEXT, session_type TEXT,"
                + " create_time INTEGER, topic_root_client_id TEXT)");
        db.execSQL("CREATE TABLE topic(conversation_type INTEGER, target_id TEXT, topic_id INTEGER, type INTEGER,"
                + " message_client_id TEXT, message_server_id INTEGER, message_time INTEGER, data TEXT,"
                + " server_extension TEXT, create_time INTEGER, update_time INTEGER,"
                + " PRIMARY KEY(conversation_type, target_id, topic_id))");
        // There is one row per topic, keyed like the topic table, so a replace with the same key
        // overwrites the stored interval instead of adding a second one.
        db.execSQL("CREATE TABLE topic_trusted_interval(conversation_type INTEGER, target_id TEXT, topic_id INTEGER,"
                + " begin_time INTEGER, begin_message_client_id TEXT, end_time INTEGER, end_message_client_id TEXT,"
                + " PRIMARY KEY(conversation_type, target_id, topic_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts a row, or replaces the existing row with the same primary key, and returns the new
     * row id, or -1 on failure.
     */
    public long replace(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().replace(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }
}
