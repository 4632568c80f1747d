package com.galnetro.db.tbl;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import java.util.Date;

/**
 * One row per channel and item id: the bookmark mark ("1" set, "0" not set) with its time, and
 * the last read page (one-based) with its time.
 */
@Entity(tableName = "bookmark", primaryKeys = {"channel", "id"})
public class BookmarkTbl {

    // Both key parts are NonNull because Room needs primary key columns to be non-null.
    @NonNull
    private String channel;         //栏目
    @NonNull
    private String id;              //项目ID
    // Stored as the String "1" or "0". BookmarkDao.getAll lists only "1", so any other value never
    // appears in the list.
    private String mark;            //书签标记
    private Date markTime;          //书签时间
    // One-based page, for example 2 for the second page. A row with 0 and a null lastReadTime
    // shows "-" in the bookmark list.
    private int lastReadIndex;      //最后阅读的页
    private Date lastReadTime;      //最后阅读时间
    // Title and count are copied from the item, so the bookmark list needs no server call.
    private String title;           //标题
    private int count;              //页数

    public BookmarkTbl(@NonNull String channel, @NonNull String id, String mark, Date markTime, int lastReadIndex, Date lastReadTime, String title, int count) {
        this.channel = channel;
        this.id = id;
        this.mark = mark;
        this.markTime = markTime;
        this.lastReadIndex = lastReadIndex;
        this.lastReadTime = lastReadTime;
        this.title = title;
        this.count = count;
    }

    @NonNull
    public String getChannel() {
        return channel;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public String getMark() {
        return mark;
    }

    public Date getMarkTime() {
        return markTime;
    }

    public int getLastReadIndex() {
        return lastReadIndex;
    }

    public Date getLastReadTime() {
        return lastReadTime;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }
}
