/*
 * Saves, updates, empties and reads the notifications table. insertAll writes a list and replaces
 * conflicting rows. updateStatus sets the isFollow flag on every row with a given matchId, and
 * clear removes all rows. These writes each run in their own transaction. getPagedPurchases
 * returns a factory whose data sources read the table page by page and rebuild NotificationItem
 * objects from each row. Booleans are stored as 1 or 0, and a null msgTime stays null in both
 * directions.
 */
package app.data.dao;

import android.database.Cursor;

import app.feed.dto.NotificationItem;

import java.util.ArrayList;
import java.util.List;

public final class NotificationDaoImpl implements PurchaseDao {
  private final androidx.room.RoomDatabase __db;

  /**
   * Turns each NotificationItem into one INSERT OR REPLACE row. It is used only by insertAll.
   */
  private final androidx.room.EntityInsertionAdapter<NotificationItem> insertionAdapter;

  private final androidx.room.SharedSQLiteStatement clearStatement;

  /**
   * Holds the UPDATE that flips isFollow by matchId. Its two arguments are bound anew on every
   * updateStatus call.
   */
  private final androidx.room.SharedSQLiteStatement updateFollowStatement;

  public NotificationDaoImpl(androidx.room.RoomDatabase database) {
    this.__db = database;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<NotificationItem>(database) {
      @Override
      public String createQuery() {
        // With OR REPLACE, when a new row conflicts with a uniqueness constraint, the stored row
        // is deleted and the new one is written, so the latest values win.
        return "INSERT OR REPLACE INTO `notifications` (`body`,`isFollow`,`id`,`image`,`isBlur`,`matchId`,`message`,`msgTime`,`msgType`,`notificationType`,`userId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, NotificationItem value) {
        if (value.getBody() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getBody());
        }
        final int _tmp;
        // isFollow and isBlur are primitive booleans and are always bound, as 1 for true and 0 for
        // false.
        _tmp = value.isFollow() ? 1 : 0;
        statement.bindLong(2, _tmp);
        if (value.getId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getId());
        }
        if (value.getImage() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getImage());
        }
        final int _tmp_1;
        _tmp_1 = value.isBlur() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        if (value.getMatchId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getMatchId());
        }
        if (value.getMessage() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getMessage());
        }
        // msgTime is a nullable Long. Null is bound as NULL, and a value such as 42 is bound as
        // the integer 42.
        if (value.getMsgTime() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, value.getMsgTime());
        }
        if (value.getMsgType() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getMsgType());
        }
        if (value.getNotificationType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getNotificationType());
        }
        if (value.getUserId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getUserId());
        }
      }
    };
    this.clearStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notifications";
        return _query;
      }
    };
    this.updateFollowStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Changes every row whose matchId equals the argument, which may be none, one or several.
        final String _query = "UPDATE notifications SET isFollow=? WHERE matchId=?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<NotificationItem> purchases) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows in the list go through the same OR REPLACE insert inside one beginTransaction()/endTransaction() pair.
      insertionAdapter.insert(purchases);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateStatus(boolean isFollow, String matchId) {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = updateFollowStatement.acquire();
    // Argument 1 is the new flag as 1 or 0, and argument 2 is the matchId. A null matchId is bound
    // as NULL, and matchId=NULL matches no row.
    int _argIndex = 1;
    final int _tmp;
    _tmp = isFollow ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (matchId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, matchId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release follows endTransaction() inside finally, so the statement is handed back even when the
      // update throws.
      updateFollowStatement.release(_stmt);
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = clearStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      clearStatement.release(_stmt);
    }
  }

  @Override
  public androidx.paging.DataSource.Factory<Integer, NotificationItem> getPagedPurchases() {
    final String _sql = "SELECT * FROM notifications";
    // Acquired once per factory, with zero bound arguments, and shared by every data source that
    // create() builds.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    return new androidx.paging.DataSource.Factory<Integer, NotificationItem>() {
      @Override
      public androidx.room.paging.LimitOffsetDataSource<NotificationItem> create() {
        // Naming notifications here means a change to that table invalidates the data source, so
        // paging reloads. The false argument keeps page loads outside a transaction.
        return new androidx.room.paging.LimitOffsetDataSource<NotificationItem>(__db, _statement, false, "notifications") {
          @Override
          protected List<NotificationItem> convertRows(Cursor cursor) {
            // Indexes are looked up by name once per page of rows. A missing column throws instead
            // of silently filling the wrong field.
            final int _cursorIndexOfBody = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "body");
            final int _cursorIndexOfIsFollow = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isFollow");
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfImage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "image");
            final int _cursorIndexOfIsBlur = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isBlur");
            final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "matchId");
            final int _cursorIndexOfMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "message");
            final int _cursorIndexOfMsgTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "msgTime");
            final int _cursorIndexOfMsgType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "msgType");
            final int _cursorIndexOfNotificationType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "notificationType");
            final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            // Sized to the number of rows in this page, so the list never has to grow while rows
            // are added.
            final List<NotificationItem> _result = new ArrayList<NotificationItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final NotificationItem _item;
              final String _tmpBody;
              _tmpBody = cursor.getString(_cursorIndexOfBody);
              final boolean _tmpIsFollow;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfIsFollow);
              // Any nonzero value reads as true. For example, a stored 2 gives true and only 0
              // gives false.
              _tmpIsFollow = _tmp != 0;
              final String _tmpId;
              _tmpId = cursor.getString(_cursorIndexOfId);
              final String _tmpImage;
              _tmpImage = cursor.getString(_cursorIndexOfImage);
              final boolean _tmpIsBlur;
              final int _tmp_1;
              _tmp_1 = cursor.getInt(_cursorIndexOfIsBlur);
              _tmpIsBlur = _tmp_1 != 0;
              final String _tmpMatchId;
              _tmpMatchId = cursor.getString(_cursorIndexOfMatchId);
              final String _tmpMessage;
              _tmpMessage = cursor.getString(_cursorIndexOfMessage);
              final Long _tmpMsgTime;
              // Checked with isNull first, so a NULL msgTime comes back as a null Long instead of
              // a number.
              if (cursor.isNull(_cursorIndexOfMsgTime)) {
                _tmpMsgTime = null;
              } else {
                _tmpMsgTime = cursor.getLong(_cursorIndexOfMsgTime);
              }
              final String _tmpMsgType;
              _tmpMsgType = cursor.getString(_cursorIndexOfMsgType);
              final String _tmpNotificationType;
              _tmpNotificationType = cursor.getString(_cursorIndexOfNotificationType);
              final String _tmpUserId;
              _tmpUserId = cursor.getString(_cursorIndexOfUserId);
              // Arguments are passed in the table's column order, which matches the order the
              // insert binds them.
              _item = new NotificationItem(_tmpBody,_tmpIsFollow,_tmpId,_tmpImage,_tmpIsBlur,_tmpMatchId,_tmpMessage,_tmpMsgTime,_tmpMsgType,_tmpNotificationType,_tmpUserId);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }
}
