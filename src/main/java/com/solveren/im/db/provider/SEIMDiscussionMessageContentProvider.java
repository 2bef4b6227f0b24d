/*
 * Stores and reads discussion messages on one table through six uri patterns: the collection, a
 * single row by numeric id, paging, counting, a status-update path and a free-condition path.
 * Single inserts fill default columns, return an id composed from a pending-insert counter and the
 * row id, and coalesce change notifications through a Handler so a burst of inserts yields one
 * notifyChange on DiscussionMessageContract.CONTENT_URI. Delete and most updates notify the passed
 * uri at once, while bulkInsert notifies only when the uri's notify parameter allows it. Query
 * mixes builder paths, which register the cursor for notifications, with raw SQL paths that do
 * not.
 */
package com.solveren.im.db.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.solveren.im.Logger;
import com.solveren.im.provider.DiscussionMessageContract;
import com.solveren.im.provider.UriInfo;

import java.util.HashMap;

public class SEIMDiscussionMessageContentProvider extends AbstractContentProvider {

    protected static final UriMatcher uriMatcher;
    protected static final HashMap<String, String> projectionMap;

    /**
     * Time of the previous scheduleNotify call in epoch milliseconds; starting at 0 makes the
     * first call take the 200 ms delay.
     */
    private long lastNotifyTime = 0;
    /**
     * Inserts since the last delivered notification: insert increments it, notifyRunnable resets
     * it, and its value feeds composeId.
     */
    private int delayCount = 0;

    /**
     * Bound to the looper of the thread that constructs the provider, so notifyRunnable runs on
     * that thread.
     */
    private Handler handler = new Handler();
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.logInfo("~~~~ notifying change ~~~delayCount=" + delayCount);
            getContext().getContentResolver().notifyChange(
                    DiscussionMessageContract.CONTENT_URI, null);
            // After this reset the next insert's composed id starts again from a count of 1.
            delayCount = 0;
        }
    };

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.solveren.shanglong.provider.DicussionMessageProvider",
                "discussion_message", 1);
        uriMatcher.addURI("com.solveren.shanglong.provider.DicussionMessageProvider",
                "discussion_message/#", 2);
        // The # in code 2 matches only numeric segments, so getScrollData, getCount, status and
        // condition are never read as row ids.
        uriMatcher.addURI("com.solveren.shanglong.provider.DicussionMessageProvider",
                "discussion_message/getScrollData", 3);
        uriMatcher.addURI("com.solveren.shanglong.provider.DicussionMessageProvider",
                "discussion_message/getCount", 4);
        // Code 5 is handled only by update; query, getType and insert treat it as unknown.
        uriMatcher.addURI("com.solveren.shanglong.provider.DicussionMessageProvider",
                "discussion_message/status", 5);
        uriMatcher.addURI("com.solveren.shanglong.provider.DicussionMessageProvider",
                "discussion_message/condition", 6);

        projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "_id");

        projectionMap.put("cm_owner", "cm_owner");
        projectionMap.put("cm_jid", "cm_jid");
        projectionMap.put("cm_user_jid", "cm_user_jid");

        projectionMap.put("sendtime", "sendtime");
        projectionMap.put("cm_category", "cm_category");
        projectionMap.put("cm_type", "cm_type");
        projectionMap.put("extra", "extra");
        projectionMap.put("cm_body", "cm_body");
        projectionMap.put("cm_subject", "cm_subject");
        projectionMap.put("inviteType", "inviteType");
        projectionMap.put("invite_extra", "invite_extra");
        projectionMap.put("invite_timestamp", "invite_timestamp");
        projectionMap.put("inviteStatus", "inviteStatus");
        projectionMap.put("cm_status", "cm_status");
        projectionMap.put("cm_direction", "cm_direction");
        projectionMap.put("cm_sent_status", "cm_sent_status");
        projectionMap.put("cm_delivery_status", "cm_delivery_status");
        projectionMap.put("cm_packetid", "cm_packetid");
        projectionMap.put("friendNickName", "friendNickName");
        projectionMap.put("roomName", "roomName");

        projectionMap.put("isPersistent", "isPersistent");
        projectionMap.put("receivetime", "receivetime");
        projectionMap.put("remove", "remove");

        projectionMap.put("file_name", "file_name");
        projectionMap.put("file_mimeType", "file_mimeType");
        projectionMap.put("file_fileSize", "file_fileSize");
        projectionMap.put("file_thumbnailSize", "file_thumbnailSize");
        projectionMap.put("file_path", "file_path");
        projectionMap.put("file_fileLocalPath", "file_fileLocalPath");
        projectionMap.put("file_thumbnail_fileLocalPath", "file_thumbnail_fileLocalPath");
        projectionMap.put("file_hash", "file_hash");
        projectionMap.put("file_date", "file_date");
        projectionMap.put("file_desc", "file_desc");
        projectionMap.put("file_offline", "file_offline");
        projectionMap.put("file_createThumbnail", "file_createThumbnail");
        projectionMap.put("file_key", "file_key");
        projectionMap.put("file_key2", "file_key2");
        projectionMap.put("file_uploadURL", "file_uploadURL");
        projectionMap.put("file_downloadURLL", "file_downloadURLL");
        projectionMap.put("file_status", "file_status");
        projectionMap.put("file_errorInfo", "file_errorInfo");

        projectionMap.put("param_1", "param_1");
        projectionMap.put("param_2", "param_2");
        projectionMap.put("param_3", "param_3");
        projectionMap.put("param_4", "param_4");
        projectionMap.put("param_5", "param_5");

    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        UriInfo tableInfo = new UriInfo(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            for (ContentValues v : values) {
                // A negative id returns 0 before setTransactionSuccessful, so the finally rolls
                // back every row already inserted in this batch and no notification is sent.
                if (db.insert(tableInfo.tableName, null, v) < 0)
                    return 0;
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

        // Bulk inserts bypass delayCount and the delayed notifier.
        notifyUriChanged(uri);
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;

        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.delete("discussion_message", selection, selectionArgs);
                break;
            case 2:
                // Segment 0 is the table path and segment 1 the numeric id; for
                // .../discussion_message/7 with selection "remove=1" the clause becomes "_id=7 AND
                // (remove=1)".
                String id = uri.getPathSegments().get(1);
                count = db.delete(
                        "discussion_message",
                        "_id"
                                + "="
                                + id
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Immediate, unlike insert's delayed notification, and sent even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.solveren.discussion_message";

            // Only codes 1 and 2 have a MIME type; paging, count, status and condition uris throw
            // here.
            case 2:
                return "vnd.android.cursor.item/vnd.solveren.discussion_message";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // Captured once and used only for receivetime.
        Long now = Long.valueOf(System.currentTimeMillis());

        // Each default is written only when the key is absent, so a caller's explicit null value
        // is kept; sendtime defaults to an empty string, not the current time.
        if (values.containsKey("sendtime") == false) {
            values.put("sendtime", "");
        }

        if (values.containsKey("receivetime") == false) {
            values.put("receivetime", now);
        }

        if (values.containsKey("param_1") == false) {
            values.put("param_1", "");
        }

        if (values.containsKey("param_2") == false) {
            values.put("param_2", "");
        }

        if (values.containsKey("param_3") == false) {
            values.put("param_3", "");
        }

        if (values.containsKey("param_4") == false) {
            values.put("param_4", "");
        }

        if (values.containsKey("param_5") == false) {
            values.put("param_5", "");
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert("discussion_message", null, values);

        if (rowId > 0) {
            // Incremented before composing, so the first insert after a notification gets prefix
            // 10001.
            delayCount++;
            Logger.logInfo("~~~~ ContentUris.withAppendedId ~~~delayCount=" + delayCount);
            // The returned id is composeId's composite, not the row id: the third insert of a
            // burst landing in row 42 yields an id of 10003100000042.
            Uri rowUri = ContentUris.withAppendedId(DiscussionMessageContract.CONTENT_URI,
                    composeId(delayCount, rowId));
            // No immediate notifyChange; this insert only re-arms the delayed one.
            scheduleNotify();
            return rowUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("discussion_message");

        switch (uriMatcher.match(uri)) {
            case 1:
                // Any non-null selectionArgs runs the conversation summary below, ignoring
                // projection, selection and sortOrder and setting no notification uri; the array
                // must not be empty and supplies the owner value for the single placeholder.
                if (selectionArgs != null) {
                    Logger.logInfo("~~~ loginName=" + selectionArgs[0]);
                    // Subquery a counts, for each cm_jid and cm_category pair across the whole
                    // table, rows whose cm_status is 1 as unread; subquery b keeps, per pair, the
                    // row with the largest _id among rows whose cm_owner equals the argument and
                    // whose remove is not 1. The inner join returns one row per pair present in b:
                    // that latest message plus its unread count.
                    String sqlStr =
                            "select * from ("
                                    + "select cm_jid,cm_category, sum(case when cm_status=1 then 1 else 0 end) unread from  "
                                    + "discussion_message" + " group by cm_jid,cm_category) a "
                                    + "inner join (" + "select * from "
                                    + "discussion_message" + " where "
                                    + "_id" + " in (select max("
                                    + "_id" + ") from "
                                    + "discussion_message" + " where "
                                    + "cm_owner" + "=? and "
                                    + "remove"
                                    + " !=" + "1" + " group by cm_jid,cm_category)"
                                    + " order by " + "sendtime" + " desc) b "
                                    + "on a.cm_jid=b.cm_jid and a.cm_category=b.cm_category";
                    Logger.logInfo("~~~ sqlStr=" + sqlStr);
                    Cursor c = db.rawQuery(sqlStr, selectionArgs);
                    return c;
                }
                qb.setProjectionMap(projectionMap);
                break;
            case 2:
                qb.setProjectionMap(projectionMap);
                // The builder ANDs this id clause with any caller selection.
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                break;
            case 3:
                // Selection is spliced in as written, and sortOrder, when given, is always
                // followed by desc; selectionArgs lists the values for selection's placeholders
                // and then the limit offset and row count. Example: selection "cm_jid=?" with args
                // {"j", "20", "10"} skips 20 rows and returns up to 10. sqlStr and c declared here
                // stay in scope for cases 4 and 6 because all cases share the switch block.
                String sqlStr =
                        "select * from "
                                + "discussion_message"
                                + (selection == null ? "" : (" where " + selection))
                                + (sortOrder != null ? " order by " + sortOrder + " desc" : "")
                                + " limit ?,?";
                Logger.logInfo("~~~ sqlStr=" + sqlStr);
                Cursor c = db.rawQuery(sqlStr, selectionArgs);
                return c;
            case 4:
                // Returns one row whose _count column holds the number of matching rows;
                // projection and sortOrder are ignored.
                sqlStr =
                        "select count(" + "_id" + ") _count from "
                                + "discussion_message"
                                + (selection == null ? "" : (" where " + selection));
                c = db.rawQuery(sqlStr, selectionArgs);
                return c;
            case 6:
                // Like cases 3 and 4, this skips the projection map, ignores sortOrder and sets no
                // notification uri on the cursor.
                sqlStr = "select * from "
                        + "discussion_message"
                        + (selection != null ? " where " + selection : "");
                c = db.rawQuery(sqlStr, selectionArgs);
                return c;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Reached only from cases 1 and 2.
        Cursor c = qb.query(db, projection, selection, selectionArgs,
                null, null, sortOrder);

        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.update("discussion_message", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 2:
                String id = uri.getPathSegments().get(1);
                count = db.update(
                        "discussion_message",
                        values,
                        "_id"
                                + "="
                                + id
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);

                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 5:
                // Same write as code 1 but with no notification.
                count = db.update("discussion_message", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return count;
    }

    protected void notifyUriChanged(Uri uri) {
        // Only an absent parameter or exactly "true" notifies; ?notify=false or ?notify=TRUE
        // suppresses it.
        String notifyFlag = uri.getQueryParameter("notify");
        if (notifyFlag == null || Boolean.TRUE.toString().equals(notifyFlag)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    // 合并短时间内的多次插入，延迟发出一次变更通知
    private void scheduleNotify() {
        // Cancelling first keeps at most one notification queued.
        handler.removeCallbacks(notifyRunnable);

        long newNotifyTime = System.currentTimeMillis();
        // Because lastNotifyTime moves on every call, inserts closer than 500 ms keep postponing
        // the notification: a first insert at T posts for T+200, a second at T+100 moves it to
        // T+600, a third at T+300 moves it to T+800, where one notification fires with delayCount
        // 3.
        if (newNotifyTime > lastNotifyTime + 500) {
            handler.postDelayed(notifyRunnable, 200);
        } else {
            handler.postDelayed(notifyRunnable, 500);
        }

        lastNotifyTime = newNotifyTime;
    }

    // 将插入计数和行ID拼接成返回给调用方的ID
    public long composeId(long delayCount, long rowId) {
        // The parameter delayCount shadows the field. Example: count 3 and row 42 give "10003" +
        // "100000042", parsed as 10003100000042; while the count stays below 90000 and the row id
        // below 900000000, the two parts have fixed widths of five and nine digits.
        return Long.parseLong(String.valueOf(delayCount + 10000) + String.valueOf(rowId + 100000000));
    }
}
