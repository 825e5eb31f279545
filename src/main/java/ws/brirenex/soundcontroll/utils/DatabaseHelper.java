/*
 * Stores one tone URI per app package in a single SQLite table, whose name is also the database
 * file name. addPackage works as insert-or-update keyed by the package column, and the tone
 * "nothing" means delete. getToneUri reads a tone back, while getAll and getAppInfos list every
 * row except those with the app name "default", which hold the default tones. Each method opens
 * the database itself, and all but drop close it before returning.
 */
package ws.brirenex.soundcontroll.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ws.brirenex.soundcontroll.R;
import ws.brirenex.soundcontroll.models.AppInfo;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "soundcontroll";
    private static final String KEY_APPNAME = "appname";
    private static final String KEY_PACKAGE = "package";
    private static final String KEY_TONE = "tone";
    /**
     * The indexes 0, 1 and 2 used with SELECT * rely on the column order appname, package, tone.
     * There is no key or unique constraint, so only addPackage keeps out duplicates.
     */
    private static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (appname text,"
                    + "package text, tone text);";

    public DatabaseHelper(Context context) {
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addPackage(String appName, String packageString, String tone) {
        String selectQuery = "SELECT * from " + TABLE_NAME + " where " +
                KEY_PACKAGE + " = ?";

        // The query runs before the tone check so that both branches can test the same cursor.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(packageString)});

        // A row's existence is tested by reading column 0 of the first row. On an empty cursor,
        // moveToFirst returns false and getString throws, so reaching the catch means there is no
        // row. An existing row is updated and a missing one inserted; with "nothing", an existing
        // row is deleted and a missing one ignored.
        if (!tone.equals("nothing")) {
            ContentValues values = new ContentValues();
            values.put(KEY_APPNAME, appName);
            values.put(KEY_PACKAGE, packageString);
            values.put(KEY_TONE, tone);
            try {
                cursor.moveToFirst();
                Log.e("column", cursor.getString(0));
                updatePackage(appName, packageString, tone);
            } catch (RuntimeException e) {
                db.insert(TABLE_NAME, null, values);
            }
        } else {
            try {
                cursor.moveToFirst();
                Log.e("column", cursor.getString(0));
                deletePackage(packageString);
            } catch (RuntimeException e) {

            }
        }
        cursor.close();
        db.close();
    }

    public void updatePackage(String appName, String packageString, String tone) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_APPNAME, appName);
        values.put(KEY_PACKAGE, packageString);
        values.put(KEY_TONE, tone);
        // Rewrites every row with this package, so all three columns take the new values.
        db.update(TABLE_NAME, values, KEY_PACKAGE + " = ?", new String[]{String.valueOf(packageString)});
        db.close();
    }

    public void deletePackage(String packageString) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, KEY_PACKAGE + " = ?", new String[]{String.valueOf(packageString)});
        db.close();
    }

    public String getToneUri(String packageString) {
        // Stays empty when no row matches, because the thrown exception is caught; callers test
        // for the empty string. Only the first matching row is read.
        String returnUri = "";
        String selectQuery = "SELECT * from " + TABLE_NAME + " where " +
                KEY_PACKAGE + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(packageString)});
        try {
            cursor.moveToFirst();
            returnUri = cursor.getString(2);
        } catch (RuntimeException exe) {
            exe.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }

        return returnUri;
    }

    public List<String> getAll() {
        final List<String> content = new ArrayList<>();
        String selectQuery = "SELECT * from " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    // Rows come back flattened in triples: for two apps the list holds six
                    // strings, the app name, package and tone of each in turn.
                    if (!cursor.getString(0).equals("default")) {
                        content.add(cursor.getString(0));
                        content.add(cursor.getString(1));
                        content.add(cursor.getString(2));
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return content;
    }

    public List<AppInfo> getAppInfos(Context context) {
        PackageManager pm = context.getPackageManager();
        final List<AppInfo> content = new ArrayList<>();
        String selectQuery = "SELECT * from " + TABLE_NAME;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    if (!cursor.getString(0).equals("default")) {
                        AppInfo appInfo = new AppInfo();
                        appInfo.setName(cursor.getString(0));
                        appInfo.setPackageName(cursor.getString(1));

                        try {
                            // A package that is no longer installed gets the bundled default icon
                            // instead of failing the listing.
                            appInfo.setIcon(pm.getApplicationIcon(cursor.getString(1)));
                        } catch (PackageManager.NameNotFoundException e) {
                            Drawable defaultIcon = ContextCompat.getDrawable(context, R.drawable.ic_app_icon_default);
                            appInfo.setIcon(defaultIcon);
                        }
                        appInfo.setToneUri(cursor.getString(2));
                        content.add(appInfo);
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();

        return content;
    }

    public void drop() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Every stored tone is lost, defaults included, and the table comes back empty with the
        // same columns.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
