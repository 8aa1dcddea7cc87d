/*
 * Stores and reads feed items in the SQLite table feed_table through Room, turning each Data
 * object into one row and each row back into a Data. The nested MediaData is flattened into the
 * two trailing columns colorCode and imageUrl, and the read paths rebuild it from them. The
 * constructor builds every SQL statement holder once, and each public method reuses them. Each
 * write runs in its own transaction that commits only if the statement does not throw. The reads
 * walk a cursor and look columns up by name, so the object mapping does not depend on column
 * order.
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

import com.velvitix.android.data.remote.feed.getFeeds.response.Data;
import com.velvitix.android.data.remote.feed.getFeeds.response.MediaData;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements FeedDao with blocking calls. Each method except getAllFeedsPaged checks Room's
 * suspending-transaction guard before touching the database, so callers must run these methods off
 * any coroutine-held transaction.
 */
public final class FeedDao_Impl implements FeedDao {
  /**
   * Database shared by every adapter and statement below; all transactions and queries in this
   * class go through it.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter built once and reused by addFeed; its SQL uses OR IGNORE, so a row that
   * violates a table constraint is dropped without an exception.
   */
  private final EntityInsertionAdapter<Data> __insertionAdapterOfData;

  /**
   * Delete adapter matching only on unencryptedId, so two Data objects with the same unencryptedId
   * delete the same row whatever their other fields hold.
   */
  private final EntityDeletionOrUpdateAdapter<Data> __deletionAdapterOfData;

  /**
   * Update adapter that rewrites every column of the row whose unencryptedId matches the object's
   * own.
   */
  private final EntityDeletionOrUpdateAdapter<Data> __updateAdapterOfData;

  /**
   * Shared statements are compiled once and handed out through acquire and release, so each call
   * must release what it acquired.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFeedsTable;

  /**
   * Holder for the pruning DELETE used by deleteFeedsExceptTop20.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFeedsExceptTop20;

  /**
   * Holder for the single-parameter DELETE used by deleteFeedWithId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFeedWithId;

  public FeedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfData = new EntityInsertionAdapter<Data>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes used in bind below: city is 1 and imageUrl
        // is 23. The two MediaData fields come last even though Data's constructor takes MediaData
        // in the middle. With OR IGNORE, inserting a row that clashes with an existing one leaves
        // the stored row unchanged, and nothing is thrown.
        return "INSERT OR IGNORE INTO `feed_table` (`city`,`country`,`createdAt`,`distance`,`feedId`,`feedText`,`feedType`,`gender`,`hashtag`,`isCreator`,`isProfane`,`name`,`profilePic`,`questionText`,`reportCount`,`unencryptedId`,`userId`,`userType`,`yob`,`isLiked`,`likeCount`,`colorCode`,`imageUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Data value) {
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
        // createdAt and distance are primitives bound as longs. createdAt is the sort key for
        // every ordered query and for pruning in this class.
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
        // Booleans are stored as 1 or 0, and the read paths turn any non-zero value back into
        // true.
        final int _tmp;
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
        // reportCount is a boxed Integer and may be NULL in the table, unlike yob and likeCount,
        // which are primitives and always hold a number.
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
        stmt.bindLong(19, value.getYob());
        final int _tmp_2;
        _tmp_2 = value.isLiked() ? 1 : 0;
        stmt.bindLong(20, _tmp_2);
        stmt.bindLong(21, value.getLikeCount());
        // A null MediaData writes NULL to both colorCode and imageUrl. The readers turn a row with
        // both NULL back into a null MediaData, so a MediaData whose two fields are both null is
        // read back as null, not as an empty object.
        final MediaData _tmpMediaData = value.getMediaData();
        if (_tmpMediaData != null) {
          if (_tmpMediaData.getColorCode() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpMediaData.getColorCode());
          }
          if (_tmpMediaData.getImageUrl() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpMediaData.getImageUrl());
          }
        } else {
          stmt.bindNull(22);
          stmt.bindNull(23);
        }
      }
    };
    this.__deletionAdapterOfData = new EntityDeletionOrUpdateAdapter<Data>(__db) {
      @Override
      public String createQuery() {
        // Matches rows by unencryptedId only; the other fields of the passed Data play no part in
        // which row is removed.
        return "DELETE FROM `feed_table` WHERE `unencryptedId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Data value) {
        // A null unencryptedId binds NULL, and because NULL = NULL is never true in SQL, no row is
        // deleted in that case.
        if (value.getUnencryptedId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUnencryptedId());
        }
      }
    };
    this.__updateAdapterOfData = new EntityDeletionOrUpdateAdapter<Data>(__db) {
      @Override
      public String createQuery() {
        // Every column is set, including unencryptedId itself, and the row is found through
        // parameter 24. OR ABORT makes a constraint violation abort this statement and throw,
        // which rolls back the surrounding transaction in updateFeedData.
        return "UPDATE OR ABORT `feed_table` SET `city` = ?,`country` = ?,`createdAt` = ?,`distance` = ?,`feedId` = ?,`feedText` = ?,`feedType` = ?,`gender` = ?,`hashtag` = ?,`isCreator` = ?,`isProfane` = ?,`name` = ?,`profilePic` = ?,`questionText` = ?,`reportCount` = ?,`unencryptedId` = ?,`userId` = ?,`userType` = ?,`yob` = ?,`isLiked` = ?,`likeCount` = ?,`colorCode` = ?,`imageUrl` = ? WHERE `unencryptedId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Data value) {
        // The binding for parameters 1 to 23 mirrors the insert adapter one index at a time. Any
        // new column must be added in the same position in both places and in the SQL strings.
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
        stmt.bindLong(19, value.getYob());
        final int _tmp_2;
        _tmp_2 = value.isLiked() ? 1 : 0;
        stmt.bindLong(20, _tmp_2);
        stmt.bindLong(21, value.getLikeCount());
        // Same flattening as on insert. Passing a Data with null MediaData clears both stored
        // media columns instead of keeping their old values.
        final MediaData _tmpMediaData = value.getMediaData();
        if (_tmpMediaData != null) {
          if (_tmpMediaData.getColorCode() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpMediaData.getColorCode());
          }
          if (_tmpMediaData.getImageUrl() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpMediaData.getImageUrl());
          }
        } else {
          stmt.bindNull(22);
          stmt.bindNull(23);
        }
        // Parameter 24 is the WHERE key and takes the same value as parameter 16, so the row keeps
        // its unencryptedId after the update.
        if (value.getUnencryptedId() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getUnencryptedId());
        }
      }
    };
    this.__preparedStmtOfDeleteFeedsTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of feed_table, whatever other tables hold.
        final String _query = "DELETE FROM feed_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFeedsExceptTop20 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery picks the 25 rows with the largest createdAt, and every other row is
        // deleted. For example, 30 rows lose their 5 oldest and 10 rows lose none. When several
        // rows share the createdAt value at the cut-off, SQL leaves their order undefined, so
        // which of them survive is not fixed.
        final String _query = "DELETE FROM feed_table WHERE unencryptedId NOT IN(SELECT unencryptedId FROM feed_table ORDER BY createdAt DESC LIMIT 25)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFeedWithId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This statement targets user_feeds_table, not feed_table, so it leaves every feed_table
        // row in place.
        final String _query = "DELETE FROM user_feeds_table WHERE unencryptedId =  ?";
        return _query;
      }
    };
  }

  @Override
  public void addFeed(final Data data) {
    // Room's guard throws if this blocking call is made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only if the insert did not throw. endTransaction in the
    // finally block then commits, or rolls back if an exception skipped the success mark.
    __db.beginTransaction();
    try {
      // A conflicting row is silently ignored by OR IGNORE, so this call completes normally even
      // when nothing was written.
      __insertionAdapterOfData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFeed(final Data data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, but this method discards it, so a call that
      // matches nothing looks the same as one that deleted a row.
      __deletionAdapterOfData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFeedData(final Data feedData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If no row has this unencryptedId, nothing is changed and nothing is inserted; addFeed must
      // be used to create the row.
      __updateAdapterOfData.handle(feedData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFeedsTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released only after endTransaction in
    // the finally block, so it goes back to the holder on both success and failure.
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
    // Pruning runs as one DELETE with a subquery inside a transaction, so readers never see a
    // half-pruned table.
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
  public void deleteFeedWithId(final String feedId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFeedWithId.acquire();
    // Parameters are bound before the transaction starts; the shared statement is reset for reuse
    // when it is released.
    int _argIndex = 1;
    // A null feedId binds NULL, which equals no value in SQL, so the delete then removes nothing.
    if (feedId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, feedId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFeedWithId.release(_stmt);
    }
  }

  @Override
  public List<Data> getAllFeeds() {
    // Newest first; getAllFeedsPaged and gettop25feeds use the same ordering.
    final String _sql = "SELECT * FROM feed_table ORDER BY createdAt DESC";
    // The query takes no bind arguments; the pooled RoomSQLiteQuery must be released when done,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are found once by name before the loop. getColumnIndexOrThrow throws if a
      // column is missing, so a schema that drops one of these columns fails here instead of
      // reading the wrong field.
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
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLiked");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
      final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "colorCode");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      // The list is sized from the cursor's row count, and an empty table returns an empty list,
      // not null.
      final List<Data> _result = new ArrayList<Data>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Data _item;
        final String _tmpCity;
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
        // The isNull check is needed because getInt returns 0 for NULL, which would make a missing
        // report count look like zero.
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
        final boolean _tmpIsLiked;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsLiked);
        _tmpIsLiked = _tmp_2 != 0;
        final int _tmpLikeCount;
        _tmpLikeCount = _cursor.getInt(_cursorIndexOfLikeCount);
        final MediaData _tmpMediaData;
        // MediaData is rebuilt unless both columns are NULL. A row with only imageUrl set gives a
        // MediaData whose colorCode is null.
        if ((_cursor.isNull(_cursorIndexOfColorCode) && _cursor.isNull(_cursorIndexOfImageUrl))) {
          _tmpMediaData = null;
        } else {
          final String _tmpColorCode;
          _tmpColorCode = _cursor.getString(_cursorIndexOfColorCode);
          final String _tmpImageUrl;
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
          _tmpMediaData = new MediaData(_tmpColorCode,_tmpImageUrl);
        }
        // The constructor order differs from the table's: MediaData goes after isProfane and
        // before name. Any reordering of Data's constructor must be matched here and in the other
        // two readers.
        _item = new Data(_tmpCity,_tmpCountry,_tmpCreatedAt,_tmpDistance,_tmpFeedId,_tmpFeedText,_tmpFeedType,_tmpGender,_tmpHashtag,_tmpIsCreator,_tmpIsProfane,_tmpMediaData,_tmpName,_tmpProfilePic,_tmpQuestionText,_tmpReportCount,_tmpUnencryptedId,_tmpUserId,_tmpUserType,_tmpYob,_tmpIsLiked,_tmpLikeCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query is returned to its pool on every path, including a
      // throw from the mapping.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DataSource.Factory<Integer, Data> getAllFeedsPaged() {
    final String _sql = "SELECT * FROM feed_table ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, Data>() {
      @Override
      public LimitOffsetDataSource<Data> create() {
        // The table list tells Room which writes invalidate the data source. Only feed_table
        // changes trigger a reload, so deleteFeedWithId, which writes user_feeds_table, does not
        // refresh a paged list.
        return new LimitOffsetDataSource<Data>(__db, _statement, false, new String[]{"feed_table"}) {
          @Override
          protected List<Data> convertRows(Cursor cursor) {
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
            final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(cursor, "isLiked");
            final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(cursor, "likeCount");
            final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(cursor, "colorCode");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "imageUrl");
            // Sized for the page only, for example 20 rows when the pager asks for 20.
            final List<Data> _result = new ArrayList<Data>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Data _item;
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
              // As in getAllFeeds, NULL is kept apart from 0 so a missing report count stays null.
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
              final boolean _tmpIsLiked;
              final int _tmp_2;
              _tmp_2 = cursor.getInt(_cursorIndexOfIsLiked);
              _tmpIsLiked = _tmp_2 != 0;
              final int _tmpLikeCount;
              _tmpLikeCount = cursor.getInt(_cursorIndexOfLikeCount);
              final MediaData _tmpMediaData;
              // Both media columns NULL gives a null MediaData; otherwise the object is built even
              // if one of its fields is null.
              if ((cursor.isNull(_cursorIndexOfColorCode) && cursor.isNull(_cursorIndexOfImageUrl))) {
                _tmpMediaData = null;
              } else {
                final String _tmpColorCode;
                _tmpColorCode = cursor.getString(_cursorIndexOfColorCode);
                final String _tmpImageUrl;
                _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
                _tmpMediaData = new MediaData(_tmpColorCode,_tmpImageUrl);
              }
              _item = new Data(_tmpCity,_tmpCountry,_tmpCreatedAt,_tmpDistance,_tmpFeedId,_tmpFeedText,_tmpFeedType,_tmpGender,_tmpHashtag,_tmpIsCreator,_tmpIsProfane,_tmpMediaData,_tmpName,_tmpProfilePic,_tmpQuestionText,_tmpReportCount,_tmpUnencryptedId,_tmpUserId,_tmpUserType,_tmpYob,_tmpIsLiked,_tmpLikeCount);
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
    // COUNT(*) always returns exactly one row, and an empty table gives 0.
    final String _sql = "SELECT COUNT(*) FROM feed_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The fallback to 0 only applies if the cursor has no first row; with COUNT(*) that row is
      // always present.
      if(_cursor.moveToFirst()) {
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

  @Override
  public List<Data> gettop25feeds() {
    // Returns at most the 25 newest rows. These are the same rows deleteFeedsExceptTop20 keeps,
    // unless createdAt ties at the cut-off make the two queries choose differently. With 8 rows
    // stored, all 8 come back.
    final String _sql = "SELECT * FROM feed_table ORDER BY createdAt DESC LIMIT 25";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLiked");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
      final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "colorCode");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      // Capacity is the page size, which is never above 25 because of the LIMIT.
      final List<Data> _result = new ArrayList<Data>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Data _item;
        final String _tmpCity;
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
        // NULL stays null here as well, so callers can tell a missing report count from a zero.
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
        final boolean _tmpIsLiked;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsLiked);
        _tmpIsLiked = _tmp_2 != 0;
        final int _tmpLikeCount;
        _tmpLikeCount = _cursor.getInt(_cursorIndexOfLikeCount);
        final MediaData _tmpMediaData;
        // MediaData becomes null only when both media columns are NULL, matching how the adapters
        // flatten a null MediaData.
        if ((_cursor.isNull(_cursorIndexOfColorCode) && _cursor.isNull(_cursorIndexOfImageUrl))) {
          _tmpMediaData = null;
        } else {
          final String _tmpColorCode;
          _tmpColorCode = _cursor.getString(_cursorIndexOfColorCode);
          final String _tmpImageUrl;
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
          _tmpMediaData = new MediaData(_tmpColorCode,_tmpImageUrl);
        }
        // Same constructor argument order as the other readers, with MediaData between isProfane
        // and name.
        _item = new Data(_tmpCity,_tmpCountry,_tmpCreatedAt,_tmpDistance,_tmpFeedId,_tmpFeedText,_tmpFeedType,_tmpGender,_tmpHashtag,_tmpIsCreator,_tmpIsProfane,_tmpMediaData,_tmpName,_tmpProfilePic,_tmpQuestionText,_tmpReportCount,_tmpUnencryptedId,_tmpUserId,_tmpUserType,_tmpYob,_tmpIsLiked,_tmpLikeCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup mirrors getAllFeeds: the cursor is closed and the pooled query is released even if
      // the mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
