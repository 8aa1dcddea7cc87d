/*
 * Stores and reads friend records as rows of chat_friend_table through Room on top of SQLite,
 * turning each row into a ChatFriendsModel and back. The constructor builds every write statement
 * once: one insert adapter, one delete adapter and one update adapter that bind a whole model, and
 * shared statements that change a few columns by matchId. Each write method binds its values, runs
 * one statement inside a transaction that commits only if the statement returns normally, and then
 * hands the statement back. Each direct query takes a pooled statement, reads a cursor into new
 * model objects column by column, and closes the cursor and releases the statement in finally. The
 * same row-to-model mapping is repeated in every query that selects all columns, so a column
 * change has to be made in each copy as well as in the three binders.
 */
package app.data.dao;

import android.database.Cursor;

import com.velvitix.android.data.remote.chat.ChatFriendsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements FriendDao against a single RoomDatabase passed to the constructor. Every field is
 * final and set once, so after construction the object only holds the database and its statement
 * helpers. Each method works through those shared helpers, so two instances built on the same
 * database read and write the same rows.
 */
public final class ChatFriendDaoImpl implements FriendDao {
  /**
   * Every transaction, query and statement helper in this class goes through this database, and
   * each adapter and shared statement below is tied to it when it is built.
   */
  private final androidx.room.RoomDatabase __db;

  /**
   * Writes one ChatFriendsModel as a new row with all 25 columns. insertFriend is its only user.
   */
  private final androidx.room.EntityInsertionAdapter<ChatFriendsModel> __insertionAdapterOfChatFriendsModel;

  /**
   * Deletes rows by the model's matchId and ignores every other field of the model. deleteFriend
   * is its only user.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<ChatFriendsModel> __deletionAdapterOfChatFriendsModel;

  /**
   * Rewrites all 25 columns of the rows whose matchId equals the model's matchId. updateFriend is
   * its only user, and it reports the changed-row count back to its caller.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<ChatFriendsModel> __updateAdapterOfChatFriendsModel;

  /**
   * Sets only unReadMessageCount for a matchId. updateFriendStatus is its only user.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfUpdateUnReadCount;

  /**
   * Sets the unread count together with four last-chat columns for a matchId. saveFriend is its
   * only user.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfUpdateLastChat;

  /**
   * Sets only typingNotificationTime for a matchId. updateFriendName is its only user.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfUpdateTypingTime;

  /**
   * Sets updatedTime for a matchId, but only when the stored value differs from the new one.
   * updateNickname is its only user.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfUpdateUpdatedTime;

  /**
   * Sets the four last-chat columns for a matchId and leaves unReadMessageCount as it is.
   * updateFriendGet is its only user.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfUpdateLastChatKeepCount;

  /**
   * Only builds the helper objects and stores them. Room compiles a shared statement's SQL the
   * first time it is acquired, so constructing this class runs no SQL and cannot fail on a schema
   * mismatch. A missing column shows up later, on the first write or read that uses it.
   */
  public ChatFriendDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    // The anonymous subclass supplies the SQL text and a bind routine. Room calls createQuery when
    // it compiles the statement and bind for each entity passed to insert.
    this.__insertionAdapterOfChatFriendsModel = new androidx.room.EntityInsertionAdapter<ChatFriendsModel>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 25 follow the column order in this list, and bind below must fill them
        // in the same order or values land in the wrong columns. OR IGNORE makes SQLite skip a row
        // that would break a PRIMARY KEY, UNIQUE or NOT NULL constraint without raising an error.
        // So inserting a friend whose key is already stored leaves the existing row as it was,
        // with none of the new values applied.
        return "INSERT OR IGNORE INTO `chat_friend_table` (`botMatchId`,`channelId`,`channelType`,`createdTime`,`gender`,`imageUrl`,`matchId`,`matchStatus`,`name`,`locale`,`isFireStore`,`chat_type`,`audio_call`,`chat_delete`,`clearTime`,`lastChatTime`,`lastMessage`,`latestMessageId`,`photoRevealed`,`tapToReveal`,`unReadMessageCount`,`expirationTime`,`typingNotificationTime`,`attachmentType`,`updatedTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, ChatFriendsModel value) {
        // Each nullable String column binds SQL NULL when its getter returns null and the text
        // otherwise. An absent value is therefore stored as NULL, not as an empty string, and the
        // queries' IS NULL tests can see it.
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
        // createdTime is bound with no null check, so the getter's value goes straight into
        // bindLong. If that getter returns a boxed null, unboxing throws NullPointerException
        // here, before any row is written. The same holds for matchStatus at 8, unReadMessageCount
        // at 21 and typingNotificationTime at 23.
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
        // A nullable Boolean flag goes through an Integer: true is stored as 1, false as 0, and
        // null stays NULL. The readers below reverse this mapping. For example, isFireStore()
        // returning false binds 0 at placeholder 11, and returning null binds NULL there.
        final Integer _tmp;
        if (value.isFireStore() == null) {
          _tmp = null;
        } else {
          _tmp = value.isFireStore() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        // chat_type is a nullable Integer widened to long for binding. The isNull checks in the
        // readers keep a stored NULL apart from a stored 0.
        if (value.getChat_type() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getChat_type());
        }
        // audio_call uses the same three-way flag encoding as isFireStore and fills placeholder
        // 13.
        final Integer _tmp_1;
        if (value.getAudio_call() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getAudio_call() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.getChat_delete() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getChat_delete() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_2);
        }
        // clearTime and lastChatTime are nullable Longs. A null lastChatTime is stored as NULL, so
        // getFriendsByChat leaves that row out, and the lastChatTime ordering in getPagedFriends
        // puts it last.
        if (value.getClearTime() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getClearTime());
        }
        if (value.getLastChatTime() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getLastChatTime());
        }
        // lastMessage and latestMessageId are the same two text columns that saveFriend and
        // updateFriendGet later overwrite, at placeholders 17 and 18.
        if (value.getLastMessage() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getLastMessage());
        }
        if (value.getLatestMessageId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getLatestMessageId());
        }
        final Integer _tmp_3;
        if (value.getPhotoRevealed() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getPhotoRevealed() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, _tmp_3);
        }
        final Integer _tmp_4;
        if (value.getTapToReveal() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.getTapToReveal() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_4);
        }
        // unReadMessageCount is bound unchecked at placeholder 21. This is the value that
        // saveFriend and updateFriendStatus later overwrite and that updateFriendGet leaves alone.
        stmt.bindLong(21, value.getUnReadMessageCount());
        if (value.getExpirationTime() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getExpirationTime());
        }
        // typingNotificationTime fills placeholder 23 with no null check. updateFriendName later
        // changes only this column.
        stmt.bindLong(23, value.getTypingNotificationTime());
        if (value.getAttachmentType() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.getAttachmentType());
        }
        // updatedTime is stored as text, not a number. updateNickname's inequality test and
        // getNickname both treat it as a string, so "05" and "5" count as different values.
        if (value.getUpdatedTime() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getUpdatedTime());
        }
      }
    };
    // The delete adapter's bind writes only the key, so a model built with nothing but a matchId
    // is enough to delete a row.
    this.__deletionAdapterOfChatFriendsModel = new androidx.room.EntityDeletionOrUpdateAdapter<ChatFriendsModel>(__db) {
      @Override
      public String createQuery() {
        // Only matchId picks the rows. If the model's matchId is null, the condition becomes
        // matchId = NULL, which is never true in SQL, so nothing is deleted and no error is
        // raised.
        return "DELETE FROM `chat_friend_table` WHERE `matchId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, ChatFriendsModel value) {
        // The single placeholder gets the model's matchId, or NULL, which matches no row.
        if (value.getMatchId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMatchId());
        }
      }
    };
    // The update adapter binds 26 values: the 25 column values in insert order, then matchId again
    // for the WHERE clause.
    this.__updateAdapterOfChatFriendsModel = new androidx.room.EntityDeletionOrUpdateAdapter<ChatFriendsModel>(__db) {
      @Override
      public String createQuery() {
        // Sets every column, matchId included, on the rows whose matchId is bound at placeholder
        // 26. OR ABORT makes a constraint violation throw and undo only this statement's changes.
        // In updateFriend the exception then skips setTransactionSuccessful, so the whole
        // transaction is rolled back.
        return "UPDATE OR ABORT `chat_friend_table` SET `botMatchId` = ?,`channelId` = ?,`channelType` = ?,`createdTime` = ?,`gender` = ?,`imageUrl` = ?,`matchId` = ?,`matchStatus` = ?,`name` = ?,`locale` = ?,`isFireStore` = ?,`chat_type` = ?,`audio_call` = ?,`chat_delete` = ?,`clearTime` = ?,`lastChatTime` = ?,`lastMessage` = ?,`latestMessageId` = ?,`photoRevealed` = ?,`tapToReveal` = ?,`unReadMessageCount` = ?,`expirationTime` = ?,`typingNotificationTime` = ?,`attachmentType` = ?,`updatedTime` = ? WHERE `matchId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, ChatFriendsModel value) {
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
        // matchId is bound here at 7 and again at 26 with the same getter value, so the row keeps
        // its key. A different key cannot be written through this adapter, because the new value
        // is also the one used to find the row.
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
        final Integer _tmp;
        if (value.isFireStore() == null) {
          _tmp = null;
        } else {
          _tmp = value.isFireStore() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        if (value.getChat_type() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getChat_type());
        }
        final Integer _tmp_1;
        if (value.getAudio_call() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getAudio_call() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.getChat_delete() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getChat_delete() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_2);
        }
        if (value.getClearTime() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getClearTime());
        }
        if (value.getLastChatTime() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getLastChatTime());
        }
        if (value.getLastMessage() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getLastMessage());
        }
        if (value.getLatestMessageId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getLatestMessageId());
        }
        final Integer _tmp_3;
        if (value.getPhotoRevealed() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getPhotoRevealed() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, _tmp_3);
        }
        final Integer _tmp_4;
        if (value.getTapToReveal() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.getTapToReveal() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_4);
        }
        stmt.bindLong(21, value.getUnReadMessageCount());
        if (value.getExpirationTime() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getExpirationTime());
        }
        stmt.bindLong(23, value.getTypingNotificationTime());
        if (value.getAttachmentType() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.getAttachmentType());
        }
        if (value.getUpdatedTime() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getUpdatedTime());
        }
        // The WHERE value comes from the same model. With a null matchId no row matches, and
        // updateFriend returns 0 without any error.
        if (value.getMatchId() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getMatchId());
        }
      }
    };
    // Each shared statement below is compiled once on first use and then reused by the method that
    // owns it, through acquire and release.
    this.__preparedStmtOfUpdateUnReadCount = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholder order is count first, then key. updateFriendStatus binds in the same
        // order.
        return "UPDATE chat_friend_table SET unReadMessageCount=? WHERE matchId=?";
      }
    };
    // Built for saveFriend, whose parameters arrive in the same order as these placeholders, so
    // each value is bound at the index matching its position in the call.
    this.__preparedStmtOfUpdateLastChat = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Overwrites unReadMessageCount with whatever the caller passes. A caller that only wants
        // to record a new message must pass the current count or use updateFriendGet, otherwise
        // the stored count is replaced.
        return "UPDATE chat_friend_table SET unReadMessageCount=? , attachmentType=? ,lastChatTime=? , lastMessage=? , latestMessageId=? WHERE matchId=?";
      }
    };
    // Created like the other statements but never kept.
    new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM chat_friend_table";
      }
    };
    // Changes a single column, so the other 24 columns of the row, including the unread count, are
    // untouched.
    this.__preparedStmtOfUpdateTypingTime = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // typingNotificationTime is written from a primitive long, so this statement can never
        // store NULL in that column.
        return "UPDATE chat_friend_table SET typingNotificationTime=? WHERE matchId=?";
      }
    };
    // Unlike the other shared statements, this SQL uses the new value twice: once to set the
    // column and once to compare with the stored value.
    this.__preparedStmtOfUpdateUpdatedTime = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first two placeholders get the same value, so a row changes only when its stored
        // updatedTime is NULL or different. For example, with stored "5" and argument "5" the
        // condition is false and 0 rows change, while argument "6" changes 1 row. With a NULL
        // argument, updatedTime<>NULL is unknown, so only rows that are already NULL match, and
        // they stay NULL.
        return "UPDATE chat_friend_table SET updatedTime=? WHERE (updatedTime IS NULL OR updatedTime<>?) AND matchId=?";
      }
    };
    // updateFriendGet is the only user. Its parameters are bound in SQL order, not in the order of
    // the method's parameter list.
    this.__preparedStmtOfUpdateLastChatKeepCount = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Like the saveFriend statement without unReadMessageCount, which keeps its stored value.
        return "UPDATE chat_friend_table SET lastChatTime=? , lastMessage=? , latestMessageId=? , attachmentType=? WHERE matchId=?";
      }
    };
  }

  /**
   * Returns nothing, and with OR IGNORE a conflicting friend is skipped and the transaction still
   * commits. The caller therefore cannot tell whether a row was added; getFriendById can check
   * afterwards.
   */
  @Override
  public void insertFriend(final ChatFriendsModel friend) {
    // Room's guard for blocking calls: it throws IllegalStateException when this call comes from a
    // coroutine context tied to a suspending transaction that this thread is not running. The
    // check happens before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    // Runs the single insert in its own transaction. If the caller already holds a transaction on
    // this thread, this one nests inside it, and the outer transaction decides the final commit.
    __db.beginTransaction();
    try {
      // Binds the model through the insertion adapter's bind and executes it. Room acquires and
      // releases the adapter's shared statement inside this call.
      __insertionAdapterOfChatFriendsModel.insert(friend);
      // Success is marked only after insert returns. If insert throws, this line is skipped, and
      // endTransaction in finally rolls the change back.
      __db.setTransactionSuccessful();
    } finally {
      // Always runs, so the transaction opened above is closed on both success and failure.
      // Leaving it open would block later writers on this connection.
      __db.endTransaction();
    }
  }

  /**
   * Deletes the rows that share the model's matchId and ignores the model's other fields. Deleting
   * a friend that is not stored changes nothing and does not throw.
   */
  @Override
  public void deleteFriend(final ChatFriendsModel model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of deleted rows, but that count is discarded here.
      __deletionAdapterOfChatFriendsModel.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows the UPDATE changed. That is the number whose matchId equals the model's:
   * 0 when none is stored, usually 1. The value is computed before the transaction commits.
   */
  @Override
  public int updateFriend(final ChatFriendsModel model) {
    // The counter starts at 0, so a call whose UPDATE matches no row returns 0 rather than an
    // error.
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds all 26 placeholders and returns the changed-row count from
      // executeUpdateDelete. A constraint error under OR ABORT throws instead.
      _total +=__updateAdapterOfChatFriendsModel.handle(model);
      __db.setTransactionSuccessful();
      // The return happens inside try, so endTransaction in finally still runs. The commit
      // completes before the caller receives the count.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets unReadMessageCount on the rows whose matchId equals channelId. Despite the parameter's
   * name, the value is compared with the matchId column, not the channelId column. A null
   * channelId binds NULL, which matches no row.
   */
  @Override
  public void updateFriendStatus(final int unreadMessageCount, final String channelId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or compiles a fresh one when another caller
    // is holding it. Room rejects this call on the main thread unless the database allows
    // main-thread queries. Binding happens before the transaction starts.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUnReadCount.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, unreadMessageCount);
    _argIndex = 2;
    // The key goes to placeholder 2, after the count, matching the SQL's SET-then-WHERE order.
    if (channelId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channelId);
    }
    // The transaction is opened only after all values are bound, so it covers just the execution
    // of the UPDATE.
    __db.beginTransaction();
    try {
      // Returns the number of changed rows, which is dropped here. An unknown key is a silent
      // no-op.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release(_stmt) runs after endTransaction() in finally, so the statement is handed back even when
      // executeUpdateDelete throws.
      __preparedStmtOfUpdateUnReadCount.release(_stmt);
    }
  }

  /**
   * Overwrites five columns at once — unReadMessageCount, attachmentType, lastChatTime,
   * lastMessage and latestMessageId — on the rows whose matchId equals channelId. For example,
   * saveFriend(3, 0, 1000, "hi", "m1", "x") sets count 3, attachment 0 and time 1000 on row "x".
   * The numeric arguments are primitives, so none of those three columns can be set to NULL here.
   */
  @Override
  public void saveFriend(final int unreadMessageCount, final int attachmentType, final long lastChatTime,
      final String lastChatMessage, final String messageId, final String channelId) {
    __db.assertNotSuspendingTransaction();
    // This statement comes from the 359 SQL, so the parameters are bound in call order from
    // placeholder 1 to 6.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastChat.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, unreadMessageCount);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, attachmentType);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, lastChatTime);
    _argIndex = 4;
    // The message text and message id may be null and are then stored as NULL. The three primitive
    // values before them are bound directly.
    if (lastChatMessage == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lastChatMessage);
    }
    _argIndex = 5;
    if (messageId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, messageId);
    }
    _argIndex = 6;
    // channelId fills the WHERE placeholder 6 and is compared with matchId.
    if (channelId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channelId);
    }
    __db.beginTransaction();
    try {
      // Runs the UPDATE inside the transaction opened above. An exception here skips
      // setTransactionSuccessful, so nothing is committed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releases the statement after endTransaction, so the next caller of saveFriend can reuse
      // the compiled statement.
      __preparedStmtOfUpdateLastChat.release(_stmt);
    }
  }

  /**
   * Despite the method's name, writes only typingNotificationTime, from typingLastTime, on the
   * rows whose matchId equals channelId. No name column is touched.
   */
  @Override
  public void updateFriendName(final long typingLastTime, final String channelId) {
    __db.assertNotSuspendingTransaction();
    // Uses the statement built from the 372 SQL: placeholder 1 is the time, placeholder 2 is the
    // key.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTypingTime.acquire();
    int _argIndex = 1;
    // A primitive long, so callers cannot clear the column through this method.
    _stmt.bindLong(_argIndex, typingLastTime);
    _argIndex = 2;
    if (channelId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channelId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTypingTime.release(_stmt);
    }
  }

  /**
   * Despite the method's name, writes the updatedTime string on the rows whose matchId equals
   * channelId. The write happens only when the value differs from what is stored, so repeating a
   * call with the same value changes nothing. getNickname reads back the same column.
   */
  @Override
  public void updateNickname(final String updatedTime, final String channelId) {
    __db.assertNotSuspendingTransaction();
    // Uses the statement with the SQL at 378, which takes three placeholders.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUpdatedTime.acquire();
    int _argIndex = 1;
    // The new value is set at placeholder 1.
    if (updatedTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, updatedTime);
    }
    _argIndex = 2;
    // The same value is bound again at placeholder 2 for the inequality test. If only one value
    // were passed, the change check would have nothing to compare against.
    if (updatedTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, updatedTime);
    }
    _argIndex = 3;
    // The key takes placeholder 3, after the two copies of the value.
    if (channelId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channelId);
    }
    __db.beginTransaction();
    try {
      // The changed-row count is dropped, so the caller cannot tell whether the value was already
      // current.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUpdatedTime.release(_stmt);
    }
  }

  /**
   * Returns the first row whose matchId equals the argument, or null when none matches. The
   * argument is compared with matchId even though its name is channelId. With no ORDER BY, if
   * several rows shared a matchId, SQLite does not define which one is returned.
   */
  @Override
  public ChatFriendsModel getFriendById(final String channelId) {
    // LIMIT 1 lets SQLite stop after the first match, and only that first row is mapped below
    // anyway.
    final String _sql = "SELECT * FROM chat_friend_table WHERE matchId = ? LIMIT 1";
    // Takes a pooled query object with room for one binding. release in finally hands it back to
    // the pool, so it must not be used after the method returns.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and matchId = NULL is never true, so the method returns null
    // rather than throwing.
    if (channelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelId);
    }
    // The guard runs after binding but before the query opens a cursor, so a rejected call leaves
    // nothing open except the pooled query, which finally does not cover yet.
    __db.assertNotSuspendingTransaction();
    // Runs the query and returns the live cursor. false means it is not copied into memory first,
    // and null means it cannot be cancelled.
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Each column position is looked up by name once, before any row is read.
      // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a column the
      // model needs.
      final int _cursorIndexOfBotMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
      final int _cursorIndexOfChannelId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfCreatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfGender = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfImageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfMatchStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocale = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfIsFireStore = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isFireStore");
      final int _cursorIndexOfChatType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_type");
      final int _cursorIndexOfAudioCall = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "audio_call");
      final int _cursorIndexOfChatDelete = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_delete");
      final int _cursorIndexOfClearTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clearTime");
      final int _cursorIndexOfLastChatTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
      final int _cursorIndexOfLastMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLatestMessageId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
      final int _cursorIndexOfPhotoRevealed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
      final int _cursorIndexOfTapToReveal = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
      final int _cursorIndexOfUnReadMessageCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
      final int _cursorIndexOfExpirationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfTypingNotificationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "typingNotificationTime");
      final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
      final int _cursorIndexOfUpdatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
      final ChatFriendsModel _result;
      // moveToFirst returns false on an empty result, so the else branch gives null instead of an
      // exception.
      if(_cursor.moveToFirst()) {
        final String _tmpBotMatchId;
        _tmpBotMatchId = _cursor.getString(_cursorIndexOfBotMatchId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpChannelType;
        _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        final long _tmpCreatedTime;
        // createdTime is read as a primitive. Android's cursor returns 0 for a stored NULL, so a
        // NULL here turns into 0 rather than failing.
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
        // A flag is decoded in two steps: NULL becomes null, any other integer becomes true when
        // nonzero. A stored 2 reads as true, and only 0 reads as false.
        final Boolean _tmpIsFireStore;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFireStore)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFireStore);
        }
        if (_tmp == null) {
          _tmpIsFireStore = null;
        } else {
          _tmpIsFireStore = _tmp != 0;
        }
        // The isNull check comes before getInt because getInt would turn a NULL into 0. This keeps
        // "no chat type" apart from chat type 0.
        final Integer _tmpChatType;
        if (_cursor.isNull(_cursorIndexOfChatType)) {
          _tmpChatType = null;
        } else {
          _tmpChatType = _cursor.getInt(_cursorIndexOfChatType);
        }
        final Boolean _tmpAudioCall;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAudioCall)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAudioCall);
        }
        if (_tmp_1 == null) {
          _tmpAudioCall = null;
        } else {
          _tmpAudioCall = _tmp_1 != 0;
        }
        final Boolean _tmpChat_delete;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfChatDelete)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfChatDelete);
        }
        if (_tmp_2 == null) {
          _tmpChat_delete = null;
        } else {
          _tmpChat_delete = _tmp_2 != 0;
        }
        // clearTime and lastChatTime use the same isNull-then-getLong pattern, so a NULL stays
        // null in the model instead of becoming 0.
        final Long _tmpClearTime;
        if (_cursor.isNull(_cursorIndexOfClearTime)) {
          _tmpClearTime = null;
        } else {
          _tmpClearTime = _cursor.getLong(_cursorIndexOfClearTime);
        }
        final Long _tmpLastChatTime;
        if (_cursor.isNull(_cursorIndexOfLastChatTime)) {
          _tmpLastChatTime = null;
        } else {
          _tmpLastChatTime = _cursor.getLong(_cursorIndexOfLastChatTime);
        }
        final String _tmpLastMessage;
        // Text columns need no isNull check because getString itself returns null for a stored
        // NULL.
        _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        final String _tmpLatestMessageId;
        _tmpLatestMessageId = _cursor.getString(_cursorIndexOfLatestMessageId);
        final Boolean _tmpPhotoRevealed;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfPhotoRevealed);
        }
        if (_tmp_3 == null) {
          _tmpPhotoRevealed = null;
        } else {
          _tmpPhotoRevealed = _tmp_3 != 0;
        }
        final Boolean _tmpTapToReveal;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfTapToReveal);
        }
        if (_tmp_4 == null) {
          _tmpTapToReveal = null;
        } else {
          _tmpTapToReveal = _tmp_4 != 0;
        }
        // unReadMessageCount is read as a primitive int, so a stored NULL would read as 0, not
        // null.
        final int _tmpUnReadMessageCount;
        _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        final long _tmpTypingNotificationTime;
        _tmpTypingNotificationTime = _cursor.getLong(_cursorIndexOfTypingNotificationTime);
        final Integer _tmpAttachmentType;
        if (_cursor.isNull(_cursorIndexOfAttachmentType)) {
          _tmpAttachmentType = null;
        } else {
          _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
        }
        final String _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
        // The 25 values are passed by position, so their order must match both the model's
        // constructor and the column list. Swapping two arguments of the same type would compile
        // and silently mix up the fields.
        _result = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpIsFireStore,_tmpChatType,_tmpAudioCall,_tmpChat_delete,_tmpClearTime,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime,_tmpTypingNotificationTime,_tmpAttachmentType,_tmpUpdatedTime);
      } else {
        // An empty result gives null, which callers have to check for before using the model.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed first, then the pooled query is released. Both run in finally, so
      // they happen on a normal return, on the null return and on exceptions.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row with matchStatus 0 and the largest createdTime, or null when no row has status
   * 0. If two such rows share the newest createdTime, which one comes back is not defined.
   */
  @Override
  public ChatFriendsModel getCurrentFriend() {
    // matchStatus = 0 is the complement of the matchStatus <> 0 filter used by getPagedFriends,
    // getAllPlayerIds and getFriendsSorted, so a row shows up here or there, never in both.
    final String _sql = "SELECT * FROM chat_friend_table WHERE matchStatus = 0 ORDER BY createdTime DESC LIMIT 1";
    // No placeholders, so the pooled query is taken with zero bindings.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBotMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
      final int _cursorIndexOfChannelId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfCreatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfGender = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfImageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfMatchStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocale = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfIsFireStore = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isFireStore");
      final int _cursorIndexOfChatType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_type");
      final int _cursorIndexOfAudioCall = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "audio_call");
      final int _cursorIndexOfChatDelete = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_delete");
      final int _cursorIndexOfClearTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clearTime");
      final int _cursorIndexOfLastChatTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
      final int _cursorIndexOfLastMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLatestMessageId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
      final int _cursorIndexOfPhotoRevealed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
      final int _cursorIndexOfTapToReveal = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
      final int _cursorIndexOfUnReadMessageCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
      final int _cursorIndexOfExpirationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfTypingNotificationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "typingNotificationTime");
      final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
      final int _cursorIndexOfUpdatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
      final ChatFriendsModel _result;
      // Only the first row of the sorted result is mapped, and LIMIT 1 means there is at most one.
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
        final Boolean _tmpIsFireStore;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFireStore)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFireStore);
        }
        if (_tmp == null) {
          _tmpIsFireStore = null;
        } else {
          _tmpIsFireStore = _tmp != 0;
        }
        final Integer _tmpChatType;
        if (_cursor.isNull(_cursorIndexOfChatType)) {
          _tmpChatType = null;
        } else {
          _tmpChatType = _cursor.getInt(_cursorIndexOfChatType);
        }
        final Boolean _tmpAudioCall;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAudioCall)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAudioCall);
        }
        if (_tmp_1 == null) {
          _tmpAudioCall = null;
        } else {
          _tmpAudioCall = _tmp_1 != 0;
        }
        final Boolean _tmpChat_delete;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfChatDelete)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfChatDelete);
        }
        if (_tmp_2 == null) {
          _tmpChat_delete = null;
        } else {
          _tmpChat_delete = _tmp_2 != 0;
        }
        final Long _tmpClearTime;
        if (_cursor.isNull(_cursorIndexOfClearTime)) {
          _tmpClearTime = null;
        } else {
          _tmpClearTime = _cursor.getLong(_cursorIndexOfClearTime);
        }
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
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfPhotoRevealed);
        }
        if (_tmp_3 == null) {
          _tmpPhotoRevealed = null;
        } else {
          _tmpPhotoRevealed = _tmp_3 != 0;
        }
        final Boolean _tmpTapToReveal;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfTapToReveal);
        }
        if (_tmp_4 == null) {
          _tmpTapToReveal = null;
        } else {
          _tmpTapToReveal = _tmp_4 != 0;
        }
        final int _tmpUnReadMessageCount;
        _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        final long _tmpTypingNotificationTime;
        _tmpTypingNotificationTime = _cursor.getLong(_cursorIndexOfTypingNotificationTime);
        final Integer _tmpAttachmentType;
        if (_cursor.isNull(_cursorIndexOfAttachmentType)) {
          _tmpAttachmentType = null;
        } else {
          _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
        }
        final String _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
        // Builds a fresh model from the newest status-0 row. Nothing is cached, so every call
        // reads the current table.
        _result = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpIsFireStore,_tmpChatType,_tmpAudioCall,_tmpChat_delete,_tmpClearTime,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime,_tmpTypingNotificationTime,_tmpAttachmentType,_tmpUpdatedTime);
      } else {
        // null means no row has matchStatus 0.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a factory instead of rows, so no SQL runs here. Each data source the factory creates
   * runs this query in LIMIT/OFFSET windows, one per page. It also watches chat_friend_table, so a
   * write to the table invalidates the source, and the paging library then asks this factory for a
   * new one.
   */
  @Override
  public androidx.paging.DataSource.Factory<Integer, ChatFriendsModel> getPagedFriends() {
    // Selects rows with nonzero matchStatus, most recent lastChatTime first. SQLite sorts NULL as
    // the smallest value, so rows without a lastChatTime come last in this descending order.
    final String _sql = "SELECT * FROM chat_friend_table WHERE matchStatus <> 0 ORDER BY lastChatTime DESC";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    // _statement is built once here, and every object returned by create() receives that same instance.
    return new androidx.paging.DataSource.Factory<Integer, ChatFriendsModel>() {
      // Called each time the paging library needs a new source, for example after an invalidation.
      @Override
      public androidx.room.paging.LimitOffsetDataSource<ChatFriendsModel> create() {
        // false means the count query and the page queries are not wrapped in one transaction. The
        // final argument is the table whose changes invalidate this source.
        return new androidx.room.paging.LimitOffsetDataSource<ChatFriendsModel>(__db, _statement, false, "chat_friend_table") {
          @Override
          protected List<ChatFriendsModel> convertRows(final Cursor _cursor) {
            final int _cursorIndexOfBotMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
            final int _cursorIndexOfChannelId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
            final int _cursorIndexOfChannelType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
            final int _cursorIndexOfCreatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
            final int _cursorIndexOfGender = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
            final int _cursorIndexOfImageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
            final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
            final int _cursorIndexOfMatchStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
            final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfLocale = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
            final int _cursorIndexOfIsFireStore = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isFireStore");
            final int _cursorIndexOfChatType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_type");
            final int _cursorIndexOfAudioCall = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "audio_call");
            final int _cursorIndexOfChatDelete = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_delete");
            final int _cursorIndexOfClearTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clearTime");
            final int _cursorIndexOfLastChatTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
            final int _cursorIndexOfLastMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
            final int _cursorIndexOfLatestMessageId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
            final int _cursorIndexOfPhotoRevealed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
            final int _cursorIndexOfTapToReveal = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
            final int _cursorIndexOfUnReadMessageCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
            final int _cursorIndexOfExpirationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
            final int _cursorIndexOfTypingNotificationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "typingNotificationTime");
            final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
            final int _cursorIndexOfUpdatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
            // The list is sized from the page's row count, so it does not grow while the loop
            // fills it.
            final List<ChatFriendsModel> _result = new ArrayList<ChatFriendsModel>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each page row exactly
            // once.
            while(_cursor.moveToNext()) {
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
              final Boolean _tmpIsFireStore;
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfIsFireStore)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfIsFireStore);
              }
              if (_tmp == null) {
                _tmpIsFireStore = null;
              } else {
                _tmpIsFireStore = _tmp != 0;
              }
              final Integer _tmpChatType;
              if (_cursor.isNull(_cursorIndexOfChatType)) {
                _tmpChatType = null;
              } else {
                _tmpChatType = _cursor.getInt(_cursorIndexOfChatType);
              }
              final Boolean _tmpAudioCall;
              final Integer _tmp_1;
              if (_cursor.isNull(_cursorIndexOfAudioCall)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getInt(_cursorIndexOfAudioCall);
              }
              if (_tmp_1 == null) {
                _tmpAudioCall = null;
              } else {
                _tmpAudioCall = _tmp_1 != 0;
              }
              final Boolean _tmpChat_delete;
              final Integer _tmp_2;
              if (_cursor.isNull(_cursorIndexOfChatDelete)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfChatDelete);
              }
              if (_tmp_2 == null) {
                _tmpChat_delete = null;
              } else {
                _tmpChat_delete = _tmp_2 != 0;
              }
              final Long _tmpClearTime;
              if (_cursor.isNull(_cursorIndexOfClearTime)) {
                _tmpClearTime = null;
              } else {
                _tmpClearTime = _cursor.getLong(_cursorIndexOfClearTime);
              }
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
              final Integer _tmp_3;
              if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getInt(_cursorIndexOfPhotoRevealed);
              }
              if (_tmp_3 == null) {
                _tmpPhotoRevealed = null;
              } else {
                _tmpPhotoRevealed = _tmp_3 != 0;
              }
              final Boolean _tmpTapToReveal;
              final Integer _tmp_4;
              if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getInt(_cursorIndexOfTapToReveal);
              }
              if (_tmp_4 == null) {
                _tmpTapToReveal = null;
              } else {
                _tmpTapToReveal = _tmp_4 != 0;
              }
              final int _tmpUnReadMessageCount;
              _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
              final Long _tmpExpirationTime;
              if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
                _tmpExpirationTime = null;
              } else {
                _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
              }
              final long _tmpTypingNotificationTime;
              _tmpTypingNotificationTime = _cursor.getLong(_cursorIndexOfTypingNotificationTime);
              final Integer _tmpAttachmentType;
              if (_cursor.isNull(_cursorIndexOfAttachmentType)) {
                _tmpAttachmentType = null;
              } else {
                _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
              }
              final String _tmpUpdatedTime;
              _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
              // Each page row becomes its own model, built the same way as in getFriendById.
              _item = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpIsFireStore,_tmpChatType,_tmpAudioCall,_tmpChat_delete,_tmpClearTime,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime,_tmpTypingNotificationTime,_tmpAttachmentType,_tmpUpdatedTime);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Returns every row whose chat_delete is not 1, in no defined order. Under SQL's three-valued
   * logic, NULL <> 1 is unknown, so rows with a NULL chat_delete are left out too. Given the 0, 1
   * or NULL encoding used by the writers, only rows stored with 0 (false) come back.
   */
  @Override
  public List<ChatFriendsModel> getAllFriends() {
    // No ORDER BY, so callers that need a stable order must sort the list themselves.
    final String _sql = "SELECT * FROM chat_friend_table where chat_delete <> 1";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Unlike getPagedFriends, this reads the whole result at once into a list. Later changes to
    // the table do not update it.
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBotMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
      final int _cursorIndexOfChannelId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfCreatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfGender = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfImageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfMatchStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocale = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfIsFireStore = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isFireStore");
      final int _cursorIndexOfChatType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_type");
      final int _cursorIndexOfAudioCall = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "audio_call");
      final int _cursorIndexOfChatDelete = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_delete");
      final int _cursorIndexOfClearTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clearTime");
      final int _cursorIndexOfLastChatTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
      final int _cursorIndexOfLastMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLatestMessageId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
      final int _cursorIndexOfPhotoRevealed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
      final int _cursorIndexOfTapToReveal = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
      final int _cursorIndexOfUnReadMessageCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
      final int _cursorIndexOfExpirationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfTypingNotificationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "typingNotificationTime");
      final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
      final int _cursorIndexOfUpdatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
      // getCount makes the cursor run through the whole result once to size the list, before the
      // mapping loop reads the rows.
      final List<ChatFriendsModel> _result = new ArrayList<ChatFriendsModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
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
        final Boolean _tmpIsFireStore;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFireStore)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFireStore);
        }
        if (_tmp == null) {
          _tmpIsFireStore = null;
        } else {
          _tmpIsFireStore = _tmp != 0;
        }
        final Integer _tmpChatType;
        if (_cursor.isNull(_cursorIndexOfChatType)) {
          _tmpChatType = null;
        } else {
          _tmpChatType = _cursor.getInt(_cursorIndexOfChatType);
        }
        final Boolean _tmpAudioCall;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAudioCall)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAudioCall);
        }
        if (_tmp_1 == null) {
          _tmpAudioCall = null;
        } else {
          _tmpAudioCall = _tmp_1 != 0;
        }
        // Because of the filter, every model in this list has chat_delete false, never true or
        // null.
        final Boolean _tmpChat_delete;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfChatDelete)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfChatDelete);
        }
        if (_tmp_2 == null) {
          _tmpChat_delete = null;
        } else {
          _tmpChat_delete = _tmp_2 != 0;
        }
        final Long _tmpClearTime;
        if (_cursor.isNull(_cursorIndexOfClearTime)) {
          _tmpClearTime = null;
        } else {
          _tmpClearTime = _cursor.getLong(_cursorIndexOfClearTime);
        }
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
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfPhotoRevealed);
        }
        if (_tmp_3 == null) {
          _tmpPhotoRevealed = null;
        } else {
          _tmpPhotoRevealed = _tmp_3 != 0;
        }
        final Boolean _tmpTapToReveal;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfTapToReveal);
        }
        if (_tmp_4 == null) {
          _tmpTapToReveal = null;
        } else {
          _tmpTapToReveal = _tmp_4 != 0;
        }
        final int _tmpUnReadMessageCount;
        _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        final long _tmpTypingNotificationTime;
        _tmpTypingNotificationTime = _cursor.getLong(_cursorIndexOfTypingNotificationTime);
        final Integer _tmpAttachmentType;
        if (_cursor.isNull(_cursorIndexOfAttachmentType)) {
          _tmpAttachmentType = null;
        } else {
          _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
        }
        final String _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
        // Each row becomes a new model appended in cursor order, and an empty table gives an empty
        // list, not null.
        _item = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpIsFireStore,_tmpChatType,_tmpAudioCall,_tmpChat_delete,_tmpClearTime,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime,_tmpTypingNotificationTime,_tmpAttachmentType,_tmpUpdatedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the channelId column (not matchId) of at most 20 rows with nonzero matchStatus, newest
   * lastChatTime first. This is the same filter and order as getPagedFriends, cut off at 20 rows.
   */
  @Override
  public List<String> getAllPlayerIds() {
    // LIMIT 20 caps the list. With more than 20 matching rows, the ones with the oldest or NULL
    // lastChatTime are left out.
    final String _sql = "SELECT channelId FROM chat_friend_table WHERE matchStatus <> 0 ORDER BY lastChatTime DESC LIMIT 20";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Only one column is selected, so no model is built and no column lookup by name is needed.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Index 0 is the only selected column. A row with a NULL channelId adds a null entry to
        // the list instead of being skipped.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads updatedTime for the row whose matchId equals the argument. It is the read side of
   * updateNickname, whatever the method's name suggests.
   */
  @Override
  public String getNickname(final String channelId) {
    // There is no LIMIT, but only the first row is read below, so duplicate matchIds yield one
    // value from a row SQLite picks.
    final String _sql = "SELECT updatedTime from chat_friend_table where matchId=?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (channelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Reads the first row only, from column 0, the sole column selected.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        // null is returned both when no row matches and when the stored updatedTime is NULL, so
        // callers cannot tell the two cases apart.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose matchStatus is one of the given values and whose lastChatTime is set and
   * strictly below timeStamp. For example, with status [1, 2] and timeStamp 1000, a status-1 row
   * with lastChatTime 999 is returned, while rows at 1000 or with NULL are not. status must not be
   * null, since its size is read before anything else.
   */
  @Override
  public List<ChatFriendsModel> getFriendsByChat(final long timeStamp, final List<Integer> status) {
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // The IN list is built at run time because its length depends on the list passed in, so this
    // SQL is not a fixed string and is prepared anew on each call.
    _stringBuilder.append(" FROM chat_friend_table WHERE (matchStatus IN (");
    // Throws NullPointerException for a null list before any statement is taken.
    final int _inputSize = status.size();
    // Appends n placeholders separated by commas; with 3 values the text becomes "IN (?,?,?)".
    // With an empty list it becomes "IN ()". SQLite accepts that form and matches no row, so the
    // method returns an empty list.
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Both conditions are spelled out in the SQL. Because < is strict, a row whose lastChatTime
    // equals timeStamp is excluded.
    _stringBuilder.append(")) AND (lastChatTime IS NOT NULL) AND (lastChatTime < ");
    _stringBuilder.append("?");
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One placeholder per status value plus one for the time. For status [1, 2] the count is 3,
    // and the pooled query is sized for it.
    final int _argCount = 1 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Status values fill placeholders 1 to n in list order. A null element binds NULL, which
    // equals no matchStatus, so it adds no rows.
    for (Integer _item : status) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Set explicitly to n + 1, the position of the time placeholder that follows the IN list. For
    // [1, 2] the time goes to 3.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, timeStamp);
    __db.assertNotSuspendingTransaction();
    // The cursor is read inside try, so the pooled query goes back to the pool even if the mapping
    // throws.
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBotMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
      final int _cursorIndexOfChannelId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfCreatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfGender = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfImageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfMatchStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocale = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfIsFireStore = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isFireStore");
      final int _cursorIndexOfChatType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_type");
      final int _cursorIndexOfAudioCall = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "audio_call");
      final int _cursorIndexOfChatDelete = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_delete");
      final int _cursorIndexOfClearTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clearTime");
      final int _cursorIndexOfLastChatTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
      final int _cursorIndexOfLastMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLatestMessageId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
      final int _cursorIndexOfPhotoRevealed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
      final int _cursorIndexOfTapToReveal = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
      final int _cursorIndexOfUnReadMessageCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
      final int _cursorIndexOfExpirationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfTypingNotificationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "typingNotificationTime");
      final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
      final int _cursorIndexOfUpdatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
      final List<ChatFriendsModel> _result = new ArrayList<ChatFriendsModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Named _item_1 because _item is already taken by the binding loop above.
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
        final Boolean _tmpIsFireStore;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFireStore)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFireStore);
        }
        if (_tmp == null) {
          _tmpIsFireStore = null;
        } else {
          _tmpIsFireStore = _tmp != 0;
        }
        final Integer _tmpChatType;
        if (_cursor.isNull(_cursorIndexOfChatType)) {
          _tmpChatType = null;
        } else {
          _tmpChatType = _cursor.getInt(_cursorIndexOfChatType);
        }
        final Boolean _tmpAudioCall;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAudioCall)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAudioCall);
        }
        if (_tmp_1 == null) {
          _tmpAudioCall = null;
        } else {
          _tmpAudioCall = _tmp_1 != 0;
        }
        final Boolean _tmpChat_delete;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfChatDelete)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfChatDelete);
        }
        if (_tmp_2 == null) {
          _tmpChat_delete = null;
        } else {
          _tmpChat_delete = _tmp_2 != 0;
        }
        final Long _tmpClearTime;
        if (_cursor.isNull(_cursorIndexOfClearTime)) {
          _tmpClearTime = null;
        } else {
          _tmpClearTime = _cursor.getLong(_cursorIndexOfClearTime);
        }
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
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfPhotoRevealed);
        }
        if (_tmp_3 == null) {
          _tmpPhotoRevealed = null;
        } else {
          _tmpPhotoRevealed = _tmp_3 != 0;
        }
        final Boolean _tmpTapToReveal;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfTapToReveal);
        }
        if (_tmp_4 == null) {
          _tmpTapToReveal = null;
        } else {
          _tmpTapToReveal = _tmp_4 != 0;
        }
        final int _tmpUnReadMessageCount;
        _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        final long _tmpTypingNotificationTime;
        _tmpTypingNotificationTime = _cursor.getLong(_cursorIndexOfTypingNotificationTime);
        final Integer _tmpAttachmentType;
        if (_cursor.isNull(_cursorIndexOfAttachmentType)) {
          _tmpAttachmentType = null;
        } else {
          _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
        }
        final String _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
        _item_1 = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpIsFireStore,_tmpChatType,_tmpAudioCall,_tmpChat_delete,_tmpClearTime,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime,_tmpTypingNotificationTime,_tmpAttachmentType,_tmpUpdatedTime);
        // Rows are added in whatever order SQLite returns them, since this query has no ORDER BY.
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose matchStatus is in the list and whose expirationTime is strictly below
   * timeStamp. A NULL expirationTime makes the comparison unknown, so those rows are excluded. For
   * example, with status [3] and timeStamp 500, a status-3 row with expirationTime 400 is
   * returned; rows at 500 or with NULL are not.
   */
  @Override
  public List<ChatFriendsModel> getFriendsForChat(final long timeStamp, final List<Integer> status) {
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // Same run-time IN list as in getFriendsByChat; an empty status list matches nothing.
    _stringBuilder.append(" FROM chat_friend_table WHERE matchStatus IN (");
    final int _inputSize = status.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Tests expirationTime here, not lastChatTime, and there is no separate IS NOT NULL test; the
    // comparison alone already drops NULL rows.
    _stringBuilder.append(") AND (expirationTime < ");
    _stringBuilder.append("?");
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Status values plus one time value; for three statuses the count is 4.
    final int _argCount = 1 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the status values at 1 to n. A null element binds NULL and matches nothing.
    for (Integer _item : status) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    _argIndex = 1 + _inputSize;
    // The time goes after the list, at position n + 1.
    _statement.bindLong(_argIndex, timeStamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBotMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
      final int _cursorIndexOfChannelId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfCreatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfGender = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfImageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfMatchStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocale = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfIsFireStore = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isFireStore");
      final int _cursorIndexOfChatType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_type");
      final int _cursorIndexOfAudioCall = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "audio_call");
      final int _cursorIndexOfChatDelete = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_delete");
      final int _cursorIndexOfClearTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clearTime");
      final int _cursorIndexOfLastChatTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
      final int _cursorIndexOfLastMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLatestMessageId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
      final int _cursorIndexOfPhotoRevealed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
      final int _cursorIndexOfTapToReveal = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
      final int _cursorIndexOfUnReadMessageCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
      final int _cursorIndexOfExpirationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfTypingNotificationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "typingNotificationTime");
      final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
      final int _cursorIndexOfUpdatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
      final List<ChatFriendsModel> _result = new ArrayList<ChatFriendsModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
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
        final Boolean _tmpIsFireStore;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFireStore)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFireStore);
        }
        if (_tmp == null) {
          _tmpIsFireStore = null;
        } else {
          _tmpIsFireStore = _tmp != 0;
        }
        final Integer _tmpChatType;
        if (_cursor.isNull(_cursorIndexOfChatType)) {
          _tmpChatType = null;
        } else {
          _tmpChatType = _cursor.getInt(_cursorIndexOfChatType);
        }
        final Boolean _tmpAudioCall;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAudioCall)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAudioCall);
        }
        if (_tmp_1 == null) {
          _tmpAudioCall = null;
        } else {
          _tmpAudioCall = _tmp_1 != 0;
        }
        final Boolean _tmpChat_delete;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfChatDelete)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfChatDelete);
        }
        if (_tmp_2 == null) {
          _tmpChat_delete = null;
        } else {
          _tmpChat_delete = _tmp_2 != 0;
        }
        final Long _tmpClearTime;
        if (_cursor.isNull(_cursorIndexOfClearTime)) {
          _tmpClearTime = null;
        } else {
          _tmpClearTime = _cursor.getLong(_cursorIndexOfClearTime);
        }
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
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfPhotoRevealed);
        }
        if (_tmp_3 == null) {
          _tmpPhotoRevealed = null;
        } else {
          _tmpPhotoRevealed = _tmp_3 != 0;
        }
        final Boolean _tmpTapToReveal;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfTapToReveal);
        }
        if (_tmp_4 == null) {
          _tmpTapToReveal = null;
        } else {
          _tmpTapToReveal = _tmp_4 != 0;
        }
        final int _tmpUnReadMessageCount;
        _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
        // expirationTime is nullable in the model, but the filter means every row returned here
        // has a non-null value below timeStamp.
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        final long _tmpTypingNotificationTime;
        _tmpTypingNotificationTime = _cursor.getLong(_cursorIndexOfTypingNotificationTime);
        final Integer _tmpAttachmentType;
        if (_cursor.isNull(_cursorIndexOfAttachmentType)) {
          _tmpAttachmentType = null;
        } else {
          _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
        }
        final String _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
        _item_1 = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpIsFireStore,_tmpChatType,_tmpAudioCall,_tmpChat_delete,_tmpClearTime,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime,_tmpTypingNotificationTime,_tmpAttachmentType,_tmpUpdatedTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds the same condition as getFriendsForChat; the only difference in the SQL text is a
   * trailing space. Both methods return the same rows for the same arguments.
   */
  @Override
  public List<ChatFriendsModel> getFriendsFiltered(final long timeStamp, final List<Integer> status) {
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM chat_friend_table WHERE matchStatus IN (");
    final int _inputSize = status.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Same expirationTime comparison, so rows with a NULL expirationTime are excluded here as
    // well.
    _stringBuilder.append(") AND (expirationTime < ");
    _stringBuilder.append("?");
    // The trailing space in ") " changes nothing about which rows match.
    _stringBuilder.append(") ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : status) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, timeStamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBotMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
      final int _cursorIndexOfChannelId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfCreatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfGender = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfImageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfMatchStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocale = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfIsFireStore = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isFireStore");
      final int _cursorIndexOfChatType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_type");
      final int _cursorIndexOfAudioCall = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "audio_call");
      final int _cursorIndexOfChatDelete = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_delete");
      final int _cursorIndexOfClearTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clearTime");
      final int _cursorIndexOfLastChatTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
      final int _cursorIndexOfLastMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLatestMessageId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
      final int _cursorIndexOfPhotoRevealed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
      final int _cursorIndexOfTapToReveal = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
      final int _cursorIndexOfUnReadMessageCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
      final int _cursorIndexOfExpirationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfTypingNotificationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "typingNotificationTime");
      final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
      final int _cursorIndexOfUpdatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
      final List<ChatFriendsModel> _result = new ArrayList<ChatFriendsModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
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
        final Boolean _tmpIsFireStore;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFireStore)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFireStore);
        }
        if (_tmp == null) {
          _tmpIsFireStore = null;
        } else {
          _tmpIsFireStore = _tmp != 0;
        }
        final Integer _tmpChatType;
        if (_cursor.isNull(_cursorIndexOfChatType)) {
          _tmpChatType = null;
        } else {
          _tmpChatType = _cursor.getInt(_cursorIndexOfChatType);
        }
        final Boolean _tmpAudioCall;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAudioCall)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAudioCall);
        }
        if (_tmp_1 == null) {
          _tmpAudioCall = null;
        } else {
          _tmpAudioCall = _tmp_1 != 0;
        }
        final Boolean _tmpChat_delete;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfChatDelete)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfChatDelete);
        }
        if (_tmp_2 == null) {
          _tmpChat_delete = null;
        } else {
          _tmpChat_delete = _tmp_2 != 0;
        }
        final Long _tmpClearTime;
        if (_cursor.isNull(_cursorIndexOfClearTime)) {
          _tmpClearTime = null;
        } else {
          _tmpClearTime = _cursor.getLong(_cursorIndexOfClearTime);
        }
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
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfPhotoRevealed);
        }
        if (_tmp_3 == null) {
          _tmpPhotoRevealed = null;
        } else {
          _tmpPhotoRevealed = _tmp_3 != 0;
        }
        final Boolean _tmpTapToReveal;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfTapToReveal);
        }
        if (_tmp_4 == null) {
          _tmpTapToReveal = null;
        } else {
          _tmpTapToReveal = _tmp_4 != 0;
        }
        final int _tmpUnReadMessageCount;
        _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        final long _tmpTypingNotificationTime;
        _tmpTypingNotificationTime = _cursor.getLong(_cursorIndexOfTypingNotificationTime);
        final Integer _tmpAttachmentType;
        if (_cursor.isNull(_cursorIndexOfAttachmentType)) {
          _tmpAttachmentType = null;
        } else {
          _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
        }
        final String _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
        _item_1 = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpIsFireStore,_tmpChatType,_tmpAudioCall,_tmpChat_delete,_tmpClearTime,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime,_tmpTypingNotificationTime,_tmpAttachmentType,_tmpUpdatedTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all rows with nonzero matchStatus, newest createdTime first, with no limit. Unlike
   * getPagedFriends it orders by createdTime, not lastChatTime, so the two can list the same
   * friends in different orders.
   */
  @Override
  public List<ChatFriendsModel> getFriendsSorted() {
    // createdTime is a primitive in the model, so every row has a sort value; a NULL would read
    // back as 0 and sort last.
    final String _sql = "SELECT * FROM chat_friend_table WHERE matchStatus <> 0 ORDER BY createdTime DESC";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBotMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
      final int _cursorIndexOfChannelId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfCreatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfGender = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfImageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfMatchStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocale = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfIsFireStore = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isFireStore");
      final int _cursorIndexOfChatType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_type");
      final int _cursorIndexOfAudioCall = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "audio_call");
      final int _cursorIndexOfChatDelete = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_delete");
      final int _cursorIndexOfClearTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clearTime");
      final int _cursorIndexOfLastChatTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
      final int _cursorIndexOfLastMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLatestMessageId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
      final int _cursorIndexOfPhotoRevealed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
      final int _cursorIndexOfTapToReveal = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
      final int _cursorIndexOfUnReadMessageCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
      final int _cursorIndexOfExpirationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfTypingNotificationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "typingNotificationTime");
      final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
      final int _cursorIndexOfUpdatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
      // The full result is loaded into memory at once, so with many rows this costs more than the
      // paged query.
      final List<ChatFriendsModel> _result = new ArrayList<ChatFriendsModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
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
        final Boolean _tmpIsFireStore;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFireStore)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFireStore);
        }
        if (_tmp == null) {
          _tmpIsFireStore = null;
        } else {
          _tmpIsFireStore = _tmp != 0;
        }
        final Integer _tmpChatType;
        if (_cursor.isNull(_cursorIndexOfChatType)) {
          _tmpChatType = null;
        } else {
          _tmpChatType = _cursor.getInt(_cursorIndexOfChatType);
        }
        final Boolean _tmpAudioCall;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAudioCall)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAudioCall);
        }
        if (_tmp_1 == null) {
          _tmpAudioCall = null;
        } else {
          _tmpAudioCall = _tmp_1 != 0;
        }
        final Boolean _tmpChat_delete;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfChatDelete)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfChatDelete);
        }
        if (_tmp_2 == null) {
          _tmpChat_delete = null;
        } else {
          _tmpChat_delete = _tmp_2 != 0;
        }
        final Long _tmpClearTime;
        if (_cursor.isNull(_cursorIndexOfClearTime)) {
          _tmpClearTime = null;
        } else {
          _tmpClearTime = _cursor.getLong(_cursorIndexOfClearTime);
        }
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
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfPhotoRevealed);
        }
        if (_tmp_3 == null) {
          _tmpPhotoRevealed = null;
        } else {
          _tmpPhotoRevealed = _tmp_3 != 0;
        }
        final Boolean _tmpTapToReveal;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfTapToReveal);
        }
        if (_tmp_4 == null) {
          _tmpTapToReveal = null;
        } else {
          _tmpTapToReveal = _tmp_4 != 0;
        }
        final int _tmpUnReadMessageCount;
        _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        final long _tmpTypingNotificationTime;
        _tmpTypingNotificationTime = _cursor.getLong(_cursorIndexOfTypingNotificationTime);
        final Integer _tmpAttachmentType;
        if (_cursor.isNull(_cursorIndexOfAttachmentType)) {
          _tmpAttachmentType = null;
        } else {
          _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
        }
        final String _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
        _item = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpIsFireStore,_tmpChatType,_tmpAudioCall,_tmpChat_delete,_tmpClearTime,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime,_tmpTypingNotificationTime,_tmpAttachmentType,_tmpUpdatedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Despite the name, filters on matchStatus values, not on ids. It returns every row whose status
   * is in the list, with no time condition and no defined order.
   */
  @Override
  public List<ChatFriendsModel> getFriendsByIdList(final List<Integer> status) {
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // The only condition is the IN list. An empty list gives "IN ()", which matches nothing, so
    // the result is empty.
    _stringBuilder.append(" FROM chat_friend_table WHERE matchStatus IN (");
    final int _inputSize = status.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The list is closed without any further condition, so the query has no time placeholder.
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // 0 + n placeholders, because no timestamp follows the status values.
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : status) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // All values are bound before the guard and the query, as in the other list queries.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBotMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
      final int _cursorIndexOfChannelId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfCreatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfGender = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfImageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfMatchStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocale = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfIsFireStore = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isFireStore");
      final int _cursorIndexOfChatType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_type");
      final int _cursorIndexOfAudioCall = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "audio_call");
      final int _cursorIndexOfChatDelete = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_delete");
      final int _cursorIndexOfClearTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clearTime");
      final int _cursorIndexOfLastChatTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
      final int _cursorIndexOfLastMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLatestMessageId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
      final int _cursorIndexOfPhotoRevealed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
      final int _cursorIndexOfTapToReveal = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
      final int _cursorIndexOfUnReadMessageCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
      final int _cursorIndexOfExpirationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfTypingNotificationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "typingNotificationTime");
      final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
      final int _cursorIndexOfUpdatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
      final List<ChatFriendsModel> _result = new ArrayList<ChatFriendsModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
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
        final Boolean _tmpIsFireStore;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFireStore)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFireStore);
        }
        if (_tmp == null) {
          _tmpIsFireStore = null;
        } else {
          _tmpIsFireStore = _tmp != 0;
        }
        final Integer _tmpChatType;
        if (_cursor.isNull(_cursorIndexOfChatType)) {
          _tmpChatType = null;
        } else {
          _tmpChatType = _cursor.getInt(_cursorIndexOfChatType);
        }
        final Boolean _tmpAudioCall;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAudioCall)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAudioCall);
        }
        if (_tmp_1 == null) {
          _tmpAudioCall = null;
        } else {
          _tmpAudioCall = _tmp_1 != 0;
        }
        final Boolean _tmpChat_delete;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfChatDelete)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfChatDelete);
        }
        if (_tmp_2 == null) {
          _tmpChat_delete = null;
        } else {
          _tmpChat_delete = _tmp_2 != 0;
        }
        final Long _tmpClearTime;
        if (_cursor.isNull(_cursorIndexOfClearTime)) {
          _tmpClearTime = null;
        } else {
          _tmpClearTime = _cursor.getLong(_cursorIndexOfClearTime);
        }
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
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfPhotoRevealed);
        }
        if (_tmp_3 == null) {
          _tmpPhotoRevealed = null;
        } else {
          _tmpPhotoRevealed = _tmp_3 != 0;
        }
        final Boolean _tmpTapToReveal;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfTapToReveal);
        }
        if (_tmp_4 == null) {
          _tmpTapToReveal = null;
        } else {
          _tmpTapToReveal = _tmp_4 != 0;
        }
        final int _tmpUnReadMessageCount;
        _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        final long _tmpTypingNotificationTime;
        _tmpTypingNotificationTime = _cursor.getLong(_cursorIndexOfTypingNotificationTime);
        final Integer _tmpAttachmentType;
        if (_cursor.isNull(_cursorIndexOfAttachmentType)) {
          _tmpAttachmentType = null;
        } else {
          _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
        }
        final String _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
        _item_1 = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpIsFireStore,_tmpChatType,_tmpAudioCall,_tmpChat_delete,_tmpClearTime,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime,_tmpTypingNotificationTime,_tmpAttachmentType,_tmpUpdatedTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose matchStatus is in the list and whose expirationTime IS NULL. These are
   * exactly the rows that getFriendsForChat's comparison can never return, because a NULL
   * expirationTime fails the < test. For example, with status [3], a status-3 row without an
   * expirationTime comes back here and not there.
   */
  @Override
  public List<ChatFriendsModel> getFriendsByIds(final List<Integer> status) {
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM chat_friend_table WHERE matchStatus IN (");
    final int _inputSize = status.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // IS NULL is needed here because expirationTime = NULL would never be true.
    _stringBuilder.append(") AND (expirationTime IS NULL) ");
    final String _sql = _stringBuilder.toString();
    // Only the status values are bound, so the count is n with no extra time slot.
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : status) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBotMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "botMatchId");
      final int _cursorIndexOfChannelId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfCreatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfGender = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfImageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfMatchStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocale = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfIsFireStore = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isFireStore");
      final int _cursorIndexOfChatType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_type");
      final int _cursorIndexOfAudioCall = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "audio_call");
      final int _cursorIndexOfChatDelete = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chat_delete");
      final int _cursorIndexOfClearTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clearTime");
      final int _cursorIndexOfLastChatTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastChatTime");
      final int _cursorIndexOfLastMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLatestMessageId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latestMessageId");
      final int _cursorIndexOfPhotoRevealed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "photoRevealed");
      final int _cursorIndexOfTapToReveal = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tapToReveal");
      final int _cursorIndexOfUnReadMessageCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "unReadMessageCount");
      // Every model returned has a null expirationTime, because of the IS NULL filter.
      final int _cursorIndexOfExpirationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfTypingNotificationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "typingNotificationTime");
      final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
      final int _cursorIndexOfUpdatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
      final List<ChatFriendsModel> _result = new ArrayList<ChatFriendsModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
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
        final Boolean _tmpIsFireStore;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFireStore)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFireStore);
        }
        if (_tmp == null) {
          _tmpIsFireStore = null;
        } else {
          _tmpIsFireStore = _tmp != 0;
        }
        final Integer _tmpChatType;
        if (_cursor.isNull(_cursorIndexOfChatType)) {
          _tmpChatType = null;
        } else {
          _tmpChatType = _cursor.getInt(_cursorIndexOfChatType);
        }
        final Boolean _tmpAudioCall;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAudioCall)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAudioCall);
        }
        if (_tmp_1 == null) {
          _tmpAudioCall = null;
        } else {
          _tmpAudioCall = _tmp_1 != 0;
        }
        final Boolean _tmpChat_delete;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfChatDelete)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfChatDelete);
        }
        if (_tmp_2 == null) {
          _tmpChat_delete = null;
        } else {
          _tmpChat_delete = _tmp_2 != 0;
        }
        final Long _tmpClearTime;
        if (_cursor.isNull(_cursorIndexOfClearTime)) {
          _tmpClearTime = null;
        } else {
          _tmpClearTime = _cursor.getLong(_cursorIndexOfClearTime);
        }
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
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPhotoRevealed)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfPhotoRevealed);
        }
        if (_tmp_3 == null) {
          _tmpPhotoRevealed = null;
        } else {
          _tmpPhotoRevealed = _tmp_3 != 0;
        }
        final Boolean _tmpTapToReveal;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfTapToReveal)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfTapToReveal);
        }
        if (_tmp_4 == null) {
          _tmpTapToReveal = null;
        } else {
          _tmpTapToReveal = _tmp_4 != 0;
        }
        final int _tmpUnReadMessageCount;
        _tmpUnReadMessageCount = _cursor.getInt(_cursorIndexOfUnReadMessageCount);
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        final long _tmpTypingNotificationTime;
        _tmpTypingNotificationTime = _cursor.getLong(_cursorIndexOfTypingNotificationTime);
        final Integer _tmpAttachmentType;
        if (_cursor.isNull(_cursorIndexOfAttachmentType)) {
          _tmpAttachmentType = null;
        } else {
          _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
        }
        final String _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
        _item_1 = new ChatFriendsModel(_tmpBotMatchId,_tmpChannelId,_tmpChannelType,_tmpCreatedTime,_tmpGender,_tmpImageUrl,_tmpMatchId,_tmpMatchStatus,_tmpName,_tmpLocale,_tmpIsFireStore,_tmpChatType,_tmpAudioCall,_tmpChat_delete,_tmpClearTime,_tmpLastChatTime,_tmpLastMessage,_tmpLatestMessageId,_tmpPhotoRevealed,_tmpTapToReveal,_tmpUnReadMessageCount,_tmpExpirationTime,_tmpTypingNotificationTime,_tmpAttachmentType,_tmpUpdatedTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Stores the last-chat fields of the row with this matchId and leaves its unread count as it is.
   * Null values are stored as NULL.
   */
  @Override
  public void updateFriendGet(final String matchId, final Long lastChatTime, final String lastMessage,
      final String latestMessageId, final Integer attachmentType) {
    // Same guard as the other write methods, checked before the statement is taken.
    __db.assertNotSuspendingTransaction();
    // matchId comes first in the parameter list but last in the SQL, so it is bound at placeholder
    // 5, after the four column values.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastChatKeepCount.acquire();
    // Unlike saveFriend, lastChatTime is a boxed Long here. For example, updateFriendGet("x",
    // null, ...) clears row x's lastChatTime. getFriendsByChat then leaves that row out, because
    // it requires lastChatTime IS NOT NULL.
    if (lastChatTime == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, lastChatTime);
    }
    // Text values bind at 2 and 3, in the SET order of the SQL rather than the parameter order.
    if (lastMessage == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, lastMessage);
    }
    if (latestMessageId == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, latestMessageId);
    }
    if (attachmentType == null) {
      _stmt.bindNull(4);
    } else {
      _stmt.bindLong(4, attachmentType);
    }
    // A null matchId binds NULL, which matches no row, so nothing changes and no error is raised.
    if (matchId == null) {
      _stmt.bindNull(5);
    } else {
      _stmt.bindString(5, matchId);
    }
    // The transaction starts after all five values are bound and covers only the UPDATE.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releases the statement after endTransaction, in finally, so the compiled statement is
      // handed back on both success and failure.
      __preparedStmtOfUpdateLastChatKeepCount.release(_stmt);
    }
  }
}
