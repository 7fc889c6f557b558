/*
 * The cached helper is kept together with the context and file name it was opened with, and
 * getDatabase compares both with SdkContext on every call.
 */
package com.netease.nimlib.v2.database;

import android.content.Context;

import com.netease.nimlib.SdkContext;

/** Opens the logged-in account's V2 database, anew when the account or the app context changes. */
public class V2DatabaseManager {
    private static final V2DatabaseManager INSTANCE = new V2DatabaseManager();

    private V2Database database;

    private Context context;

    private String name;

    public static V2DatabaseManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that the check and the reopen happen as one step. Account a1 maps to
     * nim_v2_a1.db, and a switch to b2 closes that helper, so callers fetch the database on each
     * use instead of keeping it. The context is compared by reference.
     */
    public synchronized V2Database getDatabase() {
        String current = "nim_v2_" + SdkContext.getAccount() + ".db";
        if (database == null || context != SdkContext.getContext() || !current.equals(name)) {
            if (database != null) {
                database.close();
            }
            context = SdkContext.getContext();
            name = current;
            database = new V2Database(context, name);
        }
        return database;
    }
}
