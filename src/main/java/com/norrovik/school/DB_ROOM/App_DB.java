package com.norrovik.school.DB_ROOM;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

/**
 * The app's Room database: messages, their per-sender summaries and the user's students. One
 * instance per process, built on first use; Room finds its implementation, App_DB_Impl, by name.
 */
@Database(entities = {Message_ENTITY.class, Message_Summery_ENTITY.class, Students_ENTITY.class}, version = 1, exportSchema = false)
@TypeConverters({Converters.class})
public abstract class App_DB extends RoomDatabase {

    private static final String DB_NAME = "app_db";

    private static volatile App_DB INSTANCE;

    public abstract Message_DAO getMessagesDAO();

    public abstract Message_Summery_DAO getMessagesSummeryDAO();

    public abstract Students_DAO getStudentsDAO();

    public static App_DB getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (App_DB.class) {
                if (INSTANCE == null) {
                    // The application context, so the database never holds on to an activity.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), App_DB.class, DB_NAME).build();
                }
            }
        }
        return INSTANCE;
    }
}
