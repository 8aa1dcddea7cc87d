/*
 * Saves, pages and clears the messages of the chat beside a shared video, behind the PlayerDao
 * interface. An insert goes through Room's insertion adapter and returns the new row id, the wipe
 * reuses one shared DELETE statement, and reads come from a paged data source that Room
 * invalidates whenever the table changes. Each write checks that no suspending transaction is open
 * and runs in its own transaction.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.chat.WatchAndChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Room access to Watch_n_chatMessage_table, the chat beside a watch-together video. Every write
 * runs in its own transaction.
 */
public final class WatchAndChatDaoImpl implements PlayerDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<WatchAndChatMessage> insertionAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public WatchAndChatDaoImpl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<WatchAndChatMessage>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a new row that breaks a uniqueness constraint makes SQLite delete the old
        // row first, so a message written twice is overwritten instead of failing.
        return "INSERT OR REPLACE INTO `Watch_n_chatMessage_table` (`messageId`,`name`,`body`,`date`,`senderId`,`attachmentType`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WatchAndChatMessage value) {
        // messageId, name, body and senderId go through bindString, which rejects null, so they
        // must be non-null; only attachmentType may be null.
        stmt.bindString(1, value.getMessageId());
        stmt.bindString(2, value.getName());
        stmt.bindString(3, value.getBody());
        stmt.bindLong(4, value.getDate());
        stmt.bindString(5, value.getSenderId());
        if (value.getAttachmentType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getAttachmentType());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Watch_n_chatMessage_table";
      }
    };
  }

  @Override
  public long insertPlayer(WatchAndChatMessage message) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The row id SQLite gives the inserted row; it is held until endTransaction in finally has
      // committed, then returned to the caller.
      final long _result = insertionAdapter.insertAndReturnId(message);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Newest message first.
   */
  @Override
  public DataSource.Factory<Integer, WatchAndChatMessage> getPagedPlayers() {
    // date is stored with bindLong, so DESC sorts numerically, e.g. 200 comes before 150.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Watch_n_chatMessage_table ORDER BY date DESC", 0);
    return new DataSource.Factory<Integer, WatchAndChatMessage>() {
      @Override
      public LimitOffsetDataSource<WatchAndChatMessage> create() {
        // Tied to Watch_n_chatMessage_table, so insertPlayer and deleteAll make Room invalidate
        // the source and the pager reloads.
        return new LimitOffsetDataSource<WatchAndChatMessage>(db, _statement, false, "Watch_n_chatMessage_table") {
          @Override
          protected List<WatchAndChatMessage> convertRows(Cursor cursor) {
            final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "messageId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(cursor, "body");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(cursor, "senderId");
            final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(cursor, "attachmentType");
            final List<WatchAndChatMessage> _result = new ArrayList<WatchAndChatMessage>(cursor.getCount());
            while (cursor.moveToNext()) {
              // isNull is checked first, so a NULL attachment type stays null instead of becoming
              // a number.
              final Integer _tmpAttachmentType = cursor.isNull(_cursorIndexOfAttachmentType) ? null : cursor.getInt(_cursorIndexOfAttachmentType);
              _result.add(new WatchAndChatMessage(cursor.getString(_cursorIndexOfMessageId), cursor.getString(_cursorIndexOfName),
                  cursor.getString(_cursorIndexOfBody), cursor.getLong(_cursorIndexOfDate), cursor.getString(_cursorIndexOfSenderId),
                  _tmpAttachmentType));
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public void deleteAll() {
    db.assertNotSuspendingTransaction();
    // Released in finally after the transaction ends, so the statement is free for the next call
    // even if the delete threw.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }
}
