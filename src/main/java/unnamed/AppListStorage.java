/*
 * Stores each fetched promoted-apps response as one text row in an SQLite table, and returns all
 * of them oldest first. Each call to addResponse or getResponses opens the database and closes it
 * before it returns, so no connection is held between calls.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every fetched promoted-apps response, oldest first.
 */
public class AppListStorage extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "app_list.db";
    private static final String TABLE_RESPONSES = "responses";

    public AppListStorage(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The AUTOINCREMENT id gives every row a rising key, and getResponses sorts by it to
        // return responses in the order they were added.
        db.execSQL("CREATE TABLE " + TABLE_RESPONSES
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, response TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addResponse(String response) {
        ContentValues values = new ContentValues();
        values.put("response", response);
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_RESPONSES, null, values);
        db.close();
    }

    public List<String> getResponses() {
        List<String> responses = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        // Ordering by id puts the oldest response first; an empty table gives an empty list rather
        // than null.
        Cursor cursor = db.query(TABLE_RESPONSES, new String[] { "response" }, null, null,
                null, null, "id");
        while (cursor.moveToNext()) {
            responses.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return responses;
    }
}
