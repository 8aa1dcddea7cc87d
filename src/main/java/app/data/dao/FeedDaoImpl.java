/*
 * Stores feed posts as rows of the SQLite table feed_table through Room and reads them back as
 * FeedItem objects, and also deletes rows of user_feeds_table by id. The constructor builds one
 * insertion adapter, one deletion adapter and a set of reusable SQL statements, all tied to the
 * single RoomDatabase held in db. Each write method picks its own statement, binds arguments by
 * placeholder number and runs it in a transaction of its own. Five read methods turn cursor rows
 * into FeedItem objects with the same column-to-constructor mapping. They return a one-off list, a
 * paging factory, or LiveData that re-runs the query after feed_table changes. Column order in the
 * insert SQL, the bind indices and the reader mapping must stay in step, because all three are
 * written out by hand.
 */
package app.data.dao;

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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.feed.list.FeedItem;
import app.feed.list.FeedMediaData;

/**
 * Room data access for feed_table, plus one delete on user_feeds_table, behind ChatRoomDao. Every
 * write follows the same shape. The statement is taken and bound before the try and executed
 * inside it. db.endTransaction() and the statement release sit in finally, so both run even when execution
 * throws.
 */
public final class FeedDaoImpl implements ChatRoomDao {
  /**
   * Every adapter, shared statement and query in this class runs against this database.
   * Transactions begin and end on it, so callers never open one themselves.
   */
  private final RoomDatabase db;

  /**
   * Used only by insertRoom. It writes all 28 columns of feed_table from one FeedItem, with the
   * nested media object spread over the last three.
   */
  private final EntityInsertionAdapter<FeedItem> __insertionAdapterOfFeedItem;

  /**
   * Used only by deleteRoom. It matches on unencryptedId alone, so every stored row with the
   * item's unencryptedId is removed, whatever its other fields hold.
   */
  private final EntityDeletionOrUpdateAdapter<FeedItem> __deletionAdapterOfFeedItem;

  /**
   * Held by resetUnread, which runs it with no arguments. Each SharedSQLiteStatement field must
   * see acquire() and release() in pairs so the compiled statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Acquired by updateRoomState. Placeholder 1 is likeCount, 2 is isLiked as 1 or 0, and 3 is the
   * unencryptedId being matched.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateLikeStatusById;

  /**
   * Acquired by updateRoomStatusById. Its first placeholder is commentCount and its second is the
   * unencryptedId being matched.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateCommentStatusById;

  /**
   * Acquired by updatePlayFalse. The single placeholder is the isPlaying value given to audio
   * rows.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdatePlayFalse;

  /**
   * Acquired by updateAvailable. Placeholder 1 is isFollow and placeholder 2 is matched against
   * userId, not against unencryptedId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAvailableById;

  /**
   * Acquired by updateInProgress. It holds the same SQL as __preparedStmtOfUpdatePlaying but is a
   * separate object with its own compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateInProgress;

  /**
   * Acquired by updatePlayStatus. It uses the same SQL text as __preparedStmtOfUpdateInProgress.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdatePlaying;

  /**
   * Acquired by clear. It trims feed_table down to its newest rows and takes no arguments.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Acquired by deleteByChatId. This is the only statement here that touches user_feeds_table
   * rather than feed_table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByChatId;

  /**
   * Acquired by deleteById. Its single placeholder goes into updatedTime, and the SQL has no WHERE
   * clause.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTime;

  /**
   * Only builds the helper objects and stores them in final fields. The SQL text reaches Room
   * through each helper's createQuery, so nothing here reads or writes a row.
   */
  public FeedDaoImpl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfFeedItem = new EntityInsertionAdapter<FeedItem>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip, without an error, a row that would break a UNIQUE, PRIMARY
        // KEY or NOT NULL constraint. An item that clashes with a stored row therefore leaves the
        // stored row as it was instead of replacing it. The 28 placeholders follow the column list
        // from left to right.
        return "INSERT OR IGNORE INTO `feed_table` (`city`,`country`,`createdAt`,`distance`,`feedId`,`feedText`,`feedType`,`gender`,`hashtag`,`isCreator`,`isProfane`,`name`,`profilePic`,`questionText`,`reportCount`,`unencryptedId`,`userId`,`userType`,`yob`,`isLiked`,`isFollow`,`likeCount`,`commentCount`,`updatedTime`,`isPlaying`,`colorCode`,`imageUrl`,`duration`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedItem value) {
        // Each nullable string getter gets a null branch, because bindString would not accept
        // null. A null value is stored as SQL NULL, and the readers return it as null through
        // getString.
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
        // Booleans are stored as 1 or 0. The readers turn any non-zero value back into true, so a
        // 2 written by other SQL would also read as true.
        final int _tmp;
        _tmp = value.getCreator() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getProfane() ? 1 : 0;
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
        // reportCount is a nullable Integer. A null is stored as NULL rather than 0, and the
        // readers check isNull to give null back.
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
        _tmp_2 = value.getLiked() ? 1 : 0;
        stmt.bindLong(20, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getFollow() ? 1 : 0;
        stmt.bindLong(21, _tmp_3);
        stmt.bindLong(22, value.getLikeCount());
        stmt.bindLong(23, value.getCommentCount());
        stmt.bindLong(24, value.getUpdatedTime());
        // isPlaying is bound as a plain number rather than a 1/0 boolean. Any integer state
        // survives the round trip, and the play-state update methods write the same column.
        stmt.bindLong(25, value.getPlaying());
        // The media object has no table of its own; its three fields are flattened into colorCode,
        // imageUrl and duration. Readers rebuild it only when at least one of these columns is
        // non-null. A null media becomes three NULLs and comes back null, and a FeedMediaData
        // whose three fields are all null also comes back as null media.
        final FeedMediaData _tmpMedia = value.getMediaData();
        if (_tmpMedia != null) {
          if (_tmpMedia.getColorCode() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpMedia.getColorCode());
          }
          if (_tmpMedia.getImageUrl() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpMedia.getImageUrl());
          }
          if (_tmpMedia.getDuration() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindLong(28, _tmpMedia.getDuration());
          }
        } else {
          // All three media columns are nulled together, so a row without media never keeps values
          // from earlier binds on this reused statement.
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
        }
      }
    };
    this.__deletionAdapterOfFeedItem = new EntityDeletionOrUpdateAdapter<FeedItem>(__db) {
      @Override
      public String createQuery() {
        // Only the item's unencryptedId takes part in the match. A null id binds NULL, and `=
        // NULL` is never true in SQL, so that call deletes nothing.
        return "DELETE FROM `feed_table` WHERE `unencryptedId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedItem value) {
        // This is the only value bound here, so the other fields of the FeedItem passed to
        // deleteRoom have no effect on which rows go.
        if (value.getUnencryptedId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUnencryptedId());
        }
      }
    };
    // The update adapter is built but never kept or used.
    new EntityDeletionOrUpdateAdapter<FeedItem>(__db) {
      @Override
      public String createQuery() {
        // The 28 SET placeholders come in the same order as the insert's, and a 29th placeholder
        // in the WHERE clause selects the row by its unencryptedId.
        return "UPDATE OR ABORT `feed_table` SET `city` = ?,`country` = ?,`createdAt` = ?,`distance` = ?,`feedId` = ?,`feedText` = ?,`feedType` = ?,`gender` = ?,`hashtag` = ?,`isCreator` = ?,`isProfane` = ?,`name` = ?,`profilePic` = ?,`questionText` = ?,`reportCount` = ?,`unencryptedId` = ?,`userId` = ?,`userType` = ?,`yob` = ?,`isLiked` = ?,`isFollow` = ?,`likeCount` = ?,`commentCount` = ?,`updatedTime` = ?,`isPlaying` = ?,`colorCode` = ?,`imageUrl` = ?,`duration` = ? WHERE `unencryptedId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedItem value) {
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
        _tmp = value.getCreator() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getProfane() ? 1 : 0;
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
        _tmp_2 = value.getLiked() ? 1 : 0;
        stmt.bindLong(20, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getFollow() ? 1 : 0;
        stmt.bindLong(21, _tmp_3);
        stmt.bindLong(22, value.getLikeCount());
        stmt.bindLong(23, value.getCommentCount());
        stmt.bindLong(24, value.getUpdatedTime());
        stmt.bindLong(25, value.getPlaying());
        final FeedMediaData _tmpMedia = value.getMediaData();
        if (_tmpMedia != null) {
          if (_tmpMedia.getColorCode() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpMedia.getColorCode());
          }
          if (_tmpMedia.getImageUrl() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpMedia.getImageUrl());
          }
          if (_tmpMedia.getDuration() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindLong(28, _tmpMedia.getDuration());
          }
        } else {
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
        }
        // unencryptedId is bound twice: at 16 as the new value and at 29 as the match key. A row
        // keeps its key unless the item carries a different one.
        if (value.getUnencryptedId() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getUnencryptedId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row of feed_table goes. This SQL is what resetUnread
        // runs.
        final String _query = "DELETE FROM feed_table";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLikeStatusById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The counts are written exactly as given, with nothing added to the stored value. A
        // caller that wants to add one like must pass the already updated total.
        final String _query = "UPDATE feed_table SET likeCount=?,isLiked=? WHERE unencryptedId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCommentStatusById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only commentCount changes. An id that matches no row makes the statement change nothing,
        // and no error is raised.
        final String _query = "UPDATE feed_table SET commentCount=? WHERE unencryptedId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePlayFalse = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The 'audio' filter is written into the SQL, so rows of every other feedType keep their
        // isPlaying whatever value is passed.
        final String _query = "UPDATE feed_table SET isPlaying=? WHERE feedType='audio'";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAvailableById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The match is on userId, so every post by that user changes at once. A user with three
        // stored posts gets all three rows' isFollow set to the same value.
        final String _query = "UPDATE feed_table SET isFollow=? WHERE userId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateInProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The extra feedType='audio' condition means an unencryptedId belonging to a row of
        // another type changes nothing.
        final String _query = "UPDATE feed_table SET isPlaying=? WHERE unencryptedId=? AND feedType='audio'";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePlaying = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This is the same SQL as the statement above. The two are kept as separate shared
        // statements, so each caller has its own compiled statement.
        final String _query = "UPDATE feed_table SET isPlaying=? WHERE unencryptedId=? AND feedType='audio'";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps the 25 rows with the greatest createdAt and deletes the rest. With 30 rows holding
        // distinct unencryptedIds, the subquery names the newest 25 and the 5 oldest are deleted.
        // With 25 or fewer rows, nothing is deleted. Because the test is on unencryptedId, an
        // older row that shares an id with one of the newest 25 also survives. When rows tie on
        // createdAt at the cut-off, which of them are kept is left to SQLite.
        final String _query = "DELETE FROM feed_table WHERE unencryptedId NOT IN(SELECT unencryptedId FROM feed_table ORDER BY createdAt DESC LIMIT 25)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByChatId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This deletes from user_feeds_table, not feed_table. Room's change tracking for the
        // feed_table LiveData and paging sources below is not triggered by it.
        final String _query = "DELETE FROM user_feeds_table WHERE unencryptedId =  ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, every row of feed_table receives the same updatedTime.
        final String _query = "UPDATE feed_table SET updatedTime=? ";
        return _query;
      }
    };
  }

  @Override
  public void insertRoom(final FeedItem room) {
    // Room's check that this blocking call is not running inside a coroutine-based transaction. It
    // throws before any work is done if it is.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // setTransactionSuccessful is reached only when the insert returns normally. If the insert
      // throws, endTransaction in finally rolls the write back instead of committing it.
      __insertionAdapterOfFeedItem.insert(room);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteRoom(final FeedItem room) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // handle runs the delete bound by __deletionAdapterOfFeedItem. The count of deleted rows it
      // returns is dropped, so the caller cannot tell a miss from a hit.
      __deletionAdapterOfFeedItem.handle(room);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Removes every row from feed_table, whatever its state, using the statement in
   * __preparedStmtOfDeleteAll. Observers of feed_table are notified after the commit, so active
   * lists become empty.
   */
  @Override
  public void resetUnread() {
    db.assertNotSuspendingTransaction();
    // Taken before the try and released in finally after db.endTransaction(), so the statement goes back to
    // __preparedStmtOfDeleteAll whether or not the delete throws.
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
   * Writes status into commentCount of the row whose unencryptedId equals id. For example, status
   * 7 with id "a" leaves that row with commentCount 7, and no other column changes.
   */
  @Override
  public void updateRoomStatusById(final int status, final String id) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCommentStatusById.acquire();
    int _argIndex = 1;
    // Arguments are bound before the transaction begins. They stay on the acquired statement until
    // release hands it back for the next caller.
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    // A null id binds NULL. Because `unencryptedId=NULL` is never true, that call updates no row.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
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
   * Writes count into likeCount and value into isLiked of the row with this unencryptedId. For
   * example, count 12 with value true stores likeCount 12 and isLiked 1 in one statement, so the
   * two columns never disagree after a commit.
   */
  @Override
  public void updateRoomState(final int count, final boolean value, final String id) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLikeStatusById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, count);
    _argIndex = 2;
    final int _tmp;
    // The boolean goes to SQLite as 1 or 0, matching how the readers later turn isLiked back into
    // a boolean.
    _tmp = value ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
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
   * The value passed is written into isPlaying for every audio row. It does not go into any time
   * column.
   */
  @Override
  public void updatePlayFalse(final int isPlaying) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlayFalse.acquire();
    int _argIndex = 1;
    // The value is bound as given, so any integer can be stored, not only 0 or 1.
    _stmt.bindLong(_argIndex, isPlaying);
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfUpdatePlayFalse.release(_stmt);
    }
  }

  /**
   * userId is matched against the userId column, and availability is stored in isFollow as 1 or 0.
   * A null userId matches no row.
   */
  @Override
  public void updateAvailable(final String userId, final boolean availability) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAvailableById.acquire();
    int _argIndex = 1;
    final int _tmp;
    // Stored as 1 or 0, matching the readers' `!= 0` test on isFollow.
    _tmp = availability ? 1 : 0;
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
      __preparedStmtOfUpdateAvailableById.release(_stmt);
    }
  }

  /**
   * Sets isPlaying to inProgress for the audio row with this unencryptedId. A null unencryptedId
   * matches nothing.
   */
  @Override
  public void updateInProgress(final String unencryptedId, final int inProgress) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateInProgress.acquire();
    int _argIndex = 1;
    // inProgress takes placeholder 1 and the id takes placeholder 2, the reverse of the parameter
    // order in this method's signature.
    _stmt.bindLong(_argIndex, inProgress);
    _argIndex = 2;
    if (unencryptedId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, unencryptedId);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfUpdateInProgress.release(_stmt);
    }
  }

  /**
   * Same SQL as updateInProgress. The row with this unencryptedId gets playStatus as its new
   * isPlaying.
   */
  @Override
  public void updatePlayStatus(final String unencryptedId, final int playStatus) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlaying.acquire();
    int _argIndex = 1;
    // As in updateInProgress, the status is bound first and the id second, following the
    // placeholder order in the SQL rather than the parameter order.
    _stmt.bindLong(_argIndex, playStatus);
    _argIndex = 2;
    if (unencryptedId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, unencryptedId);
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
   * Trims feed_table to its newest rows with the statement in __preparedStmtOfClear.
   * getActiveRooms reads the same newest 25, ordered by createdAt, that this method keeps.
   */
  @Override
  public void clear() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  /**
   * chatId is compared with unencryptedId in user_feeds_table. A null chatId binds NULL and
   * deletes nothing.
   */
  @Override
  public void deleteByChatId(final String chatId) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChatId.acquire();
    int _argIndex = 1;
    if (chatId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, chatId);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteByChatId.release(_stmt);
    }
  }

  /**
   * Writes time into updatedTime on every feed_table row. Nothing is deleted and no row is picked
   * by id. A null time binds NULL; otherwise the Integer is unboxed and bound as a long.
   */
  @Override
  public void deleteById(final Integer time) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTime.acquire();
    int _argIndex = 1;
    if (time == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, time);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfUpdateTime.release(_stmt);
    }
  }

  /**
   * Returns a factory for paged reads of feed_table, newest first. Each data source it creates
   * loads pages with LIMIT and OFFSET on the query below and is invalidated when feed_table
   * changes, so the pager builds a fresh one.
   */
  @Override
  public DataSource.Factory<Integer, FeedItem> getPagedRooms() {
    final String _sql = "SELECT * FROM feed_table ORDER BY createdAt DESC";
    // The query object is acquired once, when this method runs. It is shared by every data source
    // the factory creates later, and nothing in this method releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, FeedItem>() {
      @Override
      public LimitOffsetDataSource<FeedItem> create() {
        // The false argument means pages are not read inside a transaction. The table name tells
        // Room which table's changes invalidate this source.
        return new LimitOffsetDataSource<FeedItem>(db, _statement, false, "feed_table") {
          @Override
          protected List<FeedItem> convertRows(Cursor cursor) {
            // getColumnIndexOrThrow fails with an exception, rather than returning -1, if the
            // query result lacks a column. A renamed column shows up as an error here instead of
            // as wrong values.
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
            final int _cursorIndexOfIsFollow = CursorUtil.getColumnIndexOrThrow(cursor, "isFollow");
            final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(cursor, "likeCount");
            final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(cursor, "commentCount");
            final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(cursor, "updatedTime");
            final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(cursor, "isPlaying");
            final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(cursor, "colorCode");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "imageUrl");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            // The list is sized to the page's row count up front, so adding rows never grows it.
            final List<FeedItem> _result = new ArrayList<FeedItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final FeedItem _item;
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
              // Any non-zero stored value becomes true, which matches the 1/0 written by the
              // insert adapter and the update methods.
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
              // cursor.getInt returns 0 for a NULL column, so the isNull check is what keeps a
              // missing reportCount as null rather than 0.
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
              final boolean _tmpIsFollow;
              final int _tmp_3;
              _tmp_3 = cursor.getInt(_cursorIndexOfIsFollow);
              _tmpIsFollow = _tmp_3 != 0;
              final int _tmpLikeCount;
              _tmpLikeCount = cursor.getInt(_cursorIndexOfLikeCount);
              final int _tmpCommentCount;
              _tmpCommentCount = cursor.getInt(_cursorIndexOfCommentCount);
              final int _tmpUpdatedTime;
              _tmpUpdatedTime = cursor.getInt(_cursorIndexOfUpdatedTime);
              final int _tmpIsPlaying;
              _tmpIsPlaying = cursor.getInt(_cursorIndexOfIsPlaying);
              final FeedMediaData _tmpMedia;
              // FeedMediaData is built unless all three media columns are NULL. A row with only
              // imageUrl set still gets media, with a null colorCode and a null duration.
              if (!(cursor.isNull(_cursorIndexOfColorCode) && cursor.isNull(_cursorIndexOfImageUrl) && cursor.isNull(_cursorIndexOfDuration))) {
                final String _tmpColorCode;
                _tmpColorCode = cursor.getString(_cursorIndexOfColorCode);
                final String _tmpImageUrl;
                _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
                final Integer _tmpDuration;
                // duration gets its own isNull check for the same reason as reportCount: getInt
                // alone would turn NULL into 0.
                if (cursor.isNull(_cursorIndexOfDuration)) {
                  _tmpDuration = null;
                } else {
                  _tmpDuration = cursor.getInt(_cursorIndexOfDuration);
                }
                _tmpMedia = new FeedMediaData(_tmpColorCode,_tmpImageUrl,_tmpDuration);
              } else {
                _tmpMedia = null;
              }
              // The constructor takes the media object twelfth, right after isProfane. In the
              // table its three columns come last, so argument order and column order differ here.
              _item = new FeedItem(_tmpCity,_tmpCountry,_tmpCreatedAt,_tmpDistance,_tmpFeedId,_tmpFeedText,_tmpFeedType,_tmpGender,_tmpHashtag,_tmpIsCreator,_tmpIsProfane,_tmpMedia,_tmpName,_tmpProfilePic,_tmpQuestionText,_tmpReportCount,_tmpUnencryptedId,_tmpUserId,_tmpUserType,_tmpYob,_tmpIsLiked,_tmpIsFollow,_tmpLikeCount,_tmpCommentCount,_tmpUpdatedTime,_tmpIsPlaying);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Returns at most 25 rows, newest createdAt first, read once on the calling thread. Later
   * changes to the table are not reflected in the returned list.
   */
  @Override
  public List<FeedItem> getActiveRooms() {
    final String _sql = "SELECT * FROM feed_table ORDER BY createdAt DESC LIMIT 25";
    // Zero arguments are bound because the limit of 25 is written into the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    // The false argument asks Room for the cursor as it is, without copying it into memory first.
    // The cursor therefore stays open until the finally block below.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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
      final int _cursorIndexOfIsFollow = CursorUtil.getColumnIndexOrThrow(_cursor, "isFollow");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "commentCount");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
      final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlaying");
      final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "colorCode");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      // An empty table gives an empty list with capacity zero, never null.
      final List<FeedItem> _result = new ArrayList<FeedItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FeedItem _item;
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
        // getInt alone would read NULL as 0, so this check keeps a missing reportCount as null.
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
        final boolean _tmpIsFollow;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsFollow);
        _tmpIsFollow = _tmp_3 != 0;
        final int _tmpLikeCount;
        _tmpLikeCount = _cursor.getInt(_cursorIndexOfLikeCount);
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        final int _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getInt(_cursorIndexOfUpdatedTime);
        final int _tmpIsPlaying;
        _tmpIsPlaying = _cursor.getInt(_cursorIndexOfIsPlaying);
        final FeedMediaData _tmpMedia;
        // Media is left null only when all three of its columns are NULL, the same rule used by
        // every other reader here.
        if (!(_cursor.isNull(_cursorIndexOfColorCode) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfDuration))) {
          final String _tmpColorCode;
          _tmpColorCode = _cursor.getString(_cursorIndexOfColorCode);
          final String _tmpImageUrl;
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
          final Integer _tmpDuration;
          if (_cursor.isNull(_cursorIndexOfDuration)) {
            _tmpDuration = null;
          } else {
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
          }
          _tmpMedia = new FeedMediaData(_tmpColorCode,_tmpImageUrl,_tmpDuration);
        } else {
          _tmpMedia = null;
        }
        // Arguments follow the FeedItem constructor's order, with media twelfth, not the table's
        // column order.
        _item = new FeedItem(_tmpCity,_tmpCountry,_tmpCreatedAt,_tmpDistance,_tmpFeedId,_tmpFeedText,_tmpFeedType,_tmpGender,_tmpHashtag,_tmpIsCreator,_tmpIsProfane,_tmpMedia,_tmpName,_tmpProfilePic,_tmpQuestionText,_tmpReportCount,_tmpUnencryptedId,_tmpUserId,_tmpUserType,_tmpYob,_tmpIsLiked,_tmpIsFollow,_tmpLikeCount,_tmpCommentCount,_tmpUpdatedTime,_tmpIsPlaying);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same mapping as getActiveRooms, but with no LIMIT, so every row of feed_table comes back,
   * newest createdAt first.
   */
  @Override
  public List<FeedItem> getAllRooms() {
    final String _sql = "SELECT * FROM feed_table ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    // The query runs on the calling thread; only the assertion above guards how it is called.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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
      final int _cursorIndexOfIsFollow = CursorUtil.getColumnIndexOrThrow(_cursor, "isFollow");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "commentCount");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
      final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlaying");
      final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "colorCode");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      // Sized from the cursor's row count; with no rows the method returns an empty list.
      final List<FeedItem> _result = new ArrayList<FeedItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FeedItem _item;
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
        // Same NULL-to-null rule as the other readers, so a missing reportCount is not read as 0.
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
        final boolean _tmpIsFollow;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsFollow);
        _tmpIsFollow = _tmp_3 != 0;
        final int _tmpLikeCount;
        _tmpLikeCount = _cursor.getInt(_cursorIndexOfLikeCount);
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        final int _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getInt(_cursorIndexOfUpdatedTime);
        final int _tmpIsPlaying;
        _tmpIsPlaying = _cursor.getInt(_cursorIndexOfIsPlaying);
        final FeedMediaData _tmpMedia;
        // A row whose three media columns are all NULL yields null media, which is also what the
        // insert adapter writes for an item without media.
        if (!(_cursor.isNull(_cursorIndexOfColorCode) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfDuration))) {
          final String _tmpColorCode;
          _tmpColorCode = _cursor.getString(_cursorIndexOfColorCode);
          final String _tmpImageUrl;
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
          final Integer _tmpDuration;
          if (_cursor.isNull(_cursorIndexOfDuration)) {
            _tmpDuration = null;
          } else {
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
          }
          _tmpMedia = new FeedMediaData(_tmpColorCode,_tmpImageUrl,_tmpDuration);
        } else {
          _tmpMedia = null;
        }
        // Arguments follow the FeedItem constructor's order, with media twelfth, not the table's
        // column order.
        _item = new FeedItem(_tmpCity,_tmpCountry,_tmpCreatedAt,_tmpDistance,_tmpFeedId,_tmpFeedText,_tmpFeedType,_tmpGender,_tmpHashtag,_tmpIsCreator,_tmpIsProfane,_tmpMedia,_tmpName,_tmpProfilePic,_tmpQuestionText,_tmpReportCount,_tmpUnencryptedId,_tmpUserId,_tmpUserType,_tmpYob,_tmpIsLiked,_tmpIsFollow,_tmpLikeCount,_tmpCommentCount,_tmpUpdatedTime,_tmpIsPlaying);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both resources are freed whether the mapping finishes or throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns LiveData holding the row whose unencryptedId equals id, or null when no such row
   * exists. The id is bound once here, so later changes to the caller's variable do not change
   * what is observed.
   */
  @Override
  public LiveData<FeedItem> observeRoomById(final String id) {
    final String _sql = "SELECT * FROM feed_table WHERE unencryptedId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL. The comparison then matches no row, and the LiveData holds null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Room runs the Callable when the LiveData becomes active and again after each committed
    // change to feed_table while it is observed. The false argument means the read is not wrapped
    // in a transaction.
    return db.getInvalidationTracker().createLiveData(new String[]{"feed_table"}, false,new Callable<FeedItem>() {
      @Override
      public FeedItem call() throws Exception {
        // This read runs on Room's query executor rather than on the caller's thread, so no
        // suspending-transaction assertion is made here.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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
          final int _cursorIndexOfIsFollow = CursorUtil.getColumnIndexOrThrow(_cursor, "isFollow");
          final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
          final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "commentCount");
          final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
          final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlaying");
          final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "colorCode");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final FeedItem _result;
          // Only the first matching row is mapped. If several rows share the id, the rest are
          // ignored, and SQLite decides which row comes first.
          if(_cursor.moveToFirst()) {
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
            final boolean _tmpIsFollow;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsFollow);
            _tmpIsFollow = _tmp_3 != 0;
            final int _tmpLikeCount;
            _tmpLikeCount = _cursor.getInt(_cursorIndexOfLikeCount);
            final int _tmpCommentCount;
            _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
            final int _tmpUpdatedTime;
            _tmpUpdatedTime = _cursor.getInt(_cursorIndexOfUpdatedTime);
            final int _tmpIsPlaying;
            _tmpIsPlaying = _cursor.getInt(_cursorIndexOfIsPlaying);
            final FeedMediaData _tmpMedia;
            if (!(_cursor.isNull(_cursorIndexOfColorCode) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfDuration))) {
              final String _tmpColorCode;
              _tmpColorCode = _cursor.getString(_cursorIndexOfColorCode);
              final String _tmpImageUrl;
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
              final Integer _tmpDuration;
              if (_cursor.isNull(_cursorIndexOfDuration)) {
                _tmpDuration = null;
              } else {
                _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
              }
              _tmpMedia = new FeedMediaData(_tmpColorCode,_tmpImageUrl,_tmpDuration);
            } else {
              _tmpMedia = null;
            }
            _result = new FeedItem(_tmpCity,_tmpCountry,_tmpCreatedAt,_tmpDistance,_tmpFeedId,_tmpFeedText,_tmpFeedType,_tmpGender,_tmpHashtag,_tmpIsCreator,_tmpIsProfane,_tmpMedia,_tmpName,_tmpProfilePic,_tmpQuestionText,_tmpReportCount,_tmpUnencryptedId,_tmpUserId,_tmpUserType,_tmpYob,_tmpIsLiked,_tmpIsFollow,_tmpLikeCount,_tmpCommentCount,_tmpUpdatedTime,_tmpIsPlaying);
          } else {
            // An empty result becomes null rather than an exception, so observers must handle a
            // null value, for example after the row is deleted.
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The bound query is kept for the next re-run and
          // released in finalize below.
          _cursor.close();
        }
      }

      // The query must outlive every call because the LiveData may re-run it many times. It is
      // released only when this Callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns LiveData with the audio and selfie rows, newest createdAt first. The list is rebuilt
   * after each committed change to feed_table while the LiveData is observed.
   */
  @Override
  public LiveData<List<FeedItem>> observeAllRooms() {
    // Rows whose feedType is any other value, or NULL, are left out. Two rows with equal createdAt
    // come back in an order chosen by SQLite.
    final String _sql = "SELECT * FROM feed_table WHERE feedType='audio' OR feedType='selfie' ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return db.getInvalidationTracker().createLiveData(new String[]{"feed_table"}, false,new Callable<List<FeedItem>>() {
      @Override
      public List<FeedItem> call() throws Exception {
        // Runs on Room's executor on each refresh. The query has no bound arguments, so the same
        // statement is reused each time.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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
          final int _cursorIndexOfIsFollow = CursorUtil.getColumnIndexOrThrow(_cursor, "isFollow");
          final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
          final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "commentCount");
          final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
          final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlaying");
          final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "colorCode");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          // A table with no audio or selfie rows produces an empty list, not null.
          final List<FeedItem> _result = new ArrayList<FeedItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FeedItem _item;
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
            // Without this check, getInt would turn a NULL reportCount into 0.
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
            final boolean _tmpIsFollow;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsFollow);
            _tmpIsFollow = _tmp_3 != 0;
            final int _tmpLikeCount;
            _tmpLikeCount = _cursor.getInt(_cursorIndexOfLikeCount);
            final int _tmpCommentCount;
            _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
            final int _tmpUpdatedTime;
            _tmpUpdatedTime = _cursor.getInt(_cursorIndexOfUpdatedTime);
            final int _tmpIsPlaying;
            _tmpIsPlaying = _cursor.getInt(_cursorIndexOfIsPlaying);
            final FeedMediaData _tmpMedia;
            // Media is rebuilt unless colorCode, imageUrl and duration are all NULL, the same rule
            // as in the other readers.
            if (!(_cursor.isNull(_cursorIndexOfColorCode) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfDuration))) {
              final String _tmpColorCode;
              _tmpColorCode = _cursor.getString(_cursorIndexOfColorCode);
              final String _tmpImageUrl;
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
              final Integer _tmpDuration;
              if (_cursor.isNull(_cursorIndexOfDuration)) {
                _tmpDuration = null;
              } else {
                _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
              }
              _tmpMedia = new FeedMediaData(_tmpColorCode,_tmpImageUrl,_tmpDuration);
            } else {
              _tmpMedia = null;
            }
            // Arguments follow the FeedItem constructor's order, with media twelfth, not the
            // table's column order.
            _item = new FeedItem(_tmpCity,_tmpCountry,_tmpCreatedAt,_tmpDistance,_tmpFeedId,_tmpFeedText,_tmpFeedType,_tmpGender,_tmpHashtag,_tmpIsCreator,_tmpIsProfane,_tmpMedia,_tmpName,_tmpProfilePic,_tmpQuestionText,_tmpReportCount,_tmpUnencryptedId,_tmpUserId,_tmpUserType,_tmpYob,_tmpIsLiked,_tmpIsFollow,_tmpLikeCount,_tmpCommentCount,_tmpUpdatedTime,_tmpIsPlaying);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run, while the query itself stays acquired for later
          // refreshes.
          _cursor.close();
        }
      }

      // As in observeRoomById, the query is handed back to Room only when this Callable is
      // garbage-collected. The LiveData may keep re-running it until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
