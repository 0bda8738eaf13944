/*
 * Keeps chats and their messages in two SQLite tables through SQLiteOpenHelper. A message row
 * links to its chat by chat_id. Enum values are written with name() and read back with valueOf().
 * The add methods set the new row id on the object they were given, and update and delete find
 * rows by that id. Both query helpers sort by _id; AUTOINCREMENT ids only grow, so rows come back
 * in the order they were added.
 */
package in.co.selnevo.chatbubblesdemo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.co.selnevo.chatbubblesdemo.model.ChatInfo;
import in.co.selnevo.chatbubblesdemo.model.Message;
import in.co.selnevo.chatbubblesdemo.model.MessageSender;
import in.co.selnevo.chatbubblesdemo.model.MessageStatus;

import java.util.ArrayList;

/**
 * The saved chats and their messages. Each message row carries the id of its chat; messages come
 * back in the order they were added.
 */
public class ChatDatabase extends SQLiteOpenHelper {

    /**
     * The helper opens or creates this file; version 1 is what onCreate builds.
     */
    private static final String DATABASE_NAME = "chats.db";
    private static final int DATABASE_VERSION = 1;

    public ChatDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is NOT NULL; ChatInfo's text fields start as "", so a fresh ChatInfo can
        // still be inserted.
        db.execSQL("CREATE TABLE chats (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " status_text TEXT NOT NULL, online INTEGER NOT NULL, typing INTEGER NOT NULL,"
                + " last_seen TEXT NOT NULL, image_path TEXT NOT NULL)");
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " chat_id INTEGER NOT NULL REFERENCES chats(_id), text TEXT NOT NULL, sender TEXT NOT NULL,"
                + " previous_sender TEXT NOT NULL, status TEXT NOT NULL, time TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Used for both insert and update. It has no _id, so an insert lets SQLite pick the id and an
     * update leaves it as it is.
     */
    private ContentValues chatValues(ChatInfo chat) {
        ContentValues values = new ContentValues();
        values.put("name", chat.getName());
        values.put("status_text", chat.getStatusText());
        values.put("online", chat.getOnline());
        values.put("typing", chat.getTyping());
        values.put("last_seen", chat.getLastSeen());
        values.put("image_path", chat.getImagePath());
        return values;
    }

    /** Saves a new chat and returns its id. */
    public long addChat(ChatInfo chat) {
        // insertOrThrow throws SQLException on failure instead of returning -1, so setId is never
        // given -1.
        long id = getWritableDatabase().insertOrThrow("chats", null, chatValues(chat));
        chat.setId(id);
        return id;
    }

    public void updateChat(ChatInfo chat) {
        // Matches by id only; an id of 0, or one with no row, changes nothing.
        getWritableDatabase().update("chats", chatValues(chat), "_id = ?", new String[]{String.valueOf(chat.getId())});
    }

    /** The chat with that id; an empty ChatInfo when there is none. */
    public ChatInfo getChatInfo(long chatId) {
        ArrayList<ChatInfo> chats = queryChats("_id = ?", new String[]{String.valueOf(chatId)});
        // The empty ChatInfo has id 0, which CreateNew takes to mean a new chat.
        return chats.isEmpty() ? new ChatInfo() : chats.get(0);
    }

    /** Every chat, in the order they were made. */
    public ArrayList<ChatInfo> getChats() {
        return queryChats(null, null);
    }

    private ArrayList<ChatInfo> queryChats(String selection, String[] args) {
        ArrayList<ChatInfo> chats = new ArrayList<>();
        // Null columns means all columns, and ordering by _id gives creation order.
        Cursor c = getReadableDatabase().query("chats", null, selection, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                ChatInfo chat = new ChatInfo();
                chat.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                chat.setName(c.getString(c.getColumnIndexOrThrow("name")));
                chat.setStatusText(c.getString(c.getColumnIndexOrThrow("status_text")));
                chat.setOnline(c.getInt(c.getColumnIndexOrThrow("online")));
                chat.setTyping(c.getInt(c.getColumnIndexOrThrow("typing")));
                chat.setLastSeen(c.getString(c.getColumnIndexOrThrow("last_seen")));
                chat.setImagePath(c.getString(c.getColumnIndexOrThrow("image_path")));
                chats.add(chat);
            }
        } finally {
            // The finally block closes the cursor even when a column lookup throws.
            c.close();
        }
        return chats;
    }

    /** Saves the message under the chat and sets its new row id on it. */
    public void addMessage(Message message, long chatId) {
        ContentValues values = messageValues(message);
        values.put("chat_id", chatId);
        // previous_sender is written only here; updateMessage leaves it alone, so a message keeps
        // the run position it had when it was added.
        values.put("previous_sender", message.getPreviousSender().name());
        // The row id is kept on the message so updateMessage and deleteMessage can find its row
        // later.
        message.setId(getWritableDatabase().insertOrThrow("messages", null, values));
    }

    /** Writes text, sender, time and status of the message's row; the rest of the row stays. */
    public void updateMessage(Message message) {
        getWritableDatabase().update("messages", messageValues(message), "_id = ?", new String[]{String.valueOf(message.getId())});
    }

    private ContentValues messageValues(Message message) {
        ContentValues values = new ContentValues();
        values.put("text", message.getText());
        values.put("sender", message.getSender().name());
        values.put("time", message.getTime());
        values.put("status", message.getStatus().name());
        return values;
    }

    public void deleteMessage(long id) {
        // Other messages keep their stored previous_sender, even the one that followed the deleted
        // message.
        getWritableDatabase().delete("messages", "_id = ?", new String[]{String.valueOf(id)});
    }

    /** The message with that id, or null when there is none. */
    public Message getMessage(long id) {
        ArrayList<Message> messages = queryMessages("_id = ?", String.valueOf(id));
        // Callers must handle null.
        return messages.isEmpty() ? null : messages.get(0);
    }

    public ArrayList<Message> getMessages(long chatId) {
        return queryMessages("chat_id = ?", String.valueOf(chatId));
    }

    private ArrayList<Message> queryMessages(String selection, String arg) {
        ArrayList<Message> messages = new ArrayList<>();
        Cursor c = getReadableDatabase().query("messages", null, selection, new String[]{arg}, null, null, "_id");
        try {
            while (c.moveToNext()) {
                Message message = new Message();
                message.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                message.setText(c.getString(c.getColumnIndexOrThrow("text")));
                // valueOf throws IllegalArgumentException when a stored name matches no enum
                // constant.
                message.setSender(MessageSender.valueOf(c.getString(c.getColumnIndexOrThrow("sender"))));
                message.setPreviousSender(MessageSender.valueOf(c.getString(c.getColumnIndexOrThrow("previous_sender"))));
                message.setStatus(MessageStatus.valueOf(c.getString(c.getColumnIndexOrThrow("status"))));
                message.setTime(c.getString(c.getColumnIndexOrThrow("time")));
                messages.add(message);
            }
        } finally {
            c.close();
        }
        return messages;
    }
}
