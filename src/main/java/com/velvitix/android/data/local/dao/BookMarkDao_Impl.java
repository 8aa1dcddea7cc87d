/*
 * Persists BookMark records in bookmark_table and reads them back. Reads come either as an
 * observable list filtered by bookMarkType or synchronously. Updates, deletes and the single
 * lookup all match rows by messageId. Each write runs in its own transaction on the caller's
 * thread. Every read maps the same four columns, messageId, body, timeStamp and bookMarkType, into
 * a BookMark. getAllBookMark re-runs whenever bookmark_table is invalidated, so writes made
 * through this class reach its observers.
 */
package com.velvitix.android.data.local.dao;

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

import com.velvitix.android.DataModels.BookMark.BookMark;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class BookMarkDao_Impl implements BookMarkDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<BookMark> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<BookMark> updateAdapter;

  private final SharedSQLiteStatement deleteStatement;

  public BookMarkDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<BookMark>(db) {
      @Override
      public String createQuery() {
        // A conflicting row is replaced, as the declared REPLACE strategy says. Adding an existing
        // bookmark again refreshes its body and timeStamp.
        return "INSERT OR REPLACE INTO `bookmark_table` (`messageId`,`body`,`timeStamp`,`bookMarkType`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookMark value) {
        if (value.getMessageId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMessageId());
        }
        if (value.getBody() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBody());
        }
        // timeStamp is bound with bindLong and has no null branch, and reads use getLong, so rows
        // written here always hold a number in this column.
        stmt.bindLong(3, value.getTimeStamp());
        if (value.getBookMarkType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBookMarkType());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<BookMark>(db) {
      @Override
      public String createQuery() {
        // SET and WHERE both take the passed object's messageId, so an update can rewrite body,
        // timeStamp and type but cannot move a row to a new messageId. If no row matches, nothing
        // changes. Under OR ABORT a constraint violation throws, which skips
        // setTransactionSuccessful and rolls the transaction back.
        return "UPDATE OR ABORT `bookmark_table` SET `messageId` = ?,`body` = ?,`timeStamp` = ?,`bookMarkType` = ? WHERE `messageId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookMark value) {
        if (value.getMessageId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMessageId());
        }
        if (value.getBody() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBody());
        }
        stmt.bindLong(3, value.getTimeStamp());
        if (value.getBookMarkType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBookMarkType());
        }
        // Parameter 5 is the WHERE key and repeats the value bound to parameter 1.
        if (value.getMessageId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMessageId());
        }
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bookmark_table WHERE messageId = ?";
        return _query;
      }
    };
  }

  @Override
  public void addBookMark(BookMark bookMark) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapter.insert(bookMark);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateBookMark(BookMark bookMark) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      updateAdapter.handle(bookMark);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteBookMark(String messageId) {
    db.assertNotSuspendingTransaction();
    // The id is bound before the transaction opens. A null id binds NULL, and `messageId = NULL`
    // matches no row, so nothing is deleted.
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    if (messageId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, messageId);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<BookMark>> getAllBookMark(final String bookMarkType) {
    // Newest timeStamp first. A null bookMarkType binds NULL, and `= NULL` matches nothing, so
    // observers get an empty list.
    final String _sql = "SELECT * FROM bookmark_table WHERE bookMarkType = ? ORDER BY timeStamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (bookMarkType == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, bookMarkType);
    }
    // Observes bookmark_table, and call() runs again on each invalidation while the LiveData is
    // active. The false argument means each run is not wrapped in a transaction.
    return db.getInvalidationTracker().createLiveData(new String[]{"bookmark_table"}, false, new Callable<List<BookMark>>() {
      @Override
      public List<BookMark> call() throws Exception {
        // A fresh cursor is opened and closed on every run. The bound statement is kept for later
        // runs and released only in finalize, once the callable is collected.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfBookMarkType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookMarkType");
          final List<BookMark> _result = new ArrayList<BookMark>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BookMark _item;
            final String _tmpMessageId;
            _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            final String _tmpBody;
            _tmpBody = _cursor.getString(_cursorIndexOfBody);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final String _tmpBookMarkType;
            _tmpBookMarkType = _cursor.getString(_cursorIndexOfBookMarkType);
            _item = new BookMark(_tmpMessageId,_tmpBody,_tmpTimeStamp,_tmpBookMarkType);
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
  public List<BookMark> getAllBookMarkList() {
    // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
    final String _sql = "SELECT * FROM bookmark_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfBookMarkType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookMarkType");
      final List<BookMark> _result = new ArrayList<BookMark>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BookMark _item;
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        final String _tmpBody;
        _tmpBody = _cursor.getString(_cursorIndexOfBody);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        final String _tmpBookMarkType;
        _tmpBookMarkType = _cursor.getString(_cursorIndexOfBookMarkType);
        _item = new BookMark(_tmpMessageId,_tmpBody,_tmpTimeStamp,_tmpBookMarkType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Closing the cursor before releasing the statement happens in finally, so both run even
      // when mapping throws.
      _statement.release();
    }
  }

  @Override
  public BookMark getBookMarkMessage(String messageId) {
    final String _sql = "SELECT * FROM bookmark_table WHERE messageId= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (messageId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, messageId);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfBookMarkType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookMarkType");
      final BookMark _result;
      // Only the first matching row is mapped; when no row matches, the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        final String _tmpBody;
        _tmpBody = _cursor.getString(_cursorIndexOfBody);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        final String _tmpBookMarkType;
        _tmpBookMarkType = _cursor.getString(_cursorIndexOfBookMarkType);
        _result = new BookMark(_tmpMessageId,_tmpBody,_tmpTimeStamp,_tmpBookMarkType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
