package com.galnetro.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.galnetro.db.tbl.BookmarkTbl;

import java.util.List;

@Dao
public interface BookmarkDao {

    /**
     * The bookmarked rows (mark "1"); rows saved by reading alone keep mark "0" and are left out.
     */
    default List<BookmarkTbl> getAll() {
        return getAllByMark("1");
    }

    /**
     * Only rows whose mark equals the argument exactly are returned.
     */
    @Query("SELECT * FROM bookmark WHERE mark = :mark")
    List<BookmarkTbl> getAllByMark(String mark);

    /**
     * Returns null when the pair has no row yet. Channel and id together are the primary key.
     */
    @Query("SELECT * FROM bookmark WHERE channel = :channel AND id = :id")
    BookmarkTbl getOneByKey(String channel, String id);

    @Insert
    void insert(BookmarkTbl bookmarkTbl);

    /**
     * Finds the row by channel and id and overwrites every other column.
     */
    @Update
    void update(BookmarkTbl bookmarkTbl);
}
