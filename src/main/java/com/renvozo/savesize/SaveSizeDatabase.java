package com.renvozo.savesize;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.config.PicSizeConstants;
import com.renvozo.mtxx.cache.CacheDirUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Per-device lookup of maximum save width and height. It reads a prebuilt "ss.sqlite" shipped in
 * assets and copied into the "databases" cache directory, so onCreate and onUpgrade stay empty.
 */
public class SaveSizeDatabase extends SQLiteOpenHelper {

    private final String dbDirPath;
    private static String dbFileName = "ss.sqlite";
    private SQLiteDatabase database = null;
    private Context context;

    public SaveSizeDatabase(Context context) {
        super(context, dbFileName, null, 1);

        this.context = context;
        // When the directory cannot be ensured, dbDirPath stays null and the database is never
        // opened, so getMaxSaveSize falls back to the HD size.
        boolean dirCheck = CacheDirUtil.ensureDir(context, "databases");
        if (!dirCheck) {
            dbDirPath = null;
        } else {
            dbDirPath = CacheDirUtil.getDirPath(context, "databases/");

            if (dirCheck) {
                // A valid file is opened right away. Otherwise it is only copied from assets, and
                // database stays null until openDatabase is called.
                if (isDatabaseValid()) {
                    this.openDatabase();
                } else {
                    ensureDatabase();
                }
            } else {
                Debug.logError("Save Size Database file path create fail");
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
     * .SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
     * .SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application. An outdated database file is deleted.
     * 
     * @return true if it exists with a current version, false otherwise
     */
    private boolean isDatabaseValid() {

        // Valid means the file exists and the first row of its "version" table is at least 4. An
        // empty table counts as version 0. A missing table raises SQLiteException. Both cases
        // delete the file.
        boolean checkdb = false;

        File dbFile = null;

        String myPath = dbDirPath + dbFileName;

        SQLiteDatabase db;

        try {
            dbFile = new File(myPath);
            checkdb = dbFile.exists();
            if (checkdb) {
                db = SQLiteDatabase.openOrCreateDatabase(myPath, null);
                Cursor cr = null;
                int version = 0;
                try {
                    cr = db.rawQuery("select version from version", null);
                    if (cr.getCount() != 0) {
                        cr.moveToFirst();
                        version = cr.getInt(0);
                    }

                    if (version < 4) {
                        // The result becomes false only when the delete succeeds.
                        if (dbFile.delete()) {
                            checkdb = false;
                        }
                    }
                } finally {
                    if (cr != null && !cr.isClosed()) {
                        cr.close();
                    }
                    db.close();
                }
            }
        } catch (SQLiteException e) {
            System.out.println("Database doesn't exist");

            if (dbFile != null && dbFile.exists()) {
                dbFile.delete();
                checkdb = false;
            }
        }

        return checkdb;
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring byte stream.
     * */
    private void copyDatabaseFromAssets() throws IOException {
        // Open your local db as the input stream
        InputStream myInput = null;

        // Path to the just created empty db
        String outFileName = null;

        // Open the empty db as the output stream
        OutputStream myOutput = null;

        // transfer bytes from the inputfile to the outputfile
        try {
            myInput = context.getAssets().open(dbFileName);
            // Path to the just created empty db
            outFileName = dbDirPath + dbFileName;

            // Open the empty db as the output stream
            myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream; the loop also stops on a zero-length read.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
        } finally {

            // Close the streams
            if (myOutput != null) {
                // Flushed before closing. Close failures are ignored so the input stream still
                // gets closed.
                try {
                    myOutput.flush();
                    myOutput.close();
                } catch (Exception ex) {
                }
            }

            if (myInput != null) {
                try {
                    myInput.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Creates a empty database on the system and rewrites it with your own
     * database.
     * */
    public void ensureDatabase() {
        boolean dbExist = isDatabaseValid();

        if (!dbExist) {
            // By calling this method and empty database will be created into
            // the default system path
            // of your application so we are going to be able to overwrite that
            // database with our database.
            this.getReadableDatabase();

            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                // The IOException is rethrown as an Error, so it passes handlers that catch
                // Exception.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Returns {width, height}. It returns the HD constants while the database is not open, and
     * null when the device name matches zero rows or more than one row, so callers must handle
     * null.
     */
    public int[] getMaxSaveSize(String deviceName) {
        int[] result = new int[2];


        if (database == null) {
            result[0] = PicSizeConstants.HD_WIDTH;
            result[1] = PicSizeConstants.HD_HEIGHT;
        } else {
            Cursor cr = null;

            try {
                // Check if database have only one record with the same device
                // name.
                cr = database.query("ss", new String[]{"max_save_width", "max_save_height"},
                        "device_name=?", new String[]{deviceName}, null, null, null);
                if (cr.getCount() == 1) {
                    cr.moveToFirst();
                    result[0] = cr.getInt(0);
                    result[1] = cr.getInt(1);
                } else {
                    result = null;
                }
            } finally {
                if (cr != null && !cr.isClosed()) {
                    cr.close();
                }
            }
        }

        return result;
    }

    public void openDatabase() {
        // Repeated calls keep the first handle; the file is opened read-write at dbDirPath.
        if (database == null) {
            database = SQLiteDatabase.openDatabase(dbDirPath + dbFileName, null, SQLiteDatabase.OPEN_READWRITE);
        }
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }

        super.close();
    }
}
