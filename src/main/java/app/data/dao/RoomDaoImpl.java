/*
 * Stores and reads rows of rooms_table. In this table, the connected speaker and connected user
 * lists of RoomsData are kept as text columns. The two serializer fields turn those lists into
 * strings when a row is inserted and back into lists when rows are read. getAllRewards returns
 * every row at once, getPagedRewards returns a factory that loads rows in pages, and both put the
 * newest createdAt first. insertReward adds one row and skips it on conflict, and clear empties
 * the table.
 */
package app.data.dao;

import android.database.Cursor;

import app.network.room.ConnectedSpeaker;
import app.network.room.ConnectedUser;
import app.network.room.RoomsData;

import com.velvitix.android.utils_new.serialization.ConnectedUserListSerializer;
import com.velvitix.android.utils_new.serialization.NetListSerializer;

import java.util.ArrayList;
import java.util.List;

public final class RoomDaoImpl implements RewardDao {
  /**
   * Used by the insert binding and by both read paths. serialize() turns the ConnectedSpeaker list
   * into the connectedSpeakers text, and deserialize() reverses it. Insert and read must agree on
   * the format.
   */
  private final NetListSerializer __netListSerializer = new NetListSerializer();

  /**
   * Does the same for the ConnectedUser list and the connectedUsers column. A null result from
   * serialize() is stored as NULL.
   */
  private final ConnectedUserListSerializer __connectedUserListSerializer = new ConnectedUserListSerializer();

  private final androidx.room.RoomDatabase __db;

  /**
   * Binds one RoomsData to the INSERT OR IGNORE. It is used only by insertReward.
   */
  private final androidx.room.EntityInsertionAdapter<RoomsData> insertionAdapter;

  private final androidx.room.SharedSQLiteStatement clearStatement;

  public RoomDaoImpl(androidx.room.RoomDatabase database) {
    this.__db = database;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<RoomsData>(database) {
      @Override
      public String createQuery() {
        // With OR IGNORE, a new row that conflicts with a uniqueness constraint is dropped without
        // an error, and the existing row keeps its values.
        return "INSERT OR IGNORE INTO `rooms_table` (`connectedSpeakers`,`connectedUsers`,`createdAt`,`createdBy`,`createdName`,`isAdmin`,`isTopicEnd`,`talkRoom`,`yob`,`age`,`distance`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, RoomsData value) {
        final String _tmp;
        // A list cannot be bound as one value, so each list is first turned into a single string,
        // and the string or NULL is bound.
        _tmp = __netListSerializer.serialize(value.getConnectedSpeakers());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __connectedUserListSerializer.serialize(value.getConnectedUsers());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp_1);
        }
        // createdAt, yob, age and distance are bound as integers with no null branch, unlike the
        // text columns.
        statement.bindLong(3, value.getCreatedAt());
        if (value.getCreatedBy() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getCreatedBy());
        }
        if (value.getCreatedName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getCreatedName());
        }
        final int _tmp_2;
        // isAdmin and isTopicEnd are always bound, as 1 for true and 0 for false.
        _tmp_2 = value.isAdmin() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isTopicEnd() ? 1 : 0;
        statement.bindLong(7, _tmp_3);
        if (value.getTalkRoom() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getTalkRoom());
        }
        statement.bindLong(9, value.getYob());
        statement.bindLong(10, value.getAge());
        statement.bindLong(11, value.getDistance());
      }
    };
    // The deletion and update adapters are built but never kept.
    new androidx.room.EntityDeletionOrUpdateAdapter<RoomsData>(database) {
      @Override
      public String createQuery() {
        // Picks the row by talkRoom, so a delete through this adapter removes the row whose
        // talkRoom equals the object's.
        return "DELETE FROM `rooms_table` WHERE `talkRoom` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, RoomsData value) {
        if (value.getTalkRoom() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getTalkRoom());
        }
      }
    };
    new androidx.room.EntityDeletionOrUpdateAdapter<RoomsData>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement. talkRoom is both set, at
        // placeholder 8, and matched, at placeholder 12.
        return "UPDATE OR ABORT `rooms_table` SET `connectedSpeakers` = ?,`connectedUsers` = ?,`createdAt` = ?,`createdBy` = ?,`createdName` = ?,`isAdmin` = ?,`isTopicEnd` = ?,`talkRoom` = ?,`yob` = ?,`age` = ?,`distance` = ? WHERE `talkRoom` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, RoomsData value) {
        final String _tmp;
        _tmp = __netListSerializer.serialize(value.getConnectedSpeakers());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __connectedUserListSerializer.serialize(value.getConnectedUsers());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp_1);
        }
        statement.bindLong(3, value.getCreatedAt());
        if (value.getCreatedBy() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getCreatedBy());
        }
        if (value.getCreatedName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getCreatedName());
        }
        final int _tmp_2;
        _tmp_2 = value.isAdmin() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isTopicEnd() ? 1 : 0;
        statement.bindLong(7, _tmp_3);
        if (value.getTalkRoom() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getTalkRoom());
        }
        statement.bindLong(9, value.getYob());
        statement.bindLong(10, value.getAge());
        statement.bindLong(11, value.getDistance());
        // Placeholder 12 is the WHERE value and repeats placeholder 8. Because of that, an update
        // through this adapter always writes the same talkRoom it matched on.
        if (value.getTalkRoom() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getTalkRoom());
        }
      }
    };
    this.clearStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM rooms_table";
        return _query;
      }
    };
  }

  @Override
  public List<RoomsData> getAllRewards() {
    // Largest createdAt comes first. For example, rows with createdAt 300, 100 and 200 come back
    // as 300, 200 and 100.
    final String _sql = "SELECT * FROM rooms_table ORDER BY createdAt DESC";
    // Takes zero bound arguments. The query object comes from a shared pool and is handed back by
    // release() in finally.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfConnectedSpeakers = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "connectedSpeakers");
      final int _cursorIndexOfConnectedUsers = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "connectedUsers");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfCreatedBy = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
      final int _cursorIndexOfCreatedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdName");
      final int _cursorIndexOfIsAdmin = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
      final int _cursorIndexOfIsTopicEnd = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isTopicEnd");
      final int _cursorIndexOfTalkRoom = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "talkRoom");
      final int _cursorIndexOfYob = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "yob");
      final int _cursorIndexOfAge = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfDistance = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      // Every row is read into memory in one call, and the list is sized to the full result count
      // up front.
      final List<RoomsData> _result = new ArrayList<RoomsData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RoomsData _item;
        final List<ConnectedSpeaker> _tmpConnectedSpeakers;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfConnectedSpeakers);
        // The stored text goes back through the same serializer that wrote it. Rows written with a
        // different format would not read back as the original lists.
        _tmpConnectedSpeakers = __netListSerializer.deserialize(_tmp);
        final List<ConnectedUser> _tmpConnectedUsers;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfConnectedUsers);
        _tmpConnectedUsers = __connectedUserListSerializer.deserialize(_tmp_1);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final String _tmpCreatedBy;
        _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
        final String _tmpCreatedName;
        _tmpCreatedName = _cursor.getString(_cursorIndexOfCreatedName);
        final boolean _tmpIsAdmin;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsAdmin);
        // Any nonzero value reads as true, and only 0 reads as false. The same holds for
        // isTopicEnd below.
        _tmpIsAdmin = _tmp_2 != 0;
        final boolean _tmpIsTopicEnd;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsTopicEnd);
        _tmpIsTopicEnd = _tmp_3 != 0;
        final String _tmpTalkRoom;
        _tmpTalkRoom = _cursor.getString(_cursorIndexOfTalkRoom);
        final int _tmpYob;
        _tmpYob = _cursor.getInt(_cursorIndexOfYob);
        final int _tmpAge;
        _tmpAge = _cursor.getInt(_cursorIndexOfAge);
        final int _tmpDistance;
        _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        // Arguments follow the table's column order, the same order in which insert binds them.
        _item = new RoomsData(_tmpConnectedSpeakers,_tmpConnectedUsers,_tmpCreatedAt,_tmpCreatedBy,_tmpCreatedName,_tmpIsAdmin,_tmpIsTopicEnd,_tmpTalkRoom,_tmpYob,_tmpAge,_tmpDistance);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs whether mapping finished or threw, so neither the cursor nor the pooled query is kept
      // after the method returns.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertReward(RoomsData data) {
    // Adds a single RoomsData. A conflicting row is ignored by the OR IGNORE insert, and the
    // method reports nothing in that case.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // setTransactionSuccessful() is reached only if the insert did not throw, while endTransaction() runs either way.
      insertionAdapter.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public androidx.paging.DataSource.Factory<Integer, RoomsData> getPagedRewards() {
    // This uses the same query and row mapping as getAllRewards, but loads rows in pages. The
    // statement is acquired once here, outside create(), so every object create() returns shares it.
    final String _sql = "SELECT * FROM rooms_table  ORDER BY createdAt DESC ";
    // Uses zero bound arguments, so the shared query needs no binding before a page loads.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    return new androidx.paging.DataSource.Factory<Integer, RoomsData>() {
      @Override
      public androidx.room.paging.LimitOffsetDataSource<RoomsData> create() {
        // Naming rooms_table means an insert or clear on that table invalidates the source, so
        // paging reloads. The false argument keeps page loads outside a transaction.
        return new androidx.room.paging.LimitOffsetDataSource<RoomsData>(__db, _statement, false, "rooms_table") {
          @Override
          protected List<RoomsData> convertRows(Cursor cursor) {
            // Column indexes are resolved once per page. If this mapping changes, getAllRewards
            // must change with it, or the two read paths will return different objects.
            final int _cursorIndexOfConnectedSpeakers = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "connectedSpeakers");
            final int _cursorIndexOfConnectedUsers = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "connectedUsers");
            final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            final int _cursorIndexOfCreatedBy = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "createdBy");
            final int _cursorIndexOfCreatedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "createdName");
            final int _cursorIndexOfIsAdmin = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isAdmin");
            final int _cursorIndexOfIsTopicEnd = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isTopicEnd");
            final int _cursorIndexOfTalkRoom = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "talkRoom");
            final int _cursorIndexOfYob = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "yob");
            final int _cursorIndexOfAge = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "age");
            final int _cursorIndexOfDistance = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "distance");
            final List<RoomsData> _result = new ArrayList<RoomsData>(cursor.getCount());
            while(cursor.moveToNext()) {
              final RoomsData _item;
              final List<ConnectedSpeaker> _tmpConnectedSpeakers;
              final String _tmp;
              _tmp = cursor.getString(_cursorIndexOfConnectedSpeakers);
              // Speaker and user text is turned back into lists with the same serializer fields
              // that the insert uses.
              _tmpConnectedSpeakers = __netListSerializer.deserialize(_tmp);
              final List<ConnectedUser> _tmpConnectedUsers;
              final String _tmp_1;
              _tmp_1 = cursor.getString(_cursorIndexOfConnectedUsers);
              _tmpConnectedUsers = __connectedUserListSerializer.deserialize(_tmp_1);
              final long _tmpCreatedAt;
              _tmpCreatedAt = cursor.getLong(_cursorIndexOfCreatedAt);
              final String _tmpCreatedBy;
              _tmpCreatedBy = cursor.getString(_cursorIndexOfCreatedBy);
              final String _tmpCreatedName;
              _tmpCreatedName = cursor.getString(_cursorIndexOfCreatedName);
              final boolean _tmpIsAdmin;
              final int _tmp_2;
              _tmp_2 = cursor.getInt(_cursorIndexOfIsAdmin);
              _tmpIsAdmin = _tmp_2 != 0;
              final boolean _tmpIsTopicEnd;
              final int _tmp_3;
              _tmp_3 = cursor.getInt(_cursorIndexOfIsTopicEnd);
              _tmpIsTopicEnd = _tmp_3 != 0;
              final String _tmpTalkRoom;
              _tmpTalkRoom = cursor.getString(_cursorIndexOfTalkRoom);
              final int _tmpYob;
              _tmpYob = cursor.getInt(_cursorIndexOfYob);
              final int _tmpAge;
              _tmpAge = cursor.getInt(_cursorIndexOfAge);
              final int _tmpDistance;
              _tmpDistance = cursor.getInt(_cursorIndexOfDistance);
              // Arguments follow the same column order as the insert binding and getAllRewards.
              _item = new RoomsData(_tmpConnectedSpeakers,_tmpConnectedUsers,_tmpCreatedAt,_tmpCreatedBy,_tmpCreatedName,_tmpIsAdmin,_tmpIsTopicEnd,_tmpTalkRoom,_tmpYob,_tmpAge,_tmpDistance);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public void clear() {
    // Removes every row, not only old ones. After a successful call, getAllRewards returns an
    // empty list and paged sources become invalid.
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = clearStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release follows endTransaction() inside finally, so the statement is handed back even when the
      // delete throws.
      clearStatement.release(_stmt);
    }
  }
}
