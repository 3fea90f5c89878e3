package com.norrovik.school.DB_ROOM;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Access to the Messages_Summery table; Message_Summery_DAO_Impl holds the SQL. The two LiveData
 * methods hand back the same LiveData for the same arguments, so a caller can remove its
 * observers by calling the method again with the old arguments.
 */
@Dao
public interface Message_Summery_DAO {

    @Insert
    void insert(Message_Summery_ENTITY NSE);

    @Update
    void update(Message_Summery_ENTITY NSE);

    @Delete
    void delete(Message_Summery_ENTITY NSE);

    /**
     * The summary of one type, sender and receiver, or null.
     */
    @Query("SELECT * FROM Messages_Summery WHERE message_type=:message_type AND sender_id=:sender_id AND receiver_id=:receiver_id;")
    Message_Summery_ENTITY getNSE(byte message_type, String sender_id, String receiver_id);

    /**
     * Lowers the summary's unread count by one.
     */
    @Query("UPDATE Messages_Summery SET count_of_unread=count_of_unread-1 WHERE message_type=:message_type AND sender_id=:sender_id AND receiver_id=:receiver_id;")
    void UPDATE_DECREMENT(byte message_type, String sender_id, String receiver_id);

    /**
     * Live total of unread messages of one type for the user (0 when there are none).
     */
    @Query("SELECT COALESCE(SUM(count_of_unread),0) FROM Messages_Summery WHERE receiver_id=:user_id AND message_type=:message_type;")
    LiveData<Integer> getBadgeOfMessages(String user_id, byte message_type);

    /**
     * Total of unread messages of every type for the user (0 when there are none).
     */
    @Query("SELECT COALESCE(SUM(count_of_unread),0) FROM Messages_Summery WHERE receiver_id=:user_id;")
    int getBadgeOfShortcut(String user_id);

    /**
     * Live list of the user's summaries of one type, newest conversation first. last_message,
     * last_message_id and last_message_time come from the conversation's newest stored message
     * (the summary's own values when it has none left).
     */
    @Query("SELECT S.message_type, S.sender_id, S.receiver_id, S.sender_name, COALESCE(M.content, S.last_message) AS last_message, S.count_of_unread, COALESCE(M.message_id, S.last_message_id) AS last_message_id, COALESCE(M.message_time, S.last_message_time) AS last_message_time"
            + " FROM Messages_Summery S LEFT JOIN Messages M ON M.id = (SELECT L.id FROM Messages L WHERE L.message_type=S.message_type AND L.sender_id=S.sender_id AND L.receiver_id=S.receiver_id ORDER BY L.message_time DESC, L.id DESC LIMIT 1)"
            + " WHERE S.receiver_id=:user_id AND S.message_type=:message_type ORDER BY last_message_time DESC;")
    LiveData<List<Message_Summery_ENTITY>> getNotificationSummeryListLive(String user_id, byte message_type);
}
