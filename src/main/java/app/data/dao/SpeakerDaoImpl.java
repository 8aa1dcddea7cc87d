/*
 * Keeps per-user rows of join_speaker through Room: whole-row writes, single-column updates keyed
 * by userId, deletes, one-shot reads and one observable list. The constructor compiles every write
 * statement once. Each write method acquires a prepared statement, binds its arguments in
 * placeholder order, runs it in its own transaction, and releases the statement in finally so it
 * can be reused. Each read acquires a pooled query, maps every cursor row to a JoinSpeaker by
 * column name, and then closes the cursor and releases the query. Booleans go into the table as 1
 * or 0 and come back as true for any nonzero value.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.network.room.JoinSpeaker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SpeakerDaoImpl implements ContactDao {
  /**
   * The database shared by all statements. Ending a transaction on it is the point where Room
   * checks for table changes, which then reach observeAllContacts.
   */
  private final RoomDatabase db;

  /**
   * INSERT OR IGNORE drops a JoinSpeaker whose row would break a table constraint, and reports no
   * error.
   */
  private final EntityInsertionAdapter<JoinSpeaker> insertAdapter;

  /**
   * Overwrites all ten columns of the row whose speakerSheetId matches the object's own
   * speakerSheetId.
   */
  private final EntityDeletionOrUpdateAdapter<JoinSpeaker> updateAdapter;

  /**
   * Each of these holds one compiled statement per SQL text. acquire hands out the cached
   * statement when no one else is using it, otherwise it compiles a new one. Each method releases
   * its statement in finally so that the next caller gets the cached statement again.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement deleteByUserIdStatement;

  private final SharedSQLiteStatement updateMuteStatement;

  private final SharedSQLiteStatement updateSoundLevelStatement;

  /**
   * There is no WHERE clause, so one execution changes isAdmin on every row of the table.
   */
  private final SharedSQLiteStatement updateAllAdminStatement;

  /**
   * Matches rows by userId, so a user with several rows has the flag changed on each of them.
   */
  private final SharedSQLiteStatement updateAdminStatement;

  public SpeakerDaoImpl(final RoomDatabase _db) {
    this.db = _db;
    this.insertAdapter = new EntityInsertionAdapter<JoinSpeaker>(_db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `join_speaker` (`speakerSheetId`,`isEmpty`,`isAdmin`,`isSpeaker`,`userId`,`date`,`name`,`isMute`,`soundLevel`,`attachmentType`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, JoinSpeaker value) {
        if (value.getSpeakerSheetId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getSpeakerSheetId());
        }
        final int _tmp;
        // SQLite has no boolean type, so each flag is stored as 1 or 0. Readers turn it back into
        // a boolean with != 0.
        _tmp = value.isEmpty() ? 1 : 0;
        statement.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isAdmin() ? 1 : 0;
        statement.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSpeaker() ? 1 : 0;
        statement.bindLong(4, _tmp_2);
        if (value.getUserId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getUserId());
        }
        statement.bindLong(6, value.getDate());
        if (value.getName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getName());
        }
        final int _tmp_3;
        _tmp_3 = value.isMute() ? 1 : 0;
        statement.bindLong(8, _tmp_3);
        // soundLevel and attachmentType are bound as plain integers with no range check, so any
        // int the object holds is stored unchanged.
        statement.bindLong(9, value.getSoundLevel());
        statement.bindLong(10, value.getAttachmentType());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<JoinSpeaker>(_db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `join_speaker` SET `speakerSheetId` = ?,`isEmpty` = ?,`isAdmin` = ?,`isSpeaker` = ?,`userId` = ?,`date` = ?,`name` = ?,`isMute` = ?,`soundLevel` = ?,`attachmentType` = ? WHERE `speakerSheetId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, JoinSpeaker value) {
        if (value.getSpeakerSheetId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getSpeakerSheetId());
        }
        final int _tmp;
        _tmp = value.isEmpty() ? 1 : 0;
        statement.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isAdmin() ? 1 : 0;
        statement.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSpeaker() ? 1 : 0;
        statement.bindLong(4, _tmp_2);
        if (value.getUserId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getUserId());
        }
        statement.bindLong(6, value.getDate());
        if (value.getName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getName());
        }
        final int _tmp_3;
        _tmp_3 = value.isMute() ? 1 : 0;
        statement.bindLong(8, _tmp_3);
        statement.bindLong(9, value.getSoundLevel());
        statement.bindLong(10, value.getAttachmentType());
        // The eleventh parameter repeats speakerSheetId for the WHERE clause. The row is found by
        // the same key that SET writes back, so the key never changes through this adapter.
        if (value.getSpeakerSheetId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getSpeakerSheetId());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(_db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM join_speaker";
        return _query;
      }
    };
    this.deleteByUserIdStatement = new SharedSQLiteStatement(_db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM join_speaker  WHERE userId=?";
        return _query;
      }
    };
    // Like the next three statements, this one targets every row with the given userId, not a
    // single speakerSheetId.
    this.updateMuteStatement = new SharedSQLiteStatement(_db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE join_speaker SET isMute=? WHERE userId=?";
        return _query;
      }
    };
    this.updateSoundLevelStatement = new SharedSQLiteStatement(_db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE join_speaker SET soundLevel=? WHERE userId=?";
        return _query;
      }
    };
    this.updateAllAdminStatement = new SharedSQLiteStatement(_db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE join_speaker SET isAdmin=? ";
        return _query;
      }
    };
    this.updateAdminStatement = new SharedSQLiteStatement(_db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE join_speaker SET isAdmin=? WHERE userId=?";
        return _query;
      }
    };
  }

  @Override
  public List<JoinSpeaker> getAllContacts() {
    // There is no ORDER BY, so rows come in whatever order SQLite returns them. An empty table
    // gives an empty list, never null.
    final String _sql = "SELECT * FROM join_speaker ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Throws if called from inside a suspending Room transaction, where blocking calls like this
    // one are not allowed.
    db.assertNotSuspendingTransaction();
    // The false keeps the live cursor instead of a copied one. The finally block therefore has to
    // close it.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfSpeakerSheetId = CursorUtil.getColumnIndexOrThrow(_cursor, "speakerSheetId");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
      final int _cursorIndexOfIsSpeaker = CursorUtil.getColumnIndexOrThrow(_cursor, "isSpeaker");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIsMute = CursorUtil.getColumnIndexOrThrow(_cursor, "isMute");
      final int _cursorIndexOfSoundLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "soundLevel");
      final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
      final List<JoinSpeaker> _result = new ArrayList<JoinSpeaker>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final JoinSpeaker _item;
        final String _tmpSpeakerSheetId;
        _tmpSpeakerSheetId = _cursor.getString(_cursorIndexOfSpeakerSheetId);
        final boolean _tmpIsEmpty;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEmpty);
        _tmpIsEmpty = _tmp != 0;
        final boolean _tmpIsAdmin;
        final int _tmp_1;
        // Any nonzero stored value reads as true. For example, 5 written through
        // updateAllAdminStatus comes back as an admin, and only 0 reads as false.
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAdmin);
        _tmpIsAdmin = _tmp_1 != 0;
        final boolean _tmpIsSpeaker;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSpeaker);
        _tmpIsSpeaker = _tmp_2 != 0;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final boolean _tmpIsMute;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMute);
        _tmpIsMute = _tmp_3 != 0;
        final int _tmpSoundLevel;
        _tmpSoundLevel = _cursor.getInt(_cursorIndexOfSoundLevel);
        final int _tmpAttachmentType;
        _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
        _item = new JoinSpeaker(_tmpSpeakerSheetId,_tmpIsEmpty,_tmpIsAdmin,_tmpIsSpeaker,_tmpUserId,_tmpDate,_tmpName,_tmpIsMute,_tmpSoundLevel,_tmpAttachmentType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query return both to Room. The pooled query must not
      // be touched after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public JoinSpeaker getContactById(final String userId) {
    // A null userId binds NULL, and userId=NULL is never true, so the method then returns null. If
    // several rows share the userId, only the first row returned is mapped.
    final String _sql = "SELECT * FROM join_speaker WHERE  userId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfSpeakerSheetId = CursorUtil.getColumnIndexOrThrow(_cursor, "speakerSheetId");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
      final int _cursorIndexOfIsSpeaker = CursorUtil.getColumnIndexOrThrow(_cursor, "isSpeaker");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIsMute = CursorUtil.getColumnIndexOrThrow(_cursor, "isMute");
      final int _cursorIndexOfSoundLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "soundLevel");
      final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
      final JoinSpeaker _result;
      // moveToFirst is false when no row matched, and the method then returns null. Callers have
      // to check for null.
      if(_cursor.moveToFirst()) {
        final String _tmpSpeakerSheetId;
        _tmpSpeakerSheetId = _cursor.getString(_cursorIndexOfSpeakerSheetId);
        final boolean _tmpIsEmpty;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEmpty);
        _tmpIsEmpty = _tmp != 0;
        final boolean _tmpIsAdmin;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAdmin);
        _tmpIsAdmin = _tmp_1 != 0;
        final boolean _tmpIsSpeaker;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSpeaker);
        _tmpIsSpeaker = _tmp_2 != 0;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final boolean _tmpIsMute;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMute);
        _tmpIsMute = _tmp_3 != 0;
        final int _tmpSoundLevel;
        _tmpSoundLevel = _cursor.getInt(_cursorIndexOfSoundLevel);
        final int _tmpAttachmentType;
        _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
        _result = new JoinSpeaker(_tmpSpeakerSheetId,_tmpIsEmpty,_tmpIsAdmin,_tmpIsSpeaker,_tmpUserId,_tmpDate,_tmpName,_tmpIsMute,_tmpSoundLevel,_tmpAttachmentType);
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
  public void updateAllAdminStatus(final int isAdmin) {
    db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in finally, after
    // endTransaction, so it is returned even when the update throws.
    final SupportSQLiteStatement _stmt = updateAllAdminStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, isAdmin);
    // Running even one statement in a transaction means Room checks for table changes when the
    // transaction ends. The LiveData from observeAllContacts then re-queries and shows the new
    // flags.
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      updateAllAdminStatement.release(_stmt);
    }
  }

  @Override
  public void deleteByName(final String userId) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByUserIdStatement.acquire();
    if (userId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, userId);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteByUserIdStatement.release(_stmt);
    }
  }

  @Override
  public void insertContact(final JoinSpeaker contact) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // Because of OR IGNORE, a contact that hits a constraint is dropped silently and the stored
      // row keeps its old values. Use the update adapter to overwrite such a row.
      this.insertAdapter.insert(contact);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public JoinSpeaker getFirstContact() {
    // Only rows with isEmpty=1 qualify. Without ORDER BY, SQL does not say which qualifying row
    // LIMIT 1 returns. The method returns null when no row qualifies.
    final String _sql = "SELECT * FROM join_speaker WHERE  isEmpty=1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfSpeakerSheetId = CursorUtil.getColumnIndexOrThrow(_cursor, "speakerSheetId");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
      final int _cursorIndexOfIsSpeaker = CursorUtil.getColumnIndexOrThrow(_cursor, "isSpeaker");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIsMute = CursorUtil.getColumnIndexOrThrow(_cursor, "isMute");
      final int _cursorIndexOfSoundLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "soundLevel");
      final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
      final JoinSpeaker _result;
      if(_cursor.moveToFirst()) {
        final String _tmpSpeakerSheetId;
        _tmpSpeakerSheetId = _cursor.getString(_cursorIndexOfSpeakerSheetId);
        final boolean _tmpIsEmpty;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEmpty);
        _tmpIsEmpty = _tmp != 0;
        final boolean _tmpIsAdmin;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAdmin);
        _tmpIsAdmin = _tmp_1 != 0;
        final boolean _tmpIsSpeaker;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSpeaker);
        _tmpIsSpeaker = _tmp_2 != 0;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final boolean _tmpIsMute;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMute);
        _tmpIsMute = _tmp_3 != 0;
        final int _tmpSoundLevel;
        _tmpSoundLevel = _cursor.getInt(_cursorIndexOfSoundLevel);
        final int _tmpAttachmentType;
        _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
        _result = new JoinSpeaker(_tmpSpeakerSheetId,_tmpIsEmpty,_tmpIsAdmin,_tmpIsSpeaker,_tmpUserId,_tmpDate,_tmpName,_tmpIsMute,_tmpSoundLevel,_tmpAttachmentType);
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
  public LiveData<List<JoinSpeaker>> observeAllContacts() {
    final String _sql = "SELECT * FROM join_speaker";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData runs call() on a background executor when it becomes active and again after
    // each change Room reports for join_speaker. The whole query and mapping below run once per
    // change while the LiveData is observed. The false means the query does not run in a
    // transaction.
    return db.getInvalidationTracker().createLiveData(new String[]{"join_speaker"}, false, new Callable<List<JoinSpeaker>>() {
      @Override
      public List<JoinSpeaker> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfSpeakerSheetId = CursorUtil.getColumnIndexOrThrow(_cursor, "speakerSheetId");
          final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
          final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
          final int _cursorIndexOfIsSpeaker = CursorUtil.getColumnIndexOrThrow(_cursor, "isSpeaker");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIsMute = CursorUtil.getColumnIndexOrThrow(_cursor, "isMute");
          final int _cursorIndexOfSoundLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "soundLevel");
          final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
          final List<JoinSpeaker> _result = new ArrayList<JoinSpeaker>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JoinSpeaker _item;
            final String _tmpSpeakerSheetId;
            _tmpSpeakerSheetId = _cursor.getString(_cursorIndexOfSpeakerSheetId);
            final boolean _tmpIsEmpty;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsEmpty);
            _tmpIsEmpty = _tmp != 0;
            final boolean _tmpIsAdmin;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAdmin);
            _tmpIsAdmin = _tmp_1 != 0;
            final boolean _tmpIsSpeaker;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsSpeaker);
            _tmpIsSpeaker = _tmp_2 != 0;
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final boolean _tmpIsMute;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsMute);
            _tmpIsMute = _tmp_3 != 0;
            final int _tmpSoundLevel;
            _tmpSoundLevel = _cursor.getInt(_cursorIndexOfSoundLevel);
            final int _tmpAttachmentType;
            _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
            _item = new JoinSpeaker(_tmpSpeakerSheetId,_tmpIsEmpty,_tmpIsAdmin,_tmpIsSpeaker,_tmpUserId,_tmpDate,_tmpName,_tmpIsMute,_tmpSoundLevel,_tmpAttachmentType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The query object stays bound, because every
          // later run reuses it.
          _cursor.close();
        }
      }

      // The pooled query goes back to Room only when this callable is finalized, since the
      // LiveData needs the query for as long as it exists.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public JoinSpeaker getContactByName(final String speakerSheetId) {
    // Looks up by speakerSheetId, the key that the update adapter matches on. A null argument, or
    // no matching row, returns null.
    final String _sql = "SELECT * FROM join_speaker WHERE  speakerSheetId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (speakerSheetId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, speakerSheetId);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfSpeakerSheetId = CursorUtil.getColumnIndexOrThrow(_cursor, "speakerSheetId");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
      final int _cursorIndexOfIsSpeaker = CursorUtil.getColumnIndexOrThrow(_cursor, "isSpeaker");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIsMute = CursorUtil.getColumnIndexOrThrow(_cursor, "isMute");
      final int _cursorIndexOfSoundLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "soundLevel");
      final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
      final JoinSpeaker _result;
      if(_cursor.moveToFirst()) {
        final String _tmpSpeakerSheetId;
        _tmpSpeakerSheetId = _cursor.getString(_cursorIndexOfSpeakerSheetId);
        final boolean _tmpIsEmpty;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEmpty);
        _tmpIsEmpty = _tmp != 0;
        final boolean _tmpIsAdmin;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAdmin);
        _tmpIsAdmin = _tmp_1 != 0;
        final boolean _tmpIsSpeaker;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSpeaker);
        _tmpIsSpeaker = _tmp_2 != 0;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final boolean _tmpIsMute;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMute);
        _tmpIsMute = _tmp_3 != 0;
        final int _tmpSoundLevel;
        _tmpSoundLevel = _cursor.getInt(_cursorIndexOfSoundLevel);
        final int _tmpAttachmentType;
        _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
        _result = new JoinSpeaker(_tmpSpeakerSheetId,_tmpIsEmpty,_tmpIsAdmin,_tmpIsSpeaker,_tmpUserId,_tmpDate,_tmpName,_tmpIsMute,_tmpSoundLevel,_tmpAttachmentType);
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
  public void deleteContact(final JoinSpeaker contact) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      this.updateAdapter.handle(contact);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void clear() {
    db.assertNotSuspendingTransaction();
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

  @Override
  public List<JoinSpeaker> getActiveContacts() {
    // Returns every row with isEmpty=1. This is the same set from which getFirstContact picks a
    // single row. The result is an empty list when none match.
    final String _sql = "SELECT * FROM join_speaker WHERE  isEmpty=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfSpeakerSheetId = CursorUtil.getColumnIndexOrThrow(_cursor, "speakerSheetId");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
      final int _cursorIndexOfIsSpeaker = CursorUtil.getColumnIndexOrThrow(_cursor, "isSpeaker");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIsMute = CursorUtil.getColumnIndexOrThrow(_cursor, "isMute");
      final int _cursorIndexOfSoundLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "soundLevel");
      final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
      final List<JoinSpeaker> _result = new ArrayList<JoinSpeaker>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final JoinSpeaker _item;
        final String _tmpSpeakerSheetId;
        _tmpSpeakerSheetId = _cursor.getString(_cursorIndexOfSpeakerSheetId);
        final boolean _tmpIsEmpty;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEmpty);
        _tmpIsEmpty = _tmp != 0;
        final boolean _tmpIsAdmin;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAdmin);
        _tmpIsAdmin = _tmp_1 != 0;
        final boolean _tmpIsSpeaker;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSpeaker);
        _tmpIsSpeaker = _tmp_2 != 0;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final boolean _tmpIsMute;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMute);
        _tmpIsMute = _tmp_3 != 0;
        final int _tmpSoundLevel;
        _tmpSoundLevel = _cursor.getInt(_cursorIndexOfSoundLevel);
        final int _tmpAttachmentType;
        _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
        _item = new JoinSpeaker(_tmpSpeakerSheetId,_tmpIsEmpty,_tmpIsAdmin,_tmpIsSpeaker,_tmpUserId,_tmpDate,_tmpName,_tmpIsMute,_tmpSoundLevel,_tmpAttachmentType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateAdminStatus(final String userId, final boolean isAdmin) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateAdminStatement.acquire();
    // Placeholder 1 is the new isAdmin value and placeholder 2 is the userId, in the order they
    // appear in the SQL. If the two were swapped, the statement would compare userId with 1 or 0.
    int _argIndex = 1;
    final int _tmp;
    // true is stored as 1 and false as 0, the same encoding the readers decode with != 0.
    _tmp = isAdmin ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      updateAdminStatement.release(_stmt);
    }
  }

  @Override
  public void updateAvailable(final String userId, final boolean isMute) {
    db.assertNotSuspendingTransaction();
    // Sets isMute on every row with this userId. A userId with no rows, or a null userId, changes
    // nothing and raises no error.
    final SupportSQLiteStatement _stmt = updateMuteStatement.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isMute ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      updateMuteStatement.release(_stmt);
    }
  }

  @Override
  public void updateContactStatus(final String userId, final int soundLevel) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateSoundLevelStatement.acquire();
    int _argIndex = 1;
    // soundLevel is written unchanged, so 42 is stored as 42 on every row of the given userId. A
    // later getContactById for that user reads it back as 42.
    _stmt.bindLong(_argIndex, soundLevel);
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      updateSoundLevelStatement.release(_stmt);
    }
  }
}
