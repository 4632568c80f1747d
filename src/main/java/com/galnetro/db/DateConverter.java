/*
 * Room type converters that store a Date column as epoch milliseconds in a nullable Long and read
 * it back; null maps to null both ways.
 */
package com.galnetro.db;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Stores a Date column as its milliseconds.
 */
public class DateConverter {

    @TypeConverter
    public static Date toDate(Long time) {
        return time == null ? null : new Date(time);
    }

    @TypeConverter
    public static Long toTime(Date date) {
        return date == null ? null : date.getTime();
    }
}
