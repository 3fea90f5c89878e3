/*
 * Maps Students_ENTITY objects to and from the Students table through Room. Three statement
 * adapters are built once in the constructor and handle all writes: an INSERT OR REPLACE that
 * binds all seventeen columns, a DELETE keyed on USER_ID, BRAN_ID and STU_ID, and an UPDATE that
 * sets every column and matches on those same three. Each write method runs its adapter call
 * inside a transaction on the shared RoomDatabase. The read methods bind a pooled RoomSQLiteQuery,
 * walk the cursor and rebuild each entity column by column, turning SQL NULL into Java null for
 * the string and gender columns. One read returns LiveData that reruns its query whenever the
 * Students table changes.
 */
package com.norrovik.school.DB_ROOM;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Keeps one RoomDatabase and three adapters for its whole life. Every method on an instance shares
 * them, so the adapters are built only once per instance.
 */
public final class Students_DAO_Impl implements Students_DAO {
  /**
   * Database used for every transaction and query. It also supplies the invalidation tracker that
   * drives getStudentsLive.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole entities with INSERT OR REPLACE. Inserting a row whose key already exists
   * therefore replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<Students_ENTITY> __insertionAdapterOfStudents_ENTITY;

  /**
   * Deletes by the three key columns only; the other fields of the entity passed in are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<Students_ENTITY> __deletionAdapterOfStudents_ENTITY;

  /**
   * Rewrites every column of the row that matches the entity's key.
   */
  private final EntityDeletionOrUpdateAdapter<Students_ENTITY> __updateAdapterOfStudents_ENTITY;

  /**
   * Only builds the adapters. Each adapter takes its SQL from createQuery, and its bind method
   * fills the ? placeholders by 1-based position in the order the columns appear in that SQL.
   */
  public Students_DAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStudents_ENTITY = new EntityInsertionAdapter<Students_ENTITY>(__db) {
      @Override
      public String createQuery() {
        // Seventeen placeholders, one per column in the listed order. bind must use positions 1 to
        // 17 in the same order, or values land in the wrong columns. With OR REPLACE, SQLite
        // deletes a conflicting row and then inserts this one, so inserting the same key again
        // overwrites every column.
        return "INSERT OR REPLACE INTO `Students` (`USER_ID`,`BRAN_ID`,`STU_ID`,`STU_NAME`,`BRAN_NAME`,`DEP_ID`,`DEP_NAME`,`LEVEL_ID`,`LEVEL_NAME`,`CLASS_ID`,`CLASS_NAME`,`DIV_ID`,`DIV_NAME`,`GENDER`,`BRAN_DEP`,`CLASS_DIV`,`IMG_URL`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Students_ENTITY value) {
        // Each String column gets an explicit NULL bind when its field is null, because bindString
        // is only called with a value.
        if (value.USER_ID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.USER_ID);
        }
        // A byte widens to long with its sign kept: a BRAN_ID of -1 is stored as -1. Reads
        // narrow the stored value back to a byte, so only values from -128 to 127 survive a round
        // trip.
        stmt.bindLong(2, value.BRAN_ID);
        // STU_ID is a long and is bound with no narrowing, so its full range survives a round
        // trip.
        stmt.bindLong(3, value.STU_ID);
        if (value.STU_NAME == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.STU_NAME);
        }
        if (value.BRAN_NAME == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.BRAN_NAME);
        }
        // DEP_ID, LEVEL_ID, CLASS_ID and DIV_ID are bound the same way as BRAN_ID, and the same
        // byte range applies when they are read back.
        stmt.bindLong(6, value.DEP_ID);
        if (value.DEP_NAME == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.DEP_NAME);
        }
        stmt.bindLong(8, value.LEVEL_ID);
        if (value.LEVEL_NAME == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.LEVEL_NAME);
        }
        stmt.bindLong(10, value.CLASS_ID);
        if (value.CLASS_NAME == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.CLASS_NAME);
        }
        stmt.bindLong(12, value.DIV_ID);
        if (value.DIV_NAME == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.DIV_NAME);
        }
        // GENDER is a boxed Character. Null becomes SQL NULL; otherwise the char unboxes and
        // widens to its numeric code, so 'M' is stored as 77. The readers cast that integer back
        // to char.
        if (value.GENDER == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.GENDER);
        }
        if (value.BRAN_DEP == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.BRAN_DEP);
        }
        if (value.CLASS_DIV == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.CLASS_DIV);
        }
        if (value.IMG_URL == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.IMG_URL);
        }
      }
    };
    this.__deletionAdapterOfStudents_ENTITY = new EntityDeletionOrUpdateAdapter<Students_ENTITY>(__db) {
      @Override
      public String createQuery() {
        // The three columns in the WHERE clause identify a row. A null USER_ID binds NULL, and
        // because USER_ID = NULL is never true in SQL, such an entity deletes nothing.
        return "DELETE FROM `Students` WHERE `USER_ID` = ? AND `BRAN_ID` = ? AND `STU_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Students_ENTITY value) {
        if (value.USER_ID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.USER_ID);
        }
        stmt.bindLong(2, value.BRAN_ID);
        stmt.bindLong(3, value.STU_ID);
      }
    };
    this.__updateAdapterOfStudents_ENTITY = new EntityDeletionOrUpdateAdapter<Students_ENTITY>(__db) {
      @Override
      public String createQuery() {
        // Binds 20 values. Positions 1 to 17 are the new column values, and 18 to 20 repeat
        // USER_ID, BRAN_ID and STU_ID from the same entity for the WHERE clause. Because the key
        // is both set and matched from one object, this statement cannot move a row to a new key,
        // and an entity whose key matches no row changes nothing. OR ABORT makes a constraint
        // conflict undo this statement and raise an error.
        return "UPDATE OR ABORT `Students` SET `USER_ID` = ?,`BRAN_ID` = ?,`STU_ID` = ?,`STU_NAME` = ?,`BRAN_NAME` = ?,`DEP_ID` = ?,`DEP_NAME` = ?,`LEVEL_ID` = ?,`LEVEL_NAME` = ?,`CLASS_ID` = ?,`CLASS_NAME` = ?,`DIV_ID` = ?,`DIV_NAME` = ?,`GENDER` = ?,`BRAN_DEP` = ?,`CLASS_DIV` = ?,`IMG_URL` = ? WHERE `USER_ID` = ? AND `BRAN_ID` = ? AND `STU_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Students_ENTITY value) {
        if (value.USER_ID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.USER_ID);
        }
        stmt.bindLong(2, value.BRAN_ID);
        stmt.bindLong(3, value.STU_ID);
        if (value.STU_NAME == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.STU_NAME);
        }
        if (value.BRAN_NAME == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.BRAN_NAME);
        }
        stmt.bindLong(6, value.DEP_ID);
        if (value.DEP_NAME == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.DEP_NAME);
        }
        stmt.bindLong(8, value.LEVEL_ID);
        if (value.LEVEL_NAME == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.LEVEL_NAME);
        }
        stmt.bindLong(10, value.CLASS_ID);
        if (value.CLASS_NAME == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.CLASS_NAME);
        }
        stmt.bindLong(12, value.DIV_ID);
        if (value.DIV_NAME == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.DIV_NAME);
        }
        if (value.GENDER == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.GENDER);
        }
        if (value.BRAN_DEP == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.BRAN_DEP);
        }
        if (value.CLASS_DIV == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.CLASS_DIV);
        }
        if (value.IMG_URL == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.IMG_URL);
        }
        // Positions 18 to 20 feed the WHERE clause and come from the same fields as positions 1 to
        // 3.
        if (value.USER_ID == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.USER_ID);
        }
        stmt.bindLong(19, value.BRAN_ID);
        stmt.bindLong(20, value.STU_ID);
      }
    };
  }

  /**
   * Runs in its own transaction. setTransactionSuccessful is reached only if the insert does not
   * throw, and endTransaction in finally then commits, or rolls back when that flag was never set.
   */
  @Override
  public void insert(final Students_ENTITY STUDENT) {
    // Room check that this blocking call is not made from inside a suspending transaction; it
    // throws instead of going on.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStudents_ENTITY.insert(STUDENT);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All rows go through one transaction, so a failure on any row also rolls back the rows before
   * it in the same list. An empty list commits a transaction that wrote nothing.
   */
  @Override
  public void insert(final List<Students_ENTITY> STUDENTS) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStudents_ENTITY.insert(STUDENTS);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row matching the entity's key if there is one. The count from handle is dropped,
   * so deleting a missing row is silent.
   */
  @Override
  public void delete(final Students_ENTITY STUDENT) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfStudents_ENTITY.handle(STUDENT);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the delete once per entity within this single transaction; if any of them
   * throws, none of the deletes stay applied.
   */
  @Override
  public void delete(final List<Students_ENTITY> STUDENTS) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfStudents_ENTITY.handleMultiple(STUDENTS);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Uses the same transaction pattern as insert. The changed-row count from handle is dropped, so
   * updating a row that does not exist is silent.
   */
  @Override
  public void update(final Students_ENTITY STUDENT) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfStudents_ENTITY.handle(STUDENT);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns LiveData instead of a list. The query does not run here but inside the Callable: it
   * runs while the LiveData is active and again after any write that invalidates the Students
   * table. Rows come back in whatever order SQLite picks, since this query has no ORDER BY.
   */
  @Override
  public LiveData<List<Students_ENTITY>> getStudentsLive(final String user_id) {
    final String _sql = "SELECT * FROM Students where USER_ID=?;";
    // Acquired once and kept for the life of the LiveData, because every recompute reuses the same
    // bound argument. It is not released after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null user_id binds NULL, and USER_ID=NULL matches no row, so the LiveData then always
    // holds an empty list.
    if (user_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user_id);
    }
    // The table array names what the tracker watches. false means the Callable is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Students"}, false, new Callable<List<Students_ENTITY>>() {
      @Override
      public List<Students_ENTITY> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, before the loop. A missing column
          // throws instead of reading the wrong data, and because the query uses SELECT *, this
          // lookup keeps working whatever order the table's columns have.
          final int _cursorIndexOfUSERID = CursorUtil.getColumnIndexOrThrow(_cursor, "USER_ID");
          final int _cursorIndexOfBRANID = CursorUtil.getColumnIndexOrThrow(_cursor, "BRAN_ID");
          final int _cursorIndexOfSTUID = CursorUtil.getColumnIndexOrThrow(_cursor, "STU_ID");
          final int _cursorIndexOfSTUNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "STU_NAME");
          final int _cursorIndexOfBRANNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "BRAN_NAME");
          final int _cursorIndexOfDEPID = CursorUtil.getColumnIndexOrThrow(_cursor, "DEP_ID");
          final int _cursorIndexOfDEPNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "DEP_NAME");
          final int _cursorIndexOfLEVELID = CursorUtil.getColumnIndexOrThrow(_cursor, "LEVEL_ID");
          final int _cursorIndexOfLEVELNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "LEVEL_NAME");
          final int _cursorIndexOfCLASSID = CursorUtil.getColumnIndexOrThrow(_cursor, "CLASS_ID");
          final int _cursorIndexOfCLASSNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "CLASS_NAME");
          final int _cursorIndexOfDIVID = CursorUtil.getColumnIndexOrThrow(_cursor, "DIV_ID");
          final int _cursorIndexOfDIVNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "DIV_NAME");
          final int _cursorIndexOfGENDER = CursorUtil.getColumnIndexOrThrow(_cursor, "GENDER");
          final int _cursorIndexOfBRANDEP = CursorUtil.getColumnIndexOrThrow(_cursor, "BRAN_DEP");
          final int _cursorIndexOfCLASSDIV = CursorUtil.getColumnIndexOrThrow(_cursor, "CLASS_DIV");
          final int _cursorIndexOfIMGURL = CursorUtil.getColumnIndexOrThrow(_cursor, "IMG_URL");
          // Sized to the row count up front. Zero rows gives an empty list, never null.
          final List<Students_ENTITY> _result = new ArrayList<Students_ENTITY>(_cursor.getCount());
          // Each pass of the loop reads one row and builds one new entity from it; an empty cursor
          // skips the loop entirely.
          while(_cursor.moveToNext()) {
            final Students_ENTITY _item;
            final String _tmpUSER_ID;
            if (_cursor.isNull(_cursorIndexOfUSERID)) {
              _tmpUSER_ID = null;
            } else {
              _tmpUSER_ID = _cursor.getString(_cursorIndexOfUSERID);
            }
            final byte _tmpBRAN_ID;
            // The stored integer is read as a short and then narrowed to a byte. A stored 200
            // reads as 200 and becomes -56 after the cast.
            _tmpBRAN_ID = (byte) _cursor.getShort(_cursorIndexOfBRANID);
            final long _tmpSTU_ID;
            _tmpSTU_ID = _cursor.getLong(_cursorIndexOfSTUID);
            final String _tmpSTU_NAME;
            if (_cursor.isNull(_cursorIndexOfSTUNAME)) {
              _tmpSTU_NAME = null;
            } else {
              _tmpSTU_NAME = _cursor.getString(_cursorIndexOfSTUNAME);
            }
            final String _tmpBRAN_NAME;
            if (_cursor.isNull(_cursorIndexOfBRANNAME)) {
              _tmpBRAN_NAME = null;
            } else {
              _tmpBRAN_NAME = _cursor.getString(_cursorIndexOfBRANNAME);
            }
            final byte _tmpDEP_ID;
            _tmpDEP_ID = (byte) _cursor.getShort(_cursorIndexOfDEPID);
            final String _tmpDEP_NAME;
            if (_cursor.isNull(_cursorIndexOfDEPNAME)) {
              _tmpDEP_NAME = null;
            } else {
              _tmpDEP_NAME = _cursor.getString(_cursorIndexOfDEPNAME);
            }
            final byte _tmpLEVEL_ID;
            _tmpLEVEL_ID = (byte) _cursor.getShort(_cursorIndexOfLEVELID);
            final String _tmpLEVEL_NAME;
            if (_cursor.isNull(_cursorIndexOfLEVELNAME)) {
              _tmpLEVEL_NAME = null;
            } else {
              _tmpLEVEL_NAME = _cursor.getString(_cursorIndexOfLEVELNAME);
            }
            final byte _tmpCLASS_ID;
            _tmpCLASS_ID = (byte) _cursor.getShort(_cursorIndexOfCLASSID);
            final String _tmpCLASS_NAME;
            if (_cursor.isNull(_cursorIndexOfCLASSNAME)) {
              _tmpCLASS_NAME = null;
            } else {
              _tmpCLASS_NAME = _cursor.getString(_cursorIndexOfCLASSNAME);
            }
            final byte _tmpDIV_ID;
            _tmpDIV_ID = (byte) _cursor.getShort(_cursorIndexOfDIVID);
            final String _tmpDIV_NAME;
            if (_cursor.isNull(_cursorIndexOfDIVNAME)) {
              _tmpDIV_NAME = null;
            } else {
              _tmpDIV_NAME = _cursor.getString(_cursorIndexOfDIVNAME);
            }
            final Character _tmpGENDER;
            if (_cursor.isNull(_cursorIndexOfGENDER)) {
              _tmpGENDER = null;
            } else {
              // Reverses the write of GENDER: the stored character code is read as an int and cast
              // back to char, so 77 becomes 'M'.
              _tmpGENDER = (char) _cursor.getInt(_cursorIndexOfGENDER);
            }
            final String _tmpBRAN_DEP;
            if (_cursor.isNull(_cursorIndexOfBRANDEP)) {
              _tmpBRAN_DEP = null;
            } else {
              _tmpBRAN_DEP = _cursor.getString(_cursorIndexOfBRANDEP);
            }
            final String _tmpCLASS_DIV;
            if (_cursor.isNull(_cursorIndexOfCLASSDIV)) {
              _tmpCLASS_DIV = null;
            } else {
              _tmpCLASS_DIV = _cursor.getString(_cursorIndexOfCLASSDIV);
            }
            final String _tmpIMG_URL;
            if (_cursor.isNull(_cursorIndexOfIMGURL)) {
              _tmpIMG_URL = null;
            } else {
              _tmpIMG_URL = _cursor.getString(_cursorIndexOfIMGURL);
            }
            _item = new Students_ENTITY(_tmpUSER_ID,_tmpBRAN_ID,_tmpSTU_ID,_tmpBRAN_NAME,_tmpSTU_NAME,_tmpDEP_ID,_tmpDEP_NAME,_tmpLEVEL_ID,_tmpLEVEL_NAME,_tmpCLASS_ID,_tmpCLASS_NAME,_tmpDIV_ID,_tmpDIV_NAME,_tmpGENDER,_tmpBRAN_DEP,_tmpCLASS_DIV,_tmpIMG_URL);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when mapping a row throws. The statement is
          // deliberately left open for the next recompute.
          _cursor.close();
        }
      }

      // Returns the pooled statement only when the garbage collector finalizes this Callable.
      // Until then the statement stays bound so call can reuse it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking counterpart of getStudentsLive. It runs once on the calling thread and sorts by
   * STU_NAME, and each call acquires its own statement and frees it in finally.
   */
  @Override
  public List<Students_ENTITY> getStudents(final String user_id) {
    final String _sql = "SELECT * FROM Students where USER_ID=? ORDER BY STU_NAME;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in the live query, a null user_id matches no row and yields an empty list.
    if (user_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user_id);
    }
    // Checked after binding but before any database access, so misuse throws before the query
    // runs.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUSERID = CursorUtil.getColumnIndexOrThrow(_cursor, "USER_ID");
      final int _cursorIndexOfBRANID = CursorUtil.getColumnIndexOrThrow(_cursor, "BRAN_ID");
      final int _cursorIndexOfSTUID = CursorUtil.getColumnIndexOrThrow(_cursor, "STU_ID");
      final int _cursorIndexOfSTUNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "STU_NAME");
      final int _cursorIndexOfBRANNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "BRAN_NAME");
      final int _cursorIndexOfDEPID = CursorUtil.getColumnIndexOrThrow(_cursor, "DEP_ID");
      final int _cursorIndexOfDEPNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "DEP_NAME");
      final int _cursorIndexOfLEVELID = CursorUtil.getColumnIndexOrThrow(_cursor, "LEVEL_ID");
      final int _cursorIndexOfLEVELNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "LEVEL_NAME");
      final int _cursorIndexOfCLASSID = CursorUtil.getColumnIndexOrThrow(_cursor, "CLASS_ID");
      final int _cursorIndexOfCLASSNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "CLASS_NAME");
      final int _cursorIndexOfDIVID = CursorUtil.getColumnIndexOrThrow(_cursor, "DIV_ID");
      final int _cursorIndexOfDIVNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "DIV_NAME");
      final int _cursorIndexOfGENDER = CursorUtil.getColumnIndexOrThrow(_cursor, "GENDER");
      final int _cursorIndexOfBRANDEP = CursorUtil.getColumnIndexOrThrow(_cursor, "BRAN_DEP");
      final int _cursorIndexOfCLASSDIV = CursorUtil.getColumnIndexOrThrow(_cursor, "CLASS_DIV");
      final int _cursorIndexOfIMGURL = CursorUtil.getColumnIndexOrThrow(_cursor, "IMG_URL");
      final List<Students_ENTITY> _result = new ArrayList<Students_ENTITY>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once and ends after
      // the last row or at once on an empty result.
      while(_cursor.moveToNext()) {
        final Students_ENTITY _item;
        final String _tmpUSER_ID;
        if (_cursor.isNull(_cursorIndexOfUSERID)) {
          _tmpUSER_ID = null;
        } else {
          _tmpUSER_ID = _cursor.getString(_cursorIndexOfUSERID);
        }
        final byte _tmpBRAN_ID;
        // Same short-to-byte narrowing as in the live reader, so values outside -128 to 127 change
        // on read.
        _tmpBRAN_ID = (byte) _cursor.getShort(_cursorIndexOfBRANID);
        final long _tmpSTU_ID;
        _tmpSTU_ID = _cursor.getLong(_cursorIndexOfSTUID);
        final String _tmpSTU_NAME;
        if (_cursor.isNull(_cursorIndexOfSTUNAME)) {
          _tmpSTU_NAME = null;
        } else {
          _tmpSTU_NAME = _cursor.getString(_cursorIndexOfSTUNAME);
        }
        final String _tmpBRAN_NAME;
        if (_cursor.isNull(_cursorIndexOfBRANNAME)) {
          _tmpBRAN_NAME = null;
        } else {
          _tmpBRAN_NAME = _cursor.getString(_cursorIndexOfBRANNAME);
        }
        final byte _tmpDEP_ID;
        _tmpDEP_ID = (byte) _cursor.getShort(_cursorIndexOfDEPID);
        final String _tmpDEP_NAME;
        if (_cursor.isNull(_cursorIndexOfDEPNAME)) {
          _tmpDEP_NAME = null;
        } else {
          _tmpDEP_NAME = _cursor.getString(_cursorIndexOfDEPNAME);
        }
        final byte _tmpLEVEL_ID;
        _tmpLEVEL_ID = (byte) _cursor.getShort(_cursorIndexOfLEVELID);
        final String _tmpLEVEL_NAME;
        if (_cursor.isNull(_cursorIndexOfLEVELNAME)) {
          _tmpLEVEL_NAME = null;
        } else {
          _tmpLEVEL_NAME = _cursor.getString(_cursorIndexOfLEVELNAME);
        }
        final byte _tmpCLASS_ID;
        _tmpCLASS_ID = (byte) _cursor.getShort(_cursorIndexOfCLASSID);
        final String _tmpCLASS_NAME;
        if (_cursor.isNull(_cursorIndexOfCLASSNAME)) {
          _tmpCLASS_NAME = null;
        } else {
          _tmpCLASS_NAME = _cursor.getString(_cursorIndexOfCLASSNAME);
        }
        final byte _tmpDIV_ID;
        _tmpDIV_ID = (byte) _cursor.getShort(_cursorIndexOfDIVID);
        final String _tmpDIV_NAME;
        if (_cursor.isNull(_cursorIndexOfDIVNAME)) {
          _tmpDIV_NAME = null;
        } else {
          _tmpDIV_NAME = _cursor.getString(_cursorIndexOfDIVNAME);
        }
        final Character _tmpGENDER;
        if (_cursor.isNull(_cursorIndexOfGENDER)) {
          _tmpGENDER = null;
        } else {
          _tmpGENDER = (char) _cursor.getInt(_cursorIndexOfGENDER);
        }
        final String _tmpBRAN_DEP;
        if (_cursor.isNull(_cursorIndexOfBRANDEP)) {
          _tmpBRAN_DEP = null;
        } else {
          _tmpBRAN_DEP = _cursor.getString(_cursorIndexOfBRANDEP);
        }
        final String _tmpCLASS_DIV;
        if (_cursor.isNull(_cursorIndexOfCLASSDIV)) {
          _tmpCLASS_DIV = null;
        } else {
          _tmpCLASS_DIV = _cursor.getString(_cursorIndexOfCLASSDIV);
        }
        final String _tmpIMG_URL;
        if (_cursor.isNull(_cursorIndexOfIMGURL)) {
          _tmpIMG_URL = null;
        } else {
          _tmpIMG_URL = _cursor.getString(_cursorIndexOfIMGURL);
        }
        _item = new Students_ENTITY(_tmpUSER_ID,_tmpBRAN_ID,_tmpSTU_ID,_tmpBRAN_NAME,_tmpSTU_NAME,_tmpDEP_ID,_tmpDEP_NAME,_tmpLEVEL_ID,_tmpLEVEL_NAME,_tmpCLASS_ID,_tmpCLASS_NAME,_tmpDIV_ID,_tmpDIV_NAME,_tmpGENDER,_tmpBRAN_DEP,_tmpCLASS_DIV,_tmpIMG_URL);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool, and both steps run
      // whether the mapping returned or threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every row whatever its USER_ID, with no sort and no arguments.
   */
  @Override
  public List<Students_ENTITY> getAllStudents() {
    // Each column is aliased to its own name, which fixes the result columns at positions 0 to 16
    // exactly as listed. The loop below reads by those positions rather than by name, so
    // reordering this list without changing the indices would put values in the wrong fields.
    final String _sql = "SELECT `Students`.`USER_ID` AS `USER_ID`, `Students`.`BRAN_ID` AS `BRAN_ID`, `Students`.`STU_ID` AS `STU_ID`, `Students`.`STU_NAME` AS `STU_NAME`, `Students`.`BRAN_NAME` AS `BRAN_NAME`, `Students`.`DEP_ID` AS `DEP_ID`, `Students`.`DEP_NAME` AS `DEP_NAME`, `Students`.`LEVEL_ID` AS `LEVEL_ID`, `Students`.`LEVEL_NAME` AS `LEVEL_NAME`, `Students`.`CLASS_ID` AS `CLASS_ID`, `Students`.`CLASS_NAME` AS `CLASS_NAME`, `Students`.`DIV_ID` AS `DIV_ID`, `Students`.`DIV_NAME` AS `DIV_NAME`, `Students`.`GENDER` AS `GENDER`, `Students`.`BRAN_DEP` AS `BRAN_DEP`, `Students`.`CLASS_DIV` AS `CLASS_DIV`, `Students`.`IMG_URL` AS `IMG_URL` FROM Students;";
    // Zero arguments, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // No name lookup is done here, because the positions are fixed by the aliased SELECT list
      // above.
      final List<Students_ENTITY> _result = new ArrayList<Students_ENTITY>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Students_ENTITY _item;
        final String _tmpUSER_ID;
        if (_cursor.isNull(0)) {
          _tmpUSER_ID = null;
        } else {
          _tmpUSER_ID = _cursor.getString(0);
        }
        final byte _tmpBRAN_ID;
        // Index 1 is BRAN_ID. Like the other byte columns at 5, 7, 9 and 11, it is narrowed from a
        // short.
        _tmpBRAN_ID = (byte) _cursor.getShort(1);
        final long _tmpSTU_ID;
        // Index 2 is STU_ID and is read as a full long.
        _tmpSTU_ID = _cursor.getLong(2);
        final String _tmpSTU_NAME;
        if (_cursor.isNull(3)) {
          _tmpSTU_NAME = null;
        } else {
          _tmpSTU_NAME = _cursor.getString(3);
        }
        final String _tmpBRAN_NAME;
        if (_cursor.isNull(4)) {
          _tmpBRAN_NAME = null;
        } else {
          _tmpBRAN_NAME = _cursor.getString(4);
        }
        final byte _tmpDEP_ID;
        _tmpDEP_ID = (byte) _cursor.getShort(5);
        final String _tmpDEP_NAME;
        if (_cursor.isNull(6)) {
          _tmpDEP_NAME = null;
        } else {
          _tmpDEP_NAME = _cursor.getString(6);
        }
        final byte _tmpLEVEL_ID;
        _tmpLEVEL_ID = (byte) _cursor.getShort(7);
        final String _tmpLEVEL_NAME;
        if (_cursor.isNull(8)) {
          _tmpLEVEL_NAME = null;
        } else {
          _tmpLEVEL_NAME = _cursor.getString(8);
        }
        final byte _tmpCLASS_ID;
        _tmpCLASS_ID = (byte) _cursor.getShort(9);
        final String _tmpCLASS_NAME;
        if (_cursor.isNull(10)) {
          _tmpCLASS_NAME = null;
        } else {
          _tmpCLASS_NAME = _cursor.getString(10);
        }
        final byte _tmpDIV_ID;
        _tmpDIV_ID = (byte) _cursor.getShort(11);
        final String _tmpDIV_NAME;
        if (_cursor.isNull(12)) {
          _tmpDIV_NAME = null;
        } else {
          _tmpDIV_NAME = _cursor.getString(12);
        }
        final Character _tmpGENDER;
        if (_cursor.isNull(13)) {
          _tmpGENDER = null;
        } else {
          // Index 13 is GENDER, cast from its stored code back to char unless the column is NULL.
          _tmpGENDER = (char) _cursor.getInt(13);
        }
        final String _tmpBRAN_DEP;
        if (_cursor.isNull(14)) {
          _tmpBRAN_DEP = null;
        } else {
          _tmpBRAN_DEP = _cursor.getString(14);
        }
        final String _tmpCLASS_DIV;
        if (_cursor.isNull(15)) {
          _tmpCLASS_DIV = null;
        } else {
          _tmpCLASS_DIV = _cursor.getString(15);
        }
        final String _tmpIMG_URL;
        if (_cursor.isNull(16)) {
          _tmpIMG_URL = null;
        } else {
          _tmpIMG_URL = _cursor.getString(16);
        }
        _item = new Students_ENTITY(_tmpUSER_ID,_tmpBRAN_ID,_tmpSTU_ID,_tmpBRAN_NAME,_tmpSTU_NAME,_tmpDEP_ID,_tmpDEP_NAME,_tmpLEVEL_ID,_tmpLEVEL_NAME,_tmpCLASS_ID,_tmpCLASS_NAME,_tmpDIV_ID,_tmpDIV_NAME,_tmpGENDER,_tmpBRAN_DEP,_tmpCLASS_DIV,_tmpIMG_URL);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one row by the full three-column key and returns it, or null when no row matches.
   */
  @Override
  public Students_ENTITY getStudent(final String user_id, final byte BRAN_ID, final long STU_ID) {
    // SELECT * is mapped by column name below, so the order of columns in the table does not
    // matter here.
    final String _sql = "SELECT * FROM Students where USER_ID=? AND BRAN_ID=? AND STU_ID=?;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (user_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user_id);
    }
    // The key arguments bind at fixed positions 2 and 3 after USER_ID. BRAN_ID widens from byte
    // with its sign kept, so a -1 argument matches a stored -1.
    _argIndex = 2;
    _statement.bindLong(_argIndex, BRAN_ID);
    _argIndex = 3;
    _statement.bindLong(_argIndex, STU_ID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUSERID = CursorUtil.getColumnIndexOrThrow(_cursor, "USER_ID");
      final int _cursorIndexOfBRANID = CursorUtil.getColumnIndexOrThrow(_cursor, "BRAN_ID");
      final int _cursorIndexOfSTUID = CursorUtil.getColumnIndexOrThrow(_cursor, "STU_ID");
      final int _cursorIndexOfSTUNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "STU_NAME");
      final int _cursorIndexOfBRANNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "BRAN_NAME");
      final int _cursorIndexOfDEPID = CursorUtil.getColumnIndexOrThrow(_cursor, "DEP_ID");
      final int _cursorIndexOfDEPNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "DEP_NAME");
      final int _cursorIndexOfLEVELID = CursorUtil.getColumnIndexOrThrow(_cursor, "LEVEL_ID");
      final int _cursorIndexOfLEVELNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "LEVEL_NAME");
      final int _cursorIndexOfCLASSID = CursorUtil.getColumnIndexOrThrow(_cursor, "CLASS_ID");
      final int _cursorIndexOfCLASSNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "CLASS_NAME");
      final int _cursorIndexOfDIVID = CursorUtil.getColumnIndexOrThrow(_cursor, "DIV_ID");
      final int _cursorIndexOfDIVNAME = CursorUtil.getColumnIndexOrThrow(_cursor, "DIV_NAME");
      final int _cursorIndexOfGENDER = CursorUtil.getColumnIndexOrThrow(_cursor, "GENDER");
      final int _cursorIndexOfBRANDEP = CursorUtil.getColumnIndexOrThrow(_cursor, "BRAN_DEP");
      final int _cursorIndexOfCLASSDIV = CursorUtil.getColumnIndexOrThrow(_cursor, "CLASS_DIV");
      final int _cursorIndexOfIMGURL = CursorUtil.getColumnIndexOrThrow(_cursor, "IMG_URL");
      final Students_ENTITY _result;
      // Only the first row is read. moveToFirst returns false on an empty result, which makes the
      // method return null.
      if(_cursor.moveToFirst()) {
        final String _tmpUSER_ID;
        if (_cursor.isNull(_cursorIndexOfUSERID)) {
          _tmpUSER_ID = null;
        } else {
          _tmpUSER_ID = _cursor.getString(_cursorIndexOfUSERID);
        }
        final byte _tmpBRAN_ID;
        _tmpBRAN_ID = (byte) _cursor.getShort(_cursorIndexOfBRANID);
        final long _tmpSTU_ID;
        _tmpSTU_ID = _cursor.getLong(_cursorIndexOfSTUID);
        final String _tmpSTU_NAME;
        if (_cursor.isNull(_cursorIndexOfSTUNAME)) {
          _tmpSTU_NAME = null;
        } else {
          _tmpSTU_NAME = _cursor.getString(_cursorIndexOfSTUNAME);
        }
        final String _tmpBRAN_NAME;
        if (_cursor.isNull(_cursorIndexOfBRANNAME)) {
          _tmpBRAN_NAME = null;
        } else {
          _tmpBRAN_NAME = _cursor.getString(_cursorIndexOfBRANNAME);
        }
        final byte _tmpDEP_ID;
        _tmpDEP_ID = (byte) _cursor.getShort(_cursorIndexOfDEPID);
        final String _tmpDEP_NAME;
        if (_cursor.isNull(_cursorIndexOfDEPNAME)) {
          _tmpDEP_NAME = null;
        } else {
          _tmpDEP_NAME = _cursor.getString(_cursorIndexOfDEPNAME);
        }
        final byte _tmpLEVEL_ID;
        _tmpLEVEL_ID = (byte) _cursor.getShort(_cursorIndexOfLEVELID);
        final String _tmpLEVEL_NAME;
        if (_cursor.isNull(_cursorIndexOfLEVELNAME)) {
          _tmpLEVEL_NAME = null;
        } else {
          _tmpLEVEL_NAME = _cursor.getString(_cursorIndexOfLEVELNAME);
        }
        final byte _tmpCLASS_ID;
        _tmpCLASS_ID = (byte) _cursor.getShort(_cursorIndexOfCLASSID);
        final String _tmpCLASS_NAME;
        if (_cursor.isNull(_cursorIndexOfCLASSNAME)) {
          _tmpCLASS_NAME = null;
        } else {
          _tmpCLASS_NAME = _cursor.getString(_cursorIndexOfCLASSNAME);
        }
        final byte _tmpDIV_ID;
        _tmpDIV_ID = (byte) _cursor.getShort(_cursorIndexOfDIVID);
        final String _tmpDIV_NAME;
        if (_cursor.isNull(_cursorIndexOfDIVNAME)) {
          _tmpDIV_NAME = null;
        } else {
          _tmpDIV_NAME = _cursor.getString(_cursorIndexOfDIVNAME);
        }
        final Character _tmpGENDER;
        if (_cursor.isNull(_cursorIndexOfGENDER)) {
          _tmpGENDER = null;
        } else {
          _tmpGENDER = (char) _cursor.getInt(_cursorIndexOfGENDER);
        }
        final String _tmpBRAN_DEP;
        if (_cursor.isNull(_cursorIndexOfBRANDEP)) {
          _tmpBRAN_DEP = null;
        } else {
          _tmpBRAN_DEP = _cursor.getString(_cursorIndexOfBRANDEP);
        }
        final String _tmpCLASS_DIV;
        if (_cursor.isNull(_cursorIndexOfCLASSDIV)) {
          _tmpCLASS_DIV = null;
        } else {
          _tmpCLASS_DIV = _cursor.getString(_cursorIndexOfCLASSDIV);
        }
        final String _tmpIMG_URL;
        if (_cursor.isNull(_cursorIndexOfIMGURL)) {
          _tmpIMG_URL = null;
        } else {
          _tmpIMG_URL = _cursor.getString(_cursorIndexOfIMGURL);
        }
        _result = new Students_ENTITY(_tmpUSER_ID,_tmpBRAN_ID,_tmpSTU_ID,_tmpBRAN_NAME,_tmpSTU_NAME,_tmpDEP_ID,_tmpDEP_NAME,_tmpLEVEL_ID,_tmpLEVEL_NAME,_tmpCLASS_ID,_tmpCLASS_NAME,_tmpDIV_ID,_tmpDIV_NAME,_tmpGENDER,_tmpBRAN_DEP,_tmpCLASS_DIV,_tmpIMG_URL);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists the type converter classes this DAO depends on. The list is empty because every column
   * maps through built-in types.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
