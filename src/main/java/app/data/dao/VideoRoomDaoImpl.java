/*
 * Persists VideoRoomData rows in video_room_table and reads them back newest createdAt first,
 * either all at once or page by page. The connectedUsers list is turned into a string by one
 * UserListSerializer on insert and back into a list on both read paths. insertNotification and
 * clear run off the main thread, each in its own transaction, with statements compiled in the
 * constructor. getAllNotifications is a blocking read, while getPagedNotifications returns a
 * factory whose sources invalidate on table changes. The insert binding and both row-mapping
 * blocks must match the column list and VideoRoomData's constructor order.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.paging.DataSource;
import androidx.room.paging.LimitOffsetDataSource;

import app.video.dto.ConnectedUsers;
import app.video.dto.VideoRoomData;

import com.velvitix.android.utils_new.serialization.UserListSerializer;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class VideoRoomDaoImpl implements NotificationDao {
  /**
   * Handle that every statement, cursor and transaction here goes through.
   */
  private final RoomDatabase __db;

  /**
   * Writes one VideoRoomData into the eleven columns named in its insert query, in that order.
   */
  private final EntityInsertionAdapter<VideoRoomData> __insertionAdapterOfVideoRoomData;

  /**
   * One converter instance is used by the insert binding and by both read paths, so a list is
   * written and read back by the same rules.
   */
  private final UserListSerializer __converter = new UserListSerializer();

  /**
   * Compiled once for clear and reused through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public VideoRoomDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoRoomData = new EntityInsertionAdapter<VideoRoomData>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE leaves an existing row untouched when a new one collides on a key, so
        // re-inserting a room does not refresh its stored fields.
        return "INSERT OR IGNORE INTO `video_room_table` (`author`,`connectedUsers`,`createdAt`,`isAdmin`,`isPrivate`,`streamUrl`,`thumbnailUrl`,`title`,`videoDuration`,`videoRoom`,`watchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoRoomData value) {
        if (value.getAuthor() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAuthor());
        }
        // The list is serialized before binding. If the converter returns null the column gets
        // NULL, and that null string is what deserialize receives on read.
        final String _tmp = __converter.serialize(value.getConnectedUsers());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // createdAt is a primitive long bound directly; it is the sort key for both queries.
        stmt.bindLong(3, value.getCreatedAt());
        // isAdmin and isPrivate are stored as 1 or 0 and read back with any nonzero value meaning
        // true.
        final int _tmp_1 = value.isAdmin() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2 = value.isPrivate() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        if (value.getStreamUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStreamUrl());
        }
        if (value.getThumbnailUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbnailUrl());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTitle());
        }
        stmt.bindLong(9, value.getVideoDuration());
        if (value.getVideoRoom() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getVideoRoom());
        }
        if (value.getWatchId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getWatchId());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<VideoRoomData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `video_room_table` WHERE `videoRoom` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoRoomData value) {
        if (value.getVideoRoom() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVideoRoom());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<VideoRoomData>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `video_room_table` SET `author` = ?,`connectedUsers` = ?,`createdAt` = ?,`isAdmin` = ?,`isPrivate` = ?,`streamUrl` = ?,`thumbnailUrl` = ?,`title` = ?,`videoDuration` = ?,`videoRoom` = ?,`watchId` = ? WHERE `videoRoom` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoRoomData value) {
        if (value.getAuthor() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAuthor());
        }
        final String _tmp = __converter.serialize(value.getConnectedUsers());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.getCreatedAt());
        final int _tmp_1 = value.isAdmin() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2 = value.isPrivate() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        if (value.getStreamUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStreamUrl());
        }
        if (value.getThumbnailUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbnailUrl());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTitle());
        }
        stmt.bindLong(9, value.getVideoDuration());
        if (value.getVideoRoom() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getVideoRoom());
        }
        if (value.getWatchId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getWatchId());
        }
        if (value.getVideoRoom() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getVideoRoom());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM video_room_table";
        return _query;
      }
    };
  }

  @Override
  public void clear() {
    // Throws on the main thread unless the database allows main-thread queries.
    __db.assertNotMainThread();
    // Acquired before the transaction and released in finally, so it is returned even when the
    // delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row; paged sources over this table are then invalidated and reload empty.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, VideoRoomData> getPagedNotifications() {
    // Same ordering as getAllNotifications; the extra spaces do not change the query.
    final String _sql = "SELECT * FROM video_room_table  ORDER BY createdAt DESC ";
    // Zero arguments; this one query object is shared by every data source the factory builds.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, VideoRoomData>() {
      @Override
      public LimitOffsetDataSource<VideoRoomData> create() {
        // Adds LIMIT and OFFSET to the query for each page and invalidates when video_room_table
        // changes, after which the paging layer calls create again.
        return new LimitOffsetDataSource<VideoRoomData>(__db, _statement, false, "video_room_table") {
          @Override
          protected List<VideoRoomData> convertRows(Cursor cursor) {
            // Indexes are resolved by column name once per page; a missing column throws rather
            // than reading the wrong field.
            final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(cursor, "author");
            final int _cursorIndexOfConnectedUsers = CursorUtil.getColumnIndexOrThrow(cursor, "connectedUsers");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(cursor, "isAdmin");
            final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(cursor, "isPrivate");
            final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(cursor, "streamUrl");
            final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnailUrl");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(cursor, "videoDuration");
            final int _cursorIndexOfVideoRoom = CursorUtil.getColumnIndexOrThrow(cursor, "videoRoom");
            final int _cursorIndexOfWatchId = CursorUtil.getColumnIndexOrThrow(cursor, "watchId");
            final List<VideoRoomData> _result = new ArrayList<VideoRoomData>(cursor.getCount());
            while(cursor.moveToNext()) {
              final VideoRoomData _item;
              final String _tmpAuthor;
              _tmpAuthor = cursor.getString(_cursorIndexOfAuthor);
              final List<ConnectedUsers> _tmpConnectedUsers;
              final String _tmp;
              _tmp = cursor.getString(_cursorIndexOfConnectedUsers);
              // Turns the stored string back into the list; whatever deserialize returns for a
              // NULL column becomes the field value.
              _tmpConnectedUsers = __converter.deserialize(_tmp);
              final long _tmpCreatedAt;
              _tmpCreatedAt = cursor.getLong(_cursorIndexOfCreatedAt);
              final boolean _tmpIsAdmin;
              final int _tmp_1;
              _tmp_1 = cursor.getInt(_cursorIndexOfIsAdmin);
              _tmpIsAdmin = _tmp_1 != 0;
              final boolean _tmpIsPrivate;
              final int _tmp_2;
              _tmp_2 = cursor.getInt(_cursorIndexOfIsPrivate);
              _tmpIsPrivate = _tmp_2 != 0;
              final String _tmpStreamUrl;
              _tmpStreamUrl = cursor.getString(_cursorIndexOfStreamUrl);
              final String _tmpThumbnailUrl;
              _tmpThumbnailUrl = cursor.getString(_cursorIndexOfThumbnailUrl);
              final String _tmpTitle;
              _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              final int _tmpVideoDuration;
              _tmpVideoDuration = cursor.getInt(_cursorIndexOfVideoDuration);
              final String _tmpVideoRoom;
              _tmpVideoRoom = cursor.getString(_cursorIndexOfVideoRoom);
              final String _tmpWatchId;
              _tmpWatchId = cursor.getString(_cursorIndexOfWatchId);
              // Arguments follow VideoRoomData's constructor order, which matches the column order
              // of the insert query.
              _item = new VideoRoomData(_tmpAuthor,_tmpConnectedUsers,_tmpCreatedAt,_tmpIsAdmin,_tmpIsPrivate,_tmpStreamUrl,_tmpThumbnailUrl,_tmpTitle,_tmpVideoDuration,_tmpVideoRoom,_tmpWatchId);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public void insertNotification(VideoRoomData note) {
    // Throws on the main thread unless the database allows main-thread queries.
    __db.assertNotMainThread();
    // The single-row insert is wrapped in a transaction; a key collision is ignored, not raised as
    // an error.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoRoomData.insert(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<VideoRoomData> getAllNotifications() {
    // Returns the whole table in one list. Unlike the paged factory it is not observed, so later
    // changes need another call.
    final String _sql = "SELECT * FROM video_room_table ORDER BY createdAt DESC";
    // Taken from Room's query pool and released in finally, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Blocking read, so the thread check runs before the query.
    __db.assertNotMainThread();
    // Runs the query without copying the cursor and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfConnectedUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedUsers");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
      final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrivate");
      final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "streamUrl");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
      final int _cursorIndexOfVideoRoom = CursorUtil.getColumnIndexOrThrow(_cursor, "videoRoom");
      final int _cursorIndexOfWatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "watchId");
      // Sized to the full row count, since this cursor holds every row of the table.
      final List<VideoRoomData> _result = new ArrayList<VideoRoomData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoRoomData _item;
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        final List<ConnectedUsers> _tmpConnectedUsers;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfConnectedUsers);
        _tmpConnectedUsers = __converter.deserialize(_tmp);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final boolean _tmpIsAdmin;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAdmin);
        _tmpIsAdmin = _tmp_1 != 0;
        final boolean _tmpIsPrivate;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _tmpIsPrivate = _tmp_2 != 0;
        final String _tmpStreamUrl;
        _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpVideoDuration;
        _tmpVideoDuration = _cursor.getInt(_cursorIndexOfVideoDuration);
        final String _tmpVideoRoom;
        _tmpVideoRoom = _cursor.getString(_cursorIndexOfVideoRoom);
        final String _tmpWatchId;
        _tmpWatchId = _cursor.getString(_cursorIndexOfWatchId);
        _item = new VideoRoomData(_tmpAuthor,_tmpConnectedUsers,_tmpCreatedAt,_tmpIsAdmin,_tmpIsPrivate,_tmpStreamUrl,_tmpThumbnailUrl,_tmpTitle,_tmpVideoDuration,_tmpVideoRoom,_tmpWatchId);
        _result.add(_item);
      }
      // An empty table yields an empty list, not null.
      return _result;
    } finally {
      // The cursor is closed before the statement is released, on both normal return and
      // exception.
      _cursor.close();
      _statement.release();
    }
  }
}
