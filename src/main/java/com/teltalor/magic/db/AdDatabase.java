/*
 * Stores ad-related records in one SQLite database through a single shared instance. The records
 * are fetched ad files, downloads, cached ad payloads with expiry deadlines, log lines, per-scheme
 * and per-template counters held in paired plain and total tables, and tracker URLs with repeat
 * counts. getInstance must be followed by init with a Context before any data method runs, because
 * every database call goes through the helper that init creates. Each method that touches the
 * database opens a writable handle, runs its statement and closes the handle before returning, so
 * no connection is held between calls. Database errors are caught and turned into false, null or
 * an empty list; getCacheByTime is the one method that catches only SQLException. The nested
 * helper creates every table on a fresh install and adds the later tables one version at a time
 * when an older file is upgraded.
 */
package com.teltalor.magic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltalor.magic.core.log.Logger;
import com.teltalor.magic.core.model.AdCache;
import com.teltalor.magic.core.model.AdData;
import com.teltalor.magic.core.model.AdDownload;
import com.teltalor.magic.core.model.AdLog;
import com.teltalor.magic.core.model.AdScheme;
import com.teltalor.magic.core.model.AdTemplate;
import com.teltalor.magic.core.model.AdTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance is shared. Its methods are synchronized on that instance, so a save that looks a
 * row up and then inserts or updates it runs without another thread's call on this class slipping
 * in between.
 */
public class AdDatabase {

    public static String TAG = "DBHelper";

    /**
     * File name handed to SQLiteOpenHelper; onUpgrade also uses it as the log tag.
     */
    private static String DB_NAME = "LI.ADlOG.DB";

    /**
     * Schema version handed to the helper. Raising it makes onUpgrade run once for an installed
     * file, stepping through each version above the stored one. A new table therefore needs a
     * higher value here, a branch in onUpgrade and a statement in onCreate.
     */
    private static final int DB_VERSION = 7;

    /**
     * The scheme and template tables each come as a plain copy and a total copy with identical
     * columns, and the methods for the two copies mirror each other.
     */
    private static final String TABLE_ADLOGS = "adlogs";
    
    private static final String TABLE_ADDATAS = "addatas";

    private static final String TABLE_ADCACHES = "adcaches";

    private static final String TABLE_ADDOWNLOADS = "addownloads";
    
    private static final String TABLE_ADVSCHEME = "advscheme";

    private static final String TABLE_ADVTOTALSCHEME = "advtotalscheme";
    
    private static final String TABLE_ADVTEMPLATE = "advtemplate";

    private static final String TABLE_ADVTOTALTEMPLATE = "advtotaltemplate";
    
    private static final String TABLE_ADTRACKER = "adtracker";

    /**
     * Every table gets an autoincrement _id starting at 1, which the delete-all and list-all
     * queries rely on with their _id > '0' filter; times are epoch milliseconds in integer
     * columns.
     */
    private static final String CREATE_ADLOGS =
            "create table " + TABLE_ADLOGS + " (_id integer primary key autoincrement, _content text,_time integer);";

    /**
     * One row per ad URL with the local path it was saved to; saveAddata keeps URLs unique by
     * updating when the URL is already present.
     */
    private static final String CREATE_ADDATAS =
            "create table " + TABLE_ADDATAS + " (_id integer primary key autoincrement, _url text,_path text,_time integer);";

    /**
     * Here _time is the value carried by the AdCache rather than the insert moment, and _expir is
     * an absolute epoch-millisecond deadline compared against the current clock.
     */
    private static final String CREATE_ADCACHES =
            "create table " + TABLE_ADCACHES
                    + " (_id integer primary key autoincrement, _tagid text,_data text,_time integer,_expir integer);";

    /**
     * _status holds whatever integer AdDownload reports; this class stores and returns it without
     * interpreting it.
     */
    private static final String CREATE_ADDOWNLOADS =
            "create table " + TABLE_ADDOWNLOADS + " (_id integer primary key autoincrement, _url text,_path text,_status integer,_time integer);";

    /**
     * Counters per scheme string; updates and lookups match on _scheme, so the scheme text acts as
     * the key although the table does not enforce uniqueness.
     */
    private static final String CREATE_ADVSCHEME =
            "create table " + TABLE_ADVSCHEME + " (_id integer primary key autoincrement, _scheme text,_bid integer,_imp integer,_clk integer,_dp_succ integer,_dp_fail integer);";
    
    /**
     * Same columns as advscheme in a separate table, so clearing advscheme with deleteAllSchemes
     * leaves these rows in place.
     */
    private static final String CREATE_ADVTOTALSCHEME =
            "create table " + TABLE_ADVTOTALSCHEME + " (_id integer primary key autoincrement, _scheme text,_bid integer,_imp integer,_clk integer,_dp_succ integer,_dp_fail integer);";

    /**
     * Template counterpart of advscheme, keyed by _tid in updates and lookups.
     */
    private static final String CREATE_ADVTEMPLATE =
            "create table " + TABLE_ADVTEMPLATE + " (_id integer primary key autoincrement, _tid text,_bid integer,_imp integer,_clk integer,_dp_succ integer,_dp_fail integer);";

    /**
     * Template counterpart of advtotalscheme; deleteAllTemplates does not touch it.
     */
    private static final String CREATE_ADVTOTALTEMPLATE =
            "create table " + TABLE_ADVTOTALTEMPLATE + " (_id integer primary key autoincrement, _tid text,_bid integer,_imp integer,_clk integer,_dp_succ integer,_dp_fail integer);";

    /**
     * _counter counts repeat saves of the same URL, while _time is written once at insert because
     * updateTracker changes only _counter.
     */
    private static final String CREATE_ADTRACKER =
            "create table " + TABLE_ADTRACKER + " (_id integer primary key autoincrement, _url text,_ua text,_counter integer,_time integer);";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AdDatabase instance = null;

    /**
     * Null until init runs; every database method reaches SQLite through it.
     */
    private AdDatabaseHelper dbHelper;

    private AdDatabase() {
    }

    /**
     * Upsert by URL: a lookup decides between insert and update. The nested synchronized calls
     * re-enter the same monitor, so both steps run under one lock and another thread cannot insert
     * the same URL in between.
     */
    public synchronized boolean saveAddata(AdData addata) {
        if (getAddataByUrl(addata.getUrl()) == null) {
            return insertAddata(addata);
        } else {
            return updateAddata(addata);
        }
    }

    public synchronized boolean insertAddata(AdData addata) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_url", addata.getUrl());
            values.put("_path", addata.getPath());
            // The stored time is the moment of saving, not a value from AdData, so
            // deleteAddatasBefore and getAddatasBefore age rows from their last save.
            values.put("_time", (new Date()).getTime());
            // insert returns the new row id, or -1 on failure; ids start at 1, so result > 0 means
            // a row was added.
            long result = db.insert(TABLE_ADDATAS, null, values);
            db.close();
            return result > 0;
        } catch (Exception e) {
            // Any exception, including the one raised when init was never called, is reported as
            // false.
            return false;
        }
    }

    public synchronized boolean deleteAddatasBefore(long time) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The bound is embedded as a quoted literal. SQLite applies the _time column's integer
            // affinity to it, so the comparison is numeric, and rows stamped exactly at time are
            // included.
            String whereClause = "_time <=" + "\'" + time + "\'";
            long result = db.delete(TABLE_ADDATAS, whereClause, null);
            db.close();
            // False covers both an empty match and a failed delete.
            return result > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized boolean updateAddata(AdData addata) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_url", addata.getUrl());
            values.put("_path", addata.getPath());
            values.put("_time", (new Date()).getTime());
            // Matches by URL, so every row with that URL gets the new path and a fresh time. The
            // changed-row count is non-zero only if the URL existed.
            int result = db.update(TABLE_ADDATAS, values, "_url=?", new String[] {addata.getUrl()});
            db.close();
            return result != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null when no row has the URL. If several rows share it, each pass of the loop
     * overwrites the result, so the last row the cursor yields is returned.
     */
    public synchronized AdData getAddataByUrl(String url) {
        SQLiteDatabase db = null;
        AdData adData = null;
        try {
            // A writable handle is used even for reads; the finally block closes it whether the
            // query succeeds or throws.
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = {"_id", "_url", "_path", "_time"};
            String whereClause = "_url =?";
            String[] whereArgs = new String[] {url};
            cursor = db.query(TABLE_ADDATAS, columns, whereClause, whereArgs, null, null, null);
            // moveToFirst is false on an empty result, which leaves adData null and skips the
            // do-while body.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    adData = new AdData();
                    adData.setId(cursor.getInt(0));
                    adData.setUrl(cursor.getString(1));
                    adData.setPath(cursor.getString(2));
                    adData.setTime(cursor.getLong(3));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return adData;
        } catch (Exception e) {
            // On failure the stack trace is printed and whatever had been built before the error,
            // usually null, is returned.
            e.printStackTrace();
            return adData;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Lists every row last saved at or before time. The order is whatever SQLite returns, since no
     * ordering is requested. An empty list means no match or a failed query.
     */
    public synchronized List<AdData> getAddatasBefore(long time) {
        SQLiteDatabase db = null;
        List<AdData> datas = new ArrayList<AdData>();
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = {"_id", "_url", "_path", "_time"};
            // Same numeric comparison of a quoted bound as in deleteAddatasBefore.
            String whereClause = "_time <=" + "\'" + time + "\'";
            cursor = db.query(TABLE_ADDATAS, columns, whereClause, null, null, null, null);
            AdData adData = null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    adData = new AdData();
                    adData.setId(cursor.getInt(0));
                    adData.setUrl(cursor.getString(1));
                    adData.setPath(cursor.getString(2));
                    adData.setTime(cursor.getLong(3));
                    datas.add(adData);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return datas;
        } catch (Exception e) {
            e.printStackTrace();
            return datas;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Same upsert-by-URL pattern as saveAddata, applied to downloads, so a repeat save overwrites
     * the path, status and time.
     */
    public synchronized boolean saveDownload(AdDownload addownload) {
        if (getDownloadByUrl(addownload.getUrl()) == null) {
            return insertDownload(addownload);
        } else {
            return updateDownload(addownload);
        }
    }

    public synchronized boolean insertDownload(AdDownload addownload) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_url", addownload.getUrl());
            values.put("_path", addownload.getPath());
            values.put("_status", addownload.getStatus());
            // Stamped with the current time, as in insertAddata, so deleteDownloadsBefore and
            // getDownloadsBefore count age from the last save.
            values.put("_time", (new Date()).getTime());
            long result = db.insert(TABLE_ADDOWNLOADS, null, values);
            db.close();
            return result > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes downloads last saved at or before time; the quoted bound compares numerically.
     */
    public synchronized boolean deleteDownloadsBefore(long time) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = "_time <=" + "\'" + time + "\'";
            long result = db.delete(TABLE_ADDOWNLOADS, whereClause, null);
            db.close();
            return result > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized boolean updateDownload(AdDownload addownload) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_url", addownload.getUrl());
            values.put("_path", addownload.getPath());
            values.put("_status", addownload.getStatus());
            values.put("_time", (new Date()).getTime());
            // Every row with the URL gets the new status and a fresh time.
            int result = db.update(TABLE_ADDOWNLOADS, values, "_url=?", new String[] {addownload.getUrl()});
            db.close();
            return result != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Mirrors getAddataByUrl with the extra _status column. The indexes 0 to 4 follow the order of
     * the columns array, so adding a column means shifting them.
     */
    public synchronized AdDownload getDownloadByUrl(String url) {
        SQLiteDatabase db = null;
        AdDownload download = null;
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = {"_id", "_url", "_path", "_status", "_time"};
            String whereClause = "_url =?";
            String[] whereArgs = new String[] {url};
            cursor = db.query(TABLE_ADDOWNLOADS, columns, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    download = new AdDownload();
                    download.setId(cursor.getInt(0));
                    download.setUrl(cursor.getString(1));
                    download.setPath(cursor.getString(2));
                    download.setStatus(cursor.getInt(3));
                    download.setTime(cursor.getLong(4));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return download;
        } catch (Exception e) {
            e.printStackTrace();
            return download;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns every download last saved at or before time without deleting any;
     * deleteDownloadsBefore with the same bound removes that range.
     */
    public synchronized List<AdDownload> getDownloadsBefore(long time) {
        SQLiteDatabase db = null;
        List<AdDownload> datas = new ArrayList<AdDownload>();
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = {"_id", "_url", "_path", "_status", "_time"};
            String whereClause = "_time <=" + "\'" + time + "\'";
            cursor = db.query(TABLE_ADDOWNLOADS, columns, whereClause, null, null, null, null);
            AdDownload download = null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    download = new AdDownload();
                    download.setId(cursor.getInt(0));
                    download.setUrl(cursor.getString(1));
                    download.setPath(cursor.getString(2));
                    download.setStatus(cursor.getInt(3));
                    download.setTime(cursor.getLong(4));
                    datas.add(download);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return datas;
        } catch (Exception e) {
            e.printStackTrace();
            return datas;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Picks the oldest still-valid cache for the tag. For expiries [100, 300, 50] checked at time
     * 200, the first entry is expired and sets hasExpire, the second is valid and is returned, and
     * the third is never examined.
     */
    public synchronized AdCache getValidCache(String tid) {
        List<AdCache> caches = getCachesByTag(tid);
        // getCachesByTag returns an empty list rather than null on failure, so the size test is
        // what catches both no rows and a failed query.
        if (caches == null || caches.size() <= 0) {
            return null;
        }
        // One clock reading serves both the expiry test and the cleanup bound.
        long currentTime = new Date().getTime();
        boolean hasExpire = false;

        // Caches are ordered by time; take the first one that has not expired yet
        AdCache adCache = null;
        for (int i = 0; i < caches.size(); i++) {
            if (caches.get(i).getExpire() >= currentTime) {
                adCache = caches.get(i);
                break;
            }
            // Reached only for entries before the first valid one, so hasExpire means at least one
            // expired row was seen ahead of the result.
            hasExpire = true;
        }
        // deleteExpiredCaches filters on _expir alone, so this removes expired rows of every tag,
        // not only tid. It runs after the list has been read, so the returned cache is unaffected.
        if (hasExpire) {
            deleteExpiredCaches(currentTime);
        }
        return adCache;
    }


    /**
     * Unlike the other inserts, _time comes from the AdCache itself. It orders caches in
     * getCachesByTag and is the key for getCacheByTime and deleteCachesByTime, so distinct times
     * are needed to address caches one at a time.
     */
    public synchronized boolean insertCache(AdCache adcache) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_tagid", adcache.getTagId());
            values.put("_data", adcache.getData());
            values.put("_time", adcache.getTime());
            values.put("_expir", adcache.getExpire());
            long result = db.insert(TABLE_ADCACHES, null, values);
            db.close();
            return result > 0;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Counts the tag's caches whose deadline is at or after now. index starts at 0 and advances
     * with i, and it wraps to 0 only after the last element, so each cache is checked once. For
     * expiries [100, 200, 300] at time 150, the first is expired, the other two give a count of 2,
     * and the cleanup then runs.
     */
    public synchronized int countValidCaches(String tid) {
        List<AdCache> caches = getCachesByTag(tid);
        if (caches == null || caches.size() <= 0) {
            return 0;
        }
        long currentTime = new Date().getTime();
        int index = 0;
        boolean hasExpire = false;
        int count = 0;
        for (int i = 0; i < caches.size(); i++) {
            if (caches.get(index).getExpire() < currentTime) {
                hasExpire = true;
            } else {
                count++;
            }
            index++;
            if (index == caches.size()) {
                index = 0;
            }
        }
        if (hasExpire) {
            deleteExpiredCaches(currentTime);
            // Logged under the tag MagicAdInstance after the cleanup, whether or not rows were
            // actually deleted, since the delete result is ignored.
            Logger.log("MagicAdInstance", "删除过期缓存");
        }
        return count;
    }
    

    /**
     * Exact-match delete on _time; every cache row with that time goes, across all tags.
     */
    public synchronized boolean deleteCachesByTime(long time) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = "_time" + " ='" + time + "'";
            long result = db.delete(TABLE_ADCACHES, whereClause, null);
            db.close();
            return result > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes every cache whose deadline is at or before time, for all tags; getValidCache and
     * countValidCaches both pass the current clock.
     */
    public synchronized boolean deleteExpiredCaches(long time) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = "_expir" + " <='" + time + "'";
            long result = db.delete(TABLE_ADCACHES, whereClause, null);
            db.close();
            return result > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the tag's caches oldest first by _time, which lets getValidCache stop at the first
     * valid entry. Expired entries are included; the callers do the filtering.
     */
    public synchronized List<AdCache> getCachesByTag(String tagid) {
        SQLiteDatabase db = null;
        List<AdCache> datas = new ArrayList<AdCache>();
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = {"_id", "_tagid", "_data", "_time", "_expir"};
            String whereClause = "_tagid =?";
            String[] whereArgs = new String[] {tagid};
            // The last argument is the ORDER BY clause; removing it would leave the order to
            // SQLite and break the oldest-first choice in getValidCache.
            cursor = db.query(TABLE_ADCACHES, columns, whereClause, whereArgs, null, null, "_time ASC");
            AdCache cache = null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    cache = new AdCache();
                    cache.setId(cursor.getInt(0));
                    cache.setTagId(cursor.getString(1));
                    cache.setData(cursor.getString(2));
                    cache.setTime(cursor.getLong(3));
                    cache.setExpire(cursor.getLong(4));
                    datas.add(cache);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return datas;
        } catch (Exception e) {
            e.printStackTrace();
            return datas;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Looks up a cache by its exact _time, passed as a bound string. If several rows share the
     * time, the last one yielded wins. Only SQLException is caught here, so other exceptions, such
     * as the one raised when init has not run, reach the caller, while finally still closes any
     * open handle.
     */
    public synchronized AdCache getCacheByTime(long time) {
        SQLiteDatabase db = null;
        AdCache cache = null;
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = {"_id", "_tagid", "_data", "_time", "_expir"};
            String whereClause = "_time =?";
            String[] whereArgs = new String[] {String.valueOf(time)};
            // This overload takes a trailing limit argument; null means no limit.
            cursor = db.query(TABLE_ADCACHES, columns, whereClause, whereArgs, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    cache = new AdCache();
                    cache.setId(cursor.getInt(0));
                    cache.setTagId(cursor.getString(1));
                    cache.setData(cursor.getString(2));
                    cache.setTime(cursor.getLong(3));
                    cache.setExpire(cursor.getLong(4));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return cache;
        } catch (SQLException e) {
            e.printStackTrace();
            return cache;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Adds a row without checking for an existing one. To keep one row per scheme, look it up with
     * getSchemeByName first and call updateScheme when it is found.
     */
    public synchronized boolean insertScheme(AdScheme scheme) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_scheme", scheme.getScheme());
            values.put("_bid", scheme.getBid());
            values.put("_imp", scheme.getImp());
            values.put("_clk", scheme.getClk());
            values.put("_dp_succ", scheme.getDpSucc());
            values.put("_dp_fail", scheme.getDpFail());
            long result = db.insert(TABLE_ADVSCHEME, null, values);
            db.close();
            return result > 0;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Replaces all counters of rows whose _scheme matches with the model's values; they are not
     * added to, so any increment has to be applied to the model first. True only if at least one
     * row matched.
     */
    public synchronized boolean updateScheme(AdScheme scheme) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_scheme", scheme.getScheme());
            values.put("_bid", scheme.getBid());
            values.put("_imp", scheme.getImp());
            values.put("_clk", scheme.getClk());
            values.put("_dp_succ", scheme.getDpSucc());
            values.put("_dp_fail", scheme.getDpFail());
            int result = db.update(TABLE_ADVSCHEME, values, "_scheme=?", new String[] {scheme.getScheme()});
            db.close();
            return result != 0;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Clears advscheme only. The _id > '0' filter matches every row because autoincrement ids
     * start at 1. Returns false on an empty table as well as on failure.
     */
    public synchronized boolean deleteAllSchemes() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = "_id " + ">'0'";
            long result = db.delete(TABLE_ADVSCHEME, whereClause, null);
            db.close();
            return result > 0;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Returns null when the scheme has no row; with duplicates, the last row the cursor yields is
     * kept.
     */
    public synchronized AdScheme getSchemeByName(String name) {
        SQLiteDatabase db = null;
        AdScheme scheme = null;
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = {"_id", "_scheme", "_bid", "_imp", "_clk", "_dp_succ", "_dp_fail"};
            String whereClause = "_scheme =?";
            String[] whereArgs = new String[] {name};
            cursor = db.query(TABLE_ADVSCHEME, columns, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    scheme = new AdScheme();
                    scheme.setId(cursor.getInt(0));
                    scheme.setScheme(cursor.getString(1));
                    scheme.setBid(cursor.getInt(2));
                    scheme.setImp(cursor.getInt(3));
                    scheme.setClk(cursor.getInt(4));
                    scheme.setDpSucc(cursor.getInt(5));
                    scheme.setDpFail(cursor.getInt(6));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return scheme;
        } catch (Exception e) {
            e.printStackTrace();
            return scheme;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Template twin of insertScheme, writing to advtemplate with _tid in place of _scheme and also
     * skipping any duplicate check.
     */
    public synchronized boolean insertTemplate(AdTemplate template) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_tid", template.getTid());
            values.put("_bid", template.getBid());
            values.put("_imp", template.getImp());
            values.put("_clk", template.getClk());
            values.put("_dp_succ", template.getDpSucc());
            values.put("_dp_fail", template.getDpFail());
            long result = db.insert(TABLE_ADVTEMPLATE, null, values);
            db.close();
            return result > 0;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Replaces the counters of every advtemplate row whose _tid matches; the result is false when
     * no row has that tid.
     */
    public synchronized boolean updateTemplate(AdTemplate template) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_tid", template.getTid());
            values.put("_bid", template.getBid());
            values.put("_imp", template.getImp());
            values.put("_clk", template.getClk());
            values.put("_dp_succ", template.getDpSucc());
            values.put("_dp_fail", template.getDpFail());
            int result = db.update(TABLE_ADVTEMPLATE, values, "_tid=?", new String[] {template.getTid()});
            db.close();
            return result != 0;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Empties advtemplate with the same always-true _id filter, leaving advtotaltemplate
     * untouched.
     */
    public synchronized boolean deleteAllTemplates() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = "_id " + ">'0'";
            long result = db.delete(TABLE_ADVTEMPLATE, whereClause, null);
            db.close();
            return result > 0;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Reads every advscheme row in the order SQLite returns them; the five integer counters are
     * read at positions 2 to 6 of the columns array.
     */
    public synchronized List<AdScheme> getAllSchemes() {
        SQLiteDatabase db = null;
        List<AdScheme> schemes = new ArrayList<AdScheme>();
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = {"_id", "_scheme", "_bid", "_imp", "_clk", "_dp_succ", "_dp_fail"};
            String whereClause = "_id >'0'";
            cursor = db.query(TABLE_ADVSCHEME, columns, whereClause, null, null, null, null);
            AdScheme scheme = null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    scheme = new AdScheme();
                    scheme.setId(cursor.getInt(0));
                    scheme.setScheme(cursor.getString(1));
                    scheme.setBid(cursor.getInt(2));
                    scheme.setImp(cursor.getInt(3));
                    scheme.setClk(cursor.getInt(4));
                    scheme.setDpSucc(cursor.getInt(5));
                    scheme.setDpFail(cursor.getInt(6));
                    schemes.add(scheme);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return schemes;
        } catch (Exception e) {
            e.printStackTrace();
            return schemes;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Same full read as getAllSchemes, over advtemplate with _tid at position 1.
     */
    public synchronized List<AdTemplate> getAllTemplates() {
        SQLiteDatabase db = null;
        List<AdTemplate> templates = new ArrayList<AdTemplate>();
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = {"_id", "_tid", "_bid", "_imp", "_clk", "_dp_succ", "_dp_fail"};
            String whereClause = "_id >'0'";
            cursor = db.query(TABLE_ADVTEMPLATE, columns, whereClause, null, null, null, null);
            AdTemplate template = null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    template = new AdTemplate();
                    template.setId(cursor.getInt(0));
                    template.setTid(cursor.getString(1));
                    template.setBid(cursor.getInt(2));
                    template.setImp(cursor.getInt(3));
                    template.setClk(cursor.getInt(4));
                    template.setDpSucc(cursor.getInt(5));
                    template.setDpFail(cursor.getInt(6));
                    templates.add(template);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return templates;
        } catch (Exception e) {
            e.printStackTrace();
            return templates;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Returns null when no advtemplate row has the tid; with duplicates the last row wins.
     */
    public synchronized AdTemplate getTemplateByTid(String tid) {
        SQLiteDatabase db = null;
        AdTemplate template = null;
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = {"_id", "_tid", "_bid", "_imp", "_clk", "_dp_succ", "_dp_fail"};
            String whereClause = "_tid =?";
            String[] whereArgs = new String[] {tid};
            cursor = db.query(TABLE_ADVTEMPLATE, columns, whereClause, whereArgs, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    template = new AdTemplate();
                    template.setId(cursor.getInt(0));
                    template.setTid(cursor.getString(1));
                    template.setBid(cursor.getInt(2));
                    template.setImp(cursor.getInt(3));
                    template.setClk(cursor.getInt(4));
                    template.setDpSucc(cursor.getInt(5));
                    template.setDpFail(cursor.getInt(6));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return template;
        } catch (Exception e) {
            e.printStackTrace();
            return template;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Same as insertScheme but into advtotalscheme, which deleteAllSchemes does not clear, so
     * these rows outlive a reset of the plain table.
     */
    public synchronized boolean insertTotalScheme(AdScheme scheme) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_scheme", scheme.getScheme());
            values.put("_bid", scheme.getBid());
            values.put("_imp", scheme.getImp());
            values.put("_clk", scheme.getClk());
            values.put("_dp_succ", scheme.getDpSucc());
            values.put("_dp_fail", scheme.getDpFail());
            long result = db.insert(TABLE_ADVTOTALSCHEME, null, values);
            db.close();
            return result > 0;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Counters are replaced, not summed, so a running total has to be built on the model before
     * this call.
     */
    public synchronized boolean updateTotalScheme(AdScheme scheme) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_scheme", scheme.getScheme());
            values.put("_bid", scheme.getBid());
            values.put("_imp", scheme.getImp());
            values.put("_clk", scheme.getClk());
            values.put("_dp_succ", scheme.getDpSucc());
            values.put("_dp_fail", scheme.getDpFail());
            int result = db.update(TABLE_ADVTOTALSCHEME, values, "_scheme=?", new String[] {scheme.getScheme()});
            db.close();
            return result != 0;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Reads from advtotalscheme; null means the scheme has no total row yet, which is the case in
     * which insertTotalScheme applies.
     */
    public synchronized AdScheme getTotalSchemeByName(String name) {
        SQLiteDatabase db = null;
        AdScheme scheme = null;
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = {"_id", "_scheme", "_bid", "_imp", "_clk", "_dp_succ", "_dp_fail"};
            String whereClause = "_scheme =?";
            String[] whereArgs = new String[] {name};
            cursor = db.query(TABLE_ADVTOTALSCHEME, columns, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    scheme = new AdScheme();
                    scheme.setId(cursor.getInt(0));
                    scheme.setScheme(cursor.getString(1));
                    scheme.setBid(cursor.getInt(2));
                    scheme.setImp(cursor.getInt(3));
                    scheme.setClk(cursor.getInt(4));
                    scheme.setDpSucc(cursor.getInt(5));
                    scheme.setDpFail(cursor.getInt(6));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return scheme;
        } catch (Exception e) {
            e.printStackTrace();
            return scheme;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Lists every advtotalscheme row through the same _id > '0' filter used for the plain table.
     */
    public synchronized List<AdScheme> getAllTotalSchemes() {
        SQLiteDatabase db = null;
        List<AdScheme> schemes = new ArrayList<AdScheme>();
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = {"_id", "_scheme", "_bid", "_imp", "_clk", "_dp_succ", "_dp_fail"};
            String whereClause = "_id >'0'";
            cursor = db.query(TABLE_ADVTOTALSCHEME, columns, whereClause, null, null, null, null);
            AdScheme scheme = null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    scheme = new AdScheme();
                    scheme.setId(cursor.getInt(0));
                    scheme.setScheme(cursor.getString(1));
                    scheme.setBid(cursor.getInt(2));
                    scheme.setImp(cursor.getInt(3));
                    scheme.setClk(cursor.getInt(4));
                    scheme.setDpSucc(cursor.getInt(5));
                    scheme.setDpFail(cursor.getInt(6));
                    schemes.add(scheme);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return schemes;
        } catch (Exception e) {
            e.printStackTrace();
            return schemes;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Total-table twin of insertTemplate; no delete method exists for advtotaltemplate in this
     * class.
     */
    public synchronized boolean insertTotalTemplate(AdTemplate template) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_tid", template.getTid());
            values.put("_bid", template.getBid());
            values.put("_imp", template.getImp());
            values.put("_clk", template.getClk());
            values.put("_dp_succ", template.getDpSucc());
            values.put("_dp_fail", template.getDpFail());
            long result = db.insert(TABLE_ADVTOTALTEMPLATE, null, values);
            db.close();
            return result > 0;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Replaces the counters of every advtotaltemplate row with the matching _tid.
     */
    public synchronized boolean updateTotalTemplate(AdTemplate template) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_tid", template.getTid());
            values.put("_bid", template.getBid());
            values.put("_imp", template.getImp());
            values.put("_clk", template.getClk());
            values.put("_dp_succ", template.getDpSucc());
            values.put("_dp_fail", template.getDpFail());
            int result = db.update(TABLE_ADVTOTALTEMPLATE, values, "_tid=?", new String[] {template.getTid()});
            db.close();
            return result != 0;
        } catch (Exception e) {
            return false;
        }
    }

        /**
         * Returns null when the tid has no total row; with duplicates the last row the cursor
         * yields is kept.
         */
        public synchronized AdTemplate getTotalTemplateByTid(String tid) {
        SQLiteDatabase db = null;
        AdTemplate template = null;
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = {"_id", "_tid", "_bid", "_imp", "_clk", "_dp_succ", "_dp_fail"};
            String whereClause = "_tid =?";
            String[] whereArgs = new String[] {tid};
            cursor = db.query(TABLE_ADVTOTALTEMPLATE, columns, whereClause, whereArgs, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    template = new AdTemplate();
                    template.setId(cursor.getInt(0));
                    template.setTid(cursor.getString(1));
                    template.setBid(cursor.getInt(2));
                    template.setImp(cursor.getInt(3));
                    template.setClk(cursor.getInt(4));
                    template.setDpSucc(cursor.getInt(5));
                    template.setDpFail(cursor.getInt(6));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return template;
        } catch (Exception e) {
            e.printStackTrace();
            return template;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Lists every advtotaltemplate row in the order SQLite returns them.
     */
    public synchronized List<AdTemplate> getAllTotalTemplates() {
        SQLiteDatabase db = null;
        List<AdTemplate> templates = new ArrayList<AdTemplate>();
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = {"_id", "_tid", "_bid", "_imp", "_clk", "_dp_succ", "_dp_fail"};
            String whereClause = "_id >'0'";
            cursor = db.query(TABLE_ADVTOTALTEMPLATE, columns, whereClause, null, null, null, null);
            AdTemplate template = null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    template = new AdTemplate();
                    template.setId(cursor.getInt(0));
                    template.setTid(cursor.getString(1));
                    template.setBid(cursor.getInt(2));
                    template.setImp(cursor.getInt(3));
                    template.setClk(cursor.getInt(4));
                    template.setDpSucc(cursor.getInt(5));
                    template.setDpFail(cursor.getInt(6));
                    templates.add(template);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return templates;
        } catch (Exception e) {
            e.printStackTrace();
            return templates;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Stores a log line stamped with the current time; unlike the other inserts, a failure prints
     * its stack trace before returning false.
     */
    public synchronized boolean insertLog(String content) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_content", content);
            values.put("_time", (new Date()).getTime());
            long result = db.insert(TABLE_ADLOGS, null, values);
            db.close();
            return result > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes logs at or before time; the quoted bound compares numerically under the column's
     * integer affinity.
     */
    public synchronized boolean deleteLogsBefore(long time) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = "_time <=" + "\'" + time + "\'";
            long result = db.delete(TABLE_ADLOGS, whereClause, null);
            db.close();
            return result > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads without deleting; deleteLogsBefore with the same bound then removes that range
     * together with any row added since at or below it.
     */
    public synchronized List<AdLog> getLogsBefore(long time) {
        SQLiteDatabase db = null;
        List<AdLog> logs = new ArrayList<AdLog>();
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = {"_id", "_content", "_time"};
            String whereClause = "_time <=" + "\'" + time + "\'";
            cursor = db.query(TABLE_ADLOGS, columns, whereClause, null, null, null, null);
            AdLog log = null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    log = new AdLog();
                    log.setId(cursor.getInt(0));
                    log.setContent(cursor.getString(1));
                    log.setTime(cursor.getLong(2));
                    logs.add(log);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return logs;
        } catch (Exception e) {
            e.printStackTrace();
            return logs;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Starts a tracker row with the model's counter and the current time.
     */
    public synchronized boolean insertTracker(AdTracker tracker) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_url", tracker.getUrl());
            // A null or empty user agent is stored as an empty string, so getTrackerByUrl later
            // returns an empty string for it, not null.
            if(tracker.getUserAgent() != null && tracker.getUserAgent().length() != 0) {
                values.put("_ua", tracker.getUserAgent());
            } else {
                values.put("_ua", "");
            }
            values.put("_counter", tracker.getCounter());
            values.put("_time", (new Date()).getTime());
            long result = db.insert(TABLE_ADTRACKER, null, values);
            db.close();
            return result > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes every row with the URL, which is bound as an argument rather than embedded in the
     * clause.
     */
    public synchronized boolean deleteTrackerByUrl(String url) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = "_url =?";
            String[] whereArgs = new String[] {url};
            long result = db.delete(TABLE_ADTRACKER, whereClause, whereArgs);
            db.close();
            return result > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each repeat save raises the stored count by one, so a stored counter of 2 becomes 3 on the
     * model and in the row. The model's own counter is overwritten, and updateTracker writes only
     * _counter, so the row keeps its first user agent and time.
     */
    public synchronized boolean saveTracker(AdTracker tracker) {
        AdTracker o = getTrackerByUrl(tracker.getUrl());
        if (o == null) {
            return insertTracker(tracker);
        }
        tracker.setCounter(o.getCounter() + 1);
        return updateTracker(tracker);
    }

    /**
     * Writes only _counter, for every row with the URL. The insert time stays, which is the point
     * the 12-hour window in getTrackersBefore measures from.
     */
    public synchronized boolean updateTracker(AdTracker tracker) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_counter", tracker.getCounter());
            int result = db.update(TABLE_ADTRACKER, values, "_url=?", new String[] {tracker.getUrl()});
            db.close();
            return result != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null when the URL has no row; saveTracker relies on that null to choose insert over
     * update.
     */
    public synchronized AdTracker getTrackerByUrl(String url) {
        SQLiteDatabase db = null;
        AdTracker tracker = null;
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = {"_id", "_url", "_ua", "_counter", "_time"};
            String whereClause = "_url =?";
            String[] whereArgs = new String[] {url};
            cursor = db.query(TABLE_ADTRACKER, columns, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    tracker = new AdTracker();
                    tracker.setId(cursor.getInt(0));
                    tracker.setUrl(cursor.getString(1));
                    tracker.setUserAgent(cursor.getString(2));
                    tracker.setCounter(cursor.getInt(3));
                    tracker.setTime(cursor.getLong(4));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return tracker;
        } catch (Exception e) {
            e.printStackTrace();
            return tracker;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns trackers inserted at or before time that pass the count and age test, and deletes
     * the rest before closing the handle. With time as now, a tracker at counter 4, or one
     * inserted 13 hours earlier (46,800,000 ms, over the 43,200,000 ms limit), is deleted, while
     * one at counter 3 from an hour earlier is returned.
     */
    public synchronized List<AdTracker> getTrackersBefore(long time) {
        SQLiteDatabase db = null;
        List<AdTracker> trackers = new ArrayList<AdTracker>();
        try {
            // URLs to drop are gathered during the scan and deleted only after the cursor is
            // closed, so rows are not removed while the cursor is still reading them.
            List<String> trackerUrls = new ArrayList<String>();
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = {"_id", "_url", "_ua", "_counter", "_time"};
            String whereClause = "_time <=" + "\'" + time + "\'";
            cursor = db.query(TABLE_ADTRACKER, columns, whereClause, null, null, null, null);
            AdTracker tracker = null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    tracker = new AdTracker();
                    tracker.setId(cursor.getInt(0));
                    tracker.setUrl(cursor.getString(1));
                    tracker.setUserAgent(cursor.getString(2));
                    tracker.setCounter(cursor.getInt(3));
                    tracker.setTime(cursor.getLong(4));
                    // Keep trackers retried at most 3 times within the last 12 hours; drop the rest
                    if(tracker.getCounter() <= 3 && (time - tracker.getTime()) <= 12 * 60 * 60 * 1000) {
                        trackers.add(tracker);
                    } else {
                        trackerUrls.add(tracker.getUrl());
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (String url : trackerUrls) {
                String urlClause = "_url =?";
                String[] urlArgs = new String[] {url};
                // Deletes by URL with no time filter, so every row sharing a dropped URL is
                // removed too.
                db.delete(TABLE_ADTRACKER, urlClause, urlArgs);
            }
            return trackers;
        } catch (Exception e) {
            e.printStackTrace();
            return trackers;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Synchronized on the class, so two threads cannot each create an instance; the result is not
     * usable for data calls until init has run on it.
     */
    public static synchronized AdDatabase getInstance() {
        if (instance == null) {
            instance = new AdDatabase();
        }
        return instance;
    }

    /**
     * Each call replaces the helper with one bound to the given Context. SQLiteOpenHelper opens or
     * creates the file only on the first getWritableDatabase call, so no disk work happens here.
     */
    public void init(Context context) {
        dbHelper = new AdDatabaseHelper(context);
    }

    /**
     * Binds the file name and DB_VERSION to SQLiteOpenHelper, which calls onCreate for a new file
     * and onUpgrade when the stored version is lower than DB_VERSION.
     */
    private static class AdDatabaseHelper extends SQLiteOpenHelper {
        AdDatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Each create helper prints and swallows its own failure, so a failing step in onUpgrade
         * does not stop the later versions from being applied.
         */
        private void createAdvSchemeTable(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_ADVSCHEME);
            } catch (Exception e) {
                e.printStackTrace();
            }
         
        }
        
        private void createAdvTotalSchemeTable(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_ADVTOTALSCHEME);
            } catch (Exception e) {
                e.printStackTrace();
            }
         
        }

        /**
         * Both template tables belong to version 6. They share one try, so if the first statement
         * throws, the second is skipped.
         */
        private void createAdvTemplateTables(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_ADVTEMPLATE);
                db.execSQL(CREATE_ADVTOTALTEMPLATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
         
        }

        private void createAdTrackerTable(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_ADTRACKER);
            } catch (Exception e) {
                e.printStackTrace();
            }
         
        }
        
        /**
         * A fresh install gets all nine tables in one pass and is stamped with DB_VERSION, so
         * onUpgrade never runs for it. The statements share one try, so an exception stops the
         * remaining creates.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_ADDATAS);
                db.execSQL(CREATE_ADLOGS);
                db.execSQL(CREATE_ADDOWNLOADS);
                db.execSQL(CREATE_ADCACHES);

                db.execSQL(CREATE_ADVTOTALSCHEME);
                db.execSQL(CREATE_ADVSCHEME);
                db.execSQL(CREATE_ADVTEMPLATE);
                db.execSQL(CREATE_ADVTOTALTEMPLATE);

                db.execSQL(CREATE_ADTRACKER);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Walks each version above the stored one up to the new one and creates the tables
         * introduced at that step. From version 2 to 7, the loop runs for 3 through 7 and creates
         * advscheme, advtotalscheme, both template tables and adtracker. No branch exists for
         * versions 2 or 5, and nothing is dropped, so existing rows are kept.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.log(DB_NAME, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will merage  data");
            for (int version = oldVersion + 1; version <= newVersion; version++) {
                if (version == 3) {
                    createAdvSchemeTable(db);
                } else if (version == 4) {
                    createAdvTotalSchemeTable(db);
                } else if (version == 6) {
                    createAdvTemplateTables(db);
                } else if (version == 7) {
                    createAdTrackerTable(db);
                }
            }
        }
    }

}
