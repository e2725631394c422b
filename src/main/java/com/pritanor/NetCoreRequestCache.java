/*
 * Caches response strings in an SQLite table, keyed by one string built from the URL, service
 * name, timeout and the toString forms of the post parameters, headers and URL parameters. Each
 * row expires cacheTime seconds after its local-time creation stamp. The single instance keeps a
 * Context and builds its database helper lazily under one lock on the first cache call, so a
 * context must be set by then. setCacheData and getCacheData repack the post parameters the same
 * way, so the same request yields the same key on write and on read.
 */
package com.pritanor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetCoreRequestCache implements NetCoreConstant {

    /**
     * Shared lock for all three cache calls. It serializes lazy creation of the helper and every
     * database step.
     */
    private static final byte[] SYNC = new byte[0];
    private static NetCoreRequestCache SELF = null;
    private static final String TAG = "NetCoreRequestCache";
    private EarlSQLHelper mSqlHelper;
    private Context mContext;

    /**
     * The first call creates the instance. Later calls replace the context only if release() has
     * cleared it, so a different non-null context is ignored.
     */
    public static NetCoreRequestCache getInstance(Context context) {
        if (SELF == null) {
            SELF = new NetCoreRequestCache(context);
        } else if (SELF.mContext == null) {
            SELF.mContext = context;
        }
        return SELF;
    }

    /**
     * Clears only the stored context. The instance and any helper already built are kept, and the
     * next getInstance call supplies a new context.
     */
    public static void release() {
        if (SELF == null) {
            return;
        }
        SELF.mContext = null;
    }

    private NetCoreRequestCache(Context context) {
        mContext = context;
    }


    public void clearCacheData() {
        synchronized (SYNC) {
            if (mSqlHelper == null) {
                // The helper opens the database in its constructor, so mContext must be non-null
                // the first time any cache method runs.
                mSqlHelper = new EarlSQLHelper(mContext);
            }
            mSqlHelper.clearCacheData();
        }
    }

    public void setCacheData(String url, String serviceName, int timeout, Map<String, Object> postParams,
                             Map<String, String> header, Map<String, String> urlParams,
                             String recvContent, int cacheTime) {

        // 主要是对postParams做不同类型的请求方式兼容处理
        synchronized (SYNC) {
            if (mSqlHelper == null) {
                mSqlHelper = new EarlSQLHelper(mContext);
            }
            // Repacking before toString makes the stored key match the one getCacheData builds for
            // the same logical request.
            postParams = rePackPostParams(postParams);
            String preParams = null;
            String preHeader = null;
            String preUrlParam = null;
            // Null or empty post parameters become null here and add nothing to the key.
            if (postParams != null) {
                preParams = postParams.toString();
            }
            if (header != null) {
                preHeader = header.toString();
            }
            if (urlParams != null) {
                preUrlParam = urlParams.toString();
            }
            mSqlHelper.insertCacheData(url, serviceName, timeout, preParams, preHeader, preUrlParam, recvContent, cacheTime);
        }
    }

    public String getCacheData(String url, String serviceName, int timeout, Map<String, Object> postParams,
                               Map<String, String> header, Map<String, String> urlParams,
                               int cacheTime) {

        // 主要是对postParams做不同类型的请求方式兼容处理
        synchronized (SYNC) {
            if (mSqlHelper == null) {
                mSqlHelper = new EarlSQLHelper(mContext);
            }
            // Same repacking and stringifying as setCacheData, so both sides compute identical
            // keys.
            postParams = rePackPostParams(postParams);
            String preParams = null;
            String preHeader = null;
            String preUrlParam = null;
            if (postParams != null) {
                preParams = postParams.toString();
            }
            if (header != null) {
                preHeader = header.toString();
            }
            if (urlParams != null) {
                preUrlParam = urlParams.toString();
            }

            // Yields null on a miss, on an expired row, on a stored duration that differs from
            // cacheTime, or on any error.
            return mSqlHelper.queryCacheData(url, serviceName, timeout, preParams, preHeader, preUrlParam, cacheTime);
        }
    }

    /**
     * Null or empty input returns null. When "data" holds a JSONObject, the result is a new map of
     * only that object's entries, minus id, client_info and auth (case-insensitive). All other
     * top-level keys are dropped. For example, {data={"id":1,"page":2}, x=5} becomes {page=2}.
     * Otherwise the map is returned as given.
     */
    private Map<String, Object> rePackPostParams(Map<String, Object> postParams) {
        // 主要是对postParams做不同类型的请求方式兼容处理
        if (postParams == null || postParams.isEmpty()) {
            return null;
        }
        if (postParams.containsKey("data")) {
            Object obj = postParams.get("data");
            if (obj instanceof JSONObject) {
                postParams = new HashMap<String, Object>();
                JSONObject json = (JSONObject) obj;
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (!key.equalsIgnoreCase("id") && !key.equalsIgnoreCase("client_info") &&
                            !key.equalsIgnoreCase("auth")) {
                        try {
                            postParams.put(key, json.get(key));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return postParams;
    }

    /**
     * Owns the open writable database. Version 2 with onUpgrade means that raising the version
     * drops every cached row.
     */
    private class EarlSQLHelper extends SQLiteOpenHelper implements RequestTable {
        private static final String DATABASE_NAME = "CacheServerData";
        private static final int DATABASE_VERSION = 2;

        private SQLiteDatabase mDatabase;

        public EarlSQLHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            // Opens the database once here, so every helper method works on mDatabase without
            // reopening it.
            mDatabase = this.getWritableDatabase();
        }

        public void clearCacheData() {
            // A null where clause deletes every row in the table.
            deleteCacheData(null, null);
        }

        public String queryCacheData(String url, String serviceName, int timeout,
                                     String postParams, String header, String urlParams, int cacheTime) {
            Cursor mCursor = null;
            String cacheValue = null;
            // Defaults to the requested duration, so a miss never triggers the deletion below.
            int cacheTimes = cacheTime;
            try {
                String cacheKey = buildQueryKey(url, serviceName, timeout, postParams, header, urlParams);
                // Adds the not-yet-expired condition, so expired rows count as misses here.
                String where = CacheKey + " = ? And " + WhereSelect;
                mCursor = mDatabase.query(TableName, QueryColumn, where, new String[]{cacheKey}, null, null, null);
                // Only the first matching row is read.
                if (mCursor.moveToNext()) {
                    cacheValue = mCursor.getString(0);
                    cacheTimes = mCursor.getInt(1);
                }
                mCursor.close();
                // 缓存记录的缓存时长与传入的cacheTime不一致时，删除此条缓存
                if (cacheTimes != cacheTime) {
                    deleteCacheData(CacheKey + " = ?", new String[]{cacheKey});
                    cacheValue = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "queryCacheData is Error! ErrorCode = " + e.getMessage());
                if (mCursor != null) {
                    mCursor.close();
                }
                cacheValue = null;
            }
            return cacheValue;
        }

        public void insertCacheData(String url, String serviceName, int timeout,
                                    String postParams, String header, String urlParams,
                                    String recvContent, int cacheTime) {

            String cacheKey = buildQueryKey(url, serviceName, timeout, postParams, header, urlParams);
            ContentValues initialValues = new ContentValues();
            initialValues.put(CacheKey, cacheKey);
            initialValues.put(CacheValue, recvContent);
            initialValues.put(CacheTimes, cacheTime);
            // 先删除同一key下已过期的缓存
            mDatabase.beginTransaction();
            try {
                String delWhere = CacheKey + " = ? And " + WhereDelete;
                deleteCacheData(delWhere, new String[]{cacheKey});
                mDatabase.insert(TableName, null, initialValues);
                mDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "insertCacheData is Error! ErrorCode = " + e.getMessage());
            } finally {
                mDatabase.endTransaction();
            }
        }

        private void deleteCacheData(String where, String[] whereArgs) {
            // Called from insertCacheData, this nests inside that transaction, and SQLiteDatabase
            // commits it only with the outer one.
            mDatabase.beginTransaction();
            try {
                mDatabase.delete(TableName, where, whereArgs);
                mDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "deleteCacheData is Error! ErrorCode = " + e.getMessage());
            } finally {
                mDatabase.endTransaction();
            }
        }

        private String buildQueryKey(String url, String serviceName,
                                     int timeOut, String postParams, String header, String urlParams) {
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            sb.append(serviceName);
            sb.append(timeOut);
            if (postParams != null) {
                sb.append(postParams);
            }
            if (header != null) {
                sb.append(header);
            }
            if (urlParams != null) {
                sb.append(urlParams);
            }
            return sb.toString();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CreateTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops and recreates the table, so all cached rows are discarded on any version
            // increase.
            if (newVersion > oldVersion) {
                db.execSQL(DropTable);
                db.execSQL(CreateTable);
            }
        }
    }

    private interface RequestTable extends BaseColumns {
        String TableName = "CacheServerData";
        String CacheKey = "cache_key";
        String CacheValue = "cache_value";
        String CacheTimes = "cachetimes";
        String CreateTime = "createtime";
        /**
         * A row is live while createtime plus cachetimes seconds is later than local now. For
         * example, created at 12:00:00 with 60, it is live until 12:01:00, when WhereDelete's <=
         * matches it instead.
         */
        String WhereSelect = " datetime(" + CreateTime + ",'+'||" + CacheTimes + "||' second')>datetime('now','localtime')";
        String WhereDelete = " datetime(" + CreateTime + ",'+'||" + CacheTimes + "||' second')<=datetime('now','localtime')";
        /**
         * createtime is filled by its default at insert time, since insertCacheData never sets it.
         */
        String CreateTable = " CREATE TABLE " + TableName + " (" + CacheKey + " TEXT, "
                + CacheValue + " TEXT, " + CacheTimes + " INTEGER, "
                + CreateTime + " DATETIME DEFAULT (datetime('now','localtime')))";
        String DropTable = " DROP TABLE " + TableName;
        /**
         * Column order matters: queryCacheData reads the value at index 0 and the duration at
         * index 1.
         */
        String[] QueryColumn = new String[]{CacheValue, CacheTimes};
    }

}
