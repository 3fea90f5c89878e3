package com.norrovik.school.DB_ROOM;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Room type converters for Date columns. A Date is stored as its epoch milliseconds; null stays
 * null both ways, so a NULL column reads back as a null Date.
 */
public class Converters {

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
