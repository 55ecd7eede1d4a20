/*
 * Ships a prebuilt SQLite database named "mps" in the app's assets and reads image frames from it.
 * ensureDatabase must run before loadEffects. When the file cannot be opened read-only,
 * ensureDatabase copies the asset byte for byte into the app's database path. loadEffects maps an
 * effect number to one table, decodes each row's blob into a Bitmap and then closes the
 * connection, so every call opens it anew. The helper never creates tables itself; onCreate and
 * onUpgrade only log.
 */
package com.melsazo.lyricalvideostatusmakerapp.Utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.melsazo.lyricalvideostatusmakerapp.Application;
import com.melsazo.lyricalvideostatusmakerapp.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {
    private Context context;
    /**
     * Connection last opened by loadEffects or openCopiedDatabase; close() releases it along with
     * the helper's own.
     */
    private SQLiteDatabase database;

    public DbHelper(Context context) {
        // The same name "mps" is used for the asset file and the database path, so the copied
        // asset becomes this helper's database at version 1.
        super(context, "mps", null, 1);
        this.context = context;
    }

    private static Bitmap decodeBitmap(byte[] bytes) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
                bytes.length);
        return bitmap;
    }

    /**
     * Opening the file read-only throws SQLiteException when it is missing or unreadable, which
     * leaves existingDatabase null and makes the result false.
     */
    private boolean databaseExists() {
        SQLiteDatabase existingDatabase = null;
        boolean exists = true;

        try {
            String path = this.context.getDatabasePath("mps").getAbsolutePath();
            existingDatabase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            StringBuilder message = new StringBuilder();
            message.append("Version number is ").append(existingDatabase.getVersion());
            Log.v("SQLiteOpenHelper ", message.toString());
        } catch (SQLiteException e) {
            // the database could not be opened, so it does not exist yet
        }
        if (existingDatabase != null) {
            existingDatabase.close();
        }
        if (existingDatabase == null)
            exists = false;
        return exists;

    }

    /**
     * effectId picks the table, and the numbers do not follow the table order. For example, 7
     * reads "effect5" and 8 reads "effect4".
     */
    public ArrayList<Bitmap> loadEffects(final int effectId) {
        database = getReadableDatabase();
        String tableName = null;
        if (effectId == 4) {
            tableName = "effect1";
        }
        else if (effectId == 5) {
            tableName = "effect2";
        }
        else if (effectId == 6) {
            tableName = "effect3";
        } else if (effectId == 7) {
            tableName = "effect5";
        } else if (effectId == 8) {
            tableName = "effect4";
        } else if (effectId == 11) {
            tableName = "effect6";
        } else if (effectId == 9) {
            tableName = "effect7";
        } else if (effectId == 15) {
            tableName = "effect11";
        } else if (effectId == 16) {
            tableName = "effect10";
        } else if (effectId == 17) {
            tableName = "effect9";
        } else if (effectId == 18) {
            tableName = "effect8";
        } else if (effectId == 19) {
            tableName = "effect12";
        } else if (effectId == 20) {
            tableName = "effect13";
        } else if (effectId == 21) {
            tableName = "effect14";
        } else if (effectId == 22) {
            tableName = "effect15";
        } else if (effectId == 23) {
            tableName = "effect16";
        } else if (effectId == 24) {
            tableName = "effect17";
        } else if (effectId == 25) {
            tableName = "effect18";
        }

        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        Cursor cursor = this.database.rawQuery("SELECT * FROM " + tableName, null);
        // Rows are read in cursor order, and each row's third column (index 2) holds the encoded
        // image bytes.
        cursor.moveToFirst();
        // A drawable resource scaled to 720×1280 always sits at index 0, so the list holds one
        // more bitmap than the table has rows.
        bitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(Application.getInstance()
                .getResources(), R.drawable.effec_trans), 720, 1280, false));
        while (!cursor.isAfterLast()) {
            bitmaps.add(decodeBitmap(cursor.getBlob(2)));
            cursor.moveToNext();
        }
        System.gc();
        cursor.close();
        // Closes both the held connection and the helper, so the next loadEffects call reopens
        // through getReadableDatabase.
        close();
        return bitmaps;
    }

    public void ensureDatabase() {
        if (databaseExists())
        {
            Log.w("SQLiteOpenHelper", "Database Already Exits...............");
        }
        else
        {
            // SQLiteOpenHelper creates the database file and its directory here, so the
            // FileOutputStream in copyDatabaseFromAssets has somewhere to write before the asset
            // overwrites that file.
            getReadableDatabase();
            try
            {
                copyDatabaseFromAssets();
            }
            catch (IOException e)
            {
                // A failed copy becomes an unchecked Error, so callers get no IOException to
                // handle.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Opens the copied file read-only and closes it at once. A file SQLite cannot open shows up
     * here as a thrown SQLiteException.
     */
    public void openCopiedDatabase() {
        String path = this.context.getDatabasePath("mps").getAbsolutePath();
        this.database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        this.database.close();
    }

    @Override
    public synchronized void close() {
        if (this.database != null)
        {
            this.database.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder message = new StringBuilder();
        message.append("Version number is ").append(db.getVersion());
        Log.v("SQLiteOpenHelper ", message.toString());
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Keeps the rollback journal mode, so reads go against the single database file that was
        // copied from assets.
        db.disableWriteAheadLogging();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SQLiteOpenHelper.class.getSimpleName(), "oldVersion : " + oldVersion + "\tnewVersion : " + newVersion);
    }

    private void copyDatabaseFromAssets()
            throws IOException
    {
        // The stream is copied in 1024-byte chunks. read returns -1 at end of stream, which the <=
        // 0 test treats as the end.
        InputStream input = this.context.getAssets().open("mps");
        String outputPath = this.context.getDatabasePath("mps").getAbsolutePath();
        OutputStream output = new FileOutputStream(outputPath);

        byte[] buffer = new byte[1024];
        int read = 0;
        while (true)
        {
            read = input.read(buffer);
            if (read <= 0)
                break;
            output.write(buffer, 0, read);
        }
        output.flush();
        output.close();
        input.close();
        StringBuilder message = new StringBuilder();
        message.append(" create database");
        message.append(outputPath);
        Log.w("CopyDatabase", message.toString());
    }
}
