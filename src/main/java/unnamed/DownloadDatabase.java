/*
 * Keeps download records in a SQLite downloads table and hands out two shared helpers, one backed
 * by the downloadmanager.db file and one held in memory. Inserts build a row from a CloudFile and
 * read it back through getDownloadById, which maps a row to a DownloadRecord. updateDownload
 * writes only the fields it is given and, for finishing states, then reconciles size and
 * currentSize. Opening a version 1 file runs onUpgrade, which copies each old row into a rebuilt
 * table and derives its state.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Locale;

import org.chromium.base.ContextUtils;

public final class DownloadDatabase extends SQLiteOpenHelper {

  /**
   * Order matters: getDownloadById reads these by index, 0 for _id through 15 for canceled, so
   * inserting or moving a name shifts every read after it.
   */
  public static final String[] COLUMNS = {"_id", "filename", "path", "webpage", "time", "size",
      "currentSize", "cloudProvider", "state", "cookie", "mimetype", "referrer", "userAgent",
      "rbsAddr", "rbsPort", "canceled"};

  public final boolean inMemory;

  public DownloadDatabase(Context context, boolean inMemory) {
    // A null name makes SQLiteOpenHelper open an in-memory database that starts empty each time;
    // version 2 makes a stored version 1 file go through onUpgrade.
    super(context, inMemory ? null : "downloadmanager.db", null, 2);
    this.inMemory = inMemory;
  }

  public static DownloadDatabase getInstance(boolean inMemory) {
    // Each holder is initialized on first access, so a helper is built only when its kind is first
    // asked for, and that same helper is returned afterwards.
    return inMemory ? TransientInstanceHolder.INSTANCE : PersistentInstanceHolder.INSTANCE;
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    // Only the in-memory table uses AUTOINCREMENT, which makes SQLite keep a sqlite_sequence row
    // for it; the stored table takes plain rowid ids.
    db.execSQL(
        "CREATE TABLE downloads ("
            + (inMemory ? "_id INTEGER PRIMARY KEY AUTOINCREMENT," : "_id INTEGER PRIMARY KEY,")
            + "filename TEXT,"
            + "path TEXT,"
            + "webpage TEXT,"
            + "time INTEGER,"
            + "size INTEGER,"
            + "currentSize INTEGER,"
            + "cloudProvider INTEGER,"
            + "state INTEGER,"
            + "cookie TEXT,"
            + "mimetype TEXT,"
            + "referrer TEXT,"
            + "userAgent TEXT,"
            + "rbsAddr TEXT,"
            + "rbsPort INTEGER,"
            + "canceled INTEGER"
            + ");");
    if (inMemory) {
      ContentValues values = new ContentValues();
      values.put("name", "downloads");
      // With this seed the first in-memory download gets _id 1073741823, since SQLite hands out
      // one more than the larger of the sequence value and the highest id.
      values.put("seq", 1073741822L);
      db.insert("sqlite_sequence", null, values);
    }
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Only the exact step from 1 to 2 is handled; any other pair returns without touching the
    // schema.
    if (oldVersion == 1 && newVersion == 2) {
      db.beginTransaction();
      db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s RENAME TO %s_old", "downloads", "downloads"));
      onCreate(db);
      // The old table has isCloud and etag columns where the new one has cloudProvider and state;
      // the old isCloud value is carried into cloudProvider.
      Cursor query =
          db.query(
              "downloads_old",
              new String[] {
                "_id",
                "filename",
                "path",
                "webpage",
                "time",
                "size",
                "currentSize",
                "isCloud",
                "cookie",
                "mimetype",
                "referrer",
                "userAgent",
                "rbsAddr",
                "rbsPort",
                "canceled",
                "etag"
              },
              null,
              null,
              null,
              null,
              "_id");
      while (query.moveToNext()) {
        long id = query.getLong(0);
        String filename = query.getString(1);
        String path = query.getString(2);
        String webpage = query.getString(3);
        long time = query.getLong(4);
        long size = query.getLong(5);
        long currentSize = query.getLong(6);
        long cloudProvider = query.getLong(7);
        String cookie = query.getString(8);
        String mimetype = query.getString(9);
        String referrer = query.getString(10);
        String userAgent = query.getString(11);
        String rbsAddr = query.getString(12);
        int rbsPort = query.getInt(13);
        long canceled = query.getLong(14);
        String etag = query.getString(15);
        // isCloud here comes from canceled, so any nonzero canceled value yields FAILED below
        // whatever the etag says.
        boolean isCloud = canceled != 0;
        // A null etag becomes empty so the equals checks below cannot throw and the row falls
        // through to the size test.
        if (etag == null) {
          etag = "";
        }
        DownloadState state;
        // The checks run in order, so etag wins over sizes: d2c_state_in_progress with 500 of 500
        // bytes stays IN_PROGRESS, while an empty etag gives COMPLETE at 500 of 500 and
        // IN_PROGRESS at 200 of 500.
        if (isCloud || etag.equals("d2c_state_failed")) {
          state = DownloadState.FAILED;
        } else if (etag.equals("d2c_state_unknown")) {
          state = DownloadState.UNKNOWN;
        } else if (etag.equals("d2c_state_in_progress")) {
          state = DownloadState.IN_PROGRESS;
        } else if (etag.equals("d2c_state_in_progress_to_cloud_storage")) {
          state = DownloadState.IN_PROGRESS_TO_CLOUD_STORAGE;
        } else if (etag.equals("d2c_state_done") || currentSize == size) {
          state = DownloadState.COMPLETE;
        } else {
          state = DownloadState.IN_PROGRESS;
        }
        ContentValues values = new ContentValues();
        // Each row keeps its _id, so stored references to a download still find it.
        values.put("_id", id);
        values.put("filename", filename);
        values.put("path", path);
        values.put("webpage", webpage);
        values.put("time", time);
        values.put("size", size);
        values.put("currentSize", currentSize);
        values.put("cloudProvider", cloudProvider);
        // State is stored as the enum ordinal, so reordering DownloadState constants changes what
        // every stored row means.
        values.put("state", state.ordinal());
        values.put("cookie", cookie);
        values.put("mimetype", mimetype);
        values.put("referrer", referrer);
        values.put("userAgent", userAgent);
        values.put("rbsAddr", rbsAddr);
        values.put("rbsPort", rbsPort);
        values.put("canceled", canceled);
        db.insert("downloads", null, values);
      }
      query.close();
      // The old table is dropped only after every row has been copied across.
      db.execSQL(String.format(Locale.ENGLISH, "DROP TABLE %s_old", "downloads"));
      db.setTransactionSuccessful();
      db.endTransaction();
    }
  }

  public final DownloadRecord insertDownload(CloudFile file, long now) {
    // The insert and its read-back hold this helper's monitor, which insertDownloadDetailed also
    // takes.
    synchronized (this) {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("filename", file.title);
      // New rows start with an empty path and user agent, no bytes done, state 0 and canceled 0;
      // the file's id and flags go into rbsAddr and rbsPort.
      values.put("path", "");
      values.put("webpage", file.url);
      values.put("time", now);
      values.put("size", file.size);
      values.put("currentSize", 0);
      values.put("cloudProvider", file.provider.ordinal());
      values.put("state", 0);
      values.put("cookie", file.cookie);
      values.put("mimetype", file.mimeType);
      values.put("referrer", file.referrer);
      values.put("userAgent", "");
      values.put("rbsAddr", file.fileId);
      values.put("rbsPort", file.flags);
      values.put("canceled", 0);
      // insert returns -1 when it fails, and no row has that id, so the lookup then returns null.
      long id = db.insert("downloads", null, values);
      return getDownloadById(id);
    }
  }

  /**
   * Unlike insertDownload, the caller supplies filename, path, bytes done, time and user agent,
   * and cloudProvider is written as 0 rather than taken from the file.
   */
  public final DownloadRecord insertDownloadDetailed(CloudFile file, String path, long currentSize,
      long time, String userAgent, String fileName) {
    synchronized (this) {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("filename", fileName);
      values.put("path", path);
      values.put("webpage", file.url);
      values.put("time", time);
      values.put("size", file.size);
      values.put("currentSize", currentSize);
      values.put("cloudProvider", 0);
      values.put("state", 0);
      values.put("cookie", file.cookie);
      values.put("mimetype", file.mimeType);
      values.put("referrer", file.referrer);
      values.put("userAgent", userAgent);
      values.put("rbsAddr", file.fileId);
      values.put("rbsPort", file.flags);
      values.put("canceled", 0);
      long id = db.insert("downloads", null, values);
      return getDownloadById(id);
    }
  }

  /**
   * Not synchronized; a missing id returns null rather than an empty record, and the path column
   * ends up in message.
   */
  public final DownloadRecord getDownloadById(long id) {
    SQLiteDatabase db = getReadableDatabase();
    String selection = QueryUtils.join("_id = ", id);
    Cursor query = db.query("downloads", COLUMNS, selection, null, null, null, null);
    DownloadRecord record = new DownloadRecord();
    if (!query.moveToFirst()) {
      query.close();
      return null;
    } else {
      record.downloadId = query.getLong(0);
      record.title = query.getString(1);
      record.message = query.getString(2);
      record.url = query.getString(3);
      query.getLong(4);
      record.totalSize = query.getLong(5);
      record.bytesDone = query.getLong(6);
      int cloudProvider = query.getInt(7);
      // The stored cloudProvider is matched by scanning provider ordinals, so a stored 1 selects
      // the second constant and a value past the last one throws IllegalArgumentException.
      for (CloudFile.CloudProvider provider : CloudFile.CloudProvider.values()) {
        int ordinal = provider.ordinal();
        if (ordinal == cloudProvider) {
          record.provider = provider;
          record.state = DownloadState.fromCode(query.getInt(8));
          query.getString(9);
          record.mimeType = query.getString(10);
          query.getString(11);
          query.getString(12);
          query.getString(13);
          query.getInt(14);
          query.getLong(15);
          query.close();
          return record;
        }
      }
      throw new IllegalArgumentException(QueryUtils.join("Invalid ordinal - ", cloudProvider));
    }
  }

  public final DownloadRecord getDownloadByPathAndUri(String path, Uri uri) {
    SQLiteDatabase db = getReadableDatabase();
    Cursor query = db.query("downloads", new String[] {"_id"},
        "path = ? AND webpage = ?", new String[] {path, uri.toString()}, null,
        null, null);
    DownloadRecord ret = null;
    try {
      boolean ok = query.moveToFirst();
      if (ok) {
        long id = query.getLong(0);
        // Only the first match is used and it is reloaded through getDownloadById, so two queries
        // run, and null comes back when nothing matches.
        ret = getDownloadById(id);
      }
    } catch (Throwable e) {
      // If the lookup throws, the cursor is closed here with any close error attached as
      // suppressed, and the original exception is rethrown.
      if (query != null) {
        try {
          query.close();
        } catch (Throwable closeError) {
          e.addSuppressed(closeError);
        }
      }
      throw e;
    }
    query.close();
    return ret;
  }

  /**
   * A null argument leaves its column as it is, and so does an empty path.
   */
  public final void updateDownload(long id, Long currentSize, Long size, DownloadState state, String path) {
    SQLiteDatabase db = getWritableDatabase();
    String selection = QueryUtils.join("_id = ", id);
    ContentValues values = new ContentValues();
    if (currentSize != null) {
      values.put("currentSize", currentSize);
    }
    if (size != null) {
      values.put("size", size);
    }
    if (state != null) {
      values.put("state", state.ordinal());
    }
    if (path != null && !path.isEmpty()) {
      values.put("path", path);
    }
    db.update("downloads", values, selection, null);

    if (state == DownloadState.COMPLETE ||
        state == DownloadState.IN_PROGRESS_TO_CLOUD_STORAGE) {

      SQLiteDatabase readableDatabase = getReadableDatabase();
      Cursor query = readableDatabase
          .query("downloads", new String[]{"size"}, selection, null, null, null, null);
      // A missing row reads as size 0, which leads to the fallback below.
      long existingSize = query.moveToFirst() ? query.getLong(query.getColumnIndex("size")) : 0;
      query.close();

      // With a known size, bytes done is raised to it: size 500 and currentSize 320 end as 500 and
      // 500.
      if (existingSize > 0) {
        ContentValues values1 = new ContentValues();
        values1.put("currentSize", existingSize);
        db.update("downloads", values1, selection, null);
      } else {
        // With size 0 or less, size is filled from the re-read record: totalSize if its state is
        // IN_PROGRESS_TO_CLOUD_STORAGE, otherwise bytesDone, so a COMPLETE row with 750 bytes done
        // gets size 750; a missing row writes -1.
        DownloadRecord record = getDownloadById(id);
        long forSize = record == null ? -1 : (
            record.state == DownloadState.IN_PROGRESS_TO_CLOUD_STORAGE ?
                record.totalSize : record.bytesDone);

        ContentValues values1 = new ContentValues();
        values1.put("size", forSize);
        db.update("downloads", values1, selection, null);
      }
    }
  }

  public static final class TransientInstanceHolder {
    /**
     * Built on first use of this holder, with whatever application context ContextUtils holds at
     * that moment.
     */
    public static final DownloadDatabase INSTANCE =
        new DownloadDatabase(ContextUtils.getApplicationContext(), true);
  }

  public static final class PersistentInstanceHolder {
    public static final DownloadDatabase INSTANCE =
        new DownloadDatabase(ContextUtils.getApplicationContext(), false);
  }
}
