/*
 * Stores and reads feed entries in the Room table user_feeds_table on behalf of UserFeedsDao,
 * mapping each UserFeedsData object to one row whose nested MediaData is spread over the colorCode
 * and imageUrl columns. Writes go through an insertion adapter, a deletion adapter and three
 * reusable shared statements, all held in fields set up once in the constructor and each run
 * inside its own transaction on the shared database. Reads turn cursor rows back into
 * UserFeedsData, either eagerly as a full list or page by page through a LimitOffsetDataSource
 * factory, using the same column mapping in both places. Every method except the paged one first
 * checks that it is not being called inside a suspending Room transaction.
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
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velvitix.android.data.remote.feed.getFeeds.response.MediaData;
import com.velvitix.android.data.remote.feed.getUserFeeds.UserFeedsData;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements each UserFeedsDao operation over one RoomDatabase. The statement helpers below are
 * kept for the lifetime of this object so that their compiled SQL can be reused across calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserFeedsDao_Impl implements UserFeedsDao {
  // Database that every operation runs on. The constructor also hands it to each adapter and
  // shared statement, so all of them compile against the same connection pool and transaction
  // state.
  private final RoomDatabase __db;

  // Inserts with INSERT OR IGNORE, so a row that would break a uniqueness constraint is skipped
  // silently and the stored row keeps its old values instead of being updated.
  private final EntityInsertionAdapter<UserFeedsData> __insertionAdapterOfUserFeedsData;

  // Deletes one entity by matching only its unencryptedId column, so the other fields of the
  // passed object play no part in which row is removed.
  private final EntityDeletionOrUpdateAdapter<UserFeedsData> __deletionAdapterOfUserFeedsData;

  // Reusable DELETE by id, bound with a fresh argument on each call to deleteFeedWithId.
  private final SharedSQLiteStatement __preparedStmtOfDeleteFeedWithId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFeedsTable;

  // Reusable statement that trims the table down to its newest rows and takes no arguments.
  private final SharedSQLiteStatement __preparedStmtOfDeleteFeedsExceptTop20;

  // Only defines the statements and how values bind to them; no SQL runs until one of the DAO
  // methods is called.
  public UserFeedsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserFeedsData = new EntityInsertionAdapter<UserFeedsData>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder indices 1 to 21 that bind must follow, so
        // adding or reordering a column means changing both together.
        return "INSERT OR IGNORE INTO `user_feeds_table` (`city`,`country`,`createdAt`,`distance`,`feedId`,`feedText`,`feedType`,`gender`,`hashtag`,`isCreator`,`isProfane`,`name`,`profilePic`,`questionText`,`reportCount`,`unencryptedId`,`userId`,`userType`,`yob`,`colorCode`,`imageUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserFeedsData value) {
        if (value.getCity() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCity());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCountry());
        }
        // createdAt and distance come back as primitives, so they are always bound directly and
        // can never be NULL in a row written here.
        stmt.bindLong(3, value.getCreatedAt());
        stmt.bindLong(4, value.getDistance());
        if (value.getFeedId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFeedId());
        }
        if (value.getFeedText() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFeedText());
        }
        if (value.getFeedType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFeedType());
        }
        if (value.getGender() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGender());
        }
        if (value.getHashtag() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getHashtag());
        }
        final int _tmp;
        // Booleans are stored as the integers 1 or 0, and the read paths turn them back with a
        // nonzero test, so true round-trips as 1 and then back to true.
        _tmp = value.isCreator() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isProfane() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        if (value.getName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getName());
        }
        if (value.getProfilePic() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getProfilePic());
        }
        if (value.getQuestionText() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getQuestionText());
        }
        // reportCount is boxed and may be null, so NULL is kept distinct from 0 both here and when
        // reading through the isNull check.
        if (value.getReportCount() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getReportCount());
        }
        if (value.getUnencryptedId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getUnencryptedId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUserId());
        }
        if (value.getUserType() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getUserType());
        }
        // yob is a primitive and is always bound, so a missing year is stored as whatever number
        // the object holds and not as NULL.
        stmt.bindLong(19, value.getYob());
        // MediaData has no table of its own; its two fields go into columns 20 and 21, and a null
        // MediaData writes NULL to both. Reading reverses this, so MediaData(null, null) is stored
        // as two NULLs and comes back as a null MediaData rather than an empty one.
        final MediaData _tmpMediaData = value.getMediaData();
        if (_tmpMediaData != null) {
          if (_tmpMediaData.getColorCode() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpMediaData.getColorCode());
          }
          if (_tmpMediaData.getImageUrl() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpMediaData.getImageUrl());
          }
        } else {
          stmt.bindNull(20);
          stmt.bindNull(21);
        }
      }
    };
    this.__deletionAdapterOfUserFeedsData = new EntityDeletionOrUpdateAdapter<UserFeedsData>(__db) {
      @Override
      public String createQuery() {
        // Matches on unencryptedId only, so any two objects with the same unencryptedId delete the
        // same row.
        return "DELETE FROM `user_feeds_table` WHERE `unencryptedId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserFeedsData value) {
        // A null unencryptedId binds NULL, and the comparison "= NULL" is never true in SQL, so no
        // row is deleted in that case.
        if (value.getUnencryptedId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUnencryptedId());
        }
      }
    };
    this.__preparedStmtOfDeleteFeedWithId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The argument is compared with the unencryptedId column, not with the feedId column.
        // Passing null binds NULL and removes nothing, for the same reason as in deleteFeed.
        final String _query = "DELETE FROM user_feeds_table WHERE unencryptedId =  ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFeedsTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row in one statement and leaves the table itself in place.
        final String _query = "DELETE FROM user_feeds_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFeedsExceptTop20 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps only the 20 rows with the latest createdAt. For example, with 25 rows the 5 oldest
        // are removed, and with 20 or fewer rows nothing changes. If several rows share the
        // createdAt value at the cut-off, SQLite decides which of them fall inside the LIMIT.
        final String _query = "DELETE FROM user_feeds_table WHERE unencryptedId NOT IN(SELECT unencryptedId FROM user_feeds_table ORDER BY createdAt DESC LIMIT 20)";
        return _query;
      }
    };
  }

  @Override
  public void addFeed(final UserFeedsData userFeedsData) {
    __db.assertNotSuspendingTransaction();
    // The transaction begins only after the suspending-transaction check, so a misuse fails before
    // anything is written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserFeedsData.insert(userFeedsData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFeed(final UserFeedsData userFeedsData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds unencryptedId and runs the DELETE. It returns the number of rows removed,
      // which this method discards.
      __deletionAdapterOfUserFeedsData.handle(userFeedsData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFeedWithId(final String feedId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction starts and released in
    // finally after endTransaction. This hands it back for reuse even when execution fails, so
    // later calls don't have to compile a second copy.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFeedWithId.acquire();
    int _argIndex = 1;
    if (feedId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, feedId);
    }
    __db.beginTransaction();
    try {
      // The count of deleted rows from executeUpdateDelete is ignored, so callers cannot tell
      // whether a row matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFeedWithId.release(_stmt);
    }
  }

  @Override
  public void deleteFeedsTable() {
    __db.assertNotSuspendingTransaction();
    // The statement takes no arguments, so it is executed right after being acquired and is
    // released in finally like the other shared statements.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFeedsTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFeedsTable.release(_stmt);
    }
  }

  @Override
  public void deleteFeedsExceptTop20() {
    __db.assertNotSuspendingTransaction();
    // Runs the top-20 trim as one statement inside a transaction, so other writes through this
    // database cannot interleave between the subquery and the delete.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFeedsExceptTop20.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFeedsExceptTop20.release(_stmt);
    }
  }

  @Override
  public List<UserFeedsData> getAllFeeds() {
    final String _sql = "SELECT * FROM user_feeds_table ORDER BY createdAt DESC";
    // Zero is the number of bound arguments; the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and each lookup throws if
      // the column is missing from the result. This means a schema change fails loudly instead of
      // reading the wrong column.
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfFeedText = CursorUtil.getColumnIndexOrThrow(_cursor, "feedText");
      final int _cursorIndexOfFeedType = CursorUtil.getColumnIndexOrThrow(_cursor, "feedType");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfHashtag = CursorUtil.getColumnIndexOrThrow(_cursor, "hashtag");
      final int _cursorIndexOfIsCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "isCreator");
      final int _cursorIndexOfIsProfane = CursorUtil.getColumnIndexOrThrow(_cursor, "isProfane");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
      final int _cursorIndexOfQuestionText = CursorUtil.getColumnIndexOrThrow(_cursor, "questionText");
      final int _cursorIndexOfReportCount = CursorUtil.getColumnIndexOrThrow(_cursor, "reportCount");
      final int _cursorIndexOfUnencryptedId = CursorUtil.getColumnIndexOrThrow(_cursor, "unencryptedId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfYob = CursorUtil.getColumnIndexOrThrow(_cursor, "yob");
      final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "colorCode");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      // Presizes the list to the cursor's row count so it does not grow while rows are appended.
      final List<UserFeedsData> _result = new ArrayList<UserFeedsData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserFeedsData _item;
        final String _tmpCity;
        // getString returns null for a NULL column, so nullable string fields need no isNull check
        // of their own.
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final int _tmpDistance;
        _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        final String _tmpFeedId;
        _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
        final String _tmpFeedText;
        _tmpFeedText = _cursor.getString(_cursorIndexOfFeedText);
        final String _tmpFeedType;
        _tmpFeedType = _cursor.getString(_cursorIndexOfFeedType);
        final String _tmpGender;
        _tmpGender = _cursor.getString(_cursorIndexOfGender);
        final String _tmpHashtag;
        _tmpHashtag = _cursor.getString(_cursorIndexOfHashtag);
        final boolean _tmpIsCreator;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCreator);
        _tmpIsCreator = _tmp != 0;
        final boolean _tmpIsProfane;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsProfane);
        _tmpIsProfane = _tmp_1 != 0;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpProfilePic;
        _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
        final String _tmpQuestionText;
        _tmpQuestionText = _cursor.getString(_cursorIndexOfQuestionText);
        final Integer _tmpReportCount;
        // The isNull check is needed here because getInt would turn NULL into 0, losing the
        // difference between a missing count and zero.
        if (_cursor.isNull(_cursorIndexOfReportCount)) {
          _tmpReportCount = null;
        } else {
          _tmpReportCount = _cursor.getInt(_cursorIndexOfReportCount);
        }
        final String _tmpUnencryptedId;
        _tmpUnencryptedId = _cursor.getString(_cursorIndexOfUnencryptedId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpUserType;
        _tmpUserType = _cursor.getString(_cursorIndexOfUserType);
        final int _tmpYob;
        _tmpYob = _cursor.getInt(_cursorIndexOfYob);
        final MediaData _tmpMediaData;
        // MediaData becomes null only when both columns are NULL. If just one is set, for example
        // colorCode present and imageUrl NULL, a MediaData is built holding one null field.
        if (((_cursor.isNull(_cursorIndexOfColorCode)) && (_cursor.isNull(_cursorIndexOfImageUrl)))) {
          _tmpMediaData = null;
        } else {
          final String _tmpColorCode;
          _tmpColorCode = _cursor.getString(_cursorIndexOfColorCode);
          final String _tmpImageUrl;
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
          _tmpMediaData = new MediaData(_tmpColorCode,_tmpImageUrl);
        }
        // The constructor argument order differs from the column order: mediaData comes right
        // after isProfane, while its columns are stored last. Keep this order in step with the
        // UserFeedsData constructor.
        _item = new UserFeedsData(_tmpCity,_tmpCountry,_tmpCreatedAt,_tmpDistance,_tmpFeedId,_tmpFeedText,_tmpFeedType,_tmpGender,_tmpHashtag,_tmpIsCreator,_tmpIsProfane,_tmpMediaData,_tmpName,_tmpProfilePic,_tmpQuestionText,_tmpReportCount,_tmpUnencryptedId,_tmpUserId,_tmpUserType,_tmpYob);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DataSource.Factory<Integer, UserFeedsData> getAllFeedsPaged() {
    final String _sql = "SELECT * FROM user_feeds_table ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, UserFeedsData>() {
      @Override
      public LimitOffsetDataSource<UserFeedsData> create() {
        // Naming user_feeds_table lets the data source watch that table, so any insert or delete
        // made through this DAO invalidates the current source and the pager calls create() again.
        return new LimitOffsetDataSource<UserFeedsData>(__db, _statement, false, "user_feeds_table") {
          @Override
          protected List<UserFeedsData> convertRows(Cursor cursor) {
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(cursor, "city");
            final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(cursor, "country");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(cursor, "distance");
            final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(cursor, "feedId");
            final int _cursorIndexOfFeedText = CursorUtil.getColumnIndexOrThrow(cursor, "feedText");
            final int _cursorIndexOfFeedType = CursorUtil.getColumnIndexOrThrow(cursor, "feedType");
            final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(cursor, "gender");
            final int _cursorIndexOfHashtag = CursorUtil.getColumnIndexOrThrow(cursor, "hashtag");
            final int _cursorIndexOfIsCreator = CursorUtil.getColumnIndexOrThrow(cursor, "isCreator");
            final int _cursorIndexOfIsProfane = CursorUtil.getColumnIndexOrThrow(cursor, "isProfane");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(cursor, "profilePic");
            final int _cursorIndexOfQuestionText = CursorUtil.getColumnIndexOrThrow(cursor, "questionText");
            final int _cursorIndexOfReportCount = CursorUtil.getColumnIndexOrThrow(cursor, "reportCount");
            final int _cursorIndexOfUnencryptedId = CursorUtil.getColumnIndexOrThrow(cursor, "unencryptedId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(cursor, "userType");
            final int _cursorIndexOfYob = CursorUtil.getColumnIndexOrThrow(cursor, "yob");
            final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(cursor, "colorCode");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "imageUrl");
            final List<UserFeedsData> _result = new ArrayList<UserFeedsData>(cursor.getCount());
            while(cursor.moveToNext()) {
              final UserFeedsData _item;
              final String _tmpCity;
              _tmpCity = cursor.getString(_cursorIndexOfCity);
              final String _tmpCountry;
              _tmpCountry = cursor.getString(_cursorIndexOfCountry);
              final long _tmpCreatedAt;
              _tmpCreatedAt = cursor.getLong(_cursorIndexOfCreatedAt);
              final int _tmpDistance;
              _tmpDistance = cursor.getInt(_cursorIndexOfDistance);
              final String _tmpFeedId;
              _tmpFeedId = cursor.getString(_cursorIndexOfFeedId);
              final String _tmpFeedText;
              _tmpFeedText = cursor.getString(_cursorIndexOfFeedText);
              final String _tmpFeedType;
              _tmpFeedType = cursor.getString(_cursorIndexOfFeedType);
              final String _tmpGender;
              _tmpGender = cursor.getString(_cursorIndexOfGender);
              final String _tmpHashtag;
              _tmpHashtag = cursor.getString(_cursorIndexOfHashtag);
              final boolean _tmpIsCreator;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfIsCreator);
              _tmpIsCreator = _tmp != 0;
              final boolean _tmpIsProfane;
              final int _tmp_1;
              _tmp_1 = cursor.getInt(_cursorIndexOfIsProfane);
              _tmpIsProfane = _tmp_1 != 0;
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              final String _tmpProfilePic;
              _tmpProfilePic = cursor.getString(_cursorIndexOfProfilePic);
              final String _tmpQuestionText;
              _tmpQuestionText = cursor.getString(_cursorIndexOfQuestionText);
              final Integer _tmpReportCount;
              if (cursor.isNull(_cursorIndexOfReportCount)) {
                _tmpReportCount = null;
              } else {
                _tmpReportCount = cursor.getInt(_cursorIndexOfReportCount);
              }
              final String _tmpUnencryptedId;
              _tmpUnencryptedId = cursor.getString(_cursorIndexOfUnencryptedId);
              final String _tmpUserId;
              _tmpUserId = cursor.getString(_cursorIndexOfUserId);
              final String _tmpUserType;
              _tmpUserType = cursor.getString(_cursorIndexOfUserType);
              final int _tmpYob;
              _tmpYob = cursor.getInt(_cursorIndexOfYob);
              final MediaData _tmpMediaData;
              // Same rule as the eager path: a null MediaData only when colorCode and imageUrl are
              // both NULL.
              if (((cursor.isNull(_cursorIndexOfColorCode)) && (cursor.isNull(_cursorIndexOfImageUrl)))) {
                _tmpMediaData = null;
              } else {
                final String _tmpColorCode;
                _tmpColorCode = cursor.getString(_cursorIndexOfColorCode);
                final String _tmpImageUrl;
                _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
                _tmpMediaData = new MediaData(_tmpColorCode,_tmpImageUrl);
              }
              // Uses the same argument order as the eager path, with mediaData placed after
              // isProfane.
              _item = new UserFeedsData(_tmpCity,_tmpCountry,_tmpCreatedAt,_tmpDistance,_tmpFeedId,_tmpFeedText,_tmpFeedType,_tmpGender,_tmpHashtag,_tmpIsCreator,_tmpIsProfane,_tmpMediaData,_tmpName,_tmpProfilePic,_tmpQuestionText,_tmpReportCount,_tmpUnencryptedId,_tmpUserId,_tmpUserType,_tmpYob);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public int getFeedsCount() {
    final String _sql = "SELECT COUNT(*) FROM user_feeds_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Reads column 0 by position because the only column in the result is the unnamed COUNT(*)
        // value.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
