/*
 * Writes single user rows to the join_user table, deletes them by user id, and empties the table.
 * The constructor prepares one insert that skips conflicting rows, plus two deletes. The methods
 * share only the database field and need no call order.
 */
package app.data.dao;

import app.network.room.JoinUser;

/**
 * Keeps the join_user table. Each write method runs one statement between beginTransaction() and endTransaction(), and endTransaction()
 * sits in finally so it runs even when the statement throws.
 */
public final class JoinUserDaoImpl implements SyncDao {
  private final androidx.room.RoomDatabase __db;

  /**
   * Binds a JoinUser's three fields to the insert and runs it. It gets and returns its own
   * compiled statement on each call.
   */
  private final androidx.room.EntityInsertionAdapter<JoinUser> insertionAdapter;

  private final androidx.room.SharedSQLiteStatement clearStatement;

  private final androidx.room.SharedSQLiteStatement deleteStatement;

  public JoinUserDaoImpl(androidx.room.RoomDatabase database) {
    this.__db = database;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<JoinUser>(database) {
      @Override
      public String createQuery() {
        // With OR IGNORE, a row that breaks a uniqueness constraint on join_user is skipped
        // without an error, and the stored row stays as it was.
        return "INSERT OR IGNORE INTO `join_user` (`userId`,`name`,`profilePicture`) VALUES (?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, JoinUser value) {
        // Placeholders 1 to 3 follow the column list in createQuery(). A null field is stored as
        // SQL NULL, not as an empty string.
        if (value.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getUserId());
        }
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        if (value.getProfilePicture() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getProfilePicture());
        }
      }
    };
    this.clearStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM join_user";
        return _query;
      }
    };
    this.deleteStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // A null userId is bound as NULL. In SQL, userId=NULL is never true, so that call deletes
        // nothing.
        final String _query = "DELETE FROM join_user  WHERE userId=?";
        return _query;
      }
    };
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = clearStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // setTransactionSuccessful() is reached only when the delete returned without throwing.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      clearStatement.release(_stmt);
    }
  }

  @Override
  public void insertSync(JoinUser joinUser) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert() acquires and releases its statement internally, so unlike the delete methods this
      // one has no release call.
      insertionAdapter.insert(joinUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(String userId) {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteStatement.acquire();
    // The argument is bound before the transaction begins. Binding needs only the acquired
    // statement, not an open transaction.
    if (userId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      deleteStatement.release(_stmt);
    }
  }
}
