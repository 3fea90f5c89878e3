/*
 * Supplies the concrete Room database behind App_DB. createOpenHelper joins a RoomOpenHelper
 * delegate to the SQLite open helper from the builder's configuration, and that delegate's
 * callbacks create, drop, open and check the three tables. On open, the delegate stores the
 * connection and starts the invalidation tracker, which createInvalidationTracker builds over the
 * same three table names. Those names must therefore match across the CREATE, DROP, DELETE and
 * tracker lists. Each DAO getter passes this instance to its DAO and builds that DAO once, under
 * the instance lock.
 */
package com.norrovik.school.DB_ROOM;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The implementation of App_DB in the form Room's annotation processor gives it (written by hand:
 * the processor would also generate the DAO implementations, which are committed). Room.databaseBuilder
 * finds it by its name. It creates the Messages, Messages_Summery and Students tables as the DAO
 * implementations use them, checks an existing file against that schema when it is opened, watches
 * the three tables for the LiveData queries and hands out one instance of each DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class App_DB_Impl extends App_DB {
    // Filled on the first getMessagesDAO call. The field is volatile so that the unlocked first
    // read in the getter sees a fully built DAO stored by another thread.
    private volatile Message_DAO _messageDAO;

    // Filled on the first getMessagesSummeryDAO call. The field is volatile for the same unlocked
    // read.
    private volatile Message_Summery_DAO _messageSummeryDAO;

    // Filled on the first getStudentsDAO call. The field is volatile for the same unlocked read.
    private volatile Students_DAO _studentsDAO;

    // The version 1 given to the delegate must equal App_DB's @Database version. RoomOpenHelper
    // compares it with the file's version to choose between creating, migrating or only opening
    // the file.
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id is the only key and is AUTOINCREMENT, so message_id may repeat or be NULL.
                // The flag columns are NOT NULL INTEGERs, while the two time columns are nullable
                // INTEGERs that can hold the epoch milliseconds or the null that Converters writes
                // for a Date.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Messages` (`message_id` TEXT, `message_type` INTEGER NOT NULL, `message_direction` INTEGER NOT NULL, `sender_id` TEXT, `sender_aid` TEXT, `sender_token` TEXT, `sender_name` TEXT, `receiver_id` TEXT, `stu_id` TEXT, `is_topic` INTEGER NOT NULL, `content` TEXT, `content_type` TEXT, `message_time` INTEGER, `receiving_time` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `is_seen` INTEGER NOT NULL, `is_sent` INTEGER NOT NULL, `is_deliverd` INTEGER NOT NULL, `is_remote_see` INTEGER NOT NULL)");
                // The key is the triple (message_type, sender_id, receiver_id), so there is one
                // summary row per type, sender and receiver. A second row with the same triple
                // conflicts with the first.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Messages_Summery` (`message_type` INTEGER NOT NULL, `sender_id` TEXT NOT NULL, `receiver_id` TEXT NOT NULL, `sender_name` TEXT, `last_message` TEXT, `count_of_unread` INTEGER NOT NULL, `last_message_id` TEXT, `last_message_time` INTEGER, PRIMARY KEY(`message_type`, `sender_id`, `receiver_id`))");
                // The key is (USER_ID, BRAN_ID, STU_ID), so the same STU_ID stored under two users
                // or two BRAN_IDs gives two separate rows.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Students` (`USER_ID` TEXT NOT NULL, `BRAN_ID` INTEGER NOT NULL, `STU_ID` INTEGER NOT NULL, `STU_NAME` TEXT, `BRAN_NAME` TEXT, `DEP_ID` INTEGER NOT NULL, `DEP_NAME` TEXT, `LEVEL_ID` INTEGER NOT NULL, `LEVEL_NAME` TEXT, `CLASS_ID` INTEGER NOT NULL, `CLASS_NAME` TEXT, `DIV_ID` INTEGER NOT NULL, `DIV_NAME` TEXT, `GENDER` INTEGER, `BRAN_DEP` TEXT, `CLASS_DIV` TEXT, `IMG_URL` TEXT, PRIMARY KEY(`USER_ID`, `BRAN_ID`, `STU_ID`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // RoomOpenHelper reads this stored hash on each open and compares it with the hash
                // strings passed to it below. A mismatch stops the open with an
                // IllegalStateException, so both places must carry the same string.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7d95cfa530734d03c2557f72f4415f33')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the three entity tables are dropped; room_master_table stays.
                // RoomOpenHelper runs this when it chooses a destructive upgrade, and calls
                // createAllTables right after it.
                _db.execSQL("DROP TABLE IF EXISTS `Messages`");
                _db.execSQL("DROP TABLE IF EXISTS `Messages_Summery`");
                _db.execSQL("DROP TABLE IF EXISTS `Students`");
                // mCallbacks holds the callbacks registered on the builder and may be null, so
                // each loop here is guarded.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs once, after createAllTables, when the database file is new.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker starts because
                // internalInitInvalidationTracker prepares its change tracking on this same
                // connection. Observers get no updates until this has run.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes Room's FTS sync triggers before migrations run. None of the three tables
                // here is declared as FTS.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Compares the expected layout of each table with the layout read from the file, in
            // the order Messages, Messages_Summery, Students. It returns at the first difference,
            // with the expected and found layouts in the message, and RoomOpenHelper then refuses
            // to open the database. RoomOpenHelper calls this after creating or migrating the
            // file.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each Column takes a name, a type affinity, a not-null flag, a primary-key
                // position and a default of null. Position 0 means the column is not in the key;
                // 1, 2, 3 give the column's order in a composite key. Any change to a CREATE
                // statement above must be repeated here.
                final HashMap<String, TableInfo.Column> _columnsMessages = new HashMap<String, TableInfo.Column>(19);
                _columnsMessages.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("message_type", new TableInfo.Column("message_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("message_direction", new TableInfo.Column("message_direction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("sender_id", new TableInfo.Column("sender_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("sender_aid", new TableInfo.Column("sender_aid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("sender_token", new TableInfo.Column("sender_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("sender_name", new TableInfo.Column("sender_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("receiver_id", new TableInfo.Column("receiver_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("stu_id", new TableInfo.Column("stu_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("is_topic", new TableInfo.Column("is_topic", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("content_type", new TableInfo.Column("content_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("message_time", new TableInfo.Column("message_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("receiving_time", new TableInfo.Column("receiving_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // id is the table's single key column, so its position is 1.
                _columnsMessages.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("is_seen", new TableInfo.Column("is_seen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("is_sent", new TableInfo.Column("is_sent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("is_deliverd", new TableInfo.Column("is_deliverd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("is_remote_see", new TableInfo.Column("is_remote_see", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The expected layout has neither foreign keys nor indices, so a file table that
                // carries either one compares unequal.
                final HashSet<TableInfo.ForeignKey> _foreignKeysMessages = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMessages = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMessages = new TableInfo("Messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
                // TableInfo.read builds the layout from the live table in the file. A missing
                // table reads as having no columns, so it compares unequal and fails validation.
                final TableInfo _existingMessages = TableInfo.read(_db, "Messages");
                if (! _infoMessages.equals(_existingMessages)) {
                    return new RoomOpenHelper.ValidationResult(false, "Messages(com.norrovik.school.DB_ROOM.Message_ENTITY).\n"
                            + " Expected:\n" + _infoMessages + "\n"
                            + " Found:\n" + _existingMessages);
                }
                final HashMap<String, TableInfo.Column> _columnsMessagesSummery = new HashMap<String, TableInfo.Column>(8);
                // The positions 1, 2, 3 follow PRIMARY KEY(message_type, sender_id, receiver_id)
                // in the CREATE statement. Swapping the key order in only one of the two places
                // makes validation fail.
                _columnsMessagesSummery.put("message_type", new TableInfo.Column("message_type", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessagesSummery.put("sender_id", new TableInfo.Column("sender_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessagesSummery.put("receiver_id", new TableInfo.Column("receiver_id", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessagesSummery.put("sender_name", new TableInfo.Column("sender_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessagesSummery.put("last_message", new TableInfo.Column("last_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessagesSummery.put("count_of_unread", new TableInfo.Column("count_of_unread", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessagesSummery.put("last_message_id", new TableInfo.Column("last_message_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessagesSummery.put("last_message_time", new TableInfo.Column("last_message_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMessagesSummery = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMessagesSummery = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMessagesSummery = new TableInfo("Messages_Summery", _columnsMessagesSummery, _foreignKeysMessagesSummery, _indicesMessagesSummery);
                final TableInfo _existingMessagesSummery = TableInfo.read(_db, "Messages_Summery");
                if (! _infoMessagesSummery.equals(_existingMessagesSummery)) {
                    return new RoomOpenHelper.ValidationResult(false, "Messages_Summery(com.norrovik.school.DB_ROOM.Message_Summery_ENTITY).\n"
                            + " Expected:\n" + _infoMessagesSummery + "\n"
                            + " Found:\n" + _existingMessagesSummery);
                }
                final HashMap<String, TableInfo.Column> _columnsStudents = new HashMap<String, TableInfo.Column>(17);
                // USER_ID, BRAN_ID and STU_ID take positions 1, 2 and 3, matching the order of the
                // Students primary key.
                _columnsStudents.put("USER_ID", new TableInfo.Column("USER_ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStudents.put("BRAN_ID", new TableInfo.Column("BRAN_ID", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStudents.put("STU_ID", new TableInfo.Column("STU_ID", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStudents.put("STU_NAME", new TableInfo.Column("STU_NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStudents.put("BRAN_NAME", new TableInfo.Column("BRAN_NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStudents.put("DEP_ID", new TableInfo.Column("DEP_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStudents.put("DEP_NAME", new TableInfo.Column("DEP_NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStudents.put("LEVEL_ID", new TableInfo.Column("LEVEL_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStudents.put("LEVEL_NAME", new TableInfo.Column("LEVEL_NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStudents.put("CLASS_ID", new TableInfo.Column("CLASS_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStudents.put("CLASS_NAME", new TableInfo.Column("CLASS_NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStudents.put("DIV_ID", new TableInfo.Column("DIV_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStudents.put("DIV_NAME", new TableInfo.Column("DIV_NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStudents.put("GENDER", new TableInfo.Column("GENDER", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStudents.put("BRAN_DEP", new TableInfo.Column("BRAN_DEP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStudents.put("CLASS_DIV", new TableInfo.Column("CLASS_DIV", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStudents.put("IMG_URL", new TableInfo.Column("IMG_URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysStudents = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesStudents = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoStudents = new TableInfo("Students", _columnsStudents, _foreignKeysStudents, _indicesStudents);
                final TableInfo _existingStudents = TableInfo.read(_db, "Students");
                if (! _infoStudents.equals(_existingStudents)) {
                    return new RoomOpenHelper.ValidationResult(false, "Students(com.norrovik.school.DB_ROOM.Students_ENTITY).\n"
                            + " Expected:\n" + _infoStudents + "\n"
                            + " Found:\n" + _existingStudents);
                }
                // Reached only when all three tables match their expected layouts.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "7d95cfa530734d03c2557f72f4415f33", "7d95cfa530734d03c2557f72f4415f33");
        // The file name comes from the builder's configuration ("app_db" as App_DB builds it). The
        // factory in that configuration decides which SQLite helper implementation wraps the
        // callback.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    // There are no FTS shadow tables and no views. Only the three names listed here can be
    // observed: a LiveData query on any other table is rejected by the tracker.
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Messages", "Messages_Summery", "Students");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three DELETEs run in one transaction, so either all three tables are emptied or
            // none is. The tables and room_master_table stay in place, so the next open still
            // passes the hash check.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Messages`");
            _db.execSQL("DELETE FROM `Messages_Summery`");
            _db.execSQL("DELETE FROM `Students`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a DELETE fails. Ending the transaction first matters, because the
            // checkpoint and VACUUM that follow cannot work inside it.
            super.endTransaction();
            // A FULL checkpoint copies the write-ahead log back into the main file before that
            // file is compacted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds
            // an outer transaction open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its implementation reports through
        // getRequiredConverters. Room checks these against the converters that are handed to the
        // builder.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(Message_DAO.class, Message_DAO_Impl.getRequiredConverters());
        _typeConvertersMap.put(Message_Summery_DAO.class, Message_Summery_DAO_Impl.getRequiredConverters());
        _typeConvertersMap.put(Students_DAO.class, Students_DAO_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs exist, so the set stays empty.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No auto-migrations exist, so an empty list is returned.
        return Arrays.asList();
    }

    // Uses double-checked locking. The unlocked read returns the DAO once it exists; otherwise the
    // check is repeated under the lock on this, so that only one instance is ever created. The
    // same lock is shared by the other two getters.
    @Override
    public Message_DAO getMessagesDAO() {
        if (_messageDAO != null) {
            return _messageDAO;
        } else {
            synchronized (this) {
                if (_messageDAO == null) {
                    _messageDAO = new Message_DAO_Impl(this);
                }
                return _messageDAO;
            }
        }
    }

    @Override
    public Message_Summery_DAO getMessagesSummeryDAO() {
        // Uses the same double-checked pattern as getMessagesDAO, applied to _messageSummeryDAO.
        if (_messageSummeryDAO != null) {
            return _messageSummeryDAO;
        } else {
            synchronized (this) {
                if (_messageSummeryDAO == null) {
                    _messageSummeryDAO = new Message_Summery_DAO_Impl(this);
                }
                return _messageSummeryDAO;
            }
        }
    }

    @Override
    public Students_DAO getStudentsDAO() {
        // Uses the same double-checked pattern as getMessagesDAO, applied to _studentsDAO.
        if (_studentsDAO != null) {
            return _studentsDAO;
        } else {
            synchronized (this) {
                if (_studentsDAO == null) {
                    _studentsDAO = new Students_DAO_Impl(this);
                }
                return _studentsDAO;
            }
        }
    }
}
