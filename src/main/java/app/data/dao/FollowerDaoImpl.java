/*
 * Keeps follower rows in followers_table: batch inserts, a follow-flag update keyed by picUserId,
 * deletes by userId or of every row, and two live queries. Writes run off the main thread, each in
 * its own transaction, using statements compiled once in the constructor and reused through
 * acquire and release. observeAll and observeActive each return LiveData that re-runs its SELECT
 * whenever Room reports followers_table changed. A call to insertAll, updateEnabled, deleteByName
 * or clear therefore pushes fresh lists to active observers of both. deleteSetting routes through
 * deleteByName, nesting that call's transaction inside an outer one.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.follow.FollowersTable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class FollowerDaoImpl implements NotificationSettingDao {
  /**
   * Database handle shared by the insert adapter, the three statements and the live queries.
   */
  private final RoomDatabase __db;

  /**
   * Maps one FollowersTable to the four placeholders of its insert query, in column order.
   */
  private final EntityInsertionAdapter<FollowersTable> __insertionAdapterOfFollowersTable;

  /**
   * Reused by updateEnabled; its placeholders take the flag first, then picUserId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateFollowStatus;

  /**
   * Reused by deleteByName and, through it, by deleteSetting.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

  /**
   * Reused by clear to empty the whole table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FollowerDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFollowersTable = new EntityInsertionAdapter<FollowersTable>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE keeps the existing row when a new one collides on a key. Inserting a follower
        // already present therefore does not overwrite its isFollow flag; updateEnabled is the
        // path that changes it.
        return "INSERT OR IGNORE INTO `followers_table` (`userId`,`picUserId`,`userName`,`isFollow`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FollowersTable value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getPicUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPicUserId());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserName());
        }
        // Stored as 1 or 0; the live queries turn any nonzero value back into true.
        final int _tmp = value.isFollow() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__preparedStmtOfUpdateFollowStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE followers_table SET isFollow=? WHERE picUserId=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM followers_table WHERE userId=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM followers_table";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<FollowersTable> followerList) {
    // Throws on the main thread unless the database allows main-thread queries.
    __db.assertNotMainThread();
    // The whole list runs in one transaction, so a throwing row rolls back the rows inserted
    // before it; ignored duplicates are not failures.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFollowersTable.insert(followerList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<FollowersTable>> observeAll() {
    // LIKE with % on both sides keeps rows whose userId contains the fixed substring anywhere;
    // observeActive uses the same shape with a different substring.
    final String _sql = "SELECT * FROM followers_table WHERE userId LIKE '%fg%'";
    // Acquired once and reused on every re-run of the callable below; it is released only when
    // that callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Tracks followers_table, with false meaning the query runs outside a transaction. The
    // LiveData computes on a background executor while it has active observers and recomputes
    // after each invalidation of the table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"followers_table"}, false, new Callable<List<FollowersTable>>() {
      @Override
      public List<FollowersTable> call() throws Exception {
        // The cursor is closed in finally, so a failure in column lookup or mapping does not leak
        // it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfPicUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "picUserId");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
          final int _cursorIndexOfIsFollow = CursorUtil.getColumnIndexOrThrow(_cursor, "isFollow");
          final List<FollowersTable> _result = new ArrayList<FollowersTable>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FollowersTable _item;
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpPicUserId;
            _tmpPicUserId = _cursor.getString(_cursorIndexOfPicUserId);
            final String _tmpUserName;
            _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            final boolean _tmpIsFollow;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFollow);
            // Nonzero means followed: a stored 1 yields true and 0 yields false.
            _tmpIsFollow = _tmp != 0;
            _item = new FollowersTable(_tmpUserId,_tmpPicUserId,_tmpUserName,_tmpIsFollow);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the query object to Room's pool only once the callable is garbage collected,
        // since the LiveData may re-run it at any time until then.
        _statement.release();
      }
    });
  }

  @Override
  public void deleteByName(String id) {
    __db.assertNotMainThread();
    // Released in finally, so the shared statement is free again even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserId.acquire();
    // A null id binds NULL, and userId = NULL matches no row, so nothing is deleted.
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUserId.release(_stmt);
    }
  }

  @Override
  public void clear() {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void updateEnabled(boolean isFollow, String picUserId) {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFollowStatus.acquire();
    // Parameter indexes follow the query text: 1 is isFollow and 2 is picUserId.
    int _argIndex = 1;
    // For example, updateEnabled(true, id) binds 1 and id and sets isFollow to 1 on every row with
    // that picUserId, which can be several rows.
    final int _tmp = isFollow ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // A null picUserId matches no row, so the update changes nothing.
    if (picUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, picUserId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFollowStatus.release(_stmt);
    }
  }

  @Override
  public LiveData<List<FollowersTable>> observeActive() {
    // Same mapping as observeAll but with a different fixed substring of userId; a row whose
    // userId contains both substrings appears in both lists.
    final String _sql = "SELECT * FROM followers_table WHERE userId LIKE '%fr%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"followers_table"}, false, new Callable<List<FollowersTable>>() {
      @Override
      public List<FollowersTable> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfPicUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "picUserId");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
          final int _cursorIndexOfIsFollow = CursorUtil.getColumnIndexOrThrow(_cursor, "isFollow");
          final List<FollowersTable> _result = new ArrayList<FollowersTable>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FollowersTable _item;
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpPicUserId;
            _tmpPicUserId = _cursor.getString(_cursorIndexOfPicUserId);
            final String _tmpUserName;
            _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            final boolean _tmpIsFollow;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFollow);
            _tmpIsFollow = _tmp != 0;
            _item = new FollowersTable(_tmpUserId,_tmpPicUserId,_tmpUserName,_tmpIsFollow);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Same lifetime-based release as in observeAll.
        _statement.release();
      }
    });
  }

  @Override
  public void deleteSetting(FollowersTable item) {
    __db.assertNotMainThread();
    // Outer transaction around deleteByName's own. Room nests them, so the delete commits only
    // when this outer one is marked successful and ended.
    __db.beginTransaction();
    try {
      // Deletes by the item's userId, so every row sharing that userId is removed, not only the
      // row passed in.
      deleteByName(item.getUserId());
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
