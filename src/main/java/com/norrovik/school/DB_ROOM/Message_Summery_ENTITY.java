package com.norrovik.school.DB_ROOM;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import java.util.Date;

/**
 * One conversation summary (a row of the Messages_Summery table): one row per message type, sender
 * and receiver, holding the sender's name and the count of unread messages. The writers store ""
 * as last_message and last_message_id; the summary list fills last_message, last_message_id and
 * last_message_time from the conversation's newest stored message.
 */
@Entity(tableName = "Messages_Summery", primaryKeys = {"message_type", "sender_id", "receiver_id"})
public class Message_Summery_ENTITY {

    public byte message_type;
    @NonNull
    public String sender_id;
    @NonNull
    public String receiver_id;
    public String sender_name;
    public String last_message;
    public int count_of_unread;
    public String last_message_id;
    public Date last_message_time;

    public Message_Summery_ENTITY(byte message_type, @NonNull String sender_id, @NonNull String receiver_id, String sender_name, String last_message, int count_of_unread, String last_message_id, Date last_message_time) {
        this.message_type = message_type;
        this.sender_id = sender_id;
        this.receiver_id = receiver_id;
        this.sender_name = sender_name;
        this.last_message = last_message;
        this.count_of_unread = count_of_unread;
        this.last_message_id = last_message_id;
        this.last_message_time = last_message_time;
    }
}
