/*
 * Room access to app_data rows by id: getOneById returns null when the row is absent, and insert
 * fails when the id already exists.
 */
package com.galnetro.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.galnetro.db.tbl.AppDataTbl;

@Dao
public interface AppDataDao {

    @Query("SELECT * FROM app_data WHERE id = :id")
    AppDataTbl getOneById(int id);

    @Insert
    void insert(AppDataTbl appDataTbl);

    @Update
    void update(AppDataTbl appDataTbl);
}
