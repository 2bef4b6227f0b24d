package com.solveren.im.db.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.solveren.im.Logger;
import com.solveren.im.provider.UriInfo;
import com.solveren.im.provider.VCardContract;

import java.util.HashMap;

public class SEIMVCardContentProvider extends AbstractContentProvider {
    protected static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    protected static final HashMap<String, String> sProjectionMap;

    static {
        // Only the vcard directory path is matched, so there is no single-record URI, and updates
        // and deletes rely entirely on the where clause.
        sUriMatcher.addURI("com.solveren.shanglong.provider.VCardProvider", "vcard", 1);
        sProjectionMap = new HashMap<String, String>();
        sProjectionMap.put("_id", "_id");
        sProjectionMap.put("userJid", "userJid");
        sProjectionMap.put("owner", "owner");
        sProjectionMap.put("firstName", "firstName");
        sProjectionMap.put("middleName", "middleName");
        sProjectionMap.put("lastName", "lastName");
        sProjectionMap.put("nickName", "nickName");
        sProjectionMap.put("avatarUrl", "avatarUrl");
        sProjectionMap.put("title", "title");
        sProjectionMap.put("bday", "bday");
        sProjectionMap.put("url", "url");
        sProjectionMap.put("sex", "sex");
        sProjectionMap.put("desc", "desc");
        sProjectionMap.put("mobile", "mobile");
        sProjectionMap.put("emailHome", "emailHome");
        sProjectionMap.put("emailWork", "emailWork");
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        UriInfo info = new UriInfo(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            int len = values.length;
            for (int i = 0; i < len; ++i) {
                long rowId = db.insert(info.table, null, values[i]);
                if (rowId < 0) {
                    // Returning here skips setTransactionSuccessful, so endTransaction rolls back
                    // every vcard already inserted in this call and no notification is sent.
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Unlike the message provider, bulk inserts here always notify, whatever the URI's query
        // parameters say.
        getContext().getContentResolver().notifyChange(uri, null);
        return values.length;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case 1: // vcard
                count = db.delete("vcard", where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Get a handle to the content resolver object for the current context,
        // and notify it that the incoming URI changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Chooses the MIME type based on the incoming URI pattern
        switch (sUriMatcher.match(uri)) {
            case 1: // vcard
                return "vnd.android.cursor.dir/vnd.solveren.vcard";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (sUriMatcher.match(uri) != 1) {
            // If the incoming URI is not a vcard URI, throws an exception.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A map to hold the new values
        ContentValues initialValues;
        if (values != null) {
            initialValues = new ContentValues(values);
        } else {
            initialValues = new ContentValues();
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Performs the insert and returns the ID of the new record.
        long rowId = db.insert("vcard", null, initialValues);
        // If the insert succeeded, the row ID exists.
        if (rowId > 0) {
            // Creates a URI with the new row ID appended to it.
            Uri recordUri = ContentUris.withAppendedId(VCardContract.CONTENT_URI, rowId);
            // Observers of the incoming URI are notified at once, with no batching delay.
            getContext().getContentResolver().notifyChange(uri, null);
            return recordUri;
        }
        // If the insert didn't succeed, then the rowID is <= 0. Throws an exception.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Constructs a new query builder and sets its table name
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("vcard");
        /**
         * Choose the projection and adjust the "where" clause based on URI pattern-matching.
         */
        Cursor c = null;
        switch (sUriMatcher.match(uri)) {
            // vcard: with arguments and no selection, all records of the given owner
            case 1:
                // The owner-only query runs only when there is no selection and selectionArgs is
                // not null. selectionArgs[0] is bound as owner. Any other combination goes through
                // the query builder.
                if (selection == null && selectionArgs != null) {
                    String loginName = selectionArgs[0];
                    Logger.logInfo("~~~ loginName=" + loginName);
                    String sqlStr = "select * from  vcard where owner=?";
                    Logger.logInfo("~~~ sqlStr=" + sqlStr);
                    // Unlike the builder path, this cursor gets no notification URI, so it does
                    // not refresh by itself on changes.
                    c = db.rawQuery(sqlStr, selectionArgs);
                } else {
                    qb.setProjectionMap(sProjectionMap);
                    /*
                     * Chooses the projection and uses "sortOrder" as the sort order
                     */
                    c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    // Tells the Cursor what URI to watch, so it knows when its source data changes
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case 1: // vcard
                count = db.update("vcard", values, where, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Returns the number of rows updated.
        return count;
    }
}
