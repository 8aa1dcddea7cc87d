/*
 * Empties local tables, one table per public method, each with a DELETE that has no WHERE clause.
 * The constructor builds one reusable statement per table. Each method checks the calling context,
 * acquires its table's statement, runs it inside its own transaction and releases it. Every method
 * commits on its own, so calling several in a row is not atomic: if a later call fails, the tables
 * already emptied stay empty. The methods need no call order and can be called repeatedly, since
 * deleting from an empty table changes nothing.
 */
package app.data.dao;

public final class ClearTablesDaoImpl implements AppDao {
  /**
   * The database every statement is bound to and every transaction below runs on.
   */
  private final androidx.room.RoomDatabase __db;

  /**
   * Each statement field holds one table's DELETE. acquire() hands out the compiled statement and
   * release() returns it, so the SQL is prepared once and reused across calls.
   */
  private final androidx.room.SharedSQLiteStatement clearAnonMessagesStatement;

  private final androidx.room.SharedSQLiteStatement clearChatFriendsStatement;

  private final androidx.room.SharedSQLiteStatement clearFeedsStatement;

  private final androidx.room.SharedSQLiteStatement clearFriendsStatement;

  private final androidx.room.SharedSQLiteStatement clearUserFeedsStatement;

  private final androidx.room.SharedSQLiteStatement clearFollowersStatement;

  private final androidx.room.SharedSQLiteStatement clearTransactionsStatement;

  private final androidx.room.SharedSQLiteStatement clearMessagesStatement;

  private final androidx.room.SharedSQLiteStatement clearBookmarksStatement;

  /**
   * Only builds the statement wrappers. Each createQuery() is asked for its SQL when the statement
   * is first acquired, so nothing is read or deleted here.
   */
  public ClearTablesDaoImpl(androidx.room.RoomDatabase database) {
    this.__db = database;
    this.clearAnonMessagesStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // With no WHERE clause, every row of anon_message_table is removed, whatever its content.
        final String _query = "DELETE FROM anon_message_table";
        return _query;
      }
    };
    this.clearChatFriendsStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_friend_table";
        return _query;
      }
    };
    this.clearFeedsStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM feed_table";
        return _query;
      }
    };
    this.clearFriendsStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM friends_table";
        return _query;
      }
    };
    this.clearMessagesStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM message_table";
        return _query;
      }
    };
    this.clearUserFeedsStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_feeds_table";
        return _query;
      }
    };
    this.clearFollowersStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM followers_table";
        return _query;
      }
    };
    this.clearTransactionsStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM transactions_history";
        return _query;
      }
    };
    this.clearBookmarksStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bookmark_table";
        return _query;
      }
    };
  }

  @Override
  public void clearAnonMessages() {
    // Runs before anything is acquired, so the method stops early when it is called from inside a
    // suspending transaction, and no statement is left checked out.
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = clearAnonMessagesStatement.acquire();
    // If setTransactionSuccessful() is not called before endTransaction(), the delete is rolled
    // back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // If the delete throws, setTransactionSuccessful() is skipped, while endTransaction() and the release still run from finally.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release comes after endTransaction() so the statement is handed back on every path, including a
      // failed delete.
      clearAnonMessagesStatement.release(_stmt);
    }
  }

  /**
   * Same acquire, transaction and release steps as clearAnonMessages, applied to
   * chat_friend_table.
   */
  @Override
  public void clearChatFriends() {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = clearChatFriendsStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      clearChatFriendsStatement.release(_stmt);
    }
  }

  /**
   * Empties followers_table using the same steps.
   */
  @Override
  public void clearFollowers() {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = clearFollowersStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      clearFollowersStatement.release(_stmt);
    }
  }

  /**
   * The method name and the table differ: this empties user_feeds_table through
   * clearUserFeedsStatement. Keep that in mind when searching by table.
   */
  @Override
  public void clearUserProfile() {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = clearUserFeedsStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      clearUserFeedsStatement.release(_stmt);
    }
  }

  @Override
  public void clearFeeds() {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = clearFeedsStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      clearFeedsStatement.release(_stmt);
    }
  }

  /**
   * The method name and the table differ here too: this empties transactions_history through
   * clearTransactionsStatement.
   */
  @Override
  public void clearCoins() {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = clearTransactionsStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      clearTransactionsStatement.release(_stmt);
    }
  }

  /**
   * Empties friends_table. chat_friend_table is left alone and is cleared only by
   * clearChatFriends.
   */
  @Override
  public void clearFriends() {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = clearFriendsStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      clearFriendsStatement.release(_stmt);
    }
  }

  /**
   * Empties message_table only. anon_message_table has its own method, clearAnonMessages.
   */
  @Override
  public void clearMessages() {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = clearMessagesStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      clearMessagesStatement.release(_stmt);
    }
  }

  /**
   * Last of the clear methods, with the same pattern applied to bookmark_table.
   */
  @Override
  public void clearBookmarks() {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = clearBookmarksStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      clearBookmarksStatement.release(_stmt);
    }
  }
}
