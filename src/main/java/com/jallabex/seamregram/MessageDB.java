/*
 * An SQLite helper for one table of saved text messages, each with an auto-incremented id.
 * Messages are added, listed, edited and deleted by id. getMessageList also refills the static
 * msgInFo list that it returns.
 */
package com.jallabex.seamregram;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class MessageDB extends SQLiteOpenHelper {
    public static final String _ID = "id";
    private static final String DATABASE_NAME = "MessageDB";
    private static final int DATABASE_VERSION = 1;
    public static String MESSAGE_TABLE_NAME = "MessageTable";
    public static final String MSG = "msg";


    /**
     * The column order is id, then msg; getMessageList reads them by position 0 and 1.
     */
    private static String MESSAGE_TABLE_CREATE =
            "CREATE TABLE " + MESSAGE_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    MSG + " TEXT);";


    /**
     * getMessageList replaces this with a new list on each call.
     */
    public static ArrayList<MessageDB.MSG_INFO> msgInFo = new ArrayList<>();


    public static class MSG_INFO {

        public String message;

        public int nID;

    }
    public MessageDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MESSAGE_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(MESSAGE_TABLE_CREATE);
    }


    /**
     * Only the message text is written. nID is ignored because AUTOINCREMENT assigns the id.
     */
    public void addMessage(MSG_INFO msg_info) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put(MSG, msg_info.message);
        db.insert(MESSAGE_TABLE_NAME,null, value);
        db.close();
    }

    public ArrayList<MSG_INFO> getMessageList() {
        SQLiteDatabase db= getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM MessageTable;", null);

        msgInFo = new ArrayList<>();

        // An empty table returns null rather than a list, so callers must check for null. msgInFo
        // has still been reset to empty.
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }

        while (cursor.moveToNext()) {
            MSG_INFO msg_addInfo = new MSG_INFO();
            msg_addInfo.nID = cursor.getInt(0);
            msg_addInfo.message = cursor.getString(1);
            msgInFo.add(msg_addInfo);
        }
        cursor.close();

        return msgInFo;
    }


    /**
     * Rewrites msg in the row whose id equals info.nID. If no row matches, the table is left
     * unchanged.
     */
    public void updateMessage(MSG_INFO info) {
        SQLiteDatabase db;
        db = getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put(MSG, info.message);
        String[] whereArgs = {String.valueOf(info.nID)};
        db.update(MESSAGE_TABLE_NAME, value, _ID + "=?",  whereArgs);
    }


    public void delMessage(int nID) {
        SQLiteDatabase db;
        db = getWritableDatabase();
        // %d formats the int id, so only a number is placed in the statement.
        String query = String.format("delete from " + MESSAGE_TABLE_NAME + " WHERE " + _ID + " = %d;" ,nID);
        db.execSQL(query);
    }

}
