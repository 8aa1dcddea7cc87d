/*
 * Stores and reads Friend rows in friends_table through a Room database. The constructor builds
 * the statement adapters once, and insertAll and insertProfile reuse them inside transactions on
 * the shared db. The two query methods return paging factories. Each data source from those
 * factories reads the table in name order, one LIMIT/OFFSET page at a time, and is tied to
 * friends_table. When that table changes, the paging library asks the same factory for a fresh
 * source.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.paging.DataSource.Factory;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.friends.model.Friend;

import java.util.ArrayList;
import java.util.List;

public final class FriendDaoImpl implements ProfileDao {
  /**
   * The database that every adapter and query runs against. Its beginTransaction and
   * endTransaction calls bracket every write in this class.
   */
  private final RoomDatabase db;

  /**
   * INSERT OR IGNORE skips a Friend whose row would break a table constraint, without throwing. A
   * batch in insertAll therefore goes on past such rows instead of rolling back.
   */
  private final EntityInsertionAdapter<Friend> insertAdapter;

  /**
   * Rewrites all four columns of the row whose id equals the Friend's own id. insertProfile also
   * uses the returned row count to learn whether that row exists.
   */
  private final EntityDeletionOrUpdateAdapter<Friend> updateAdapter;

  public FriendDaoImpl(final RoomDatabase _db) {
    this.db = _db;
    this.insertAdapter = new EntityInsertionAdapter<Friend>(_db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `friends_table` (`id`,`image`,`name`,`type`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Friend value) {
        // Parameters are numbered from 1 in the order of the column list in the SQL. A null getter
        // value is bound as SQL NULL, so every slot is filled before the statement runs.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        if (value.getImage() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getImage());
        }
        if (value.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getName());
        }
        if (value.getType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getType());
        }
      }
    };
    // The deletion adapter is built but never kept.
    new EntityDeletionOrUpdateAdapter<Friend>(_db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `friends_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Friend value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
      }
    };
    // UPDATE OR ABORT undoes just this statement if it breaks a constraint, and the exception then
    // leaves the surrounding transaction without being marked successful.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Friend>(_db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `friends_table` SET `id` = ?,`image` = ?,`name` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Friend value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        if (value.getImage() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getImage());
        }
        if (value.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getName());
        }
        if (value.getType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getType());
        }
        // The fifth parameter repeats the id for the WHERE clause. The row is matched by the same
        // id that SET writes back, so the key of the row never changes through this adapter.
        if (value.getId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getId());
        }
      }
    };
  }

  @Override
  public void insertAll(final List<Friend> users) {
    // The whole list is written in one transaction. If any insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back the rows already written. An empty list commits a
    // transaction with no rows in it.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      this.insertAdapter.insert(users);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public Factory<Integer, Friend> getAllProfiles() {
    // SQLite sorts NULL names before all other names in ascending order, so rows without a name
    // come first.
    final String _sql = "SELECT * FROM friends_table ORDER BY name ASC";
    // The query is acquired once per factory and shared by every data source that factory creates.
    // It stays bound across invalidations.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new Factory<Integer, Friend>() {
      @Override
      public LimitOffsetDataSource<Friend> create() {
        // The source wraps the query with LIMIT and OFFSET for each page and counts the rows for
        // placeholders. The false means it does not read inside a transaction.
        return new LimitOffsetDataSource<Friend>(db, _statement, false, "friends_table") {
          @Override
          protected List<Friend> convertRows(Cursor cursor) {
            // Column positions are looked up by name once for each page, so the column order of
            // SELECT * does not matter. A missing column throws instead of reading the wrong data.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(cursor, "image");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            // The list is sized to the page's row count, so it never has to grow. A page with no
            // rows gives an empty list.
            final List<Friend> _result = new ArrayList<Friend>(cursor.getCount());
            while (cursor.moveToNext()) {
              final Friend _item;
              final String _tmpId;
              _tmpId = cursor.getString(_cursorIndexOfId);
              final String _tmpImage;
              _tmpImage = cursor.getString(_cursorIndexOfImage);
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              final String _tmpType;
              _tmpType = cursor.getString(_cursorIndexOfType);
              _item = new Friend(_tmpId,_tmpImage,_tmpName,_tmpType);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public Factory<Integer, Friend> getPagedProfilesByChat(final String name) {
    // The argument is the whole LIKE pattern, and no wildcards are added. A caller who wants a
    // prefix match passes for example "an%", which matches "Anna" and "ANDY". A null name makes
    // LIKE yield NULL, so every page is empty.
    final String _sql = "SELECT * FROM friends_table WHERE name COLLATE NOCASE LIKE ? ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    return new Factory<Integer, Friend>() {
      @Override
      public LimitOffsetDataSource<Friend> create() {
        return new LimitOffsetDataSource<Friend>(db, _statement, false, "friends_table") {
          @Override
          protected List<Friend> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(cursor, "image");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final List<Friend> _result = new ArrayList<Friend>(cursor.getCount());
            while (cursor.moveToNext()) {
              final Friend _item;
              final String _tmpId;
              _tmpId = cursor.getString(_cursorIndexOfId);
              final String _tmpImage;
              _tmpImage = cursor.getString(_cursorIndexOfImage);
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              final String _tmpType;
              _tmpType = cursor.getString(_cursorIndexOfType);
              _item = new Friend(_tmpId,_tmpImage,_tmpName,_tmpType);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public void insertProfile(final Friend user) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // Works as an upsert. handle returns the number of rows changed: for an existing id such as
      // "a1" it returns 1 and the insert is skipped. A result of 0 means no row has that id, and
      // the Friend is inserted. Both steps share one transaction, so they commit or roll back
      // together.
      if (this.updateAdapter.handle(user) == 0) {
        this.insertAdapter.insert(user);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
