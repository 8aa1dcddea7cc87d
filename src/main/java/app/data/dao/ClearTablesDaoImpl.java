package app.data.dao;

/**
 * Each method empties one whole table with an unfiltered DELETE. Clearing several tables takes
 * several calls, and nothing here groups them into one.
 */
public final class ClearTablesDaoImpl implements AppDao {
  private final androidx.room.RoomDatabase __db;

  private final androidx.room.SharedSQLiteStatement clearAnonMessagesStatement;

  private final androidx.room.SharedSQLiteStatement clearChatFriendsStatement;

  private final androidx.room.SharedSQLiteStatement clearFeedsStatement;

  private final androidx.room.SharedSQLiteStatement clearFriendsStatement;

  private final androidx.room.SharedSQLiteStatement clearUserFeedsStatement;

  private final androidx.room.SharedSQLiteStatement clearFollowersStatement;

  private final androidx.room.SharedSQLiteStatement clearTransactionsStatement;

  public ClearTablesDaoImpl(androidx.room.RoomDatabase database) {
    this.__db = database;
    this.clearAnonMessagesStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String d() {
        final String _query = "DELETE FROM anon_message_table";
        return _query;
      }
    };
    this.clearChatFriendsStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String d() {
        final String _query = "DELETE FROM chat_friend_table";
        return _query;
      }
    };
    this.clearFeedsStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String d() {
        final String _query = "DELETE FROM feed_table";
        return _query;
      }
    };
    this.clearFriendsStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String d() {
        final String _query = "DELETE FROM friends_table";
        return _query;
      }
    };
    // Built but never kept; no method clears message_table.
    new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String d() {
        final String _query = "DELETE FROM message_table";
        return _query;
      }
    };
    this.clearUserFeedsStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String d() {
        final String _query = "DELETE FROM user_feeds_table";
        return _query;
      }
    };
    this.clearFollowersStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String d() {
        final String _query = "DELETE FROM followers_table";
        return _query;
      }
    };
    this.clearTransactionsStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String d() {
        final String _query = "DELETE FROM transactions_history";
        return _query;
      }
    };
  }

  @Override
  public void clearAnonMessages() {
    __db.b();
    final f.u.a.f_2 _stmt = clearAnonMessagesStatement.a();
    __db.c();
    try {
      // Deleting from a table that is already empty is not an error; the statement simply affects
      // zero rows.
      _stmt.executeUpdateDelete();
      // If the delete throws, t() is skipped, while g() and the release still run from finally.
      __db.t();
    } finally {
      __db.g();
      // The release comes after g() so the statement is handed back on every path, including a
      // failed delete.
      clearAnonMessagesStatement.release(_stmt);
    }
  }

  @Override
  public void clearChatFriends() {
    __db.b();
    final f.u.a.f_2 _stmt = clearChatFriendsStatement.a();
    __db.c();
    try {
      _stmt.executeUpdateDelete();
      __db.t();
    } finally {
      __db.g();
      clearChatFriendsStatement.release(_stmt);
    }
  }

  @Override
  public void clearFollowers() {
    __db.b();
    final f.u.a.f_2 _stmt = clearFollowersStatement.a();
    __db.c();
    try {
      _stmt.executeUpdateDelete();
      __db.t();
    } finally {
      __db.g();
      clearFollowersStatement.release(_stmt);
    }
  }

  @Override
  public void clearUserFeeds() {
    __db.b();
    final f.u.a.f_2 _stmt = clearUserFeedsStatement.a();
    __db.c();
    try {
      _stmt.executeUpdateDelete();
      __db.t();
    } finally {
      __db.g();
      clearUserFeedsStatement.release(_stmt);
    }
  }

  @Override
  public void clearFeeds() {
    __db.b();
    final f.u.a.f_2 _stmt = clearFeedsStatement.a();
    __db.c();
    try {
      _stmt.executeUpdateDelete();
      __db.t();
    } finally {
      __db.g();
      clearFeedsStatement.release(_stmt);
    }
  }

  @Override
  public void clearTransactions() {
    __db.b();
    final f.u.a.f_2 _stmt = clearTransactionsStatement.a();
    __db.c();
    try {
      _stmt.executeUpdateDelete();
      __db.t();
    } finally {
      __db.g();
      clearTransactionsStatement.release(_stmt);
    }
  }

  @Override
  public void clearFriends() {
    __db.b();
    final f.u.a.f_2 _stmt = clearFriendsStatement.a();
    __db.c();
    try {
      _stmt.executeUpdateDelete();
      __db.t();
    } finally {
      __db.g();
      clearFriendsStatement.release(_stmt);
    }
  }
}
