package com.norrovik.school.DB_ROOM;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One stored message (a row of the Messages table). The flag fields hold chars: 'f' for not yet,
 * 'y' once set (is_seen). Dates are stored through Converters as epoch milliseconds.
 */
@Entity(tableName = "Messages")
public class Message_ENTITY {

    /**
     * The server's id of the message (M_ID), kept as text.
     */
    public String message_id;
    public byte message_type;
    public byte message_direction;
    public String sender_id;
    public String sender_aid;
    public String sender_token;
    public String sender_name;
    public String receiver_id;
    public String stu_id;
    public char is_topic;
    public String content;
    public String content_type;
    public Date message_time;
    public Date receiving_time;

    /**
     * Local key. It is 0 until the row is stored, SQLite then generates it; the DAO sets it on
     * every entity it reads back.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    public char is_seen;
    public char is_sent;
    public char is_deliverd;
    public char is_remote_see;

    public Message_ENTITY(String message_id, byte message_type, byte message_direction, String sender_id, String sender_aid, String sender_token, String sender_name, String receiver_id, String stu_id, char is_topic, String content, String content_type, Date message_time, Date receiving_time, char is_seen, char is_sent, char is_deliverd, char is_remote_see) {
        this.message_id = message_id;
        this.message_type = message_type;
        this.message_direction = message_direction;
        this.sender_id = sender_id;
        this.sender_aid = sender_aid;
        this.sender_token = sender_token;
        this.sender_name = sender_name;
        this.receiver_id = receiver_id;
        this.stu_id = stu_id;
        this.is_topic = is_topic;
        this.content = content;
        this.content_type = content_type;
        this.message_time = message_time;
        this.receiving_time = receiving_time;
        this.is_seen = is_seen;
        this.is_sent = is_sent;
        this.is_deliverd = is_deliverd;
        this.is_remote_see = is_remote_see;
    }
}
