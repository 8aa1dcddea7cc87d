/*
 * Keeps the user's own posts in a local table for the UserStatusDao interface. Whole posts are
 * written through one insertion adapter, single fields are changed through seven shared
 * statements, and rows are read back either as a full list or as pages. Every write checks that no
 * suspending transaction is open, runs in its own transaction and returns its shared statement in
 * finally. Both reads convert rows through one static helper that finds columns by name, so the
 * list and the paged source build the same UserFeedsData objects.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.feed.list.FeedMediaData;
import app.userfeeds.UserFeedsData;

import java.util.ArrayList;
import java.util.List;

/**
 * Room access to user_feeds_table, the signed-in user's own posts shown on the profile screen. It
 * mirrors FeedDaoImpl over feed_table: the same 27 columns less isFollow, mediaData flattened into
 * colorCode, imageUrl and duration, and every write in its own transaction.
 */
public final class FeedDao implements UserStatusDao {
  private final RoomDatabase db;

  /**
   * Used by both insertUser and updateUserRecord; each call writes all 27 columns.
   */
  private final EntityInsertionAdapter<UserFeedsData> __insertionAdapterOfUserFeedsData;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePlayFalse;

  /**
   * Shared by updateUserPlayStatus and updateUserInProgress through updatePlaying.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdatePlaying;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCommentStatusById;

  /**
   * Used only by deleteById.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTime;

  /**
   * Used only by deleteByPlayerId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUnencryptedId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Used only by updateUser; it takes three bound values.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateLikeStatusById;

  /**
   * Only builds the adapter and statements; Room compiles each one's SQL on first acquire and
   * reuses it after that while no other call holds it.
   */
  public FeedDao(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfUserFeedsData = new EntityInsertionAdapter<UserFeedsData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a post stored under the same unencryptedId is overwritten with the new values.
        return "INSERT OR REPLACE INTO `user_feeds_table` (`city`,`country`,`createdAt`,`distance`,`feedId`,`feedText`,`feedType`,`gender`,`hashtag`,`isCreator`,`isProfane`,`name`,`profilePic`,`questionText`,`reportCount`,`unencryptedId`,`userId`,`userType`,`yob`,`isLiked`,`likeCount`,`commentCount`,`updatedTime`,`isPlaying`,`colorCode`,`imageUrl`,`duration`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserFeedsData value) {
        // Each nullable field is checked and bound as NULL when absent, because bindString rejects
        // null and bindLong cannot take a null Integer.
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
        // Fields bound here with no null check must be non-null: feedId, feedText, feedType,
        // gender, name, profilePic, unencryptedId, userId and userType all go through bindString.
        stmt.bindLong(3, value.getCreatedAt());
        stmt.bindLong(4, value.getDistance());
        stmt.bindString(5, value.getFeedId());
        stmt.bindString(6, value.getFeedText());
        stmt.bindString(7, value.getFeedType());
        stmt.bindString(8, value.getGender());
        if (value.getHashtag() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getHashtag());
        }
        stmt.bindLong(10, value.isCreator() ? 1 : 0);
        stmt.bindLong(11, value.isProfane() ? 1 : 0);
        stmt.bindString(12, value.getName());
        stmt.bindString(13, value.getProfilePic());
        if (value.getQuestionText() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getQuestionText());
        }
        // reportCount is an Integer that may be null; checking it first keeps bindLong from
        // unboxing null, and __convertRows reads a stored NULL back as null through isNull.
        if (value.getReportCount() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getReportCount());
        }
        stmt.bindString(16, value.getUnencryptedId());
        stmt.bindString(17, value.getUserId());
        stmt.bindString(18, value.getUserType());
        stmt.bindLong(19, value.getYob());
        stmt.bindLong(20, value.isLiked() ? 1 : 0);
        stmt.bindLong(21, value.getLikeCount());
        stmt.bindLong(22, value.getCommentCount());
        stmt.bindLong(23, value.getUpdatedTime());
        // isPlaying is stored as a plain number, not a 0/1 flag, so any int that callers set comes
        // back unchanged from getInt.
        stmt.bindLong(24, value.isPlaying());
        // The embedded media fills columns 25 to 27.
        final FeedMediaData _tmpMedia = value.getMediaData();
        // colorCode has no null check, so the media's color code must be non-null; imageUrl and
        // duration may be null and are bound as NULL.
        stmt.bindString(25, _tmpMedia.getColorCode());
        if (_tmpMedia.getImageUrl() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmpMedia.getImageUrl());
        }
        if (_tmpMedia.getDuration() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, _tmpMedia.getDuration());
        }
      }
    };
    this.__preparedStmtOfUpdatePlayFalse = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Every audio post at once; posts of other types keep their isPlaying value.
        return "UPDATE user_feeds_table SET isPlaying=? WHERE feedType='audio'";
      }
    };
    this.__preparedStmtOfUpdatePlaying = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null id bound here matches no row, because unencryptedId = NULL is never true in SQL;
        // a post with the id whose feedType is not 'audio' is also left alone.
        return "UPDATE user_feeds_table SET isPlaying=? WHERE unencryptedId=? AND feedType='audio'";
      }
    };
    this.__preparedStmtOfUpdateCommentStatusById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE user_feeds_table SET commentCount=? WHERE unencryptedId=?";
      }
    };
    this.__preparedStmtOfUpdateTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every post gets the same updatedTime, as FeedDaoImpl does for feed_table.
        return "UPDATE user_feeds_table SET updatedTime=?";
      }
    };
    this.__preparedStmtOfDeleteByUnencryptedId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM user_feeds_table WHERE unencryptedId = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM user_feeds_table";
      }
    };
    this.__preparedStmtOfUpdateLikeStatusById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders in order: likeCount, isLiked, unencryptedId.
        return "UPDATE user_feeds_table SET likeCount=?,isLiked=? WHERE unencryptedId=?";
      }
    };
  }

  @Override
  public void insertUser(final UserFeedsData user) {
    // Same steps as updateUserRecord: the adapter's INSERT OR REPLACE runs in a transaction that
    // commits only if the insert does not throw.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfUserFeedsData.insert(user);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Writes the post whether or not it is stored yet (OR REPLACE on unencryptedId), so the profile
   * feed is filled and refreshed through this call.
   */
  @Override
  public void updateUserRecord(final UserFeedsData user) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfUserFeedsData.insert(user);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateUserPlayFalse(final int status) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlayFalse.acquire();
    // Bound as given: e.g. status 0 sets isPlaying to 0 on every audio post at once.
    _stmt.bindLong(1, status);
    db.beginTransaction();
    try {
      // The number of changed rows is dropped, so a table with no audio posts is not an error.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      // Released after endTransaction in finally, so the statement can be acquired again even if
      // the update threw.
      __preparedStmtOfUpdatePlayFalse.release(_stmt);
    }
  }

  /**
   * Sets isPlaying to status for the audio post whose unencryptedId equals chatid.
   */
  @Override
  public void updateUserPlayStatus(final String chatid, final int status) {
    updatePlaying(chatid, status);
  }

  /**
   * Same SQL as updateUserPlayStatus: the audio post whose unencryptedId equals userId.
   */
  @Override
  public void updateUserInProgress(final String userId, final int status) {
    updatePlaying(userId, status);
  }

  /**
   * Binds status to isPlaying and the id to unencryptedId, then runs the update in its own
   * transaction; a null id binds NULL and so changes no row.
   */
  private void updatePlaying(final String unencryptedId, final int status) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlaying.acquire();
    _stmt.bindLong(1, status);
    if (unencryptedId == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, unencryptedId);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfUpdatePlaying.release(_stmt);
    }
  }

  /**
   * Sets commentCount to status for the post with this unencryptedId.
   */
  @Override
  public void updateStatusById(final int status, final String id) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCommentStatusById.acquire();
    // Example: status 7 and id "a1" set commentCount to 7 on the post whose unencryptedId is "a1";
    // a null id changes nothing.
    _stmt.bindLong(1, status);
    if (id == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, id);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfUpdateCommentStatusById.release(_stmt);
    }
  }

  /**
   * Sets likeCount to type and isLiked to isActive for the post whose unencryptedId equals userId.
   */
  @Override
  public void updateUser(final int type, final boolean isActive, final String userId) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLikeStatusById.acquire();
    // Bound in the order the placeholders appear. Example: type 3, isActive true and id "a1" set
    // likeCount to 3 and isLiked to 1 on post "a1".
    _stmt.bindLong(1, type);
    _stmt.bindLong(2, isActive ? 1 : 0);
    if (userId == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, userId);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfUpdateLikeStatusById.release(_stmt);
    }
  }

  /**
   * Like FeedDaoImpl.deleteById: writes id into every post's updatedTime (a null id writes NULL).
   */
  @Override
  public void deleteById(final Integer id) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTime.acquire();
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, id);
    }
    db.beginTransaction();
    try {
      // With no WHERE clause this touches every row; on an empty table it changes nothing.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfUpdateTime.release(_stmt);
    }
  }

  /**
   * Deletes the post whose unencryptedId equals id.
   */
  @Override
  public void deleteByPlayerId(final String id) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUnencryptedId.acquire();
    // A null id binds NULL, which matches no row, so nothing is deleted.
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteByUnencryptedId.release(_stmt);
    }
  }

  @Override
  public void clear() {
    // One DELETE empties the table, and Room's invalidation makes any paged source over it reload.
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Newest first.
   */
  @Override
  public List<UserFeedsData> getAllUsers() {
    // A fresh query for each call, released in finally together with the cursor, even when row
    // conversion throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user_feeds_table ORDER BY createdAt DESC", 0);
    db.assertNotSuspendingTransaction();
    // Runs on the caller's thread; all rows are converted before the cursor closes, so the
    // returned list does not depend on the cursor.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      return __convertRows(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Paged over the same rows and order as getAllUsers.
   */
  @Override
  public DataSource.Factory<Integer, UserFeedsData> getPagedUsers() {
    // Unlike getAllUsers, the query is acquired once per factory and shared by every data source
    // the factory creates.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user_feeds_table ORDER BY createdAt DESC", 0);
    return new DataSource.Factory<Integer, UserFeedsData>() {
      @Override
      public LimitOffsetDataSource<UserFeedsData> create() {
        // Naming user_feeds_table lets Room invalidate each source when any write above changes
        // that table, so the pager reloads.
        return new LimitOffsetDataSource<UserFeedsData>(db, _statement, false, "user_feeds_table") {
          @Override
          protected List<UserFeedsData> convertRows(Cursor cursor) {
            // Same converter as getAllUsers, so both reads build identical objects.
            return __convertRows(cursor);
          }
        };
      }
    };
  }

  /**
   * Static because it needs only the cursor; it reads from the cursor's current position onward,
   * so a fresh cursor yields every row.
   */
  private static List<UserFeedsData> __convertRows(Cursor _cursor) {
    // Looking columns up by name makes the column order of SELECT * irrelevant;
    // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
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
    final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "commentCount");
    final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
    final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlaying");
    final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "colorCode");
    final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
    final List<UserFeedsData> _result = new ArrayList<UserFeedsData>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // isNull is checked first so that a NULL reportCount or duration stays null instead of
      // becoming a number.
      final Integer _tmpReportCount = _cursor.isNull(_cursorIndexOfReportCount) ? null : _cursor.getInt(_cursorIndexOfReportCount);
      final Integer _tmpDuration = _cursor.isNull(_cursorIndexOfDuration) ? null : _cursor.getInt(_cursorIndexOfDuration);
      // The three media columns are rebuilt into one FeedMediaData before the post is built, the
      // reverse of how bind splits it.
      final FeedMediaData _tmpMedia = new FeedMediaData(_cursor.getString(_cursorIndexOfColorCode), _cursor.getString(_cursorIndexOfImageUrl), _tmpDuration);
      // Argument order differs from column order: the media object comes right after isProfane,
      // and each flag is true only for a nonzero value, e.g. isLiked 1 gives true.
      _result.add(new UserFeedsData(_cursor.getString(_cursorIndexOfCity), _cursor.getString(_cursorIndexOfCountry),
          _cursor.getLong(_cursorIndexOfCreatedAt), _cursor.getInt(_cursorIndexOfDistance), _cursor.getString(_cursorIndexOfFeedId),
          _cursor.getString(_cursorIndexOfFeedText), _cursor.getString(_cursorIndexOfFeedType), _cursor.getString(_cursorIndexOfGender),
          _cursor.getString(_cursorIndexOfHashtag), _cursor.getInt(_cursorIndexOfIsCreator) != 0, _cursor.getInt(_cursorIndexOfIsProfane) != 0,
          _tmpMedia, _cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfProfilePic),
          _cursor.getString(_cursorIndexOfQuestionText), _tmpReportCount, _cursor.getString(_cursorIndexOfUnencryptedId),
          _cursor.getString(_cursorIndexOfUserId), _cursor.getString(_cursorIndexOfUserType), _cursor.getInt(_cursorIndexOfYob),
          _cursor.getInt(_cursorIndexOfIsLiked) != 0, _cursor.getInt(_cursorIndexOfLikeCount), _cursor.getInt(_cursorIndexOfCommentCount),
          _cursor.getInt(_cursorIndexOfUpdatedTime), _cursor.getInt(_cursorIndexOfIsPlaying)));
    }
    return _result;
  }
}
