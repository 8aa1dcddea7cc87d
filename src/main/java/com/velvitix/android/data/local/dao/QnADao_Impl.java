/*
 * Stores and reads user records of the `qna_table` SQLite table through Room, turning each `Data`
 * object into one row of eleven columns and back. Writes go through an insertion adapter and a
 * reusable delete statement. Reads come from three queries: a LiveData list of all rows, a paged
 * source ordered by `id` descending, and a one-row lookup of the highest `id`. All of them share
 * the `RoomDatabase` and one converter that stores the images list as a single string column.
 */
package com.velvitix.android.data.local.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velvitix.android.Utils.dataConverters.QnAUserImageXConverter;
import com.velvitix.android.data.remote.qNa.response.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements `QnADao` on top of a `RoomDatabase`, binding and reading `Data` fields by fixed
 * column names and placeholder positions that must stay in step with the table's columns.
 */
@SuppressWarnings("unchecked")
public final class QnADao_Impl implements QnADao {
    /**
     * Database used for transactions, one-off cursors and the invalidation tracker that drives the
     * observable and paged reads.
     */
    private final RoomDatabase db;

    /**
     * Built once in the constructor and reused for every `addQnA` call, so the INSERT SQL is
     * compiled only as needed by Room rather than per row.
     */
    private final EntityInsertionAdapter<Data> __insertionAdapterOfData;

    /**
     * One compiled DELETE statement shared across calls; each call must acquire it and release it
     * afterwards so later calls can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteQnAUSerID;

    /**
     * Single converter instance used both when binding `images` on insert and when restoring it in
     * all three read paths, so the stored string format stays the same in both directions.
     */
    private final QnAUserImageXConverter qnAUserImageXConverter = new QnAUserImageXConverter();

    public QnADao_Impl(RoomDatabase __db) {
        this.db = __db;
        // The adapter pairs the column list in `createQuery` with `bind`, which fills placeholders
        // 1 to 11 in that same order.
        this.__insertionAdapterOfData = new EntityInsertionAdapter<Data>(__db) {
            @Override
            public String createQuery() {
                // With OR IGNORE, a row that breaks a uniqueness or other constraint on the table
                // is skipped without an error, so an existing row is kept rather than replaced.
                return "INSERT OR IGNORE INTO `qna_table` (`age`,`city`,`distance`,`gender`,`height`,`id`,`images`,`name`,`profilePic`,`userLocale`,`userType`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Data value) {
                if (value.getAge() == null) {
                    stmt.bindNull(1);
                } else {
                    // `getAge()` is an `Integer` that is unboxed to a long here, so the null check
                    // above is what prevents a NullPointerException.
                    stmt.bindLong(1, value.getAge());
                }
                if (value.getCity() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCity());
                }
                if (value.getDistance() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getDistance());
                }
                if (value.getGender() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getGender());
                }
                if (value.getHeight() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getHeight());
                }
                if (value.getId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getId());
                }
                final String _tmp;
                // The images list is flattened to one string; if the converter yields null, the
                // column gets NULL.
                _tmp = qnAUserImageXConverter.saveList(value.getImages());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }
                if (value.getName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getName());
                }
                if (value.getProfilePic() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getProfilePic());
                }
                if (value.getUserLocale() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getUserLocale());
                }
                if (value.getUserType() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getUserType());
                }
            }
        };
        // Delete by `id`, with the single placeholder filled per call in `deleteQnAUSerID`.
        this.__preparedStmtOfDeleteQnAUSerID = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM qna_table WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public void addQnA(final Data data) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            __insertionAdapterOfData.insert(data);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteQnAUSerID(final String qnAID) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteQnAUSerID.acquire();
        if (qnAID == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, qnAID);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Released in the finally block after the transaction ends, so the shared statement
            // goes back for reuse even when the delete throws.
            __preparedStmtOfDeleteQnAUSerID.release(_stmt);
        }
    }

    @Override
    public LiveData<List<Data>> getQnAUser() {
        final String _sql = "SELECT * FROM qna_table";
        // The query statement takes no arguments and lives as long as the returned LiveData; it is
        // released only in the callable's `finalize`.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return db.getInvalidationTracker().createLiveData(new String[]{"qna_table"}, false, new Callable<List<Data>>() {
            @Override
            public List<Data> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // Column positions are looked up by name once per run, so the order of `SELECT
                    // *` columns does not matter; a missing column throws instead of reading the
                    // wrong data.
                    final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
                    final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
                    final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
                    final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
                    final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
                    final int _cursorIndexOfUserLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "userLocale");
                    final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
                    // The list is sized from the row count up front; an empty table yields an
                    // empty list, not null.
                    final List<Data> _result = new ArrayList<Data>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Data _item;
                        final Integer _tmpAge;
                        // `isNull` is checked for the two numeric columns because `getInt` on a
                        // NULL value would return a number and lose the distinction; for example,
                        // a NULL age stays null rather than becoming 0.
                        if (_cursor.isNull(_cursorIndexOfAge)) {
                            _tmpAge = null;
                        } else {
                            _tmpAge = _cursor.getInt(_cursorIndexOfAge);
                        }
                        final String _tmpCity;
                        // String columns need no check, since `getString` returns null for a NULL
                        // value.
                        _tmpCity = _cursor.getString(_cursorIndexOfCity);
                        final Integer _tmpDistance;
                        if (_cursor.isNull(_cursorIndexOfDistance)) {
                            _tmpDistance = null;
                        } else {
                            _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
                        }
                        final String _tmpGender;
                        _tmpGender = _cursor.getString(_cursorIndexOfGender);
                        final String _tmpHeight;
                        _tmpHeight = _cursor.getString(_cursorIndexOfHeight);
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final ArrayList<String> _tmpImages;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfImages);
                        // Turns the stored string back into the `ArrayList` of images using the
                        // same converter that wrote it.
                        _tmpImages = qnAUserImageXConverter.restoreList(_tmp);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpProfilePic;
                        _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
                        final String _tmpUserLocale;
                        _tmpUserLocale = _cursor.getString(_cursorIndexOfUserLocale);
                        final String _tmpUserType;
                        _tmpUserType = _cursor.getString(_cursorIndexOfUserType);
                        // Argument order must match the `Data` constructor; swapping two String
                        // values here would compile but put values in the wrong fields.
                        _item = new Data(_tmpAge,_tmpCity,_tmpDistance,_tmpGender,_tmpHeight,_tmpId,_tmpImages,_tmpName,_tmpProfilePic,_tmpUserLocale,_tmpUserType);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed even when a column lookup or conversion throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Releases the query statement once the callable is garbage-collected, since the
                // LiveData may rerun it any number of times before then.
                _statement.release();
            }
        });
    }

    @Override
    public DataSource.Factory<Integer, Data> getQnAUserList() {
        final String _sql = "SELECT * FROM qna_table ORDER BY id DESC";
        // One statement is shared by every data source this factory creates, and each one applies
        // its own limit and offset to it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new DataSource.Factory<Integer, Data>() {
            @Override
            public LimitOffsetDataSource<Data> create() {
                // The data source watches `qna_table` and invalidates itself when the table
                // changes, after which the paging library asks the factory for a fresh source.
                return new LimitOffsetDataSource<Data>(db, _statement, false, "qna_table") {
                    @Override
                    @SuppressWarnings("deprecation")
                    protected List<Data> convertRows(Cursor cursor) {
                        final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(cursor, "age");
                        final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(cursor, "city");
                        final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(cursor, "distance");
                        final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(cursor, "gender");
                        final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(cursor, "height");
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(cursor, "images");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(cursor, "profilePic");
                        final int _cursorIndexOfUserLocale = CursorUtil.getColumnIndexOrThrow(cursor, "userLocale");
                        final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(cursor, "userType");
                        final List<Data> _result = new ArrayList<Data>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            final Data _item;
                            final Integer _tmpAge;
                            // As above, NULL numbers are kept as null instead of being read back
                            // as a number.
                            if (cursor.isNull(_cursorIndexOfAge)) {
                                _tmpAge = null;
                            } else {
                                _tmpAge = cursor.getInt(_cursorIndexOfAge);
                            }
                            final String _tmpCity;
                            _tmpCity = cursor.getString(_cursorIndexOfCity);
                            final Integer _tmpDistance;
                            if (cursor.isNull(_cursorIndexOfDistance)) {
                                _tmpDistance = null;
                            } else {
                                _tmpDistance = cursor.getInt(_cursorIndexOfDistance);
                            }
                            final String _tmpGender;
                            _tmpGender = cursor.getString(_cursorIndexOfGender);
                            final String _tmpHeight;
                            _tmpHeight = cursor.getString(_cursorIndexOfHeight);
                            final String _tmpId;
                            _tmpId = cursor.getString(_cursorIndexOfId);
                            final ArrayList<String> _tmpImages;
                            final String _tmp;
                            _tmp = cursor.getString(_cursorIndexOfImages);
                            // Images are restored from the stored string just as in the LiveData
                            // path.
                            _tmpImages = qnAUserImageXConverter.restoreList(_tmp);
                            final String _tmpName;
                            _tmpName = cursor.getString(_cursorIndexOfName);
                            final String _tmpProfilePic;
                            _tmpProfilePic = cursor.getString(_cursorIndexOfProfilePic);
                            final String _tmpUserLocale;
                            _tmpUserLocale = cursor.getString(_cursorIndexOfUserLocale);
                            final String _tmpUserType;
                            _tmpUserType = cursor.getString(_cursorIndexOfUserType);
                            _item = new Data(_tmpAge,_tmpCity,_tmpDistance,_tmpGender,_tmpHeight,_tmpId,_tmpImages,_tmpName,_tmpProfilePic,_tmpUserLocale,_tmpUserType);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    @Override
    public Data getTopQnAUSer() {
        final String _sql = "SELECT * FROM qna_table ORDER BY id DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The check runs before the query so the blocking read is refused if this thread has a
        // suspending transaction open.
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
            final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
            final int _cursorIndexOfUserLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "userLocale");
            final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            final Data _result;
            // `moveToFirst` is false only when no row came back, which with LIMIT 1 means the
            // table is empty.
            if(_cursor.moveToFirst()) {
                final Integer _tmpAge;
                if (_cursor.isNull(_cursorIndexOfAge)) {
                    _tmpAge = null;
                } else {
                    _tmpAge = _cursor.getInt(_cursorIndexOfAge);
                }
                final String _tmpCity;
                _tmpCity = _cursor.getString(_cursorIndexOfCity);
                final Integer _tmpDistance;
                if (_cursor.isNull(_cursorIndexOfDistance)) {
                    _tmpDistance = null;
                } else {
                    _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
                }
                final String _tmpGender;
                _tmpGender = _cursor.getString(_cursorIndexOfGender);
                final String _tmpHeight;
                _tmpHeight = _cursor.getString(_cursorIndexOfHeight);
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final ArrayList<String> _tmpImages;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfImages);
                _tmpImages = qnAUserImageXConverter.restoreList(_tmp);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpProfilePic;
                _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
                final String _tmpUserLocale;
                _tmpUserLocale = _cursor.getString(_cursorIndexOfUserLocale);
                final String _tmpUserType;
                _tmpUserType = _cursor.getString(_cursorIndexOfUserType);
                _result = new Data(_tmpAge,_tmpCity,_tmpDistance,_tmpGender,_tmpHeight,_tmpId,_tmpImages,_tmpName,_tmpProfilePic,_tmpUserLocale,_tmpUserType);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Unlike the LiveData path, this statement is used once, so it is released right after
            // the cursor is closed.
            _statement.release();
        }
    }
}
