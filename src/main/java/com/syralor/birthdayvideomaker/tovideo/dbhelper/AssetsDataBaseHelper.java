/*
 * Keeps a prebuilt "imgdata.sqlite" that ships in the app assets. At construction, a missing file
 * is copied from assets into the app's databases directory. An existing file is opened read-write
 * instead, and the three tables are created there if absent. Image selections are stored one row
 * each in imagedetail, read back in imgpos order into Utils.selectImageList, and moved to new
 * positions by indexid. deleteAll clears them along with the crop table. Each data method takes
 * the helper's database through getWritableDatabase and closes it before returning.
 */
package com.syralor.birthdayvideomaker.tovideo.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.syralor.birthdayvideomaker.tovideo.object.ImageSelect;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

public class AssetsDataBaseHelper extends SQLiteOpenHelper {
    /**
     * The asset file name and the file name on the device are the same.
     */
    private static String DB_NAME = "imgdata.sqlite";

    private static String TABLE_NAME = "imagedetail";
    private static String TABLE_NAME_CROP = "cropdetail";
    private static String TABLE_NAME_IMAGE = "instaimage";

    public SQLiteDatabase myDataBase;

    private String DB_PATH = "";

    private Context context;

    /**
     * DB_PATH has to be set before checkDatabase, because the existence check builds its path from
     * it. Only the branch that finds an existing file assigns myDataBase.
     */
    public AssetsDataBaseHelper(Context context) throws IOException {

        super(context, DB_NAME, null, 1);
        this.context = context;
        // Where SQLiteOpenHelper puts DB_NAME; getReadableDatabase and openDatabase both rely on it.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        boolean dbexist = checkDatabase();
        if (dbexist) {
            openDatabase();
        } else {
            createDatabase();
        }
    }

    /**
     * Checks existence again, so calling it when the file is already present does nothing. A
     * failed copy is rethrown as an Error.
     */
    public void createDatabase() throws IOException {
        boolean dbexist = checkDatabase();
        if (!dbexist) {
            // Creates the databases directory and an empty file, which copyDatabase then
            // overwrites with the asset copy.
            this.getReadableDatabase();
            try {
                copyDatabase();

            } catch (IOException e) {
                e.printStackTrace();
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Tests only that the file exists, not what it contains.
     */
    private boolean checkDatabase() {
        boolean checkdb = false;
        try {
            String myPath = DB_PATH + DB_NAME;
            File dbfile = new File(myPath);
            checkdb = dbfile.exists();
        } catch (SQLiteException e) {
            System.out.println("Database doesn't exist");
        }
        return checkdb;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. A 2500-byte asset is written as 1024, 1024
     * and 452 bytes. Any existing file at the target path is overwritten.
     */
    private void copyDatabase() throws IOException {
        InputStream myinput = context.getAssets().open(DB_NAME);
        String outfilename = DB_PATH + DB_NAME;

        OutputStream myoutput = new FileOutputStream(outfilename);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = myinput.read(buffer)) > 0) {
            myoutput.write(buffer, 0, length);
        }

        myoutput.flush();
        myoutput.close();
        myinput.close();
    }

    /**
     * Runs onCreate on the opened file, so the CREATE TABLE IF NOT EXISTS statements add any of
     * the three tables that the asset lacks.
     */
    public void openDatabase() throws SQLException {
        String mypath = DB_PATH + DB_NAME;
        myDataBase = SQLiteDatabase.openDatabase(mypath, null, SQLiteDatabase.OPEN_READWRITE);
        onCreate(myDataBase);
    }

    /**
     * Closes both the directly opened myDataBase and the helper's own database.
     */
    public synchronized void close() {
        if (myDataBase != null)
            myDataBase.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_IMAGE + "("
                + "imguri VARCHAR" + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + "indexid INTEGER," + "imgid INTEGER," + "imguri VARCHAR,"
                + "cropindex INTEGER," + "isfb BOOL," + "imgpos INTEGER,"
                + "isdrop BOOL" + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CROP + "("
                + "cropindex INTEGER," + "imguri VARCHAR" + ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * indexid is not unique, so adding the same image twice stores two rows.
     */
    public void addImageDetail(ImageSelect image) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("indexid", image.getIndexId());
        values.put("imgid", image.getImgId());
        values.put("imguri", image.getImgUri());
        values.put("cropindex", image.getCropIndex());
        values.put("isfb", image.getIsFb());
        values.put("imgpos", image.getImgPos());
        values.put("isdrop", image.getIsDropBox());
        db.insert(TABLE_NAME, null, values);
        db.close();

    }

    /**
     * Loads the saved image details into Utils.selectImageList, ordered by position.
     */
    public void getAllImageDetail() {
        String selectQuery = "SELECT  * FROM " + TABLE_NAME
                + " Order By imgpos";
        // Rows are appended to Utils.selectImageList without clearing it first, so calling this
        // twice lists each image twice.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                ImageSelect image = new ImageSelect();

                // Numeric columns are read as strings and parsed. A NULL in any of them makes
                // parseInt throw NumberFormatException.
                image.indexId = Integer.parseInt(cursor.getString(0));
                image.imgId = Integer.parseInt(cursor.getString(1));
                image.imgUri = cursor.getString(2);
                image.cropIndex = Integer.parseInt(cursor.getString(3));
                // BOOL columns are stored as 1 and 0.
                image.isFb = cursor.getInt(4) != 0;
                image.imgPos = Integer.parseInt(cursor.getString(5));
                image.isDropBox = cursor.getInt(6) != 0;
                Utils.selectImageList.add(image);
            } while (cursor.moveToNext());
        }
        cursor.close();

        String selectQueryCrop = "SELECT  * FROM " + TABLE_NAME_CROP;
        Cursor cropCursor = db.rawQuery(selectQueryCrop, null);
        if (cropCursor.moveToFirst()) {
            do {
                Integer.parseInt(cropCursor.getString(0));
                HashSet<String> s = new HashSet<>();
                s.add(cropCursor.getString(1));


            } while (cropCursor.moveToNext());
        }
        cropCursor.close();

        db.close();

    }

    /**
     * Changes imgpos on every row whose indexid matches id. Updating an id with no rows changes
     * nothing.
     */
    public void updateImgPos(int id, int imgpos) {

        SQLiteDatabase db = this.getWritableDatabase();

        String where = " indexid = ?";
        String[] whereArgs = new String[]{String.valueOf(id)};
        ContentValues values = new ContentValues();
        values.put("imgpos", imgpos);
        db.update(TABLE_NAME, values, where, whereArgs);
        db.close();

    }

    /**
     * Empties imagedetail and cropdetail but leaves the instaimage table untouched.
     */
    public void deleteAll() {

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_NAME, null, null);
        db.delete(TABLE_NAME_CROP, null, null);
        db.close();

    }

}
