/*
 * Stores, changes and reads message rows in the SQLite table `Messages` through Room, turning each
 * Message_ENTITY into one row and back. The constructor builds four reusable entity adapters and
 * one shared delete statement, all bound to the same RoomDatabase. Each write method runs its
 * statement inside its own transaction and commits only if the statement returns without throwing.
 * The two list queries return LiveData that runs the SELECT again whenever Room's invalidation
 * tracker reports a change to `Messages`. Both the row binders and the cursor readers rely on the
 * same fixed column order and on the static Converters helpers to turn Date values into
 * epoch-style Long values and back.
 */
package com.norrovik.school.DB_ROOM;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class Message_DAO_Impl implements Message_DAO {
    /**
     * Shared by every adapter and method here: it owns the transactions, runs the queries and
     * supplies the invalidation tracker that drives the LiveData results.
     */
    private final RoomDatabase db;

    /**
     * Used only by the single-row insert; its ABORT conflict policy makes a clash on a unique or
     * primary key throw instead of overwriting.
     */
    private final EntityInsertionAdapter<Message_ENTITY> insertionAdapter;

    /**
     * Used only by the list insert; its REPLACE policy deletes any row that clashes on a unique
     * key and writes the new one in its place.
     */
    private final EntityInsertionAdapter<Message_ENTITY> insertionAdapterList;

    /**
     * Deletes by the `id` column alone, so only the entity's id matters when deleting.
     */
    private final EntityDeletionOrUpdateAdapter<Message_ENTITY> deletionAdapter;

    /**
     * Rewrites every column of the row whose `id` matches the entity's id.
     */
    private final EntityDeletionOrUpdateAdapter<Message_ENTITY> updateAdapter;

    /**
     * One compiled statement that is reused across calls: DELETE must acquire it and release it
     * after each use.
     */
    private final SharedSQLiteStatement preparedStmtDelete;

    /**
     * Only builds the adapter and statement objects, each of which supplies its SQL through
     * createQuery; the database must be the one these SQL strings were written for.
     */
    public Message_DAO_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<Message_ENTITY>(db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) at position 15 turns an id of 0 into NULL, so an entity that has
                // never been stored (id 0) leaves the id for the database to supply, while an id
                // of 7 is written as 7.
                return "INSERT OR ABORT INTO `Messages` (`message_id`,`message_type`,`message_direction`,`sender_id`,`sender_aid`,`sender_token`,`sender_name`,`receiver_id`,`stu_id`,`is_topic`,`content`,`content_type`,`message_time`,`receiving_time`,`id`,`is_seen`,`is_sent`,`is_deliverd`,`is_remote_see`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Message_ENTITY value) {
                if (value.message_id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.message_id);
                }
                // The byte fields are widened to long for binding, so a negative byte is stored as
                // a negative integer.
                stmt.bindLong(2, value.message_type);
                stmt.bindLong(3, value.message_direction);
                if (value.sender_id == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.sender_id);
                }
                if (value.sender_aid == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.sender_aid);
                }
                if (value.sender_token == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.sender_token);
                }
                if (value.sender_name == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.sender_name);
                }
                if (value.receiver_id == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.receiver_id);
                }
                if (value.stu_id == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.stu_id);
                }
                // A char is widened to its numeric code when bound, and the readers cast the
                // stored int back to char, so the round trip gives back the same char.
                stmt.bindLong(10, value.is_topic);
                if (value.content == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.content);
                }
                if (value.content_type == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.content_type);
                }

                // The Date goes through Converters to a Long; a null Long is stored as SQL NULL
                // rather than unboxed, which would throw.
                final Long _tmp;
                _tmp = Converters.dateToTimestamp(value.message_time);
                if (_tmp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, _tmp);
                }

                final Long _tmp_1;
                _tmp_1 = Converters.dateToTimestamp(value.receiving_time);
                if (_tmp_1 == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, _tmp_1);
                }
                // This value feeds the nullif(?, 0) placeholder, so 0 here becomes NULL in the
                // row.
                stmt.bindLong(15, value.id);
                stmt.bindLong(16, value.is_seen);
                stmt.bindLong(17, value.is_sent);
                stmt.bindLong(18, value.is_deliverd);
                stmt.bindLong(19, value.is_remote_see);
            }
        };
        // Same binding as the single-row adapter; only the conflict policy in the SQL differs.
        this.insertionAdapterList = new EntityInsertionAdapter<Message_ENTITY>(db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Messages` (`message_id`,`message_type`,`message_direction`,`sender_id`,`sender_aid`,`sender_token`,`sender_name`,`receiver_id`,`stu_id`,`is_topic`,`content`,`content_type`,`message_time`,`receiving_time`,`id`,`is_seen`,`is_sent`,`is_deliverd`,`is_remote_see`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Message_ENTITY value) {
                if (value.message_id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.message_id);
                }
                stmt.bindLong(2, value.message_type);
                stmt.bindLong(3, value.message_direction);
                if (value.sender_id == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.sender_id);
                }
                if (value.sender_aid == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.sender_aid);
                }
                if (value.sender_token == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.sender_token);
                }
                if (value.sender_name == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.sender_name);
                }
                if (value.receiver_id == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.receiver_id);
                }
                if (value.stu_id == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.stu_id);
                }
                stmt.bindLong(10, value.is_topic);
                if (value.content == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.content);
                }
                if (value.content_type == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.content_type);
                }

                final Long _tmp;
                _tmp = Converters.dateToTimestamp(value.message_time);
                if (_tmp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, _tmp);
                }

                final Long _tmp_1;
                _tmp_1 = Converters.dateToTimestamp(value.receiving_time);
                if (_tmp_1 == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, _tmp_1);
                }
                // Position 15 again goes through nullif, so list items with id 0 get their id from
                // the database.
                stmt.bindLong(15, value.id);
                stmt.bindLong(16, value.is_seen);
                stmt.bindLong(17, value.is_sent);
                stmt.bindLong(18, value.is_deliverd);
                stmt.bindLong(19, value.is_remote_see);

            }
        };


        // Room uses the bound id to build the WHERE clause; rows with no matching id are simply
        // left alone.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Message_ENTITY>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Messages` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Message_ENTITY value) {
                // Only the id is bound, so every other field of the passed entity can hold
                // anything.
                stmt.bindLong(1, value.id);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Message_ENTITY>(db) {
            @Override
            public String createQuery() {
                // Twenty placeholders: the first 19 set every column, including `id`, and the last
                // one picks the row to change.
                return "UPDATE OR ABORT `Messages` SET `message_id` = ?,`message_type` = ?,`message_direction` = ?,`sender_id` = ?,`sender_aid` = ?,`sender_token` = ?,`sender_name` = ?,`receiver_id` = ?,`stu_id` = ?,`is_topic` = ?,`content` = ?,`content_type` = ?,`message_time` = ?,`receiving_time` = ?,`id` = ?,`is_seen` = ?,`is_sent` = ?,`is_deliverd` = ?,`is_remote_see` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Message_ENTITY value) {
                if (value.message_id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.message_id);
                }
                stmt.bindLong(2, value.message_type);
                stmt.bindLong(3, value.message_direction);
                if (value.sender_id == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.sender_id);
                }
                if (value.sender_aid == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.sender_aid);
                }
                if (value.sender_token == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.sender_token);
                }
                if (value.sender_name == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.sender_name);
                }
                if (value.receiver_id == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.receiver_id);
                }
                if (value.stu_id == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.stu_id);
                }
                stmt.bindLong(10, value.is_topic);
                if (value.content == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.content);
                }
                if (value.content_type == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.content_type);
                }

                final Long _tmp;
                _tmp = Converters.dateToTimestamp(value.message_time);
                if (_tmp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, _tmp);
                }

                final Long _tmp_1;
                _tmp_1 = Converters.dateToTimestamp(value.receiving_time);
                if (_tmp_1 == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, _tmp_1);
                }
                stmt.bindLong(15, value.id);
                stmt.bindLong(16, value.is_seen);
                stmt.bindLong(17, value.is_sent);
                stmt.bindLong(18, value.is_deliverd);
                stmt.bindLong(19, value.is_remote_see);
                // The WHERE parameter is bound with the same id as position 15, so the row keeps
                // its id and an entity whose id matches no row changes nothing.
                stmt.bindLong(20, value.id);

            }
        };
        // No binder is given here; the DELETE method binds the type and sender on each use.
        this.preparedStmtDelete = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // Removes every message that has both the given type and the given sender,
                // whatever its receiver.
                final String _query = "DELETE FROM Messages where message_type=? and sender_id=?;";
                return _query;
            }
        };
    }

    /**
     * Inserts one row and returns the id the database gives it; a key clash throws from the ABORT
     * policy, and the transaction then ends without being marked successful, so nothing is kept.
     */
    @Override
    public long insert(final Message_ENTITY Notif) {
        // Room throws here if the caller is already inside a suspending transaction, which this
        // blocking call cannot join.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            long _result = insertionAdapter.insertAndReturnId(Notif);
            // Must run before endTransaction; if the insert throws, this line is skipped and the
            // transaction rolls back.
            db.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on success and on failure, so the transaction is always closed.
            db.endTransaction();
        }
    }

    /**
     * Writes the whole list in one transaction, so either every item is stored or, if one throws,
     * none are; items that clash with existing keys replace those rows.
     */
    @Override
    public void insert(final List<Message_ENTITY> MESSAGES) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Each entity in the list is bound and executed in turn with the REPLACE statement.
            insertionAdapterList.insert(MESSAGES);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the row whose id equals Notif.id; the number of rows removed is not returned.
     */
    @Override
    public void delete(final Message_ENTITY Notif) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            deletionAdapter.handle(Notif);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the number of rows changed, which is 1 when a row has that id and 0 when none does.
     */
    @Override
    public int update(final Message_ENTITY Notif) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            int _total = 0;
            // handle returns the count for this one entity, so the total is that count.
            _total += updateAdapter.handle(Notif);
            db.setTransactionSuccessful();
            return _total;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes all rows of one type from one sender inside a transaction.
     */
    @Override
    public void DELETE(final byte message_type, final String sender_id) {
        db.assertNotSuspendingTransaction();
        // acquire hands back the shared statement, or a fresh one if it is already in use.
        final SupportSQLiteStatement _stmt = preparedStmtDelete.acquire();
        int _argIndex = 1;
        // Placeholder 1 takes the type widened to long, placeholder 2 the sender.
        _stmt.bindLong(_argIndex, message_type);
        _argIndex = 2;
        // In SQL `sender_id=NULL` is never true, so a null sender deletes nothing rather than
        // deleting rows with a NULL sender.
        if (sender_id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, sender_id);
        }
        // Parameters are bound before the transaction starts; only the execution runs inside it.
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Released after endTransaction so the next call can reuse the same compiled
            // statement.
            preparedStmtDelete.release(_stmt);
        }
    }

    /**
     * Returns a live list of rows for one receiver, type and sender; the query runs when the
     * LiveData becomes active and again each time `Messages` changes.
     */
    @Override
    public LiveData<List<Message_ENTITY>> getAllNotificationsOfUser(final String user_id, final byte message_type, final String sender_id) {
        // All three filters must match; a null receiver or sender binds NULL, which matches no
        // row.
        final String _sql = "SELECT * FROM Messages where receiver_id=? and message_type=? and sender_id=?;";
        // Acquires a query with 3 arguments; it is bound once here and reused on every rerun.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (user_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, user_id);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, message_type);
        _argIndex = 3;
        if (sender_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sender_id);
        }
        // The table array tells the invalidation tracker which table to watch, and false means the
        // query runs outside a transaction.
        return db.getInvalidationTracker().createLiveData(new String[]{"Messages"}, false, new Callable<List<Message_ENTITY>>() {
            @Override
            public List<Message_ENTITY> call() throws Exception {
                // Runs the bound statement each time the LiveData refreshes, with no copy of the
                // cursor and no cancellation signal.
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // Column positions are looked up by name for each run, so the reading below
                    // does not depend on the table's column order; a missing column throws.
                    final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
                    final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
                    final int _cursorIndexOfMessageDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "message_direction");
                    final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
                    final int _cursorIndexOfSenderAid = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_aid");
                    final int _cursorIndexOfSenderToken = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_token");
                    final int _cursorIndexOfSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_name");
                    final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_id");
                    final int _cursorIndexOfStuId = CursorUtil.getColumnIndexOrThrow(_cursor, "stu_id");
                    final int _cursorIndexOfIsTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_topic");
                    final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
                    final int _cursorIndexOfMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "message_time");
                    final int _cursorIndexOfReceivingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiving_time");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "is_seen");
                    final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sent");
                    final int _cursorIndexOfIsDeliverd = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deliverd");
                    final int _cursorIndexOfIsRemoteSee = CursorUtil.getColumnIndexOrThrow(_cursor, "is_remote_see");
                    // The list is sized from the row count, and an empty result yields an empty
                    // list rather than null.
                    final List<Message_ENTITY> _result = new ArrayList<Message_ENTITY>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Message_ENTITY _item;
                        final String _tmpMessage_id;
                        if (_cursor.isNull(_cursorIndexOfMessageId)) {
                            _tmpMessage_id = null;
                        } else {
                            _tmpMessage_id = _cursor.getString(_cursorIndexOfMessageId);
                        }
                        final byte _tmpMessage_type;
                        // Read as short and cast to byte, so stored values outside -128..127 wrap:
                        // 200 comes back as -56.
                        _tmpMessage_type = (byte) _cursor.getShort(_cursorIndexOfMessageType);
                        final byte _tmpMessage_direction;
                        _tmpMessage_direction = (byte) _cursor.getShort(_cursorIndexOfMessageDirection);
                        final String _tmpSender_id;
                        if (_cursor.isNull(_cursorIndexOfSenderId)) {
                            _tmpSender_id = null;
                        } else {
                            _tmpSender_id = _cursor.getString(_cursorIndexOfSenderId);
                        }
                        final String _tmpSender_aid;
                        if (_cursor.isNull(_cursorIndexOfSenderAid)) {
                            _tmpSender_aid = null;
                        } else {
                            _tmpSender_aid = _cursor.getString(_cursorIndexOfSenderAid);
                        }
                        final String _tmpSender_token;
                        if (_cursor.isNull(_cursorIndexOfSenderToken)) {
                            _tmpSender_token = null;
                        } else {
                            _tmpSender_token = _cursor.getString(_cursorIndexOfSenderToken);
                        }
                        final String _tmpSender_name;
                        if (_cursor.isNull(_cursorIndexOfSenderName)) {
                            _tmpSender_name = null;
                        } else {
                            _tmpSender_name = _cursor.getString(_cursorIndexOfSenderName);
                        }
                        final String _tmpReceiver_id;
                        if (_cursor.isNull(_cursorIndexOfReceiverId)) {
                            _tmpReceiver_id = null;
                        } else {
                            _tmpReceiver_id = _cursor.getString(_cursorIndexOfReceiverId);
                        }
                        final String _tmpStu_id;
                        if (_cursor.isNull(_cursorIndexOfStuId)) {
                            _tmpStu_id = null;
                        } else {
                            _tmpStu_id = _cursor.getString(_cursorIndexOfStuId);
                        }
                        final char _tmpIs_topic;
                        // The int is cast back to char, reversing the widening done when the row
                        // was bound.
                        _tmpIs_topic = (char) _cursor.getInt(_cursorIndexOfIsTopic);
                        final String _tmpContent;
                        if (_cursor.isNull(_cursorIndexOfContent)) {
                            _tmpContent = null;
                        } else {
                            _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        }
                        final String _tmpContent_type;
                        if (_cursor.isNull(_cursorIndexOfContentType)) {
                            _tmpContent_type = null;
                        } else {
                            _tmpContent_type = _cursor.getString(_cursorIndexOfContentType);
                        }
                        final Date _tmpMessage_time;
                        final Long _tmp;

                        // A NULL timestamp becomes a null Long that is passed to Converters, never
                        // unboxed.
                        if (_cursor.isNull(_cursorIndexOfMessageTime)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfMessageTime);
                        }
                        // Converters turns the Long back into a Date, matching the conversion used
                        // when binding.
                        _tmpMessage_time = Converters.fromTimestamp(_tmp);
                        final Date _tmpReceiving_time;
                        final Long _tmp_1;

                        if (_cursor.isNull(_cursorIndexOfReceivingTime)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfReceivingTime);
                        }
                        _tmpReceiving_time = Converters.fromTimestamp(_tmp_1);
                        final char _tmpIs_seen;
                        _tmpIs_seen = (char) _cursor.getInt(_cursorIndexOfIsSeen);
                        final char _tmpIs_sent;
                        _tmpIs_sent = (char) _cursor.getInt(_cursorIndexOfIsSent);
                        final char _tmpIs_deliverd;
                        _tmpIs_deliverd = (char) _cursor.getInt(_cursorIndexOfIsDeliverd);
                        final char _tmpIs_remote_see;
                        _tmpIs_remote_see = (char) _cursor.getInt(_cursorIndexOfIsRemoteSee);
                        // The constructor takes every column except `id`, which is set on the next
                        // line.
                        _item = new Message_ENTITY(_tmpMessage_id, _tmpMessage_type, _tmpMessage_direction, _tmpSender_id, _tmpSender_aid, _tmpSender_token, _tmpSender_name, _tmpReceiver_id, _tmpStu_id, _tmpIs_topic, _tmpContent, _tmpContent_type, _tmpMessage_time, _tmpReceiving_time, _tmpIs_seen, _tmpIs_sent, _tmpIs_deliverd, _tmpIs_remote_see);
                        // The id is read with getInt and assigned straight to the field after
                        // construction.
                        _item.id = _cursor.getInt(_cursorIndexOfId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed after every run, but the query itself stays bound
                    // because the next refresh reuses it.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The reused query is released only when this callable is collected, since every
                // refresh needs it until then.
                _statement.release();
            }
        });
    }

    /**
     * Same live query and row mapping as getAllNotificationsOfUser, but filters by the `stu_id`
     * column instead of sender.
     */
    @Override
    public LiveData<List<Message_ENTITY>> getAllNotificationsOfStudentID(final String user_id, final byte message_type, final long student_id) {
        // Receiver, type and student must all match the bound values.
        final String _sql = "SELECT * FROM Messages where receiver_id=? and message_type=? and stu_id=?;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (user_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, user_id);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, message_type);
        _argIndex = 3;
        // The student id is bound as a long, although stu_id is read back from the cursor as a
        // string.
        _statement.bindLong(_argIndex, student_id);
        // Watches `Messages` the same way, so any write through this class's methods refreshes
        // this list too.
        return db.getInvalidationTracker().createLiveData(new String[]{"Messages"}, false, new Callable<List<Message_ENTITY>>() {
            @Override
            public List<Message_ENTITY> call() throws Exception {
                // Each refresh reuses the bound query and opens a new cursor.
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
                    final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
                    final int _cursorIndexOfMessageDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "message_direction");
                    final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
                    final int _cursorIndexOfSenderAid = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_aid");
                    final int _cursorIndexOfSenderToken = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_token");
                    final int _cursorIndexOfSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_name");
                    final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_id");
                    final int _cursorIndexOfStuId = CursorUtil.getColumnIndexOrThrow(_cursor, "stu_id");
                    final int _cursorIndexOfIsTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_topic");
                    final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
                    final int _cursorIndexOfMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "message_time");
                    final int _cursorIndexOfReceivingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiving_time");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "is_seen");
                    final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sent");
                    final int _cursorIndexOfIsDeliverd = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deliverd");
                    final int _cursorIndexOfIsRemoteSee = CursorUtil.getColumnIndexOrThrow(_cursor, "is_remote_see");
                    // Starts empty when no row matches, so observers receive an empty list rather
                    // than null.
                    final List<Message_ENTITY> _result = new ArrayList<Message_ENTITY>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Message_ENTITY _item;
                        final String _tmpMessage_id;
                        if (_cursor.isNull(_cursorIndexOfMessageId)) {
                            _tmpMessage_id = null;
                        } else {
                            _tmpMessage_id = _cursor.getString(_cursorIndexOfMessageId);
                        }
                        final byte _tmpMessage_type;
                        // Same short-to-byte cast as above, with the same wrapping outside the
                        // byte range.
                        _tmpMessage_type = (byte) _cursor.getShort(_cursorIndexOfMessageType);
                        final byte _tmpMessage_direction;
                        _tmpMessage_direction = (byte) _cursor.getShort(_cursorIndexOfMessageDirection);
                        final String _tmpSender_id;
                        if (_cursor.isNull(_cursorIndexOfSenderId)) {
                            _tmpSender_id = null;
                        } else {
                            _tmpSender_id = _cursor.getString(_cursorIndexOfSenderId);
                        }
                        final String _tmpSender_aid;
                        if (_cursor.isNull(_cursorIndexOfSenderAid)) {
                            _tmpSender_aid = null;
                        } else {
                            _tmpSender_aid = _cursor.getString(_cursorIndexOfSenderAid);
                        }
                        final String _tmpSender_token;
                        if (_cursor.isNull(_cursorIndexOfSenderToken)) {
                            _tmpSender_token = null;
                        } else {
                            _tmpSender_token = _cursor.getString(_cursorIndexOfSenderToken);
                        }
                        final String _tmpSender_name;
                        if (_cursor.isNull(_cursorIndexOfSenderName)) {
                            _tmpSender_name = null;
                        } else {
                            _tmpSender_name = _cursor.getString(_cursorIndexOfSenderName);
                        }
                        final String _tmpReceiver_id;
                        if (_cursor.isNull(_cursorIndexOfReceiverId)) {
                            _tmpReceiver_id = null;
                        } else {
                            _tmpReceiver_id = _cursor.getString(_cursorIndexOfReceiverId);
                        }
                        final String _tmpStu_id;
                        if (_cursor.isNull(_cursorIndexOfStuId)) {
                            _tmpStu_id = null;
                        } else {
                            _tmpStu_id = _cursor.getString(_cursorIndexOfStuId);
                        }
                        final char _tmpIs_topic;
                        _tmpIs_topic = (char) _cursor.getInt(_cursorIndexOfIsTopic);
                        final String _tmpContent;
                        if (_cursor.isNull(_cursorIndexOfContent)) {
                            _tmpContent = null;
                        } else {
                            _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        }
                        final String _tmpContent_type;
                        if (_cursor.isNull(_cursorIndexOfContentType)) {
                            _tmpContent_type = null;
                        } else {
                            _tmpContent_type = _cursor.getString(_cursorIndexOfContentType);
                        }
                        final Date _tmpMessage_time;
                        final Long _tmp;

                        if (_cursor.isNull(_cursorIndexOfMessageTime)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfMessageTime);
                        }
                        // The same Converters round trip as the other query turns the stored
                        // timestamp back into a Date.
                        _tmpMessage_time = Converters.fromTimestamp(_tmp);
                        final Date _tmpReceiving_time;
                        final Long _tmp_1;

                        if (_cursor.isNull(_cursorIndexOfReceivingTime)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfReceivingTime);
                        }
                        _tmpReceiving_time = Converters.fromTimestamp(_tmp_1);
                        final char _tmpIs_seen;
                        _tmpIs_seen = (char) _cursor.getInt(_cursorIndexOfIsSeen);
                        final char _tmpIs_sent;
                        _tmpIs_sent = (char) _cursor.getInt(_cursorIndexOfIsSent);
                        final char _tmpIs_deliverd;
                        _tmpIs_deliverd = (char) _cursor.getInt(_cursorIndexOfIsDeliverd);
                        final char _tmpIs_remote_see;
                        _tmpIs_remote_see = (char) _cursor.getInt(_cursorIndexOfIsRemoteSee);
                        // Builds the entity from the 18 non-id columns, in the constructor's
                        // parameter order.
                        _item = new Message_ENTITY(_tmpMessage_id, _tmpMessage_type, _tmpMessage_direction, _tmpSender_id, _tmpSender_aid, _tmpSender_token, _tmpSender_name, _tmpReceiver_id, _tmpStu_id, _tmpIs_topic, _tmpContent, _tmpContent_type, _tmpMessage_time, _tmpReceiving_time, _tmpIs_seen, _tmpIs_sent, _tmpIs_deliverd, _tmpIs_remote_see);
                        // id is assigned after construction, as in the other reader.
                        _item.id = _cursor.getInt(_cursorIndexOfId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed after each run; the query is released in finalize below.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Releases the query once this callable is no longer referenced.
                _statement.release();
            }
        });
    }

    /**
     * Returns the highest numeric message_id stored for the receiver, or null when the receiver
     * has no rows.
     */
    @Override
    public Integer getLastMessageID(final String receiver_id) {
        // Casting makes MAX compare numbers rather than text: for ids '5', '12' and NULL the
        // values are 5, 12 and 0, so the result is 12, whereas a text MAX would pick '5'. NULL or
        // empty ids count as 0.
        final String _sql = "SELECT MAX(case when message_id is null then 0 when length(message_id)=0 THEN 0 ELSE cast(message_id as int) end) as lastMessageID FROM Messages where receiver_id=?;";
        // One argument: the receiver.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (receiver_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, receiver_id);
        }
        // A blocking read, so Room rejects it inside a suspending transaction.
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final Integer _result;
            // An aggregate query returns one row even when nothing matches, and MAX over no rows
            // is NULL, so this branch returns null in that case.
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getInt(0);
                }
            } else {
                // Covers a cursor with no rows, which also gives null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Released here because this one-off query, unlike the LiveData ones, is not reused.
            _statement.release();
        }
    }

    /**
     * Reports that no converter objects have to be supplied to this class; Converters is only
     * called through its static methods.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
