/*
 * Turns Message_Summery_ENTITY objects into bound SQLite statements, and cursor rows back into
 * entities, for the summary table. The constructor builds the write adapters and the shared
 * decrement statement once. Each write then binds the entity's fields by position, runs inside a
 * transaction and commits only if no exception escaped. Reads bind their arguments and run on the
 * calling thread, except the two LiveData methods, which run inside a Callable that Room reruns
 * when a watched table changes. Those two methods each guard their own cache map with their own
 * lock. Dates cross the boundary as epoch milliseconds through Converters.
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Room DAO over the Messages_Summery table, one row per (message_type, sender_id, receiver_id).
 * Each write runs in its own transaction. The two LiveData methods keep the LiveData they built
 * for each pair of arguments and hand back that same instance on later calls, so a caller can
 * remove an old user's observers by calling again with the old arguments.
 */
@SuppressWarnings("unchecked")
public final class Message_Summery_DAO_Impl implements Message_Summery_DAO {
    /**
     * Every statement, transaction and LiveData in this class runs against this one database, and
     * the adapters built in the constructor are tied to it as well.
     */
    private final RoomDatabase db;

    /**
     * A clash on the key aborts the insert.
     */
    private final EntityInsertionAdapter<Message_Summery_ENTITY> insertionAdapter;

    /**
     * Deletes by the three key columns alone.
     */
    private final EntityDeletionOrUpdateAdapter<Message_Summery_ENTITY> deletionAdapter;

    /**
     * Rewrites every column of the row with the entity's key.
     */
    private final EntityDeletionOrUpdateAdapter<Message_Summery_ENTITY> updateAdapter;

    /**
     * Compiled once and lent out by acquire; each caller must hand it back with release so later
     * calls can reuse it.
     */
    private final SharedSQLiteStatement preparedStmtUPDATE_DECREMENT;

    /**
     * LiveData already handed out, by (user_id, message_type).
     */
    private final Map<List<Object>, LiveData<Integer>> badgeOfMessagesLive = new HashMap<>();

    /**
     * Cache for the summary list, keyed like badgeOfMessagesLive. List equality compares element
     * by element, so a second call with "u1" and type 2 builds an equal key and finds the first
     * LiveData. Entries are only ever added, never removed.
     */
    private final Map<List<Object>, LiveData<List<Message_Summery_ENTITY>>> summeryListLive = new HashMap<>();

    /**
     * Only prepares SQL and binders; nothing touches the database until a method is called.
     */
    public Message_Summery_DAO_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<Message_Summery_ENTITY>(db) {
            @Override
            public String createQuery() {
                // The eight placeholders follow the column list in order, and bind fills them as 1
                // to 8 in that same order.
                return "INSERT OR ABORT INTO `Messages_Summery` (`message_type`,`sender_id`,`receiver_id`,`sender_name`,`last_message`,`count_of_unread`,`last_message_id`,`last_message_time`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Message_Summery_ENTITY value) {
                // The byte widens to a long, so type 2 is stored as the integer 2; reads cast it
                // back with (byte) getShort.
                stmt.bindLong(1, value.message_type);
                // Each String field binds as SQL NULL when null and as text otherwise; the same
                // pattern repeats for every String column here and in the other binders.
                if (value.sender_id == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.sender_id);
                }
                if (value.receiver_id == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.receiver_id);
                }
                if (value.sender_name == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.sender_name);
                }
                if (value.last_message == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.last_message);
                }
                // count_of_unread is an int and widens to long without change.
                stmt.bindLong(6, value.count_of_unread);
                if (value.last_message_id == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.last_message_id);
                }

                final Long _tmp;
                // The Date becomes epoch milliseconds; a null result is written as NULL rather
                // than a number.
                _tmp = Converters.dateToTimestamp(value.last_message_time);
                if (_tmp == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, _tmp);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Message_Summery_ENTITY>(db) {
            @Override
            public String createQuery() {
                // Only the key is matched, so the entity's other fields, such as its unread count,
                // have no effect on which row goes.
                return "DELETE FROM `Messages_Summery` WHERE `message_type` = ? AND `sender_id` = ? AND `receiver_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Message_Summery_ENTITY value) {
                stmt.bindLong(1, value.message_type);
                if (value.sender_id == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.sender_id);
                }
                if (value.receiver_id == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.receiver_id);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Message_Summery_ENTITY>(db) {
            @Override
            public String createQuery() {
                // Parameters 9-11 locate the row by the entity's key; 1-3 write the same key back.
                return "UPDATE OR ABORT `Messages_Summery` SET `message_type` = ?,`sender_id` = ?,`receiver_id` = ?,`sender_name` = ?,`last_message` = ?,`count_of_unread` = ?,`last_message_id` = ?,`last_message_time` = ? WHERE `message_type` = ? AND `sender_id` = ? AND `receiver_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Message_Summery_ENTITY value) {
                // Parameters 1 to 8 are bound exactly as in the insert binder.
                stmt.bindLong(1, value.message_type);
                if (value.sender_id == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.sender_id);
                }
                if (value.receiver_id == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.receiver_id);
                }
                if (value.sender_name == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.sender_name);
                }
                if (value.last_message == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.last_message);
                }
                stmt.bindLong(6, value.count_of_unread);
                if (value.last_message_id == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.last_message_id);
                }

                final Long _tmp;
                _tmp = Converters.dateToTimestamp(value.last_message_time);
                if (_tmp == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, _tmp);
                }
                // The WHERE key is bound from the same fields as the SET key, so update can never
                // move a row to a new key; changing sender_id or receiver_id takes a delete
                // followed by an insert.
                stmt.bindLong(9, value.message_type);
                if (value.sender_id == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.sender_id);
                }
                if (value.receiver_id == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.receiver_id);
                }
            }
        };
        this.preparedStmtUPDATE_DECREMENT = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // The subtraction happens inside SQLite against the stored value, so no prior read
                // is needed; when no row has the key, nothing changes and no error is raised.
                final String _query = "UPDATE Messages_Summery SET count_of_unread=count_of_unread-1 WHERE message_type=? AND sender_id=? AND receiver_id=?;";
                return _query;
            }
        };
    }

    @Override
    public void insert(final Message_Summery_ENTITY NSE) {
        // Room's check that this blocking call is not made from inside a suspending transaction.
        db.assertNotSuspendingTransaction();
        // Each write opens its own transaction; if the caller already holds one, it nests and the
        // outer transaction decides whether anything commits.
        db.beginTransaction();
        try {
            insertionAdapter.insert(NSE);
            // Marked successful only after the insert returned; if it threw, for example on a key
            // clash, endTransaction rolls back and the exception reaches the caller.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void update(final Message_Summery_ENTITY NSE) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // A key that matches no row updates nothing and raises no error; the row count that
            // handle returns is dropped.
            updateAdapter.handle(NSE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void delete(final Message_Summery_ENTITY NSE) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // As with update, a missing row is not an error.
            deletionAdapter.handle(NSE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Message_Summery_ENTITY getNSE(final byte message_type, final String sender_id, final String receiver_id) {
        final String _sql = "SELECT * FROM Messages_Summery WHERE message_type=? AND sender_id=? AND receiver_id=?;";
        // The pooled query holds three arguments and goes back to the pool in the finally below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, message_type);
        _argIndex = 2;
        if (sender_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sender_id);
        }
        _argIndex = 3;
        if (receiver_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, receiver_id);
        }
        db.assertNotSuspendingTransaction();
        // Runs synchronously on the calling thread.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            // Columns are looked up by name because the query uses SELECT *; a missing column
            // throws instead of reading the wrong one.
            final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
            final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
            final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_id");
            final int _cursorIndexOfSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_name");
            final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message");
            final int _cursorIndexOfCountOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "count_of_unread");
            final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_id");
            final int _cursorIndexOfLastMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_time");
            final Message_Summery_ENTITY _result;
            // The key matches at most one row; none gives null.
            if (_cursor.moveToFirst()) {
                final byte _tmpMessage_type;
                // Stored type values came from bytes, so narrowing getShort back to byte returns
                // the same number.
                _tmpMessage_type = (byte) _cursor.getShort(_cursorIndexOfMessageType);
                final String _tmpSender_id;
                if (_cursor.isNull(_cursorIndexOfSenderId)) {
                    _tmpSender_id = null;
                } else {
                    _tmpSender_id = _cursor.getString(_cursorIndexOfSenderId);
                }
                final String _tmpReceiver_id;
                if (_cursor.isNull(_cursorIndexOfReceiverId)) {
                    _tmpReceiver_id = null;
                } else {
                    _tmpReceiver_id = _cursor.getString(_cursorIndexOfReceiverId);
                }
                final String _tmpSender_name;
                if (_cursor.isNull(_cursorIndexOfSenderName)) {
                    _tmpSender_name = null;
                } else {
                    _tmpSender_name = _cursor.getString(_cursorIndexOfSenderName);
                }
                final String _tmpLast_message;
                if (_cursor.isNull(_cursorIndexOfLastMessage)) {
                    _tmpLast_message = null;
                } else {
                    _tmpLast_message = _cursor.getString(_cursorIndexOfLastMessage);
                }
                final int _tmpCount_of_unread;
                _tmpCount_of_unread = _cursor.getInt(_cursorIndexOfCountOfUnread);
                final String _tmpLast_message_id;
                if (_cursor.isNull(_cursorIndexOfLastMessageId)) {
                    _tmpLast_message_id = null;
                } else {
                    _tmpLast_message_id = _cursor.getString(_cursorIndexOfLastMessageId);
                }
                final Date _tmpLast_message_time;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfLastMessageTime)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfLastMessageTime);
                }
                // Turns the stored milliseconds back into a Date through the same Converters used
                // on write.
                _tmpLast_message_time = Converters.fromTimestamp(_tmp);
                _result = new Message_Summery_ENTITY(_tmpMessage_type, _tmpSender_id, _tmpReceiver_id, _tmpSender_name, _tmpLast_message, _tmpCount_of_unread, _tmpLast_message_id, _tmpLast_message_time);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closed on every path, the cursor before the query goes back to the pool, so an
            // exception during mapping leaks neither.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void UPDATE_DECREMENT(final byte message_type, final String sender_id, final String receiver_id) {
        db.assertNotSuspendingTransaction();
        // Acquire and release must pair up; release sits in the finally, so the statement returns
        // even if the update throws.
        final SupportSQLiteStatement _stmt = preparedStmtUPDATE_DECREMENT.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, message_type);
        _argIndex = 2;
        if (sender_id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, sender_id);
        }
        _argIndex = 3;
        if (receiver_id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, receiver_id);
        }
        db.beginTransaction();
        try {
            // Once this commits, the write to Messages_Summery makes getBadgeOfMessages and
            // getNotificationSummeryListLive rerun for their active observers.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            preparedStmtUPDATE_DECREMENT.release(_stmt);
        }
    }

    /**
     * Reruns whenever Messages_Summery changes. SUM over no rows is NULL, so the query gives 0
     * instead.
     */
    @Override
    public LiveData<Integer> getBadgeOfMessages(final String user_id, final byte message_type) {
        // message_type is boxed to Byte inside the key, and Byte equality is by value, so calls
        // with the same user and type produce equal keys.
        final List<Object> _key = Arrays.<Object>asList(user_id, message_type);
        // Held across lookup and insert, so two threads asking for a new pair at once cannot each
        // build a LiveData and hand out different instances.
        synchronized (badgeOfMessagesLive) {
            final LiveData<Integer> _cached = badgeOfMessagesLive.get(_key);
            if (_cached != null) {
                return _cached;
            }
            final String _sql = "SELECT COALESCE(SUM(count_of_unread),0) FROM Messages_Summery WHERE receiver_id=? AND message_type=?;";
            // Unlike the one-off queries, this statement is not released after a run: the Callable
            // reuses it on every rerun and frees it only in finalize.
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
            int _argIndex = 1;
            if (user_id == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, user_id);
            }
            _argIndex = 2;
            _statement.bindLong(_argIndex, message_type);
            // false means the query runs outside a transaction; Room calls the Callable on its
            // background executor while the LiveData has active observers, and again after
            // Messages_Summery changes.
            final LiveData<Integer> _live = db.getInvalidationTracker().createLiveData(new String[]{"Messages_Summery"}, false, new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                    try {
                        final Integer _result;
                        // Because of COALESCE, the aggregate yields one row holding a number, so a
                        // user with no rows of that type gets 0 rather than null.
                        if (_cursor.moveToFirst()) {
                            if (_cursor.isNull(0)) {
                                _result = null;
                            } else {
                                _result = _cursor.getInt(0);
                            }
                        } else {
                            _result = null;
                        }
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                }

                @Override
                protected void finalize() {
                    _statement.release();
                }
            });
            // Stored before returning, so the next call with this pair receives this exact
            // instance and its existing observers.
            badgeOfMessagesLive.put(_key, _live);
            return _live;
        }
    }

    /**
     * Runs once on the caller's thread: the user's unread total over every message type.
     */
    @Override
    public int getBadgeOfShortcut(final String user_id) {
        // No message_type condition: rows of type 1 with 3 unread and type 2 with 4 unread give 7.
        final String _sql = "SELECT COALESCE(SUM(count_of_unread),0) FROM Messages_Summery WHERE receiver_id=?;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (user_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, user_id);
        }
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _result;
            // COALESCE makes the single aggregate row hold 0 when the user has no summaries.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The user's summaries of one type, newest conversation first. last_message, last_message_id
     * and last_message_time come from the conversation's newest stored message (latest
     * message_time, then highest id); a summary whose messages are all gone keeps its own values.
     * It reads both tables, so it reruns when either changes.
     */
    @Override
    public LiveData<List<Message_Summery_ENTITY>> getNotificationSummeryListLive(final String user_id, final byte message_type) {
        // Same key rules as in getBadgeOfMessages: equal user and type give equal lists.
        final List<Object> _key = Arrays.<Object>asList(user_id, message_type);
        synchronized (summeryListLive) {
            final LiveData<List<Message_Summery_ENTITY>> _cached = summeryListLive.get(_key);
            if (_cached != null) {
                return _cached;
            }
            // Worked case: a summary with last_message "" whose conversation holds message id 5
            // "hi" and id 7 "yo", both at message_time 1000, joins id 7, so "yo", that row's
            // message_id and time 1000 replace the stored values. ORDER BY uses the coalesced
            // alias, and in SQLite a NULL time sorts last under DESC.
            final String _sql = "SELECT S.message_type, S.sender_id, S.receiver_id, S.sender_name, COALESCE(M.content, S.last_message) AS last_message, S.count_of_unread, COALESCE(M.message_id, S.last_message_id) AS last_message_id, COALESCE(M.message_time, S.last_message_time) AS last_message_time"
                    + " FROM Messages_Summery S LEFT JOIN Messages M ON M.id = (SELECT L.id FROM Messages L WHERE L.message_type=S.message_type AND L.sender_id=S.sender_id AND L.receiver_id=S.receiver_id ORDER BY L.message_time DESC, L.id DESC LIMIT 1)"
                    + " WHERE S.receiver_id=? AND S.message_type=? ORDER BY last_message_time DESC;";
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
            int _argIndex = 1;
            if (user_id == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, user_id);
            }
            _argIndex = 2;
            _statement.bindLong(_argIndex, message_type);
            // Both tables are watched because the joined subquery reads Messages; a new message
            // alone, with no summary write, still refreshes the list.
            final LiveData<List<Message_Summery_ENTITY>> _live = db.getInvalidationTracker().createLiveData(new String[]{"Messages_Summery", "Messages"}, false, new Callable<List<Message_Summery_ENTITY>>() {
                @Override
                public List<Message_Summery_ENTITY> call() throws Exception {
                    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                    try {
                        // The columns are listed in the query, so they are read by position.
                        final List<Message_Summery_ENTITY> _result = new ArrayList<Message_Summery_ENTITY>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final Message_Summery_ENTITY _item;
                            final byte _tmpMessage_type;
                            // Positions follow the SELECT list: 0 type, 1 sender_id, 2
                            // receiver_id, 3 sender_name, 4 last_message, 5 count_of_unread, 6
                            // last_message_id, 7 last_message_time.
                            _tmpMessage_type = (byte) _cursor.getShort(0);
                            final String _tmpSender_id;
                            if (_cursor.isNull(1)) {
                                _tmpSender_id = null;
                            } else {
                                _tmpSender_id = _cursor.getString(1);
                            }
                            final String _tmpReceiver_id;
                            if (_cursor.isNull(2)) {
                                _tmpReceiver_id = null;
                            } else {
                                _tmpReceiver_id = _cursor.getString(2);
                            }
                            final String _tmpSender_name;
                            if (_cursor.isNull(3)) {
                                _tmpSender_name = null;
                            } else {
                                _tmpSender_name = _cursor.getString(3);
                            }
                            final String _tmpLast_message;
                            if (_cursor.isNull(4)) {
                                _tmpLast_message = null;
                            } else {
                                _tmpLast_message = _cursor.getString(4);
                            }
                            final int _tmpCount_of_unread;
                            _tmpCount_of_unread = _cursor.getInt(5);
                            final String _tmpLast_message_id;
                            if (_cursor.isNull(6)) {
                                _tmpLast_message_id = null;
                            } else {
                                _tmpLast_message_id = _cursor.getString(6);
                            }
                            final Date _tmpLast_message_time;
                            final Long _tmp;
                            if (_cursor.isNull(7)) {
                                _tmp = null;
                            } else {
                                _tmp = _cursor.getLong(7);
                            }
                            _tmpLast_message_time = Converters.fromTimestamp(_tmp);
                            _item = new Message_Summery_ENTITY(_tmpMessage_type, _tmpSender_id, _tmpReceiver_id, _tmpSender_name, _tmpLast_message, _tmpCount_of_unread, _tmpLast_message_id, _tmpLast_message_time);
                            _result.add(_item);
                        }
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                }

                @Override
                protected void finalize() {
                    _statement.release();
                }
            });
            // Cached under the pair before returning, just as for the badge.
            summeryListLive.put(_key, _live);
            return _live;
        }
    }

    /**
     * Empty: this DAO registers no type converters with Room and instead calls the static methods
     * of Converters directly.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
