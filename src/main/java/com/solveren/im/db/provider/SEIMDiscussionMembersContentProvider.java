/*
 * Serves the discussion member table through a single collection uri, reading and writing through
 * the inherited dbHelper. Inserts use insertOrThrow, so a database failure surfaces as an
 * SQLException rather than a negative id, and bulkInsert wraps its batch in one transaction.
 * Committed bulk inserts, positive-id inserts, deletes and updates notify observers of the passed
 * uri, and the builder-based query registers that uri on its cursor so those notifications reach
 * it.
 */
package com.solveren.im.db.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.solveren.im.Logger;
import com.solveren.im.provider.DiscussionMemberInfoContract;
import com.solveren.im.provider.UriInfo;

import java.util.HashMap;

public class SEIMDiscussionMembersContentProvider extends AbstractContentProvider {


    protected static final UriMatcher uriMatcher;
    protected static final HashMap<String, String> projectionMap;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the discussion_memberinfo path matches, as code 1; anything else falls to a default
        // branch and throws.
        uriMatcher.addURI("com.solveren.shanglong.provider.DicussionMemberInfoProvider", "discussion_memberinfo", 1);
        projectionMap = new HashMap<String, String>();
        projectionMap.put("rowid", "rowid");
        projectionMap.put("roomId", "roomId");
        projectionMap.put("owner", "owner");
        projectionMap.put("userJid", "userJid");
        projectionMap.put("userName", "userName");
        projectionMap.put("userAvatarUrl", "userAvatarUrl");
        projectionMap.put("affiliation", "affiliation");
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // UriInfo supplies the table, so this method does not check the uri against uriMatcher.
        UriInfo tableInfo = new UriInfo(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // An exception from insertOrThrow leaves the loop before setTransactionSuccessful, so
            // the finally's endTransaction rolls back the rows already inserted and the exception
            // reaches the caller with no notification sent.
            for (ContentValues v : values) {
                // A member already stored is ignored by the table's key (-1); a failure throws.
                db.insertOrThrow(tableInfo.tableName, null, v);
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
        // Reached only after the commit; the count returned is values.length, taken from the input
        // rather than from the insert results.
        getContext().getContentResolver().notifyChange(uri, null);
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null selection removes every member row; observers are notified below even
                // when count is 0.
                count = db.delete("discussion_memberinfo", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.solveren.discussion_memberinfo";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        } else {
            // 所有要插入的列的数据都存在这里面
            ContentValues values = (initialValues != null) ? new ContentValues(
                    initialValues) : new ContentValues();

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Failures throw from here; a non-positive id skips both the row uri and the
            // notification and ends in the null return.
            long rowId = db.insertOrThrow("discussion_memberinfo", null, values);

            if (rowId > 0) {
                // The row uri is built on DiscussionMemberInfoContract.CONTENT_URI, while the
                // notification goes to the uri passed in.
                Uri rowUri = ContentUris.withAppendedId(
                        DiscussionMemberInfoContract.CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(uri, null);
                return rowUri;
            }
        }
        // The member was already stored: the table's key ignores the duplicate, so no new row.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("discussion_memberinfo");


        switch (uriMatcher.match(uri)) {
            case 1:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The raw branch needs a null selection and non-null selectionArgs; it returns every
        // column of rows whose owner equals the bound value, ignores projection and sortOrder and
        // sets no notification uri. Element 0 is read for the log, so the array must not be empty.
        // A call with selection "roomId=?" and one argument takes the builder path instead.
        if (selection == null && selectionArgs != null) {
            Logger.logInfo("~~~ loginName=" + selectionArgs[0]);
            String sqlStr = "select * from "
                    + " discussion_memberinfo where owner=?";
            Logger.logInfo("~~~ sqlStr=" + sqlStr);
            Cursor c = db.rawQuery(sqlStr, selectionArgs);
            return c;
        } else {
            // Also reached when selection is set, whatever selectionArgs holds, and when both are
            // null.
            qb.setProjectionMap(projectionMap);


            Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
                    sortOrder);

            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.update("discussion_memberinfo", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

}
