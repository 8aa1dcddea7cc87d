/*
 * Stores and reads bookmark rows in `bookmark_table` through Room, using one prepared statement or
 * adapter per operation, built once in the constructor and bound on each call. Every write
 * (insert, update, delete by entity, delete by id) runs in its own transaction, which is marked
 * successful only after the statement returns, so a thrown error rolls the write back. Reads come
 * two ways: a one-shot lookup by messageId, and a LiveData list filtered by bookMarkType that Room
 * runs again whenever the table changes. Each write and the one-shot read first call Room's check
 * that they are not inside a suspending transaction.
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

import app.bookmark.BookMarkModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class BookmarkDaoImpl implements ChatDao {
    /**
     * Shared by all adapters and queries below; it supplies the transactions and the invalidation
     * tracker that the LiveData relies on.
     */
    private final RoomDatabase db;
    private final EntityInsertionAdapter<BookMarkModel> insertAdapter;
    private final EntityDeletionOrUpdateAdapter<BookMarkModel> updateAdapter;
    /**
     * Compiled once and reused across deleteById calls; each call binds the id anew and hands the
     * statement back with release.
     */
    private final SharedSQLiteStatement deleteAdapter;
    /**
     * Deletes by the entity's messageId for delete(obj), while deleteAdapter deletes by a bare id
     * string; both end up with the same WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter<BookMarkModel> deletionAdapter;

    public BookmarkDaoImpl(RoomDatabase db) {
        this.db = db;
        this.insertAdapter = new EntityInsertionAdapter<BookMarkModel>(db) {
            @Override
            public String createQuery() {
                // OR REPLACE, as ChatDao.insert declares: a bookmark that clashes with a stored
                // row on a unique key replaces that row.
                return "INSERT OR REPLACE INTO `bookmark_table` (`messageId`,`body`,`timeStamp`,`bookMarkType`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookMarkModel value) {
                // Nullable getters are bound as SQL NULL rather than as an empty string, while the
                // timestamp goes through bindLong with no null check.
                if (value.getMessageId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getMessageId());
                }
                if (value.getBody() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBody());
                }
                stmt.bindLong(3, value.getTimeStamp());
                if (value.getBookMarkType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getBookMarkType());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<BookMarkModel>(db) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT: a constraint clash stops the statement with an exception, so
                // updateBookmark never marks its transaction successful and the change rolls back.
                return "UPDATE OR ABORT `bookmark_table` SET `messageId` = ?,`body` = ?,`timeStamp` = ?,`bookMarkType` = ? WHERE `messageId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookMarkModel value) {
                if (value.getMessageId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getMessageId());
                }
                if (value.getBody() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBody());
                }
                stmt.bindLong(3, value.getTimeStamp());
                if (value.getBookMarkType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getBookMarkType());
                }
                // The WHERE key is the same messageId that the SET clause writes. An update can
                // therefore change body, timeStamp and type of an existing row, but cannot move it
                // to a new id, and an id with no stored row updates nothing.
                if (value.getMessageId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getMessageId());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<BookMarkModel>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `bookmark_table` WHERE `messageId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookMarkModel value) {
                // A null messageId binds NULL, and because NULL = NULL is not true in SQL, no row
                // is deleted.
                if (value.getMessageId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getMessageId());
                }
            }
        };
        this.deleteAdapter = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM bookmark_table WHERE messageId = ?";
            }
        };
    }

    @Override
    public LiveData<List<BookMarkModel>> observeByChatId(String chatmessageId) {
        // Despite the parameter name, the argument filters on bookMarkType, and rows come newest
        // first; for example, stored timeStamps 5, 9 and 7 of that type arrive as 9, 7, 5.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bookmark_table WHERE bookMarkType = ? ORDER BY timeStamp DESC", 1);
        // Bound once here, so every later run of the callable reuses the same value; a null type
        // matches no rows, because NULL = NULL is not true in SQL.
        if (chatmessageId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, chatmessageId);
        }
        // Room runs the callable while the LiveData is active and again after writes to
        // `bookmark_table`, posting each fresh list; false means the read is not wrapped in a
        // transaction.
        return this.db.getInvalidationTracker().createLiveData(new String[]{"bookmark_table"}, false, new Callable<List<BookMarkModel>>() {
            @Override
            public List<BookMarkModel> call() throws Exception {
                Cursor _cursor = DBUtil.query(BookmarkDaoImpl.this.db, _statement, false, null);
                try {
                    int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
                    int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
                    int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
                    int _cursorIndexOfBookMarkType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookMarkType");
                    // A type with no rows yields an empty list, never null.
                    ArrayList arrayList = new ArrayList(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        arrayList.add(new BookMarkModel(_cursor.getString(_cursorIndexOfMessageId), _cursor.getString(_cursorIndexOfBody), _cursor.getLong(_cursorIndexOfTimeStamp), _cursor.getString(_cursorIndexOfBookMarkType)));
                    }
                    return arrayList;
                } finally {
                    // Only the cursor is closed per run; the statement must survive for the next
                    // re-query.
                    _cursor.close();
                }
            }

            // The query is shared by every run of this callable, so it is released only once the callable is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void deleteById(String chatmessageId) {
        // Room's guard against running this blocking call inside a suspending transaction.
        this.db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.deleteAdapter.acquire();
        if (chatmessageId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, chatmessageId);
        }
        // The finally block ends the transaction and returns the statement even if the delete
        // throws, so the next call can acquire it again.
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.deleteAdapter.release(_stmt);
        }
    }

    public void updateBookmark(BookMarkModel obj) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // handle binds the model and runs the update; a messageId with no stored row changes
            // zero rows without raising an error.
            this.updateAdapter.handle(obj);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public BookMarkModel getById(String chatmessageId) {
        // Only the first matching row is used, and the result is null when none matches or the id
        // is null.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bookmark_table WHERE messageId= ?", 1);
        if (chatmessageId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, chatmessageId);
        }
        this.db.assertNotSuspendingTransaction();
        BookMarkModel _result = null;
        Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
            int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
            int _cursorIndexOfBookMarkType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookMarkType");
            if (_cursor.moveToFirst()) {
                _result = new BookMarkModel(_cursor.getString(_cursorIndexOfMessageId), _cursor.getString(_cursorIndexOfBody), _cursor.getLong(_cursorIndexOfTimeStamp), _cursor.getString(_cursorIndexOfBookMarkType));
            }
            return _result;
        } finally {
            _cursor.close();
            // Unlike the LiveData query, this statement serves a single call and is released right
            // after it.
            _statement.release();
        }
    }

    @Override
    public void insert(BookMarkModel obj) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Committed only if insert returns; an exception skips setTransactionSuccessful, so
            // endTransaction rolls the insert back.
            this.insertAdapter.insert(obj);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Deletes the row with the bookmark's messageId; its other fields are not compared.
     */
    @Override
    public void delete(BookMarkModel obj) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.deletionAdapter.handle(obj);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }
}
