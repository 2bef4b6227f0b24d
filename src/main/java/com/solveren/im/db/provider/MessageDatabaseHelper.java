/*
 * Defines the SQLite schema for the IM provider. On first open it creates five tables in one
 * database file: friends_message, discussion, discussion_message, discussion_memberinfo and vcard.
 * On a version change it drops and recreates all of them. Content providers in this package get
 * their readable or writable databases through it, so the column names here must match the ones
 * they query and insert.
 */
package com.solveren.im.db.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MessageDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = MessageDatabaseHelper.class.getSimpleName();
    private static final String DB_NAME = "seimsdk.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which discards
     * every stored row.
     */
    private static final int DB_VERSION = 3;

    /**
     * Package-private, so only code in this package builds the helper.
     */
    MessageDatabaseHelper(Context context) {
        // calls the super constructor, requesting the default cursor factory.
        super(context, DB_NAME, null, DB_VERSION);
    }


    /**
     * SQLiteOpenHelper calls this only when the file has no schema yet, inside a transaction, so a
     * failing statement leaves no partial schema behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // remove defaults to -2, so a new row passes the provider's remove != 1 filter until it is
        // changed. This column list must stay in step with the provider's projection map, which
        // rejects any column missing from it.
        db.execSQL("CREATE TABLE friends_message (_id INTEGER PRIMARY KEY,cm_owner TEXT,sendtime TEXT,cm_category INTEGER," +
                "cm_type INTEGER,extra TEXT,cm_body TEXT,cm_subject TEXT,inviteType INTEGER,invite_extra TEXT," +
                "invite_timestamp TEXT,inviteStatus INTEGER,cm_status INTEGER,cm_direction INTEGER,cm_jid TEXT,cm_user_jid TEXT," +
                "cm_sent_status INTEGER,cm_delivery_status INTEGER,cm_packetid TEXT,friendNickName TEXT,receivetime TEXT,remove INTEGER DEFAULT -2," +
                "file_name TEXT,file_mimeType TEXT,file_fileSize INTEGER,file_thumbnailSize INTEGER,file_path TEXT,file_fileLocalPath TEXT," +
                "file_thumbnail_fileLocalPath TEXT,file_hash TEXT,file_date TEXT,file_desc TEXT,file_offline TEXT,file_createThumbnail TEXT,file_key TEXT,file_key2 TEXT," +
                "file_uploadURL TEXT,file_downloadURLL TEXT,file_status TEXT,file_errorInfo TEXT," +
                "param_1 TEXT,param_2 TEXT,param_3 TEXT,param_4 TEXT,param_5 TEXT" +
                ");");
        db.execSQL("CREATE TABLE discussion (_id INTEGER PRIMARY KEY,roomId TEXT,roomName TEXT,description TEXT,roomType TEXT," +
                "roomTime TEXT,subject TEXT,roomOwner TEXT,isNonanonymous TEXT,isMembersOnly TEXT,isPasswordProtected TEXT," +
                "isPersistent TEXT,roomAvatar TEXT,occupantsCount INTEGER,membersCount INTEGER" +
                ");");
        // Same layout as friends_message, plus roomName and isPersistent.
        db.execSQL("CREATE TABLE discussion_message (_id INTEGER PRIMARY KEY,cm_owner TEXT,sendtime TEXT,cm_category INTEGER," +
                "cm_type INTEGER,extra TEXT,cm_body TEXT,cm_subject TEXT,inviteType INTEGER,invite_extra TEXT," +
                "invite_timestamp TEXT,inviteStatus INTEGER,cm_status INTEGER,cm_direction INTEGER,cm_jid TEXT,cm_user_jid TEXT," +
                "cm_sent_status INTEGER,cm_delivery_status INTEGER,cm_packetid TEXT,friendNickName TEXT,roomName TEXT,isPersistent TEXT,receivetime TEXT,remove INTEGER DEFAULT -2," +
                "file_name TEXT,file_mimeType TEXT,file_fileSize INTEGER,file_thumbnailSize INTEGER,file_path TEXT,file_fileLocalPath TEXT," +
                "file_thumbnail_fileLocalPath TEXT,file_hash TEXT,file_date TEXT,file_desc TEXT,file_offline TEXT,file_createThumbnail TEXT,file_key TEXT,file_key2 TEXT," +
                "file_uploadURL TEXT,file_downloadURLL TEXT,file_status TEXT,file_errorInfo TEXT," +
                "param_1 TEXT,param_2 TEXT,param_3 TEXT,param_4 TEXT,param_5 TEXT" +
                ");");
        // There is no _id column here. The composite key on room, member and owner uses ON
        // CONFLICT IGNORE, so inserting the same member again for the same owner is skipped
        // instead of failing.
        db.execSQL("CREATE TABLE discussion_memberinfo (roomId TEXT,owner TEXT,userJid TEXT,userName TEXT,userAvatarUrl TEXT,affiliation TEXT"
                + ", primary key (roomId,userJid,owner) ON CONFLICT IGNORE );");
        db.execSQL("CREATE TABLE vcard (_id INTEGER PRIMARY KEY,userJid TEXT,owner TEXT,firstName TEXT," +
                "middleName TEXT,lastName TEXT,nickName TEXT,avatarUrl TEXT,title TEXT,bday TEXT,url TEXT," +
                "sex TEXT,desc TEXT," +
                "mobile TEXT,emailHome TEXT,emailWork TEXT" +
                ");");
    }

    /**
     * Migrates nothing whatever the old version was: every table is discarded and built again
     * empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // The drops must run before onCreate, because its CREATE TABLE statements have no IF NOT
        // EXISTS and would fail on existing tables.
        db.execSQL("DROP TABLE IF EXISTS friends_message");
        db.execSQL("DROP TABLE IF EXISTS discussion");
        db.execSQL("DROP TABLE IF EXISTS discussion_message");
        db.execSQL("DROP TABLE IF EXISTS discussion_memberinfo");
        db.execSQL("DROP TABLE IF EXISTS vcard");
        onCreate(db);
    }
}
