/*
 * Room database holding the app_data and bookmark tables; getInstance builds it once in the file
 * galnetro.db and hands out its two DAOs.
 */
package com.galnetro.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.galnetro.db.dao.AppDataDao;
import com.galnetro.db.dao.BookmarkDao;
import com.galnetro.db.tbl.AppDataTbl;
import com.galnetro.db.tbl.BookmarkTbl;

/**
 * The app's database: the app data row and the bookmark rows. One instance serves the whole app.
 */
@Database(entities = {AppDataTbl.class, BookmarkTbl.class}, version = 1, exportSchema = false)
@TypeConverters({DateConverter.class})
public abstract class RoomDB extends RoomDatabase {

    private static RoomDB instance;

    // Synchronized so that two threads calling at once cannot build two databases; the application
    // context keeps the instance from holding on to an activity.
    public static synchronized RoomDB getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), RoomDB.class, "galnetro.db").build();
        }
        return instance;
    }

    public abstract AppDataDao appDataDao();

    public abstract BookmarkDao bookmarkDao();
}
