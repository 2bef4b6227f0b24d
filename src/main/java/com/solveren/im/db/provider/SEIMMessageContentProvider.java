/*
 * Exposes the friends_message table through a content provider keyed on seven URI patterns. A
 * static UriMatcher turns each URI into a code, and every operation switches on that code. Inserts
 * go only to the table URI, single-row variants add an _id condition taken from the path, and
 * several query codes run hand-built SQL for conversation lists, paging, counts and category
 * filters. insert returns an id packed by buildId and defers notification through a Handler, so a
 * burst of inserts yields one notification. delete, update and bulkInsert notify at once.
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
import com.solveren.im.provider.FriendsMessageContract;
import com.solveren.im.provider.UriInfo;

import java.util.HashMap;

public class SEIMMessageContentProvider extends AbstractContentProvider {

    /**
     * Codes 1 to 7 drive every switch below; a URI matching none gives NO_MATCH, which each method
     * rejects with IllegalArgumentException.
     */
    protected static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Identity map over each friends_message column. Once it is set on a query builder, a
     * requested column absent here makes the query fail, and a null projection selects all of
     * these.
     */
    protected static final HashMap<String, String> sProjectionMap;

    static {
        sUriMatcher.addURI("com.solveren.shanglong.provider.ChatMessageProvider", "friends_message", 1);
        // The # wildcard matches digits only, so the named sub-paths below never collide with this
        // id pattern.
        sUriMatcher.addURI("com.solveren.shanglong.provider.ChatMessageProvider", "friends_message/#", 2);
        sUriMatcher.addURI("com.solveren.shanglong.provider.ChatMessageProvider", "friends_message/getScrollData", 3);
        sUriMatcher.addURI("com.solveren.shanglong.provider.ChatMessageProvider", "friends_message/getCount", 4);
        // Code 5 is accepted only by update; query, delete and getType reject it.
        sUriMatcher.addURI("com.solveren.shanglong.provider.ChatMessageProvider", "friends_message/status", 5);
        sUriMatcher.addURI("com.solveren.shanglong.provider.ChatMessageProvider", "friends_message/condition", 6);
        sUriMatcher.addURI("com.solveren.shanglong.provider.ChatMessageProvider", "friends_message/category", 7);
        sProjectionMap = new HashMap<String, String>();
        sProjectionMap.put("_id", "_id");
        sProjectionMap.put("cm_owner", "cm_owner");
        sProjectionMap.put("cm_jid", "cm_jid");
        sProjectionMap.put("cm_user_jid", "cm_user_jid");
        sProjectionMap.put("sendtime", "sendtime");
        sProjectionMap.put("cm_category", "cm_category");
        sProjectionMap.put("cm_type", "cm_type");
        sProjectionMap.put("extra", "extra");
        sProjectionMap.put("cm_body", "cm_body");
        sProjectionMap.put("cm_subject", "cm_subject");
        sProjectionMap.put("inviteType", "inviteType");
        sProjectionMap.put("invite_extra", "invite_extra");
        sProjectionMap.put("invite_timestamp", "invite_timestamp");
        sProjectionMap.put("inviteStatus", "inviteStatus");
        sProjectionMap.put("cm_status", "cm_status");
        sProjectionMap.put("cm_direction", "cm_direction");
        sProjectionMap.put("cm_sent_status", "cm_sent_status");
        sProjectionMap.put("cm_delivery_status", "cm_delivery_status");
        sProjectionMap.put("cm_packetid", "cm_packetid");
        sProjectionMap.put("friendNickName", "friendNickName");
        sProjectionMap.put("receivetime", "receivetime");
        sProjectionMap.put("remove", "remove");
        sProjectionMap.put("file_name", "file_name");
        sProjectionMap.put("file_mimeType", "file_mimeType");
        sProjectionMap.put("file_fileSize", "file_fileSize");
        sProjectionMap.put("file_thumbnailSize", "file_thumbnailSize");
        sProjectionMap.put("file_path", "file_path");
        sProjectionMap.put("file_fileLocalPath", "file_fileLocalPath");
        sProjectionMap.put("file_thumbnail_fileLocalPath", "file_thumbnail_fileLocalPath");
        sProjectionMap.put("file_hash", "file_hash");
        sProjectionMap.put("file_date", "file_date");
        sProjectionMap.put("file_desc", "file_desc");
        sProjectionMap.put("file_offline", "file_offline");
        sProjectionMap.put("file_createThumbnail", "file_createThumbnail");
        sProjectionMap.put("file_key", "file_key");
        sProjectionMap.put("file_key2", "file_key2");
        sProjectionMap.put("file_uploadURL", "file_uploadURL");
        sProjectionMap.put("file_downloadURLL", "file_downloadURLL");
        sProjectionMap.put("file_status", "file_status");
        sProjectionMap.put("file_errorInfo", "file_errorInfo");
        sProjectionMap.put("param_1", "param_1");
        sProjectionMap.put("param_2", "param_2");
        sProjectionMap.put("param_3", "param_3");
        sProjectionMap.put("param_4", "param_4");
        sProjectionMap.put("param_5", "param_5");
    }

    /**
     * All rows go into one transaction on the table that UriInfo derives from the uri. If any
     * insert returns a negative row id, the method returns 0 at once; the transaction ends without
     * being marked successful, so earlier rows of the batch roll back and no notification is sent.
     * An empty array commits nothing, still notifies, and returns 0.
     */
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
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The caller can suppress this notification with a notify query parameter other than true.
        notifyChangeIfNeeded(uri);
        return values.length;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String finalWhere;
        int count;
        // Constrain the delete to a single ID if it's in the URI
        switch (sUriMatcher.match(uri)) {
            // A null where deletes every row in the table.
            case 1: // friends_message
                count = db.delete("friends_message", where, whereArgs);
                break;
            case 2: // friends_message/#
                String messageId = uri.getPathSegments().get(1);
                // The path id is ANDed with the caller's clause in parentheses, so an OR inside it
                // stays limited to that id. For friends_message/42 with where remove=1, the clause
                // becomes _id=42 AND (remove=1).
                finalWhere = "_id" + "=" + messageId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                count = db.delete("friends_message", finalWhere, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Get a handle to the content resolver object for the current context,
        // and notify it that the incoming URI changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Only the table and single-row patterns have MIME types; the other sub-paths throw here even
     * though query accepts them.
     */
    @Override
    public String getType(Uri uri) {
        // Chooses the MIME type based on the incoming URI pattern
        switch (sUriMatcher.match(uri)) {
            case 1: // friends_message
                return "vnd.android.cursor.dir/vnd.solveren.friends_message";
            case 2: // friends_message/#
                return "vnd.android.cursor.item/vnd.solveren.friends_message";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * The caller's values are copied, so the defaults added below never alter the map that was
     * passed in. A missing sendtime or param_1 to param_5 becomes an empty string, and a missing
     * receivetime becomes the current epoch milliseconds. Observers are told later through
     * scheduleNotify, on the contract URI rather than the incoming uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (sUriMatcher.match(uri) != 1) {
            // If the incoming URI is not a message URI, throws an exception.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A map to hold the new values
        ContentValues initialValues;
        if (values != null) {
            initialValues = new ContentValues(values);
        } else {
            initialValues = new ContentValues();
        }
        // Gets the current system time in milliseconds
        Long now = System.currentTimeMillis();
        // If the values map doesn't contain the send time, sets it to an empty string.
        if (initialValues.containsKey("sendtime") == false) {
            initialValues.put("sendtime", "");
        }
        // If the values map doesn't contain the receive time, sets the value to the current time.
        if (initialValues.containsKey("receivetime") == false) {
            initialValues.put("receivetime", now);
        }
        if (initialValues.containsKey("param_1") == false) {
            initialValues.put("param_1", "");
        }
        if (initialValues.containsKey("param_2") == false) {
            initialValues.put("param_2", "");
        }
        if (initialValues.containsKey("param_3") == false) {
            initialValues.put("param_3", "");
        }
        if (initialValues.containsKey("param_4") == false) {
            initialValues.put("param_4", "");
        }
        if (initialValues.containsKey("param_5") == false) {
            initialValues.put("param_5", "");
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Performs the insert and returns the ID of the new message.
        long rowId = db.insert("friends_message", null, initialValues);
        // If the insert succeeded, the row ID exists.
        if (rowId > 0) {
            // Creates a URI with an ID built from the pending notify count and the new row ID.
            delayCount++;
            Logger.logInfo("~~~~ ContentUris.withAppendedId ~~~delayCount=" + delayCount);
            // The appended id is packed, not the bare row id: with delayCount 1 and row id 5 it is
            // 10001100000005, and ContentUris.parseId returns that packed number.
            Uri messageUri = ContentUris.withAppendedId(FriendsMessageContract.CONTENT_URI, buildId(delayCount, rowId));
            // Notifies observers with a delay so that bursts of inserts are batched.
            scheduleNotify();
            return messageUri;
        }
        // If the insert didn't succeed, then the rowID is <= 0. Throws an exception.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Constructs a new query builder and sets its table name
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("friends_message");
        /**
         * Choose the projection and adjust the "where" clause based on URI pattern-matching.
         */
        Cursor c = null;
        switch (sUriMatcher.match(uri)) {
            // friends_message: with arguments, the latest message of each conversation with its unread count
            case 1:
                // With arguments, projection, selection and sortOrder are ignored, and
                // selectionArgs must hold exactly the owner value for the single placeholder.
                // Sub-select a counts rows with cm_status 1 for each cm_jid and cm_category pair.
                // Sub-select b takes the highest _id row of each pair for that owner where remove
                // is not 1. The join yields one row per conversation, with an extra unread column.
                if (selectionArgs != null) {
                    String loginName = selectionArgs[0];
                    Logger.logInfo("~~~ loginName=" + loginName);
                    String sqlStr = "select * from (" +
                            "select cm_jid,cm_category, sum(case when cm_status=1 then 1 else 0 end) unread from  friends_message group by cm_jid,cm_category" +
                            ") a inner join (" +
                            "select * from friends_message where _id in (select max(_id) from friends_message where cm_owner=? and remove !=1 group by cm_jid,cm_category) order by sendtime desc" +
                            ") b on a.cm_jid=b.cm_jid and a.cm_category=b.cm_category";

                    Logger.logInfo("~~~ sqlStr=" + sqlStr);
                    // This cursor gets no notification URI, so it does not refresh itself when
                    // rows change.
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
            // friends_message/#: a single message, selected by appending "_id = <id>" to the where clause
            case 2:
                qb.setProjectionMap(sProjectionMap);
                // The path id is written straight into the where clause, and the builder ANDs it
                // with any selection passed in.
                qb.appendWhere(
                        "_id" +    // the name of the ID column
                                "=" + uri.getPathSegments().get(1));
                /*
                 * Chooses the projection and uses "sortOrder" as the sort order
                 */
                c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                // Tells the Cursor what URI to watch, so it knows when its source data changes
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // friends_message/getScrollData: one page of messages
            case 3:
                // sortOrder must be a bare column name, since desc is appended after it, and
                // selectionArgs must end with the offset and row count for limit ?,?. For example,
                // selection cm_jid=?, sortOrder sendtime and args [jid, 0, 20] give the first 20
                // rows in descending sendtime order.
                String sql = "select * from friends_message";
                sql = (selection == null) ? sql : (sql + " where " + selection);
                sql += (sortOrder != null) ? (" order by " + sortOrder + " desc") : "";
                sql += " limit ?,?";
                Logger.logInfo("~~~ sqlStr=" + sql);
                c = db.rawQuery(sql, selectionArgs);
                break;
            // friends_message/getCount
            case 4:
                // The one result row holds the count in a column aliased _count; sortOrder is
                // ignored.
                String sqltemp = "select count(" + "_id" + ") _count from friends_message ";
                sqltemp = (selection == null) ? sqltemp : (sqltemp + " where " + selection);
                c = db.rawQuery(sqltemp, selectionArgs);
                break;
            // friends_message/condition
            case 6:
                // Returns whole rows for any selection, ignoring projection and sortOrder, and
                // sets no notification URI.
                String sqlCondition = "select * from friends_message";
                sqlCondition = (selection == null) ? sqlCondition : (sqlCondition + " where " + selection);
                c = db.rawQuery(sqlCondition, selectionArgs);
                break;
            // friends_message/category: like case 1, limited to the categories in selectionArgs[1]
            case 7:
                if (selectionArgs != null) {
                    // selectionArgs[0] is the owner and selectionArgs[1] a comma-separated
                    // category list. Each item is trimmed, stripped of one pair of single quotes
                    // and bound to its own placeholder. For example, "'1', 2" gives placeholders
                    // ?,? and queryArgs [owner, 1, 2]. SQLite's numeric affinity lets the bound
                    // text match the INTEGER column.
                    String[] categories = selectionArgs[1].split(",");
                    String[] queryArgs = new String[categories.length + 1];
                    queryArgs[0] = selectionArgs[0];
                    StringBuilder placeholders = new StringBuilder();
                    for (int i = 0; i < categories.length; i++) {
                        if (i > 0) {
                            placeholders.append(',');
                        }
                        placeholders.append('?');
                        // The offset of one is needed because slot 0 belongs to the owner
                        // placeholder, which comes before the category placeholders in the SQL
                        // text.
                        queryArgs[i + 1] = unquote(categories[i].trim());
                    }
                    String sqlStr = "select * from (" +
                            "select cm_jid,cm_category, sum(case when cm_status=1 then 1 else 0 end) unread from  friends_message group by cm_jid,cm_category" +
                            ") a inner join (" +
                            "select * from friends_message where _id in (select max(_id) from friends_message where cm_owner=? and remove !=1 group by cm_jid,cm_category) and cm_category in (" + placeholders + ") order by sendtime desc" +
                            ") b on a.cm_jid=b.cm_jid and a.cm_category=b.cm_category";
                    Logger.logInfo("~~~ sqlStr=" + sqlStr);
                    c = db.rawQuery(sqlStr, queryArgs);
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

    /**
     * Codes 1 and 2 notify the incoming uri. Code 5 updates the same way as code 1 but sends no
     * notification, so observers are not refreshed by it.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String finalWhere;
        int count;
        switch (sUriMatcher.match(uri)) {
            case 1: // friends_message
                count = db.update("friends_message", values, where, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 2: // friends_message/#
                String messageId = uri.getPathSegments().get(1);
                // Same id-plus-parenthesised-clause rule as in delete.
                finalWhere = "_id" + "=" + messageId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                count = db.update("friends_message", values, finalWhere, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 5: // friends_message/status, updated without notifying observers
                count = db.update("friends_message", values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Returns the number of rows updated.
        return count;
    }

    /**
     * A notify parameter that is absent or exactly true triggers the notification; any other
     * value, such as false, suppresses it.
     */
    protected void notifyChangeIfNeeded(Uri uri) {
        String notify = uri.getQueryParameter("notify");
        if (notify == null || "true".equals(notify)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Each call cancels the pending notification and reposts it, so it fires only once inserts
     * pause. The delay is 200 ms when more than 500 ms have passed since the previous call, and
     * 500 ms otherwise; lastNotifyTime always moves to now. Inserts at 0, 100 and 300 ms post
     * delays of 200, 500 and 500 ms, so one notification fires at 800 ms.
     */
    private void scheduleNotify() {
        handler.removeCallbacks(notifyRunnable);
        long current = System.currentTimeMillis();
        if (current > lastNotifyTime + 500) {
            handler.postDelayed(notifyRunnable, 200);
        } else {
            handler.postDelayed(notifyRunnable, 500);
        }
        lastNotifyTime = current;
    }

    /**
     * Counts inserts since the last delivered notification; insert packs it into the returned id,
     * and notifyRunnable resets it to 0.
     */
    private int delayCount = 0;
    private long lastNotifyTime = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the provider, and
     * notifyRunnable runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.logInfo("~~~~ notifying change ~~~delayCount=" + delayCount);
            // Notifies the contract URI once for the whole burst, whatever uri the inserts used.
            getContext().getContentResolver().notifyChange(FriendsMessageContract.CONTENT_URI, null);
            delayCount = 0;
        }
    };

    /**
     * Strips exactly one surrounding pair of single quotes; a lone quote or an unquoted value
     * comes back unchanged.
     */
    private static String unquote(String value) {
        if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * Joins two numbers as decimal text and parses the result. For delay 3 and rowid 42, the parts
     * are 10003 and 100000042, giving 10003100000042. While rowid stays below 900000000, the
     * second part keeps nine digits, so the row id is the last nine digits minus 100000000.
     */
    public long buildId(long delay, long rowid) {
        String result = String.valueOf(delay + 10000);
        result += String.valueOf(rowid + 100000000);
        return Long.parseLong(result);
    }
}
