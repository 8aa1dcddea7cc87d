/*
 * Stores and reads chat-partner rows in the SQLite table chat_friend_table through Room, turning
 * each row to and from a ChatFriendsModel with seventeen columns. Writes go through helpers that
 * the constructor builds once against the shared RoomDatabase: an insert adapter, a delete
 * adapter, an update adapter and two reusable statements. Each write method runs inside its own
 * transaction. Reads build and run SQL, look up every column index once, and then map each cursor
 * row through the same nullable and Boolean conversions. Two reads do not run at once: one returns
 * a paging factory and one returns LiveData, and both re-query whenever the table changes.
 */
package com.velvitix.android.data.local.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velvitix.android.data.remote.chat.ChatFriendsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation", "UnusedAssignment"})
public final class ChatDao_Impl implements ChatDao {
  // The database every adapter, statement and query in this class is bound to. Transactions opened
  // by the write methods begin and end on it, so they share its connection and invalidation
  // tracking.
  private final RoomDatabase __db;

  // Insert helper whose SQL uses INSERT OR IGNORE, so a row that would break a table constraint is
  // dropped silently and no exception is thrown.
  private final EntityInsertionAdapter<ChatFriendsModel> __insertionAdapterOfChatFriendsModel;

  // Delete helper that matches on matchId alone. The other fields of the passed model play no part
  // in which row is removed.
  private final EntityDeletionOrUpdateAdapter<ChatFriendsModel> __deletionAdapterOfChatFriendsModel;

  // Update helper that overwrites all seventeen columns of the row whose matchId matches. Because
  // the SQL uses UPDATE OR ABORT, a constraint violation aborts the statement and throws instead
  // of being ignored.
  private final EntityDeletionOrUpdateAdapter<ChatFriendsModel> __updateAdapterOfChatFriendsModel;

  // Reusable statement for changing only the unread counter. Callers acquire it, bind it, execute
  // it and then hand it back with release.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageCount;

  // Reusable statement that empties the whole table. It has no placeholders, so nothing is bound
  // before it runs.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllChatFriends;

  // Only sets up the helpers and runs no SQL. Each createQuery gives the text that its helper
  // compiles and reuses on later calls.
  public ChatDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatFriendsModel = new EntityInsertionAdapter<ChatFriendsModel>(__db) {
      @Override
      public String createQuery() {
        // The order of the column list fixes the placeholder positions that bind below must
        // follow: 1 is botMatchId, 4 is createdTime, 14 is photoRevealed and 17 is expirationTime.
        // Reordering a column here without changing bind would write values into the wrong
        // columns.
        return "INSERT OR IGNORE INTO `chat_friend_table` (`botMatchId`,`channelId`,`channelType`,`createdTime`,`gender`,`imageUrl`,`matchId`,`matchStatus`,`name`,`locale`,`lastChatTime`,`lastMessage`,`latestMessageId`,`photoRevealed`,`tapToReveal`,`unReadMessageCount`,`expirationTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatFriendsModel value) {
        if (value.getBotMatchId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBotMatchId());
        }
        if (value.getChannelId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChannelId());
        }
        if (value.getChannelType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChannelType());
        }
        // createdTime is bound straight as a long, so the model has to supply a value here.
        // getLatestChatFriend, getSearching and getAllChatFriends sort on this column.
        stmt.bindLong(4, value.getCreatedTime());
        if (value.getGender() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGender());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImageUrl());
        }
        if (value.getMatchId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMatchId());
        }
        stmt.bindLong(8, value.getMatchStatus());
        if (value.getName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getName());
        }
        if (value.getLocale() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLocale());
        }
        // lastChatTime can be null and is stored as NULL. The paged list and
        // getActiveChatsWithLastMessageTime depend on whether it is present.
        if (value.getLastChatTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getLastChatTime());
        }
        if (value.getLastMessage() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLastMessage());
        }
        if (value.getLatestMessageId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLatestMessageId());
        }
        // Stores the nullable Boolean as an integer: true becomes 1, false becomes 0 and null
        // becomes NULL. The readers reverse this, so the three states survive a round trip.
        final Integer _tmp;
        if (value.getPhotoRevealed() == null) {
          _tmp = null;
        } else {
          _tmp = value.getPhotoRevealed() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp);
        }
        // tapToReveal uses the same three-way encoding as photoRevealed, into placeholder 15.
        final Integer _tmp_1;
        if (value.getTapToReveal() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getTapToReveal() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_1);
        }
        // The unread counter is bound with no null check. updateMessageCount can later change this
        // column alone without rewriting the row.
        stmt.bindLong(16, value.getUnReadMessageCount());
        if (value.getExpirationTime() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getExpirationTime());
        }
      }
    };
    this.__deletionAdapterOfChatFriendsModel = new EntityDeletionOrUpdateAdapter<ChatFriendsModel>(__db) {
      @Override
      public String createQuery() {
        // Deletes every row whose matchId equals the bound value. The model's other fields are
        // ignored.
        return "DELETE FROM `chat_friend_table` WHERE `matchId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatFriendsModel value) {
        // A null matchId binds NULL. In SQL, `matchId = NULL` is never true, so such a call
        // deletes nothing.
        if (value.getMatchId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMatchId());
        }
      }
    };
    this.__updateAdapterOfChatFriendsModel = new EntityDeletionOrUpdateAdapter<ChatFriendsModel>(__db) {
      @Override
      public String createQuery() {
        // matchId appears twice: once in SET at placeholder 7 and once in WHERE at placeholder 18.
        // Both values come from the same model, so the row keeps its key while every other column
        // is replaced.
        return "UPDATE OR ABORT `chat_friend_table` SET `botMatchId` = ?,`channelId` = ?,`channelType` = ?,`createdTime` = ?,`gender` = ?,`imageUrl` = ?,`matchId` = ?,`matchStatus` = ?,`name` = ?,`locale` = ?,`lastChatTime` = ?,`lastMessage` = ?,`latestMessageId` = ?,`photoRevealed` = ?,`tapToReveal` = ?,`unReadMessageCount` = ?,`expirationTime` = ? WHERE `matchId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatFriendsModel value) {
        // Placeholders 1 to 17 are bound exactly as in the insert adapter, so the two column lists
        // must stay in the same order.
        if (value.getBotMatchId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBotMatchId());
        }
        if (value.getChannelId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChannelId());
        }
        if (value.getChannelType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChannelType());
        }
        stmt.bindLong(4, value.getCreatedTime());
        if (value.getGender() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGender());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImageUrl());
        }
        if (value.getMatchId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMatchId());
        }
        stmt.bindLong(8, value.getMatchStatus());
        if (value.getName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getName());
        }
        if (value.getLocale() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLocale());
        }
        if (value.getLastChatTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getLastChatTime());
        }
        if (value.getLastMessage() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLastMessage());
        }
        if (value.getLatestMessageId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLatestMessageId());
        }
        // photoRevealed uses the same 1, 0 or NULL encoding as on insert.
        final Integer _tmp;
        if (value.getPhotoRevealed() == null) {
          _tmp = null;
        } else {
          _tmp = value.getPhotoRevealed() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp);
        }
        final Integer _tmp_1;
        if (value.getTapToReveal() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getTapToReveal() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_1);
        }
        stmt.bindLong(16, value.getUnReadMessageCount());
        if (value.getExpirationTime() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getExpirationTime());
        }
        // Placeholder 18 is the WHERE key. If no stored row has this matchId, the update changes
        // nothing and the caller gets 0.
        if (value.getMatchId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getMatchId());
        }
      }
    };
    this.__preparedStmtOfUpdateMessageCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 takes the new count and placeholder 2 takes the matchId that picks the
        // row.
        final String _query = "UPDATE chat_friend_table SET unReadMessageCount=? WHERE matchId=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllChatFriends = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every row is removed, whatever its matchStatus.
        final String _query = "DELETE FROM chat_friend_table";
        return _query;
      }
    };
  }

  @Override
  public void addChatFriend(final ChatFriendsModel chatFriend) {
    // Throws if the call is made inside a suspending (coroutine) Room transaction. That stops this
    // blocking call from mixing with such a transaction's connection.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatFriendsModel.insert(chatFriend);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteChatFriend(final ChatFriendsModel chatFriend) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfChatFriendsModel.handle(chatFriend);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateChatFriends(final ChatFriendsModel chatFriend) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfChatFriendsModel.handle(chatFriend);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMessageCount(final int messageCount, final String matchId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageCount.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, messageCount);
    _argIndex = 2;
    // A null matchId binds NULL, which matches no row, so the call then changes nothing.
    if (matchId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, matchId);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete gives the number of changed rows, but this method discards it.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMessageCount.release(_stmt);
    }
  }

  @Override
  public void deleteAllChatFriends() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllChatFriends.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllChatFriends.release(_stmt);
    }
  }

  @Override
  public List<ChatFriendsModel> getAllChatFriends() {
    final String _sql = "SELECT * FROM chat_friend_table WHERE matchStatus <> 0 ORDER BY createdTime DESC";
    // Takes a pooled query object with zero bind arguments. It must be released, which the finally
    // block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query right away on the calling thread, so this method blocks until the cursor is
    // returned.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is found once by name before the row loop. getColumnIndexOrThrow throws
      // if the result lacks a column, so a schema change that renames a column fails here rather
      // than reading wrong data.
      final int _cursorIndexOfBotMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfMatchStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfLastChatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLatestMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
      final int _cursorIndexOfPhotoRevealed = CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
      final int _cursorIndexOfTapToReveal = CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
      final int _cursorIndexOfUnReadMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      // The list is sized from the cursor's row count, so adding rows never grows the backing
      // array.
      final List<ChatFriendsModel> _result = new ArrayList<ChatFriendsModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChatFriendsModel _item;
        final String _tmpBotMatchId;
        _tmpBotMatchId = _cursor.getString(_cursorIndexOfBotMatchId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpChannelType;
        _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        final String _tmpGender;
        _tmpGender = _cursor.getString(_cursorIndexOfGender);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpMatchId;
        _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
        final int _tmpMatchStatus;
        _tmpMatchStatus = _cursor.getInt(_cursorIndexOfMatchStatus);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLocale;
        _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
        final Long _tmpLastChatTime;
        // getLong cannot report NULL, so isNull is checked first. That keeps a missing
        // lastChatTime as null instead of turning it into 0.
        if (_cursor.isNull(_cursorIndexOfLastChatTime)) {
          _tmpLastChatTime = null;
        } else {
          _tmpLastChatTime = _cursor.getLong(_cursorIndexOfLastChatTime);
        }
        final String _tmpLastMessage;
        _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        final String _tmpLatestMessageId;
        _tmpLatestMessageId = _cursor.getString(_cursorIndexOfLatestMessageId);
        final Boolean _tmpPhotoRevealed;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPhotoRevealed);
        }
        // Turns the stored integer back into a Boolean: 1 becomes true, 0 becomes false, any other
        // nonzero value becomes true, and NULL becomes null.
        _tmpPhotoRevealed = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpTapToReveal;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfTapToReveal);
        }
        _tmpTapToReveal = _tmp_1 == null ? null : _tmp_1 != 0;
        final int _tmpUnReadMessageCount;
        // The unread counter is read with getInt and no null check, which matches the primitive
        // binding used on write.
        _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        // The seventeen arguments are positional and must follow the ChatFriendsModel
        // constructor's parameter order. A wrong order would put, for example, a name into a
        // gender field with no error.
        _item = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping throws, so neither
      // stays held after a failure.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChatFriendsModel getLatestChatFriend() {
    final String _sql = "SELECT * FROM chat_friend_table ORDER BY createdTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBotMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfMatchStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfLastChatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLatestMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
      final int _cursorIndexOfPhotoRevealed = CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
      final int _cursorIndexOfTapToReveal = CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
      final int _cursorIndexOfUnReadMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final ChatFriendsModel _result;
      // moveToFirst returns false on an empty result, which sends control to the null branch.
      if(_cursor.moveToFirst()) {
        final String _tmpBotMatchId;
        _tmpBotMatchId = _cursor.getString(_cursorIndexOfBotMatchId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpChannelType;
        _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        final String _tmpGender;
        _tmpGender = _cursor.getString(_cursorIndexOfGender);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpMatchId;
        _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
        final int _tmpMatchStatus;
        _tmpMatchStatus = _cursor.getInt(_cursorIndexOfMatchStatus);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLocale;
        _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
        final Long _tmpLastChatTime;
        if (_cursor.isNull(_cursorIndexOfLastChatTime)) {
          _tmpLastChatTime = null;
        } else {
          _tmpLastChatTime = _cursor.getLong(_cursorIndexOfLastChatTime);
        }
        final String _tmpLastMessage;
        _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        final String _tmpLatestMessageId;
        _tmpLatestMessageId = _cursor.getString(_cursorIndexOfLatestMessageId);
        final Boolean _tmpPhotoRevealed;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPhotoRevealed);
        }
        _tmpPhotoRevealed = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpTapToReveal;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfTapToReveal);
        }
        _tmpTapToReveal = _tmp_1 == null ? null : _tmp_1 != 0;
        final int _tmpUnReadMessageCount;
        _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        _result = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DataSource.Factory<Integer, ChatFriendsModel> getAllChatFriendsPaged() {
    final String _sql = "SELECT * FROM chat_friend_table WHERE matchStatus <> 0 ORDER BY lastChatTime DESC";
    // Acquired once, when the factory is built. Every data source that create returns shares this
    // same statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, ChatFriendsModel>() {
      @Override
      public LimitOffsetDataSource<ChatFriendsModel> create() {
        // LimitOffsetDataSource loads pages by wrapping the query with LIMIT and OFFSET. It
        // watches chat_friend_table and invalidates itself on any write there, which makes paging
        // request a fresh source.
        return new LimitOffsetDataSource<ChatFriendsModel>(__db, _statement, false, "chat_friend_table") {
          @Override
          protected List<ChatFriendsModel> convertRows(Cursor cursor) {
            final int _cursorIndexOfBotMatchId = CursorUtil.getColumnIndexOrThrow(cursor, "botMatchId");
            final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(cursor, "channelId");
            final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(cursor, "channelType");
            final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(cursor, "createdTime");
            final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(cursor, "gender");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "imageUrl");
            final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(cursor, "matchId");
            final int _cursorIndexOfMatchStatus = CursorUtil.getColumnIndexOrThrow(cursor, "matchStatus");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(cursor, "locale");
            final int _cursorIndexOfLastChatTime = CursorUtil.getColumnIndexOrThrow(cursor, "lastChatTime");
            final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(cursor, "lastMessage");
            final int _cursorIndexOfLatestMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "latestMessageId");
            final int _cursorIndexOfPhotoRevealed = CursorUtil.getColumnIndexOrThrow(cursor, "photoRevealed");
            final int _cursorIndexOfTapToReveal = CursorUtil.getColumnIndexOrThrow(cursor, "tapToReveal");
            final int _cursorIndexOfUnReadMessageCount = CursorUtil.getColumnIndexOrThrow(cursor, "unReadMessageCount");
            final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(cursor, "expirationTime");
            // Sized to the page's row count, not to the whole table.
            final List<ChatFriendsModel> _result = new ArrayList<ChatFriendsModel>(cursor.getCount());
            while (cursor.moveToNext()) {
              final ChatFriendsModel _item;
              final String _tmpBotMatchId;
              _tmpBotMatchId = cursor.getString(_cursorIndexOfBotMatchId);
              final String _tmpChannelId;
              _tmpChannelId = cursor.getString(_cursorIndexOfChannelId);
              final String _tmpChannelType;
              _tmpChannelType = cursor.getString(_cursorIndexOfChannelType);
              final long _tmpCreatedTime;
              _tmpCreatedTime = cursor.getLong(_cursorIndexOfCreatedTime);
              final String _tmpGender;
              _tmpGender = cursor.getString(_cursorIndexOfGender);
              final String _tmpImageUrl;
              _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
              final String _tmpMatchId;
              _tmpMatchId = cursor.getString(_cursorIndexOfMatchId);
              final int _tmpMatchStatus;
              _tmpMatchStatus = cursor.getInt(_cursorIndexOfMatchStatus);
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              final String _tmpLocale;
              _tmpLocale = cursor.getString(_cursorIndexOfLocale);
              final Long _tmpLastChatTime;
              // Same null-preserving read of lastChatTime as in the plain queries. The sort order
              // of the paged list depends on this column.
              if (cursor.isNull(_cursorIndexOfLastChatTime)) {
                _tmpLastChatTime = null;
              } else {
                _tmpLastChatTime = cursor.getLong(_cursorIndexOfLastChatTime);
              }
              final String _tmpLastMessage;
              _tmpLastMessage = cursor.getString(_cursorIndexOfLastMessage);
              final String _tmpLatestMessageId;
              _tmpLatestMessageId = cursor.getString(_cursorIndexOfLatestMessageId);
              final Boolean _tmpPhotoRevealed;
              final Integer _tmp;
              if (cursor.isNull(_cursorIndexOfPhotoRevealed)) {
                _tmp = null;
              } else {
                _tmp = cursor.getInt(_cursorIndexOfPhotoRevealed);
              }
              // Same integer-to-Boolean mapping as elsewhere, with NULL kept as null.
              _tmpPhotoRevealed = _tmp == null ? null : _tmp != 0;
              final Boolean _tmpTapToReveal;
              final Integer _tmp_1;
              if (cursor.isNull(_cursorIndexOfTapToReveal)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = cursor.getInt(_cursorIndexOfTapToReveal);
              }
              _tmpTapToReveal = _tmp_1 == null ? null : _tmp_1 != 0;
              final int _tmpUnReadMessageCount;
              _tmpUnReadMessageCount = cursor.getInt(_cursorIndexOfUnReadMessageCount);
              final Long _tmpExpirationTime;
              if (cursor.isNull(_cursorIndexOfExpirationTime)) {
                _tmpExpirationTime = null;
              } else {
                _tmpExpirationTime = cursor.getLong(_cursorIndexOfExpirationTime);
              }
              _item = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public LiveData<List<ChatFriendsModel>> getSearchingStatus() {
    final String _sql = "SELECT * FROM chat_friend_table WHERE matchStatus = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array lists what to watch for invalidation. The false flag means each re-run
    // is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"chat_friend_table"}, false, new Callable<List<ChatFriendsModel>>() {
      @Override
      public List<ChatFriendsModel> call() throws Exception {
        // Runs on each refresh. It reuses the one statement acquired above, which is why the
        // statement is not released in this finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBotMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
          final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
          final int _cursorIndexOfMatchStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
          final int _cursorIndexOfLastChatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
          final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
          final int _cursorIndexOfLatestMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
          final int _cursorIndexOfPhotoRevealed = CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
          final int _cursorIndexOfTapToReveal = CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
          final int _cursorIndexOfUnReadMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
          final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
          // A fresh list is built on every refresh, so observers get a new list instance each
          // time.
          final List<ChatFriendsModel> _result = new ArrayList<ChatFriendsModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChatFriendsModel _item;
            final String _tmpBotMatchId;
            _tmpBotMatchId = _cursor.getString(_cursorIndexOfBotMatchId);
            final String _tmpChannelId;
            _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            final String _tmpChannelType;
            _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
            final long _tmpCreatedTime;
            _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
            final String _tmpGender;
            _tmpGender = _cursor.getString(_cursorIndexOfGender);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            final String _tmpMatchId;
            _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
            final int _tmpMatchStatus;
            _tmpMatchStatus = _cursor.getInt(_cursorIndexOfMatchStatus);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpLocale;
            _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
            final Long _tmpLastChatTime;
            if (_cursor.isNull(_cursorIndexOfLastChatTime)) {
              _tmpLastChatTime = null;
            } else {
              _tmpLastChatTime = _cursor.getLong(_cursorIndexOfLastChatTime);
            }
            final String _tmpLastMessage;
            _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
            final String _tmpLatestMessageId;
            _tmpLatestMessageId = _cursor.getString(_cursorIndexOfLatestMessageId);
            final Boolean _tmpPhotoRevealed;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfPhotoRevealed);
            }
            _tmpPhotoRevealed = _tmp == null ? null : _tmp != 0;
            final Boolean _tmpTapToReveal;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfTapToReveal);
            }
            _tmpTapToReveal = _tmp_1 == null ? null : _tmp_1 != 0;
            final int _tmpUnReadMessageCount;
            _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
            final Long _tmpExpirationTime;
            if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
              _tmpExpirationTime = null;
            } else {
              _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
            }
            _item = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement stays alive for the next refresh.
          _cursor.close();
        }
      }

      // Releases the pooled statement only when the callable itself is garbage-collected, which
      // happens once nothing refers to the LiveData any more.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public ChatFriendsModel getSearching() {
    final String _sql = "SELECT * FROM chat_friend_table WHERE matchStatus = 0 ORDER BY createdTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBotMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfMatchStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfLastChatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLatestMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
      final int _cursorIndexOfPhotoRevealed = CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
      final int _cursorIndexOfTapToReveal = CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
      final int _cursorIndexOfUnReadMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final ChatFriendsModel _result;
      // With LIMIT 1, at most one row can come back, so a single moveToFirst is enough.
      if(_cursor.moveToFirst()) {
        final String _tmpBotMatchId;
        _tmpBotMatchId = _cursor.getString(_cursorIndexOfBotMatchId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpChannelType;
        _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        final String _tmpGender;
        _tmpGender = _cursor.getString(_cursorIndexOfGender);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpMatchId;
        _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
        final int _tmpMatchStatus;
        _tmpMatchStatus = _cursor.getInt(_cursorIndexOfMatchStatus);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLocale;
        _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
        final Long _tmpLastChatTime;
        if (_cursor.isNull(_cursorIndexOfLastChatTime)) {
          _tmpLastChatTime = null;
        } else {
          _tmpLastChatTime = _cursor.getLong(_cursorIndexOfLastChatTime);
        }
        final String _tmpLastMessage;
        _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        final String _tmpLatestMessageId;
        _tmpLatestMessageId = _cursor.getString(_cursorIndexOfLatestMessageId);
        final Boolean _tmpPhotoRevealed;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPhotoRevealed);
        }
        _tmpPhotoRevealed = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpTapToReveal;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfTapToReveal);
        }
        _tmpTapToReveal = _tmp_1 == null ? null : _tmp_1 != 0;
        final int _tmpUnReadMessageCount;
        _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        _result = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChatFriendsModel getChatFriend(final String matchId) {
    final String _sql = "SELECT * FROM chat_friend_table WHERE matchId = ? LIMIT 1";
    // The second argument declares one bind slot, which the matchId fills at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (matchId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, matchId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBotMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfMatchStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfLastChatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLatestMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
      final int _cursorIndexOfPhotoRevealed = CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
      final int _cursorIndexOfTapToReveal = CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
      final int _cursorIndexOfUnReadMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final ChatFriendsModel _result;
      // An empty result sets the result to null instead of throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpBotMatchId;
        _tmpBotMatchId = _cursor.getString(_cursorIndexOfBotMatchId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpChannelType;
        _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        final String _tmpGender;
        _tmpGender = _cursor.getString(_cursorIndexOfGender);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpMatchId;
        _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
        final int _tmpMatchStatus;
        _tmpMatchStatus = _cursor.getInt(_cursorIndexOfMatchStatus);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLocale;
        _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
        final Long _tmpLastChatTime;
        if (_cursor.isNull(_cursorIndexOfLastChatTime)) {
          _tmpLastChatTime = null;
        } else {
          _tmpLastChatTime = _cursor.getLong(_cursorIndexOfLastChatTime);
        }
        final String _tmpLastMessage;
        _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        final String _tmpLatestMessageId;
        _tmpLatestMessageId = _cursor.getString(_cursorIndexOfLatestMessageId);
        final Boolean _tmpPhotoRevealed;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPhotoRevealed);
        }
        _tmpPhotoRevealed = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpTapToReveal;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfTapToReveal);
        }
        _tmpTapToReveal = _tmp_1 == null ? null : _tmp_1 != 0;
        final int _tmpUnReadMessageCount;
        _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        _result = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getLatestChatFriendMatchID() {
    final String _sql = "SELECT channelId FROM chat_friend_table WHERE matchStatus <> 0 ORDER BY lastChatTime DESC LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Holds plain strings, and a row whose channelId is NULL adds a null entry.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Index 0 is used directly because the query selects a single column.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChatFriendsModel> getExpiredChatRequests(final long currentTime,
      final List<Integer> statuses) {
    // The SQL text is built on every call because the number of IN placeholders follows the list's
    // length. The query therefore cannot be a fixed string.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM chat_friend_table WHERE matchStatus IN (");
    final int _inputSize = statuses.size();
    // Adds one ? for each status, separated by commas. For statuses [1, 2], the finished SQL reads
    // `... matchStatus IN (?,?) AND (expirationTime < ?)`.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND (expirationTime < ");
    _stringBuilder.append("?");
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statuses are bound first and the time last. For two statuses there are 3 arguments.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the statuses to slots 1 to n in list order. A null element binds NULL, which matches
    // no stored value within IN.
    for (Integer _item : statuses) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The time goes into the slot just after the last status. With [1, 2], currentTime is bound at
    // index 3.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, currentTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBotMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfMatchStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfLastChatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLatestMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
      final int _cursorIndexOfPhotoRevealed = CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
      final int _cursorIndexOfTapToReveal = CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
      final int _cursorIndexOfUnReadMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      // The list is sized to the number of rows that matched both conditions.
      final List<ChatFriendsModel> _result = new ArrayList<ChatFriendsModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Named with a suffix so it does not clash with the loop variable used for binding the
        // statuses earlier in the method.
        final ChatFriendsModel _item_1;
        final String _tmpBotMatchId;
        _tmpBotMatchId = _cursor.getString(_cursorIndexOfBotMatchId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpChannelType;
        _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        final String _tmpGender;
        _tmpGender = _cursor.getString(_cursorIndexOfGender);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpMatchId;
        _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
        final int _tmpMatchStatus;
        _tmpMatchStatus = _cursor.getInt(_cursorIndexOfMatchStatus);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLocale;
        _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
        final Long _tmpLastChatTime;
        if (_cursor.isNull(_cursorIndexOfLastChatTime)) {
          _tmpLastChatTime = null;
        } else {
          _tmpLastChatTime = _cursor.getLong(_cursorIndexOfLastChatTime);
        }
        final String _tmpLastMessage;
        _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        final String _tmpLatestMessageId;
        _tmpLatestMessageId = _cursor.getString(_cursorIndexOfLatestMessageId);
        final Boolean _tmpPhotoRevealed;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPhotoRevealed);
        }
        // photoRevealed keeps its NULL as null here too, so callers can tell an unset flag from
        // false.
        _tmpPhotoRevealed = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpTapToReveal;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfTapToReveal);
        }
        _tmpTapToReveal = _tmp_1 == null ? null : _tmp_1 != 0;
        final int _tmpUnReadMessageCount;
        _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        // Builds each expired row's model in the same positional order used by the other readers.
        _item_1 = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Cleanup runs even if a column lookup or a row read throws midway.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChatFriendsModel> getEndedChat(List<Integer> matchStatus) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM chat_friend_table WHERE matchStatus IN (");
    // Only the IN placeholders are bound, so the number of bind slots equals the list size.
    final int _inputSize = matchStatus.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    int _argIndex = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    // Each status fills the next slot in turn, and a null entry binds NULL.
    for (Integer _item : matchStatus) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBotMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfMatchStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfLastChatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLatestMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
      final int _cursorIndexOfPhotoRevealed = CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
      final int _cursorIndexOfTapToReveal = CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
      final int _cursorIndexOfUnReadMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      // Each matching row becomes one model, and a status that matches no row adds nothing.
      final List<ChatFriendsModel> _result = new ArrayList<ChatFriendsModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChatFriendsModel _item_1;
        final String _tmpBotMatchId;
        _tmpBotMatchId = _cursor.getString(_cursorIndexOfBotMatchId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpChannelType;
        _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        final String _tmpGender;
        _tmpGender = _cursor.getString(_cursorIndexOfGender);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpMatchId;
        _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
        final int _tmpMatchStatus;
        _tmpMatchStatus = _cursor.getInt(_cursorIndexOfMatchStatus);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLocale;
        _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
        final Long _tmpLastChatTime;
        if (_cursor.isNull(_cursorIndexOfLastChatTime)) {
          _tmpLastChatTime = null;
        } else {
          _tmpLastChatTime = _cursor.getLong(_cursorIndexOfLastChatTime);
        }
        final String _tmpLastMessage;
        _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        final String _tmpLatestMessageId;
        _tmpLatestMessageId = _cursor.getString(_cursorIndexOfLatestMessageId);
        final Boolean _tmpPhotoRevealed;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPhotoRevealed);
        }
        _tmpPhotoRevealed = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpTapToReveal;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfTapToReveal);
        }
        // tapToReveal is decoded the same way as photoRevealed: nonzero means true, and NULL means
        // null.
        _tmpTapToReveal = _tmp_1 == null ? null : _tmp_1 != 0;
        final int _tmpUnReadMessageCount;
        _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        _item_1 = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Both cursor and statement are freed here, whether the method returns normally or throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChatFriendsModel> getActiveChatsWithLastMessageTime(final long currentTime,
      final List<Integer> statuses) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM chat_friend_table WHERE matchStatus IN (");
    // The list length decides both how many placeholders there are and where the time argument
    // goes.
    final int _inputSize = statuses.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND (lastChatTime < ");
    _stringBuilder.append("?");
    // The closing filter makes the IS NOT NULL condition explicit in the SQL text next to the time
    // comparison.
    _stringBuilder.append(") AND lastChatTime IS NOT NULL");
    final String _sql = _stringBuilder.toString();
    // One slot per status plus one for the time. For three statuses that is 4, with currentTime at
    // index 4.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Statuses are bound in list order, starting at index 1.
    for (Integer _item : statuses) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Resets the index to the slot after the statuses, which is where the lone time placeholder
    // sits.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, currentTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBotMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfMatchStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfLastChatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLatestMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
      final int _cursorIndexOfPhotoRevealed = CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
      final int _cursorIndexOfTapToReveal = CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
      final int _cursorIndexOfUnReadMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      // Filled row by row in the order SQLite returns, since this query has no ORDER BY either.
      final List<ChatFriendsModel> _result = new ArrayList<ChatFriendsModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChatFriendsModel _item_1;
        final String _tmpBotMatchId;
        _tmpBotMatchId = _cursor.getString(_cursorIndexOfBotMatchId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpChannelType;
        _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        final String _tmpGender;
        _tmpGender = _cursor.getString(_cursorIndexOfGender);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpMatchId;
        _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
        final int _tmpMatchStatus;
        _tmpMatchStatus = _cursor.getInt(_cursorIndexOfMatchStatus);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLocale;
        _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
        final Long _tmpLastChatTime;
        // A NULL lastChatTime is excluded by the query, but the read keeps the same null check as
        // the other methods.
        if (_cursor.isNull(_cursorIndexOfLastChatTime)) {
          _tmpLastChatTime = null;
        } else {
          _tmpLastChatTime = _cursor.getLong(_cursorIndexOfLastChatTime);
        }
        final String _tmpLastMessage;
        _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        final String _tmpLatestMessageId;
        _tmpLatestMessageId = _cursor.getString(_cursorIndexOfLatestMessageId);
        final Boolean _tmpPhotoRevealed;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPhotoRevealed);
        }
        _tmpPhotoRevealed = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpTapToReveal;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfTapToReveal);
        }
        _tmpTapToReveal = _tmp_1 == null ? null : _tmp_1 != 0;
        final int _tmpUnReadMessageCount;
        _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        // Each qualifying row is turned into a ChatFriendsModel using the same seventeen-argument
        // order as every other read.
        _item_1 = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally keeps both from being held
      // after an exception.
      _cursor.close();
      _statement.release();
    }
  }
}
