/*
 * Stores and reads CommentItem rows in the comments table through the Room database handle passed
 * to the constructor. The constructor builds one insert adapter and two reusable delete statements
 * once. insertAll, clear and deleteByChatId each run one of them inside a transaction, off the
 * main thread. getPagedMedia returns a paging factory whose data sources read the table newest
 * time first and rebuild each CommentItem column by column. The insert query's column order and
 * the constructor argument order in convertRows must therefore stay in step with CommentItem.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.feed.dto.CommentItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CommentDaoImpl implements MediaDao {
  /**
   * Database that every statement here is compiled against; its transaction and thread checks wrap
   * each write.
   */
  private final RoomDatabase __db;

  /**
   * Binds the nine fields of one CommentItem to the nine placeholders, in the order the columns
   * are listed in its insert query.
   */
  private final EntityInsertionAdapter<CommentItem> __insertionAdapterOfCommentItem;

  /**
   * Reusable compiled statement that empties the table; each acquire must be paired with a release
   * so the next caller can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reusable compiled statement for deleteByChatId, handled through the same acquire and release
   * pairing.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByChatId;

  public CommentDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommentItem = new EntityInsertionAdapter<CommentItem>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that collides with an existing key is replaced by the new one
        // instead of failing the batch, so inserting a comment that is already stored overwrites
        // it.
        return "INSERT OR REPLACE INTO `comments` (`commentId`,`commentText`,`feedId`,`image`,`isCreator`,`name`,`status`,`time`,`userId`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommentItem value) {
        // Placeholders are 1-based. A null field binds SQL NULL rather than throwing, and
        // cursor.getString returns null for it when read back.
        if (value.getCommentId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCommentId());
        }
        if (value.getCommentText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCommentText());
        }
        if (value.getFeedId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFeedId());
        }
        if (value.getImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImage());
        }
        // Booleans are stored as 1 or 0; convertRows reads any nonzero value back as true.
        final int _tmp = value.isCreator() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStatus());
        }
        // time is a primitive long, so it is bound without a null check; it is also the sort key
        // of getPagedMedia.
        stmt.bindLong(8, value.getTime());
        if (value.getUserId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUserId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM comments";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByChatId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on commentId. With a null id the WHERE clause compares against NULL, which is
        // never true, so nothing is deleted.
        final String _query = "DELETE FROM comments WHERE commentId=?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<CommentItem> allComments) {
    // Throws if called on the main thread, unless the database was built to allow main-thread
    // queries.
    __db.assertNotMainThread();
    // One transaction covers the whole list. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row of this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCommentItem.insert(allComments);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotMainThread();
    // Acquired before the transaction and released in finally, so the shared statement is returned
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByChatId(String id) {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChatId.acquire();
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByChatId.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, CommentItem> getPagedMedia() {
    // Newest first: rows with larger time values come at lower page offsets.
    final String _sql = "SELECT * FROM comments ORDER BY time DESC";
    // Zero bind arguments; this one query object is shared by every data source the factory
    // creates.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, CommentItem>() {
      @Override
      public LimitOffsetDataSource<CommentItem> create() {
        // Pages by adding LIMIT and OFFSET to the query and watches the comments table. It
        // invalidates itself on any change, so the paging layer calls create for a fresh source.
        return new LimitOffsetDataSource<CommentItem>(__db, _statement, false, "comments") {
          @Override
          protected List<CommentItem> convertRows(Cursor cursor) {
            // Column indexes are looked up by name once per page; a missing column throws instead
            // of reading the wrong field.
            final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(cursor, "commentId");
            final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(cursor, "commentText");
            final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(cursor, "feedId");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(cursor, "image");
            final int _cursorIndexOfIsCreator = CursorUtil.getColumnIndexOrThrow(cursor, "isCreator");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            final List<CommentItem> _result = new ArrayList<CommentItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final CommentItem _item;
              final String _tmpCommentId;
              _tmpCommentId = cursor.getString(_cursorIndexOfCommentId);
              final String _tmpComment;
              _tmpComment = cursor.getString(_cursorIndexOfComment);
              final String _tmpFeedId;
              _tmpFeedId = cursor.getString(_cursorIndexOfFeedId);
              final String _tmpImage;
              _tmpImage = cursor.getString(_cursorIndexOfImage);
              final boolean _tmpIsCreator;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfIsCreator);
              _tmpIsCreator = _tmp != 0;
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              final String _tmpStatus;
              _tmpStatus = cursor.getString(_cursorIndexOfStatus);
              final long _tmpTime;
              _tmpTime = cursor.getLong(_cursorIndexOfTime);
              final String _tmpUserId;
              _tmpUserId = cursor.getString(_cursorIndexOfUserId);
              // Arguments follow CommentItem's constructor order, with the commentText column
              // passed second and the boolean rebuilt from its stored integer.
              _item = new CommentItem(_tmpCommentId,_tmpComment,_tmpFeedId,_tmpImage,_tmpIsCreator,_tmpName,_tmpStatus,_tmpTime,_tmpUserId);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }
}
