/*
 * Persists transaction-history rows in `transactions_history` through Room and serves them as a
 * paged list, newest first. Inserts replace rows that clash on a unique key. The additionalInfo
 * object passes through ReplyJson both ways: it is turned into a string when bound and parsed back
 * when each page is read. Deletes either empty the table or drop rows at or before a given time,
 * each in its own transaction, with a shared compiled statement that is released afterwards.
 * replaceAll runs the interface's default body inside one transaction.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import app.transactions.TransactionsItem;

import com.velvitix.android.utils_new.serialization.ReplyJson;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TransactionHistoryDaoImpl implements ItemDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<TransactionsItem> insertAdapter;
    /**
     * Deletes every row whose time is at or below the bound value; used by deleteById.
     */
    private final SharedSQLiteStatement deleteOlderAdapter;
    private final SharedSQLiteStatement deleteAllAdapter;

    public TransactionHistoryDaoImpl(RoomDatabase db) {
        this.db = db;
        this.insertAdapter = new EntityInsertionAdapter<TransactionsItem>(db) {
            @Override
            public String createQuery() {
                // OR REPLACE: an item that clashes with a stored row on a unique key overwrites
                // that row instead of failing the batch.
                return "INSERT OR REPLACE INTO `transactions_history` (`amount`,`action`,`additionalInfo`,`id`,`time`,`txnInfo`,`txnType`,`userId`,`duration`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TransactionsItem value) {
                stmt.bindLong(1, value.getAmount());
                if (value.getAction() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAction());
                }
                // additionalInfo is stored as the JSON string that ReplyJson produces, and a null
                // result is stored as SQL NULL.
                String _tmp = ReplyJson.userToJson(value.getAdditionalInfo());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                if (value.getId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getId());
                }
                stmt.bindLong(5, value.getTime());
                if (value.getTxnInfo() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTxnInfo());
                }
                if (value.getTxnType() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTxnType());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getUserId());
                }
                // duration is nullable, so NULL is kept apart from zero here and comes back as
                // null on read.
                if (value.getDuration() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.getDuration());
                }
            }
        };
        this.deleteOlderAdapter = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM transactions_history WHERE time<=?";
            }
        };
        this.deleteAllAdapter = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM transactions_history";
            }
        };
    }

    @Override
    public void insertAll(List<TransactionsItem> items) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // All items go in under one transaction, so if any insert throws, none of them are
            // committed.
            this.insertAdapter.insert(items);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public DataSource.Factory<Integer, TransactionsItem> getPagedItems() {
        // Takes no bind arguments; the paging source wraps this query with its own LIMIT and
        // OFFSET for each page.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM transactions_history ORDER BY time DESC", 0);
        // Each create call builds a fresh source over the same statement; after table writes
        // invalidate the old source, the paging library asks for a new one.
        return new DataSource.Factory<Integer, TransactionsItem>() {
            @Override
            public LimitOffsetDataSource<TransactionsItem> create() {
                return new LimitOffsetDataSource<TransactionsItem>(TransactionHistoryDaoImpl.this.db, _statement, false, "transactions_history") {
                    @Override
                    protected List<TransactionsItem> convertRows(Cursor cursor) {
                        int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(cursor, "amount");
                        int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(cursor, "action");
                        int _cursorIndexOfAdditionalInfo = CursorUtil.getColumnIndexOrThrow(cursor, "additionalInfo");
                        int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                        int _cursorIndexOfTxnInfo = CursorUtil.getColumnIndexOrThrow(cursor, "txnInfo");
                        int _cursorIndexOfTxnType = CursorUtil.getColumnIndexOrThrow(cursor, "txnType");
                        int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                        int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
                        List<TransactionsItem> _result = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            String string = cursor.getString(_cursorIndexOfAdditionalInfo);
                            // isNull is checked before getInt, because getInt would turn a NULL
                            // duration into 0.
                            _result.add(new TransactionsItem(cursor.getInt(_cursorIndexOfAmount), cursor.getString(_cursorIndexOfAction), ReplyJson.jsonToUser(string), cursor.getString(_cursorIndexOfId), cursor.getLong(_cursorIndexOfTime), cursor.getString(_cursorIndexOfTxnInfo), cursor.getString(_cursorIndexOfTxnType), cursor.getString(_cursorIndexOfUserId), cursor.isNull(_cursorIndexOfDuration) ? null : Integer.valueOf(cursor.getInt(_cursorIndexOfDuration))));
                        }
                        return _result;
                    }
                };
            }
        };
    }

    @Override
    public void replaceAll(List<TransactionsItem> items, boolean createNewList) {
        // Any calls the default body makes on this DAO nest inside this transaction, so the whole
        // replacement is committed at once, or rolled back together if anything throws.
        this.db.beginTransaction();
        try {
            ItemDao.DefaultImpls.replaceAll(this, items, createNewList);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void clear() {
        this.db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.deleteAllAdapter.acquire();
        this.db.beginTransaction();
        try {
            // Removes every row in one statement; the table's invalidation then reaches paged
            // sources built over it.
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.deleteAllAdapter.release(_stmt);
        }
    }

    @Override
    public void deleteById(long timeLimit) {
        this.db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.deleteOlderAdapter.acquire();
        _stmt.bindLong(1, timeLimit);
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            // Returned in the finally block so the shared statement is free for the next call even
            // when the delete throws.
            this.deleteOlderAdapter.release(_stmt);
        }
    }
}
