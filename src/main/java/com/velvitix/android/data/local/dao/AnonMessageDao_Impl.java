/*
 * Stores MyMessage records as rows of anon_message_table and reads them back in pages. Each
 * message is flattened into one row: its id and lastMessageTime, plus the sixteen fields of its
 * nested MessageObject. The msg list becomes a single string through a MessageXConverter that
 * writing and reading share. Every write method runs in its own transaction on the caller's
 * thread. getAllMessagesPaged returns a factory whose data sources query newest first and rebuild
 * the nested object from each row. The table can also be trimmed to the newest eleven rows or
 * emptied.
 */
package com.velvitix.android.data.local.dao;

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

import com.velvitix.android.Utils.dataConverters.MessageXConverter;
import com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response.MessageObject;
import com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response.MsgX;
import com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response.MyMessage;

import java.util.ArrayList;
import java.util.List;

public final class AnonMessageDao_Impl implements AnonMessageDao {
  private final RoomDatabase db;

  /**
   * Writes all 18 columns with INSERT OR REPLACE, so a row that clashes on a unique key is
   * replaced instead of making the insert fail.
   */
  private final EntityInsertionAdapter<MyMessage> insertionAdapter;

  /**
   * Matches rows on id alone; every other field of the passed message is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<MyMessage> deletionAdapter;

  /**
   * Used in both directions: fromMsgXList when binding column 13 and toMsgXList when reading the
   * msg column. The two must stay inverses or the msg list changes on a round trip.
   */
  private final MessageXConverter messageXConverter = new MessageXConverter();

  /**
   * Compiled once and reused; each use must pair acquire with release.
   */
  private final SharedSQLiteStatement deleteExceptTop11Statement;

  private final SharedSQLiteStatement deleteAllStatement;

  public AnonMessageDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<MyMessage>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `anon_message_table` (`id`,`lastMessageTime`,`feedId`,`feedText`,`feedTime`,`gameId`,`hashtag`,`image`,`isAnon`,`isChatOwner`,`isFeedAnon`,`locale`,`msg`,`name`,`playerId`,`utime`,`p1`,`fbId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyMessage value) {
        // Parameter positions follow the INSERT column list: 1 is id, 2 is lastMessageTime, and 3
        // to 18 hold the MessageObject fields in order.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getLastMessageTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLastMessageTime());
        }
        // The nested object's fields live in columns of this same row, so a null object has to be
        // written as nulls in all sixteen of its columns.
        final MessageObject _tmpMessageObject = value.getMessageObject();
        if (_tmpMessageObject != null) {
          if (_tmpMessageObject.getFeedId() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _tmpMessageObject.getFeedId());
          }
          if (_tmpMessageObject.getFeedText() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpMessageObject.getFeedText());
          }
          if (_tmpMessageObject.getFeedTime() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpMessageObject.getFeedTime());
          }
          if (_tmpMessageObject.getGameId() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpMessageObject.getGameId());
          }
          if (_tmpMessageObject.getHashtag() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpMessageObject.getHashtag());
          }
          if (_tmpMessageObject.getImage() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpMessageObject.getImage());
          }
          // Booleans are stored as integers, so isAnon true binds 1 and false binds 0. These three
          // columns are therefore never null while a MessageObject is present.
          final int _tmp;
          _tmp = _tmpMessageObject.isAnon() ? 1 : 0;
          stmt.bindLong(9, _tmp);
          final int _tmp_1;
          _tmp_1 = _tmpMessageObject.isChatOwner() ? 1 : 0;
          stmt.bindLong(10, _tmp_1);
          final int _tmp_2;
          _tmp_2 = _tmpMessageObject.isFeedAnon() ? 1 : 0;
          stmt.bindLong(11, _tmp_2);
          if (_tmpMessageObject.getLocale() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpMessageObject.getLocale());
          }
          // The whole msg list is stored as one string; when the converter returns null, column 13
          // is left null.
          final String _tmp_3 = messageXConverter.fromMsgXList(_tmpMessageObject.getMsg());
          if (_tmp_3 == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmp_3);
          }
          if (_tmpMessageObject.getName() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpMessageObject.getName());
          }
          if (_tmpMessageObject.getPlayerId() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpMessageObject.getPlayerId());
          }
          if (_tmpMessageObject.getUtime() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpMessageObject.getUtime());
          }
          if (_tmpMessageObject.getP1() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpMessageObject.getP1());
          }
          if (_tmpMessageObject.getFbId() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpMessageObject.getFbId());
          }
        } else {
          // Writing NULL to all sixteen columns is exactly the state that convertRows tests for to
          // restore a null MessageObject. A present object always writes 1 or 0 to columns 9 to
          // 11, so it can never read back as null.
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MyMessage>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `anon_message_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyMessage value) {
        // A null id binds NULL, and `id = NULL` matches no row in SQL, so nothing is deleted.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.deleteExceptTop11Statement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Keeps the 11 rows with the greatest lastMessageTime and deletes the rest. With 15 rows,
        // the 4 oldest go; with 11 or fewer, nothing is deleted. When rows tie at the 11th place,
        // the query does not fix which of them survives.
        final String _query = "DELETE FROM anon_message_table WHERE id NOT IN(SELECT id FROM anon_message_table ORDER BY lastMessageTime DESC LIMIT 11)";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM anon_message_table";
        return _query;
      }
    };
  }

  @Override
  public void addMessage(MyMessage message) {
    // Throws if this thread is already inside a suspending Room transaction, because the blocking
    // transaction below must not nest inside one.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapter.insert(message);
      // Reached only if the insert did not throw; otherwise endTransaction rolls the insert back.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteMessage(MyMessage message) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      deletionAdapter.handle(message);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteMyMessagesExceptTop11() {
    db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in finally after
    // endTransaction, so it goes back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteExceptTop11Statement.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteExceptTop11Statement.release(_stmt);
    }
  }

  @Override
  public void deleteAllAnonMessages() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    db.beginTransaction();
    try {
      // Removes every row, with no condition.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, MyMessage> getAllMessagesPaged() {
    // Newest first by lastMessageTime; the query has no bind arguments.
    final String _sql = "SELECT * FROM anon_message_table ORDER BY lastMessageTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, MyMessage>() {
      @Override
      public LimitOffsetDataSource<MyMessage> create() {
        // The data source runs this query in LIMIT/OFFSET pages and is invalidated when
        // anon_message_table changes, so a write causes a fresh load. The false argument means the
        // page queries are not wrapped in a transaction.
        return new LimitOffsetDataSource<MyMessage>(db, _statement, false, "anon_message_table") {
          @Override
          protected List<MyMessage> convertRows(Cursor cursor) {
            // Column positions are looked up once per page; a missing column throws rather than
            // reading the wrong index.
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
            // Sized to the page's row count, so the list never has to grow while rows are added.
            final List<MyMessage> _result = new ArrayList<MyMessage>(cursor.getCount());
            while(cursor.moveToNext()) {
              final MyMessage _item;
              final String _tmpId;
              _tmpId = cursor.getString(_cursorIndexOfId);
              final String _tmpLastMessageTime;
              _tmpLastMessageTime = cursor.getString(_cursorIndexOfLastMessageTime);
              final MessageObject _tmpMessageObject;
              // The nested object is rebuilt only when at least one of its sixteen columns is
              // non-null. A row written with a null MessageObject has all of them null and yields
              // null here, which mirrors the bind step.
              if (! (cursor.isNull(_cursorIndexOfFeedId) && cursor.isNull(_cursorIndexOfFeedText) && cursor.isNull(_cursorIndexOfFeedTime) && cursor.isNull(_cursorIndexOfGameId) && cursor.isNull(_cursorIndexOfHashtag) && cursor.isNull(_cursorIndexOfImage) && cursor.isNull(_cursorIndexOfIsAnon) && cursor.isNull(_cursorIndexOfIsChatOwner) && cursor.isNull(_cursorIndexOfIsFeedAnon) && cursor.isNull(_cursorIndexOfLocale) && cursor.isNull(_cursorIndexOfMsg) && cursor.isNull(_cursorIndexOfName) && cursor.isNull(_cursorIndexOfPlayerId) && cursor.isNull(_cursorIndexOfUtime) && cursor.isNull(_cursorIndexOfP1) && cursor.isNull(_cursorIndexOfFbId))) {
                final String _tmpFeedId;
                _tmpFeedId = cursor.getString(_cursorIndexOfFeedId);
                final String _tmpFeedText;
                _tmpFeedText = cursor.getString(_cursorIndexOfFeedText);
                final String _tmpFeedTime;
                _tmpFeedTime = cursor.getString(_cursorIndexOfFeedTime);
                final String _tmpGameId;
                _tmpGameId = cursor.getString(_cursorIndexOfGameId);
                final String _tmpHashtag;
                _tmpHashtag = cursor.getString(_cursorIndexOfHashtag);
                final String _tmpImage;
                _tmpImage = cursor.getString(_cursorIndexOfImage);
                final boolean _tmpIsAnon;
                final int _tmp;
                _tmp = cursor.getInt(_cursorIndexOfIsAnon);
                // Any non-zero stored value reads as true, so the 1 or 0 written at insert comes
                // back as true or false.
                _tmpIsAnon = _tmp != 0;
                final boolean _tmpIsChatOwner;
                final int _tmp_1;
                _tmp_1 = cursor.getInt(_cursorIndexOfIsChatOwner);
                _tmpIsChatOwner = _tmp_1 != 0;
                final boolean _tmpIsFeedAnon;
                final int _tmp_2;
                _tmp_2 = cursor.getInt(_cursorIndexOfIsFeedAnon);
                _tmpIsFeedAnon = _tmp_2 != 0;
                final String _tmpLocale;
                _tmpLocale = cursor.getString(_cursorIndexOfLocale);
                final List<MsgX> _tmpMsg;
                final String _tmp_3;
                _tmp_3 = cursor.getString(_cursorIndexOfMsg);
                // Turns the stored msg string back into the list through the same converter that
                // wrote it.
                _tmpMsg = messageXConverter.toMsgXList(_tmp_3);
                final String _tmpName;
                _tmpName = cursor.getString(_cursorIndexOfName);
                final String _tmpPlayerId;
                _tmpPlayerId = cursor.getString(_cursorIndexOfPlayerId);
                final String _tmpUtime;
                _tmpUtime = cursor.getString(_cursorIndexOfUtime);
                final String _tmpP1;
                _tmpP1 = cursor.getString(_cursorIndexOfP1);
                final String _tmpFbId;
                _tmpFbId = cursor.getString(_cursorIndexOfFbId);
                _tmpMessageObject = new MessageObject(_tmpFeedId,_tmpFeedText,_tmpFeedTime,_tmpGameId,_tmpHashtag,_tmpImage,_tmpIsAnon,_tmpIsChatOwner,_tmpIsFeedAnon,_tmpLocale,_tmpMsg,_tmpName,_tmpPlayerId,_tmpUtime,_tmpP1,_tmpFbId);
              }  else  {
                _tmpMessageObject = null;
              }
              // The constructor takes the nested object first and then id and lastMessageTime,
              // unlike the column order.
              _item = new MyMessage(_tmpMessageObject,_tmpId,_tmpLastMessageTime);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }
}
