/*
 * Implements the NEWS_DAO operations for the News table on top of a Room database. Three statement
 * adapters are built once in the constructor, and each turns a NEWS_ENTITY into bound SQL:
 * insert-or-replace, delete by N_ID, or full-row update. Each write method runs its adapter inside
 * its own transaction. The two LiveData queries map every row back into NEWS_ENTITY objects,
 * converting N_TIME through Converters, and re-run when the News table changes. getNewsCursor
 * instead hands back a raw cursor that the caller must manage.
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
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NEWS_DAO_Impl implements NEWS_DAO {
  // The one database every adapter, transaction and query here works against; it is supplied by
  // the caller and never replaced.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so inserting an entity whose N_ID already exists overwrites that row
  // instead of failing.
  private final EntityInsertionAdapter<NEWS_ENTITY> __insertionAdapterOfNEWSENTITY;

  // Matches rows by N_ID alone, so only the key of the passed entity matters.
  private final EntityDeletionOrUpdateAdapter<NEWS_ENTITY> __deletionAdapterOfNEWSENTITY;

  // Rewrites all seven columns of the row whose N_ID matches the entity.
  private final EntityDeletionOrUpdateAdapter<NEWS_ENTITY> __updateAdapterOfNEWSENTITY;

  public NEWS_DAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNEWSENTITY = new EntityInsertionAdapter<NEWS_ENTITY>(__db) {
      @Override
      public String createQuery() {
        // The seven placeholders follow the column order, and bind below fills them by 1-based
        // index in that same order, so adding a column means changing both places together.
        return "INSERT OR REPLACE INTO `News` (`N_ID`,`TITLE`,`N_TIME`,`INTRO`,`CONTENT`,`S_IMG`,`B_IMG`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NEWS_ENTITY value) {
        // N_ID is a primitive long, so it is always bound and has no null branch.
        stmt.bindLong(1, value.N_ID);
        if (value.TITLE == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.TITLE);
        }
        // N_TIME goes through Converters before binding; when the converter yields null the column
        // is stored as NULL rather than as a number.
        final Long _tmp = Converters.dateToTimestamp(value.N_TIME);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.INTRO == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.INTRO);
        }
        if (value.CONTENT == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.CONTENT);
        }
        if (value.S_IMG == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.S_IMG);
        }
        if (value.B_IMG == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.B_IMG);
        }
      }
    };
    this.__deletionAdapterOfNEWSENTITY = new EntityDeletionOrUpdateAdapter<NEWS_ENTITY>(__db) {
      @Override
      public String createQuery() {
        // An entity with an N_ID that matches no row deletes nothing and raises no error.
        return "DELETE FROM `News` WHERE `N_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NEWS_ENTITY value) {
        // Only placeholder 1 exists, so the other fields of the entity are ignored.
        stmt.bindLong(1, value.N_ID);
      }
    };
    this.__updateAdapterOfNEWSENTITY = new EntityDeletionOrUpdateAdapter<NEWS_ENTITY>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint violation abort this statement instead of replacing
        // rows; an N_ID with no matching row simply changes nothing.
        return "UPDATE OR ABORT `News` SET `N_ID` = ?,`TITLE` = ?,`N_TIME` = ?,`INTRO` = ?,`CONTENT` = ?,`S_IMG` = ?,`B_IMG` = ? WHERE `N_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NEWS_ENTITY value) {
        stmt.bindLong(1, value.N_ID);
        if (value.TITLE == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.TITLE);
        }
        final Long _tmp = Converters.dateToTimestamp(value.N_TIME);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.INTRO == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.INTRO);
        }
        if (value.CONTENT == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.CONTENT);
        }
        if (value.S_IMG == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.S_IMG);
        }
        if (value.B_IMG == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.B_IMG);
        }
        // Placeholder 8 is the WHERE key and gets the same N_ID as placeholder 1, so the key
        // column is set to its own value and never moves.
        stmt.bindLong(8, value.N_ID);
      }
    };
  }

  @Override
  public void insert(final NEWS_ENTITY emp) {
    // Room rejects this blocking call inside a suspending transaction. setTransactionSuccessful is
    // reached only if the write did not throw, so endTransaction in finally commits on success and
    // rolls back on failure.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNEWSENTITY.insert(emp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final NEWS_ENTITY emp) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which this method discards.
      __deletionAdapterOfNEWSENTITY.handle(emp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final NEWS_ENTITY emp) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from the update is discarded, so a missing row goes unnoticed by
      // the caller.
      __updateAdapterOfNEWSENTITY.handle(emp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<NEWS_ENTITY>> getNewsLive() {
    // Descending N_ID puts the highest ids first in the list.
    final String _sql = "SELECT * FROM News ORDER BY N_ID DESC;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches the News table and runs the Callable again after each change to it. The
    // false flag means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"News"}, false, new Callable<List<NEWS_ENTITY>>() {
      @Override
      public List<NEWS_ENTITY> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name once per run rather than per row; a missing column throws
          // instead of reading the wrong slot.
          final int _cursorIndexOfNID = CursorUtil.getColumnIndexOrThrow(_cursor, "N_ID");
          final int _cursorIndexOfTITLE = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
          final int _cursorIndexOfNTIME = CursorUtil.getColumnIndexOrThrow(_cursor, "N_TIME");
          final int _cursorIndexOfINTRO = CursorUtil.getColumnIndexOrThrow(_cursor, "INTRO");
          final int _cursorIndexOfCONTENT = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENT");
          final int _cursorIndexOfSIMG = CursorUtil.getColumnIndexOrThrow(_cursor, "S_IMG");
          final int _cursorIndexOfBIMG = CursorUtil.getColumnIndexOrThrow(_cursor, "B_IMG");
          // Sized from the row count; an empty table yields an empty list, never null.
          final List<NEWS_ENTITY> _result = new ArrayList<NEWS_ENTITY>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NEWS_ENTITY _item;
            final long _tmpN_ID;
            _tmpN_ID = _cursor.getLong(_cursorIndexOfNID);
            final String _tmpTITLE;
            _tmpTITLE = _cursor.getString(_cursorIndexOfTITLE);
            final Date _tmpN_TIME;
            final Long _tmp;
            // The explicit isNull check keeps a NULL N_TIME as a null Long, where getLong would
            // read it as 0 and so give a real date.
            if (_cursor.isNull(_cursorIndexOfNTIME)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfNTIME);
            }
            _tmpN_TIME = Converters.fromTimestamp(_tmp);
            final String _tmpINTRO;
            _tmpINTRO = _cursor.getString(_cursorIndexOfINTRO);
            final String _tmpCONTENT;
            _tmpCONTENT = _cursor.getString(_cursorIndexOfCONTENT);
            final String _tmpS_IMG;
            _tmpS_IMG = _cursor.getString(_cursorIndexOfSIMG);
            final String _tmpB_IMG;
            _tmpB_IMG = _cursor.getString(_cursorIndexOfBIMG);
            // The constructor arguments follow the same column order as the insert statement.
            _item = new NEWS_ENTITY(_tmpN_ID,_tmpTITLE,_tmpN_TIME,_tmpINTRO,_tmpCONTENT,_tmpS_IMG,_tmpB_IMG);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup or a conversion throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The same statement is reused on every re-run of call(), so it can only be returned to
        // Room's pool once the Callable itself is collected.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<NEWS_ENTITY>> getTop10NewsLive() {
    // Same ordering and row mapping as getNewsLive, capped at 10 rows; a smaller table returns all
    // of its rows.
    final String _sql = "SELECT * FROM News order by N_ID desc limit 10;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"News"}, false, new Callable<List<NEWS_ENTITY>>() {
      @Override
      public List<NEWS_ENTITY> call() throws Exception {
        // Each re-run opens a fresh cursor from the shared statement, and the finally below closes
        // it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfNID = CursorUtil.getColumnIndexOrThrow(_cursor, "N_ID");
          final int _cursorIndexOfTITLE = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
          final int _cursorIndexOfNTIME = CursorUtil.getColumnIndexOrThrow(_cursor, "N_TIME");
          final int _cursorIndexOfINTRO = CursorUtil.getColumnIndexOrThrow(_cursor, "INTRO");
          final int _cursorIndexOfCONTENT = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENT");
          final int _cursorIndexOfSIMG = CursorUtil.getColumnIndexOrThrow(_cursor, "S_IMG");
          final int _cursorIndexOfBIMG = CursorUtil.getColumnIndexOrThrow(_cursor, "B_IMG");
          // With the limit, the list holds at most 10 entries.
          final List<NEWS_ENTITY> _result = new ArrayList<NEWS_ENTITY>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NEWS_ENTITY _item;
            final long _tmpN_ID;
            _tmpN_ID = _cursor.getLong(_cursorIndexOfNID);
            final String _tmpTITLE;
            _tmpTITLE = _cursor.getString(_cursorIndexOfTITLE);
            final Date _tmpN_TIME;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfNTIME)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfNTIME);
            }
            _tmpN_TIME = Converters.fromTimestamp(_tmp);
            final String _tmpINTRO;
            _tmpINTRO = _cursor.getString(_cursorIndexOfINTRO);
            final String _tmpCONTENT;
            _tmpCONTENT = _cursor.getString(_cursorIndexOfCONTENT);
            final String _tmpS_IMG;
            _tmpS_IMG = _cursor.getString(_cursorIndexOfSIMG);
            final String _tmpB_IMG;
            _tmpB_IMG = _cursor.getString(_cursorIndexOfBIMG);
            _item = new NEWS_ENTITY(_tmpN_ID,_tmpTITLE,_tmpN_TIME,_tmpINTRO,_tmpCONTENT,_tmpS_IMG,_tmpB_IMG);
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
  }

  @Override
  public Cursor getNewsCursor() {
    final String _sql = "SELECT * FROM News";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cursor is returned open and unordered, and no LiveData observes it: the caller must
    // close it and re-query after changes.
    final Cursor _result = __db.query(_statement);
    return _result;
  }
}
