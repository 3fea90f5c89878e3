package com.norrovik.school.DB_ROOM;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Access to the Messages table; Message_DAO_Impl holds the SQL.
 */
@Dao
public interface Message_DAO {

    /**
     * Returns the row id of the new row (the generated id when Notif.id is 0).
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insert(Message_ENTITY Notif);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Message_ENTITY> MESSAGES);

    @Delete
    void delete(Message_ENTITY Notif);

    /**
     * Returns the number of rows changed (0 or 1).
     */
    @Update
    int update(Message_ENTITY Notif);

    /**
     * Removes every message of one type from one sender.
     */
    @Query("DELETE FROM Messages where message_type=:message_type and sender_id=:sender_id;")
    void DELETE(byte message_type, String sender_id);

    @Query("SELECT * FROM Messages where receiver_id=:user_id and message_type=:message_type and sender_id=:sender_id;")
    LiveData<List<Message_ENTITY>> getAllNotificationsOfUser(String user_id, byte message_type, String sender_id);

    @Query("SELECT * FROM Messages where receiver_id=:user_id and message_type=:message_type and stu_id=:student_id;")
    LiveData<List<Message_ENTITY>> getAllNotificationsOfStudentID(String user_id, byte message_type, long student_id);

    /**
     * The highest numeric message_id stored for the receiver, or null when it has none.
     */
    @Query("SELECT MAX(case when message_id is null then 0 when length(message_id)=0 THEN 0 ELSE cast(message_id as int) end) as lastMessageID FROM Messages where receiver_id=:receiver_id;")
    Integer getLastMessageID(String receiver_id);
}
