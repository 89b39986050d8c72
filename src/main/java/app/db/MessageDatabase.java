package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.ui.MessageInfo;

import java.util.ArrayList;

/** The room's chat history, one row per message in the order they were saved. */
public class MessageDatabase extends SQLiteOpenHelper {

    /**
     * Each insert gets a higher rowid than any row before it, so rowid order is the order messages
     * were saved; loadMessages relies on that.
     */
    public MessageDatabase(Context context) {
        super(context, "messages.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages_table (nickname TEXT, message TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveMessage(MessageInfo messageInfo) {
        ContentValues values = new ContentValues();
        values.put("nickname", messageInfo.nickname);
        values.put("message", messageInfo.message);
        getWritableDatabase().insert("messages_table", null, values);
    }

    /** The count messages that come before the newest offset ones, oldest first. */
    public ArrayList<MessageInfo> loadMessages(int offset, int count) {
        ArrayList<MessageInfo> messages = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT nickname, message FROM messages_table ORDER BY rowid DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(count), String.valueOf(offset)});
        while (cursor.moveToNext()) {
            // The query returns newest first, and inserting at 0 flips that. With rowids 1 to 10,
            // offset 3 and count 4 read 7, 6, 5, 4 and return 4, 5, 6, 7.
            messages.add(0, new MessageInfo(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return messages;
    }
}
