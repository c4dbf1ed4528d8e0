/*
 * Stores download records in one SQLite table, downloads, at schema version 1. queryDownloads
 * reads rows into DownloadEntry objects and rebuilds each request from its stored JSON.
 * deleteDownload and updateDownload each change one row by its _id through the helper's writable
 * database. request and time are required, while size, currentSize and etag may be null until
 * updates fill them.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;

import java.util.ArrayList;

public final class DownloadDatabaseHelper extends SQLiteOpenHelper {
    public DownloadDatabaseHelper(Context context) {
        super(context, "puffin_download_service.db", (SQLiteDatabase.CursorFactory) null, 1);
    }

    /**
     * Works on a database the caller opens and passes in. where and whereArgs follow
     * SQLiteDatabase.query, so a null where returns every row; no orderBy is given, so row order
     * is not fixed.
     */
    public static ArrayList queryDownloads(SQLiteDatabase db, String where, String[] whereArgs) {
        ArrayList downloads = new ArrayList();
        Cursor query = db.query("downloads", new String[]{"_id", "request", "currentSize", "size", "etag", "time"}, where, whereArgs, null, null, null);
        try {
            // Column indexes are looked up once and reused for every row.
            int idIndex = query.getColumnIndex("_id");
            int requestIndex = query.getColumnIndex("request");
            int currentSizeIndex = query.getColumnIndex("currentSize");
            int sizeIndex = query.getColumnIndex("size");
            int etagIndex = query.getColumnIndex("etag");
            int timeIndex = query.getColumnIndex("time");
            while (query.moveToNext()) {
                DownloadEntry record = new DownloadEntry(query.getLong(idIndex), PuffinDownloadRequest.fromJson(query.getString(requestIndex)));
                record.currentSize = query.getLong(currentSizeIndex);
                record.totalSize = query.getLong(sizeIndex);
                record.etag = query.getString(etagIndex);
                record.time = query.getLong(timeIndex);
                downloads.add(record);
            }
        } catch (Throwable error) {
            if (query != null) {
                try {
                    query.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
            }
            throw error;
        }
        query.close();
        return downloads;
    }

    public final void deleteDownload(long downloadId) {
        // An id with no matching row deletes nothing.
        getWritableDatabase().delete("downloads", "_id = ?", new String[]{String.valueOf(downloadId)});
    }

    /**
     * Only non-null arguments are written, and time is stamped only when at least one of them is.
     * With all of them null the row is left as it is.
     */
    public final void updateDownload(long downloadId, Long currentSize, Long totalSize, String eTag) {
        boolean hasChanges;
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        if (currentSize != null) {
            contentValues.put("currentSize", currentSize);
            hasChanges = true;
        } else {
            hasChanges = false;
        }
        if (totalSize != null) {
            contentValues.put("size", totalSize);
            hasChanges = true;
        }
        if (eTag != null) {
            contentValues.put("etag", eTag);
            hasChanges = true;
        }
        // Example: updateDownload(7, 500L, null, null) sets currentSize to 500 and time to now on
        // row 7, leaving size and etag untouched.
        if (hasChanges) {
            contentValues.put("time", Long.valueOf(System.currentTimeMillis()));
            writableDatabase.update("downloads", contentValues, "_id = ?", new String[]{String.valueOf(downloadId)});
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT,request TEXT NOT NULL,time INTEGER NOT NULL,size INTEGER,currentSize INTEGER,etag TEXT);");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored downloads and recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS downloads");
        db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT,request TEXT NOT NULL,time INTEGER NOT NULL,size INTEGER,currentSize INTEGER,etag TEXT);");
    }
}
