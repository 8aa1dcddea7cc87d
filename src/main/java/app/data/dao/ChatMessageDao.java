/*
 * Stores, pages and deletes anonymous inbox threads as MyMessage rows for the BlockedUserDao
 * interface. Inserts and single deletes go through Room adapters that bind one entity, the full
 * wipe goes through a reusable shared statement, and reads come from a paged data source that
 * rebuilds each MyMessage and its MessageObject from a cursor row. The one MessageListSerializer
 * turns the msg list into text on write and back on read, so both directions must agree. Each
 * write first checks that no suspending transaction is open, then runs in its own transaction,
 * which commits only if nothing throws.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.chat.messages.MessageObject;
import app.chat.messages.MyMessage;

import com.velvitix.android.utils_new.serialization.MessageListSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Room access to anon_message_table, the anonymous-message threads of the inbox. A MyMessage row
 * keeps id and lastMessageTime in columns 1-2 and its MessageObject flattened into columns 3-18;
 * the msg list is stored as JSON text through MessageListSerializer.
 */
public final class ChatMessageDao implements BlockedUserDao {
  /**
   * Shared by the adapters, the shared statement and every paged source; each write below is
   * bracketed by a transaction on it.
   */
  private final RoomDatabase db;

  /**
   * Binds all 18 columns of a MyMessage; only insertBlockedUser uses it.
   */
  private final EntityInsertionAdapter<MyMessage> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<MyMessage> deletionAdapter;

  /**
   * Acquired and released around each clearAll call, so the compiled DELETE is reused instead of
   * being prepared again each time.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  private final MessageListSerializer messageListSerializer = new MessageListSerializer();

  public ChatMessageDao(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<MyMessage>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE: when a new row would break a uniqueness constraint of the table, SQLite
        // deletes the old row first, so writing a thread again overwrites it instead of throwing.
        // The 18 placeholders match the indexes 1 to 18 used in bind, in the same order.
        return "INSERT OR REPLACE INTO `anon_message_table` (`id`,`lastMessageTime`,`feedId`,`feedText`,`feedTime`,`gameId`,`hashtag`,`image`,`isAnon`,`isChatOwner`,`isFeedAnon`,`locale`,`msg`,`name`,`playerId`,`utime`,`p1`,`fbId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyMessage value) {
        // Columns bound with bindString have no null check, and bindString rejects null, so id,
        // lastMessageTime, playerId and utime must be non-null, as must the MessageObject itself.
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getLastMessageTime());
        final MessageObject _tmpMessageObject = value.getMessageObject();
        bindNullable(stmt, 3, _tmpMessageObject.getFeedId());
        bindNullable(stmt, 4, _tmpMessageObject.getFeedText());
        bindNullable(stmt, 5, _tmpMessageObject.getFeedTime());
        bindNullable(stmt, 6, _tmpMessageObject.getGameId());
        bindNullable(stmt, 7, _tmpMessageObject.getHashtag());
        bindNullable(stmt, 8, _tmpMessageObject.getImage());
        // The three flags are stored as 1 or 0; the read path turns any nonzero value back into
        // true.
        stmt.bindLong(9, _tmpMessageObject.isAnon() ? 1 : 0);
        stmt.bindLong(10, _tmpMessageObject.isChatOwner() ? 1 : 0);
        stmt.bindLong(11, _tmpMessageObject.isFeedAnon() ? 1 : 0);
        bindNullable(stmt, 12, _tmpMessageObject.getLocale());
        // The whole msg list goes into one text column and must be read back through deserialize
        // on the same serializer.
        stmt.bindString(13, messageListSerializer.serialize(_tmpMessageObject.getMsg()));
        bindNullable(stmt, 14, _tmpMessageObject.getName());
        stmt.bindString(15, _tmpMessageObject.getPlayerId());
        stmt.bindString(16, _tmpMessageObject.getUtime());
        bindNullable(stmt, 17, _tmpMessageObject.getP1());
        bindNullable(stmt, 18, _tmpMessageObject.getFbId());
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MyMessage>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `anon_message_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyMessage value) {
        stmt.bindString(1, value.getId());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM anon_message_table";
      }
    };
  }

  /**
   * Binds NULL for a null value because bindString would reject it; getString returns null for
   * that column on read, so null round-trips.
   */
  private static void bindNullable(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insertBlockedUser(MyMessage value) {
    // Room's guard against running this blocking write while a suspending transaction is open on
    // the database.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapter.insert(value);
      // Reached only if the insert did not throw; otherwise endTransaction rolls the insert back.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Deletes the row with this message's id; its other fields are not compared.
   */
  @Override
  public void deleteBlockedUser(MyMessage value) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The count of deleted rows is dropped, so an id that is not stored deletes nothing and
      // raises no error.
      deletionAdapter.handle(value);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the statement goes
    // back to the shared slot even when the delete throws.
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

  /**
   * Newest thread first. lastMessageTime is text, so the order is by string comparison.
   */
  @Override
  public DataSource.Factory<Integer, MyMessage> getBlockedUsers() {
    // Built once per factory and reused by every data source the factory creates. Because the
    // order compares text, DESC puts "9" before "10", since '9' is greater than '1'.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM anon_message_table ORDER BY lastMessageTime DESC", 0);
    return new DataSource.Factory<Integer, MyMessage>() {
      @Override
      public LimitOffsetDataSource<MyMessage> create() {
        // Naming anon_message_table lets Room invalidate the source when that table changes, so an
        // insert, delete or clearAll leads to a fresh page list; false runs the count and page
        // queries without a surrounding transaction.
        return new LimitOffsetDataSource<MyMessage>(db, _statement, false, "anon_message_table") {
          @Override
          protected List<MyMessage> convertRows(Cursor cursor) {
            // Indexes are looked up by name once per page load, so the column order of SELECT *
            // does not matter; getColumnIndexOrThrow throws IllegalArgumentException if a column
            // is missing from the result.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfLastMessageTime = CursorUtil.getColumnIndexOrThrow(cursor, "lastMessageTime");
            final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(cursor, "feedId");
            final int _cursorIndexOfFeedText = CursorUtil.getColumnIndexOrThrow(cursor, "feedText");
            final int _cursorIndexOfFeedTime = CursorUtil.getColumnIndexOrThrow(cursor, "feedTime");
            final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(cursor, "gameId");
            final int _cursorIndexOfHashtag = CursorUtil.getColumnIndexOrThrow(cursor, "hashtag");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(cursor, "image");
            final int _cursorIndexOfIsAnon = CursorUtil.getColumnIndexOrThrow(cursor, "isAnon");
            final int _cursorIndexOfIsChatOwner = CursorUtil.getColumnIndexOrThrow(cursor, "isChatOwner");
            final int _cursorIndexOfIsFeedAnon = CursorUtil.getColumnIndexOrThrow(cursor, "isFeedAnon");
            final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(cursor, "locale");
            final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(cursor, "msg");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfPlayerId = CursorUtil.getColumnIndexOrThrow(cursor, "playerId");
            final int _cursorIndexOfUtime = CursorUtil.getColumnIndexOrThrow(cursor, "utime");
            final int _cursorIndexOfP1 = CursorUtil.getColumnIndexOrThrow(cursor, "p1");
            final int _cursorIndexOfFbId = CursorUtil.getColumnIndexOrThrow(cursor, "fbId");
            // Sized by the cursor's row count, which here is the rows of one page.
            final List<MyMessage> _result = new ArrayList<MyMessage>(cursor.getCount());
            while (cursor.moveToNext()) {
              // Each flag becomes true only for a nonzero stored value, e.g. 1 gives true and 0
              // gives false.
              final MessageObject _tmpMessageObject = new MessageObject(cursor.getString(_cursorIndexOfFeedId),
                  cursor.getString(_cursorIndexOfFeedText), cursor.getString(_cursorIndexOfFeedTime),
                  cursor.getString(_cursorIndexOfGameId), cursor.getString(_cursorIndexOfHashtag),
                  cursor.getString(_cursorIndexOfImage), cursor.getInt(_cursorIndexOfIsAnon) != 0,
                  cursor.getInt(_cursorIndexOfIsChatOwner) != 0, cursor.getInt(_cursorIndexOfIsFeedAnon) != 0,
                  cursor.getString(_cursorIndexOfLocale), messageListSerializer.deserialize(cursor.getString(_cursorIndexOfMsg)),
                  cursor.getString(_cursorIndexOfName), cursor.getString(_cursorIndexOfPlayerId),
                  cursor.getString(_cursorIndexOfUtime), cursor.getString(_cursorIndexOfP1), cursor.getString(_cursorIndexOfFbId));
              // The constructor takes the MessageObject first, then id and lastMessageTime, which
              // is not the order of their columns.
              _result.add(new MyMessage(_tmpMessageObject, cursor.getString(_cursorIndexOfId), cursor.getString(_cursorIndexOfLastMessageTime)));
            }
            return _result;
          }
        };
      }
    };
  }
}
