/*
 * Reads and writes Message objects as rows of the SQLite table message_table through Room, behind
 * the MessageDao interface. Writes (insert, update, single delete and the two bulk deletes) each
 * run in their own transaction, using adapters and reusable statements built once in the
 * constructor. Reads bind their arguments into a pooled RoomSQLiteQuery, run it through
 * DBUtil.query and turn each cursor row into a Message with the same thirteen-column mapping.
 * One-shot reads release the query in a finally block. The LiveData and paged reads keep it bound
 * so it can be rerun whenever message_table changes.
 */
package com.velvitix.android.data.local.dao;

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

import com.velvitix.android.data.remote.chat.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl implements MessageDao {
    // The Room database that every statement and query here runs against. It also supplies the
    // transactions, the invalidation tracker behind the LiveData reads, and the table observation
    // that the paged source relies on.
    private final RoomDatabase __db;

    // Writes a whole Message in one statement. Because it uses INSERT OR IGNORE, a row that breaks
    // a constraint against an existing one is skipped rather than replacing it, so addNewMessage
    // never overwrites stored data.
    private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;

    // Removes one row matched on its id column; no other field of the passed Message is read.
    private final EntityDeletionOrUpdateAdapter<Message> __deletionAdapterOfMessage;

    // Rewrites every column of the row whose id equals the Message's id. It binds values in the
    // same order as the insert adapter, then binds the id again for the WHERE clause.
    private final EntityDeletionOrUpdateAdapter<Message> __updateAdapterOfMessage;

    // One reusable compiled statement that clears the whole table. Each use must acquire it and
    // then release it so it can be handed out again.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllMessages;

    // Reusable delete-by-match statement whose single placeholder is bound anew on each call. Like
    // the statement above, every use is bracketed by acquire and release.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllMessagesWithMatchID;

    // Builds the adapters and reusable statements once, so later calls only bind values. Each
    // object only supplies its SQL here; Room compiles it when the statement is first acquired.
    public MessageDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
            @Override
            public String createQuery() {
                // The column order in this list fixes the bind positions used below:
                // attachmentBody is 1, attachmentType 2, and so on up to isCom at 13. Adding or
                // reordering a column means changing both this string and every bind index, or
                // values land in the wrong columns.
                return "INSERT OR IGNORE INTO `message_table` (`attachmentBody`,`attachmentType`,`body`,`date`,`fromNeargroup`,`id`,`matchId`,`msgStatus`,`senderId`,`colorHex`,`question`,`bmark`,`isCom`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Message value) {
                if (value.getAttachmentBody() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAttachmentBody());
                }
                stmt.bindLong(2, value.getAttachmentType());
                if (value.getBody() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getBody());
                }
                stmt.bindLong(4, value.getDate());
                final int _tmp;
                // fromNeargroup is a primitive boolean stored as an integer: true becomes 1 and
                // false becomes 0. The fromNeargroup=1 and fromNeargroup=0 tests in the paged
                // query compare against exactly these values.
                _tmp = value.getFromNeargroup() ? 1 : 0;
                stmt.bindLong(5, _tmp);
                if (value.getId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getId());
                }
                if (value.getMatchId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getMatchId());
                }
                // msgStatus is an Integer, so a missing status is stored as NULL. A NULL row never
                // satisfies msgStatus=0 or msgStatus = 1, so the unread-count, unread-list and
                // last-read queries all leave it out.
                if (value.getMsgStatus() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getMsgStatus());
                }
                if (value.getSenderId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getSenderId());
                }
                if (value.getColorHex() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getColorHex());
                }
                if (value.getQuestion() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getQuestion());
                }
                // bmark has three states: null is stored as NULL, true as 1 and false as 0. For
                // example, a Message whose getBmark() returns false is stored as 0. The bmark = 1
                // bookmark query skips it, just as it skips a null one.
                final Integer _tmp_1;
                if (value.getBmark() == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.getBmark() ? 1 : 0;
                }
                if (_tmp_1 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, _tmp_1);
                }
                final int _tmp_2;
                // isCom is a primitive boolean, so it is always stored as 1 or 0 and never as
                // NULL.
                _tmp_2 = value.isCom() ? 1 : 0;
                stmt.bindLong(13, _tmp_2);
            }
        };
        this.__deletionAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `message_table` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Message value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        this.__updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT stops this statement with an exception if it breaks a
                // constraint. updateMessage then ends its transaction without marking it
                // successful, so the change is rolled back. The SET list also writes the id back
                // into itself.
                return "UPDATE OR ABORT `message_table` SET `attachmentBody` = ?,`attachmentType` = ?,`body` = ?,`date` = ?,`fromNeargroup` = ?,`id` = ?,`matchId` = ?,`msgStatus` = ?,`senderId` = ?,`colorHex` = ?,`question` = ?,`bmark` = ?,`isCom` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Message value) {
                if (value.getAttachmentBody() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAttachmentBody());
                }
                stmt.bindLong(2, value.getAttachmentType());
                if (value.getBody() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getBody());
                }
                stmt.bindLong(4, value.getDate());
                final int _tmp;
                _tmp = value.getFromNeargroup() ? 1 : 0;
                stmt.bindLong(5, _tmp);
                if (value.getId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getId());
                }
                if (value.getMatchId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getMatchId());
                }
                if (value.getMsgStatus() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getMsgStatus());
                }
                if (value.getSenderId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getSenderId());
                }
                if (value.getColorHex() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getColorHex());
                }
                if (value.getQuestion() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getQuestion());
                }
                final Integer _tmp_1;
                if (value.getBmark() == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.getBmark() ? 1 : 0;
                }
                if (_tmp_1 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, _tmp_1);
                }
                final int _tmp_2;
                _tmp_2 = value.isCom() ? 1 : 0;
                stmt.bindLong(13, _tmp_2);
                // The 14th placeholder is the WHERE id = ? key. A null id matches no row, so
                // updating a Message that has no id changes nothing.
                if (value.getId() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getId());
                }
            }
        };
        this.__preparedStmtOfDeleteAllMessages = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Has no placeholders, so the statement is executed as acquired with nothing to
                // bind.
                final String _query = "DELETE FROM message_table";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllMessagesWithMatchID = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // matchId=? uses SQL equality, so binding NULL deletes nothing, not even rows
                // whose matchId is itself NULL.
                final String _query = "DELETE FROM message_table WHERE matchId=?";
                return _query;
            }
        };
    }

    @Override
    public Long addNewMessage(final Message message) {
        // Room's check that this blocking call is not made from inside a suspending transaction;
        // it throws in that case. Every blocking method below begins with the same guard.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            Long _result = __insertionAdapterOfMessage.insertAndReturnId(message);
            // Marking the transaction successful before endTransaction is what commits the insert.
            // If insertAndReturnId throws, this line is skipped, and endTransaction in the finally
            // block rolls back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteMessage(final Message message) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfMessage.handle(message);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateMessage(final Message message) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfMessage.handle(message);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllMessages() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMessages.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllMessages.release(_stmt);
        }
    }

    @Override
    public void deleteAllMessagesWithMatchID(final String matchId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMessagesWithMatchID.acquire();
        int _argIndex = 1;
        if (matchId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, matchId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllMessagesWithMatchID.release(_stmt);
        }
    }

    @Override
    public Message getLatestMessage(final String matchID) {
        final String _sql = "SELECT * FROM message_table WHERE matchId=? ORDER BY date DESC LIMIT 1";
        // Takes a pooled query object sized for one argument. It has to be released in the finally
        // block below, or it is never returned to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (matchID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchID);
        }
        __db.assertNotSuspendingTransaction();
        // false means the cursor is read directly rather than copied into memory first, and null
        // means no cancellation signal. The query runs synchronously on the calling thread.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name on each cursor instead of being assumed. This
            // keeps SELECT * working whatever the table's physical column order is, and a missing
            // column throws IllegalArgumentException.
            final int _cursorIndexOfAttachmentBody = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentBody");
            final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfFromNeargroup = CursorUtil.getColumnIndexOrThrow(_cursor, "fromNeargroup");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
            final int _cursorIndexOfMsgStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
            final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
            final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
            final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
            final int _cursorIndexOfBmark = CursorUtil.getColumnIndexOrThrow(_cursor, "bmark");
            final int _cursorIndexOfIsCom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCom");
            final Message _result;
            // moveToFirst is false on an empty result; that is how an unknown match, or a null
            // matchID, ends in a null return.
            if (_cursor.moveToFirst()) {
                final String _tmpAttachmentBody;
                // Cursor.getString returns null for a NULL cell, so the nullable text columns need
                // no isNull check.
                _tmpAttachmentBody = _cursor.getString(_cursorIndexOfAttachmentBody);
                final int _tmpAttachmentType;
                _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfBody);
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final boolean _tmpFromNeargroup;
                final int _tmp;
                // fromNeargroup is read as an int, and any nonzero value counts as true, so 1 maps
                // back to true and 0 to false.
                _tmp = _cursor.getInt(_cursorIndexOfFromNeargroup);
                _tmpFromNeargroup = _tmp != 0;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpMatchId;
                _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
                final Integer _tmpMsgStatus;
                // isNull is checked first because getInt would turn a NULL cell into 0. A missing
                // status would then be indistinguishable from status 0.
                if (_cursor.isNull(_cursorIndexOfMsgStatus)) {
                    _tmpMsgStatus = null;
                } else {
                    _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
                }
                final String _tmpSenderId;
                _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                final String _tmpColorHex;
                _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
                final String _tmpQuestion;
                _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                final Boolean _tmpBmark;
                final Integer _tmp_1;
                // bmark is decoded in two steps so that its three states survive the round trip.
                // For example, NULL becomes null, 0 becomes false, and 1 or any other nonzero
                // value becomes true.
                if (_cursor.isNull(_cursorIndexOfBmark)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfBmark);
                }
                if (_tmp_1 == null) {
                    _tmpBmark = null;
                } else {
                    _tmpBmark = _tmp_1 != 0;
                }
                final boolean _tmpIsCom;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCom);
                _tmpIsCom = _tmp_2 != 0;
                // Arguments are passed by position in the table's column order. Any change to
                // Message's constructor parameters therefore has to be mirrored here and in every
                // other read method of this class.
                _result = new Message(_tmpAttachmentBody,_tmpAttachmentType,_tmpBody,_tmpDate,_tmpFromNeargroup,_tmpId,_tmpMatchId,_tmpMsgStatus,_tmpSenderId,_tmpColorHex,_tmpQuestion,_tmpBmark,_tmpIsCom);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both calls sit in finally, so the cursor is closed and the pooled query returned
            // even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public DataSource.Factory<Integer, Message> getAllMessageWithMatchId(final String matchId,
            final String senderId) {
        // Keeps a row if it is not from the near group, or if it is from the near group and its
        // senderId differs from the given one. Example with senderId "s": (fromNeargroup=1,
        // senderId "s") is dropped, (1, "t") is kept and (0, "s") is kept. A null senderId makes
        // senderId <> ? never true, so every near-group row is dropped. Near-group rows with a
        // NULL senderId are dropped the same way.
        final String _sql = "SELECT * FROM message_table WHERE matchId=? AND ((fromNeargroup=1 AND senderId <> ?) or fromNeargroup=0) ORDER BY date DESC";
        // This query is bound once, here, and handed to every data source the factory creates.
        // Each new source reuses these same two bindings.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (matchId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchId);
        }
        _argIndex = 2;
        if (senderId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, senderId);
        }
        // create is called each time the previous source is invalidated, so every generation of
        // paged data starts from a fresh LimitOffsetDataSource over the same query.
        return new DataSource.Factory<Integer, Message>() {
            @Override
            public LimitOffsetDataSource<Message> create() {
                // Watches message_table: any write to it invalidates this source, and the paging
                // library then asks the factory for a new one. The false argument means the count
                // and page queries are not wrapped in a transaction.
                return new LimitOffsetDataSource<Message>(__db, _statement, false, "message_table") {
                    @Override
                    protected List<Message> convertRows(Cursor cursor) {
                        final int _cursorIndexOfAttachmentBody = CursorUtil.getColumnIndexOrThrow(cursor, "attachmentBody");
                        final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(cursor, "attachmentType");
                        final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(cursor, "body");
                        final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                        final int _cursorIndexOfFromNeargroup = CursorUtil.getColumnIndexOrThrow(cursor, "fromNeargroup");
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(cursor, "matchId");
                        final int _cursorIndexOfMsgStatus = CursorUtil.getColumnIndexOrThrow(cursor, "msgStatus");
                        final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(cursor, "senderId");
                        final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(cursor, "colorHex");
                        final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(cursor, "question");
                        final int _cursorIndexOfBmark = CursorUtil.getColumnIndexOrThrow(cursor, "bmark");
                        final int _cursorIndexOfIsCom = CursorUtil.getColumnIndexOrThrow(cursor, "isCom");
                        // getCount pre-sizes the list, so a page of, say, 20 rows fills it without
                        // regrowth. moveToNext from the cursor's start position visits each row
                        // exactly once.
                        final List<Message> _result = new ArrayList<Message>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final Message _item;
                            final String _tmpAttachmentBody;
                            _tmpAttachmentBody = cursor.getString(_cursorIndexOfAttachmentBody);
                            final int _tmpAttachmentType;
                            _tmpAttachmentType = cursor.getInt(_cursorIndexOfAttachmentType);
                            final String _tmpBody;
                            _tmpBody = cursor.getString(_cursorIndexOfBody);
                            final long _tmpDate;
                            _tmpDate = cursor.getLong(_cursorIndexOfDate);
                            final boolean _tmpFromNeargroup;
                            final int _tmp;
                            _tmp = cursor.getInt(_cursorIndexOfFromNeargroup);
                            _tmpFromNeargroup = _tmp != 0;
                            final String _tmpId;
                            _tmpId = cursor.getString(_cursorIndexOfId);
                            final String _tmpMatchId;
                            _tmpMatchId = cursor.getString(_cursorIndexOfMatchId);
                            final Integer _tmpMsgStatus;
                            if (cursor.isNull(_cursorIndexOfMsgStatus)) {
                                _tmpMsgStatus = null;
                            } else {
                                _tmpMsgStatus = cursor.getInt(_cursorIndexOfMsgStatus);
                            }
                            final String _tmpSenderId;
                            _tmpSenderId = cursor.getString(_cursorIndexOfSenderId);
                            final String _tmpColorHex;
                            _tmpColorHex = cursor.getString(_cursorIndexOfColorHex);
                            final String _tmpQuestion;
                            _tmpQuestion = cursor.getString(_cursorIndexOfQuestion);
                            final Boolean _tmpBmark;
                            final Integer _tmp_1;
                            if (cursor.isNull(_cursorIndexOfBmark)) {
                                _tmp_1 = null;
                            } else {
                                _tmp_1 = cursor.getInt(_cursorIndexOfBmark);
                            }
                            if (_tmp_1 == null) {
                                _tmpBmark = null;
                            } else {
                                _tmpBmark = _tmp_1 != 0;
                            }
                            final boolean _tmpIsCom;
                            final int _tmp_2;
                            _tmp_2 = cursor.getInt(_cursorIndexOfIsCom);
                            _tmpIsCom = _tmp_2 != 0;
                            _item = new Message(_tmpAttachmentBody,_tmpAttachmentType,_tmpBody,_tmpDate,_tmpFromNeargroup,_tmpId,_tmpMatchId,_tmpMsgStatus,_tmpSenderId,_tmpColorHex,_tmpQuestion,_tmpBmark,_tmpIsCom);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    @Override
    public List<Message> getUnreadMessage(final String senderID, final String matchID) {
        final String _sql = "SELECT * FROM message_table WHERE msgStatus=0 AND senderId<>? AND matchId=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (senderID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, senderID);
        }
        _argIndex = 2;
        if (matchID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchID);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfAttachmentBody = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentBody");
            final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfFromNeargroup = CursorUtil.getColumnIndexOrThrow(_cursor, "fromNeargroup");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
            final int _cursorIndexOfMsgStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
            final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
            final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
            final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
            final int _cursorIndexOfBmark = CursorUtil.getColumnIndexOrThrow(_cursor, "bmark");
            final int _cursorIndexOfIsCom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCom");
            // An empty result produces an empty list, never null.
            final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Message _item;
                final String _tmpAttachmentBody;
                _tmpAttachmentBody = _cursor.getString(_cursorIndexOfAttachmentBody);
                final int _tmpAttachmentType;
                _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfBody);
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final boolean _tmpFromNeargroup;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromNeargroup);
                _tmpFromNeargroup = _tmp != 0;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpMatchId;
                _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
                final Integer _tmpMsgStatus;
                if (_cursor.isNull(_cursorIndexOfMsgStatus)) {
                    _tmpMsgStatus = null;
                } else {
                    _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
                }
                final String _tmpSenderId;
                _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                final String _tmpColorHex;
                _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
                final String _tmpQuestion;
                _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                final Boolean _tmpBmark;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfBmark)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfBmark);
                }
                if (_tmp_1 == null) {
                    _tmpBmark = null;
                } else {
                    _tmpBmark = _tmp_1 != 0;
                }
                final boolean _tmpIsCom;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCom);
                _tmpIsCom = _tmp_2 != 0;
                _item = new Message(_tmpAttachmentBody,_tmpAttachmentType,_tmpBody,_tmpDate,_tmpFromNeargroup,_tmpId,_tmpMatchId,_tmpMsgStatus,_tmpSenderId,_tmpColorHex,_tmpQuestion,_tmpBmark,_tmpIsCom);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<Message>> getAllMessages(final String matchId) {
        final String _sql = "SELECT * FROM message_table WHERE matchId=? ORDER BY date DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (matchId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchId);
        }
        // The table array names what to watch, so a write to any row of message_table triggers a
        // rerun, even a write to another match. false means each rerun is not wrapped in a
        // transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"message_table"}, false, new Callable<List<Message>>() {
            @Override
            public List<Message> call() throws Exception {
                // The callable runs on Room's background query executor rather than on the
                // caller's thread. This method therefore binds its argument without the
                // suspending-transaction guard used by the blocking reads.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfAttachmentBody = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentBody");
                    final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
                    final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
                    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    final int _cursorIndexOfFromNeargroup = CursorUtil.getColumnIndexOrThrow(_cursor, "fromNeargroup");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
                    final int _cursorIndexOfMsgStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
                    final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
                    final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
                    final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
                    final int _cursorIndexOfBmark = CursorUtil.getColumnIndexOrThrow(_cursor, "bmark");
                    final int _cursorIndexOfIsCom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCom");
                    final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Message _item;
                        final String _tmpAttachmentBody;
                        _tmpAttachmentBody = _cursor.getString(_cursorIndexOfAttachmentBody);
                        final int _tmpAttachmentType;
                        _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
                        final String _tmpBody;
                        _tmpBody = _cursor.getString(_cursorIndexOfBody);
                        final long _tmpDate;
                        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                        final boolean _tmpFromNeargroup;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfFromNeargroup);
                        _tmpFromNeargroup = _tmp != 0;
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpMatchId;
                        _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
                        final Integer _tmpMsgStatus;
                        if (_cursor.isNull(_cursorIndexOfMsgStatus)) {
                            _tmpMsgStatus = null;
                        } else {
                            _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
                        }
                        final String _tmpSenderId;
                        _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                        final String _tmpColorHex;
                        _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
                        final String _tmpQuestion;
                        _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                        final Boolean _tmpBmark;
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfBmark)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfBmark);
                        }
                        if (_tmp_1 == null) {
                            _tmpBmark = null;
                        } else {
                            _tmpBmark = _tmp_1 != 0;
                        }
                        final boolean _tmpIsCom;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsCom);
                        _tmpIsCom = _tmp_2 != 0;
                        _item = new Message(_tmpAttachmentBody,_tmpAttachmentType,_tmpBody,_tmpDate,_tmpFromNeargroup,_tmpId,_tmpMatchId,_tmpMsgStatus,_tmpSenderId,_tmpColorHex,_tmpQuestion,_tmpBmark,_tmpIsCom);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed after each run. The statement must survive for the
                    // next rerun, so it is not released here.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Message getMessage(final String id) {
        final String _sql = "SELECT * FROM message_table WHERE id=? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfAttachmentBody = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentBody");
            final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfFromNeargroup = CursorUtil.getColumnIndexOrThrow(_cursor, "fromNeargroup");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
            final int _cursorIndexOfMsgStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
            final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
            final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
            final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
            final int _cursorIndexOfBmark = CursorUtil.getColumnIndexOrThrow(_cursor, "bmark");
            final int _cursorIndexOfIsCom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCom");
            final Message _result;
            // A cursor with no row leaves _result null, which callers receive unchanged.
            if (_cursor.moveToFirst()) {
                final String _tmpAttachmentBody;
                _tmpAttachmentBody = _cursor.getString(_cursorIndexOfAttachmentBody);
                final int _tmpAttachmentType;
                _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfBody);
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final boolean _tmpFromNeargroup;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromNeargroup);
                _tmpFromNeargroup = _tmp != 0;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpMatchId;
                _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
                final Integer _tmpMsgStatus;
                if (_cursor.isNull(_cursorIndexOfMsgStatus)) {
                    _tmpMsgStatus = null;
                } else {
                    _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
                }
                final String _tmpSenderId;
                _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                final String _tmpColorHex;
                _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
                final String _tmpQuestion;
                _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                final Boolean _tmpBmark;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfBmark)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfBmark);
                }
                if (_tmp_1 == null) {
                    _tmpBmark = null;
                } else {
                    _tmpBmark = _tmp_1 != 0;
                }
                final boolean _tmpIsCom;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCom);
                _tmpIsCom = _tmp_2 != 0;
                _result = new Message(_tmpAttachmentBody,_tmpAttachmentType,_tmpBody,_tmpDate,_tmpFromNeargroup,_tmpId,_tmpMatchId,_tmpMsgStatus,_tmpSenderId,_tmpColorHex,_tmpQuestion,_tmpBmark,_tmpIsCom);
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
    public LiveData<Message> getChatMessage(final String id) {
        final String _sql = "SELECT * FROM message_table WHERE id=? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        return __db.getInvalidationTracker().createLiveData(new String[]{"message_table"}, false, new Callable<Message>() {
            @Override
            public Message call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfAttachmentBody = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentBody");
                    final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
                    final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
                    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    final int _cursorIndexOfFromNeargroup = CursorUtil.getColumnIndexOrThrow(_cursor, "fromNeargroup");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
                    final int _cursorIndexOfMsgStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
                    final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
                    final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
                    final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
                    final int _cursorIndexOfBmark = CursorUtil.getColumnIndexOrThrow(_cursor, "bmark");
                    final int _cursorIndexOfIsCom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCom");
                    final Message _result;
                    // Each rerun rebuilds a new Message from the current row, so observers receive
                    // a fresh object rather than a mutated earlier one.
                    if (_cursor.moveToFirst()) {
                        final String _tmpAttachmentBody;
                        _tmpAttachmentBody = _cursor.getString(_cursorIndexOfAttachmentBody);
                        final int _tmpAttachmentType;
                        _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
                        final String _tmpBody;
                        _tmpBody = _cursor.getString(_cursorIndexOfBody);
                        final long _tmpDate;
                        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                        final boolean _tmpFromNeargroup;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfFromNeargroup);
                        _tmpFromNeargroup = _tmp != 0;
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpMatchId;
                        _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
                        final Integer _tmpMsgStatus;
                        if (_cursor.isNull(_cursorIndexOfMsgStatus)) {
                            _tmpMsgStatus = null;
                        } else {
                            _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
                        }
                        final String _tmpSenderId;
                        _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                        final String _tmpColorHex;
                        _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
                        final String _tmpQuestion;
                        _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                        final Boolean _tmpBmark;
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfBmark)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfBmark);
                        }
                        if (_tmp_1 == null) {
                            _tmpBmark = null;
                        } else {
                            _tmpBmark = _tmp_1 != 0;
                        }
                        final boolean _tmpIsCom;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsCom);
                        _tmpIsCom = _tmp_2 != 0;
                        _result = new Message(_tmpAttachmentBody,_tmpAttachmentType,_tmpBody,_tmpDate,_tmpFromNeargroup,_tmpId,_tmpMatchId,_tmpMsgStatus,_tmpSenderId,_tmpColorHex,_tmpQuestion,_tmpBmark,_tmpIsCom);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public int getMessageCountofMatchId(final String matchId) {
        final String _sql = "SELECT COUNT(*) FROM message_table WHERE matchId=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (matchId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                // Column 0 is the only column of a COUNT(*) result, so it is read by position
                // instead of by name.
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
    public LiveData<Message> getRevealStatus(final String senderId, final String matchId) {
        final String _sql = "SELECT * FROM message_table WHERE senderId=? AND attachmentType=5 AND matchId=? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (senderId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, senderId);
        }
        _argIndex = 2;
        if (matchId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchId);
        }
        return __db.getInvalidationTracker().createLiveData(new String[]{"message_table"}, false, new Callable<Message>() {
            @Override
            public Message call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfAttachmentBody = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentBody");
                    final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
                    final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
                    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    final int _cursorIndexOfFromNeargroup = CursorUtil.getColumnIndexOrThrow(_cursor, "fromNeargroup");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
                    final int _cursorIndexOfMsgStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
                    final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
                    final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
                    final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
                    final int _cursorIndexOfBmark = CursorUtil.getColumnIndexOrThrow(_cursor, "bmark");
                    final int _cursorIndexOfIsCom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCom");
                    final Message _result;
                    if (_cursor.moveToFirst()) {
                        final String _tmpAttachmentBody;
                        _tmpAttachmentBody = _cursor.getString(_cursorIndexOfAttachmentBody);
                        final int _tmpAttachmentType;
                        // attachmentType is a primitive int, read without an isNull check; the
                        // filter above has already pinned it to 5 for any row that reaches here.
                        _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
                        final String _tmpBody;
                        _tmpBody = _cursor.getString(_cursorIndexOfBody);
                        final long _tmpDate;
                        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                        final boolean _tmpFromNeargroup;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfFromNeargroup);
                        _tmpFromNeargroup = _tmp != 0;
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpMatchId;
                        _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
                        final Integer _tmpMsgStatus;
                        if (_cursor.isNull(_cursorIndexOfMsgStatus)) {
                            _tmpMsgStatus = null;
                        } else {
                            _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
                        }
                        final String _tmpSenderId;
                        _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                        final String _tmpColorHex;
                        _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
                        final String _tmpQuestion;
                        _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                        final Boolean _tmpBmark;
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfBmark)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfBmark);
                        }
                        if (_tmp_1 == null) {
                            _tmpBmark = null;
                        } else {
                            _tmpBmark = _tmp_1 != 0;
                        }
                        final boolean _tmpIsCom;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsCom);
                        _tmpIsCom = _tmp_2 != 0;
                        _result = new Message(_tmpAttachmentBody,_tmpAttachmentType,_tmpBody,_tmpDate,_tmpFromNeargroup,_tmpId,_tmpMatchId,_tmpMsgStatus,_tmpSenderId,_tmpColorHex,_tmpQuestion,_tmpBmark,_tmpIsCom);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public int getUnReadMessageCount(final String matchID, final String senderID) {
        final String _sql = "SELECT COUNT(*) FROM message_table WHERE msgStatus=0 AND matchId=? AND senderId <> ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (matchID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchID);
        }
        _argIndex = 2;
        if (senderID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, senderID);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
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
    public Message getlastReadMessage(final String matchId) {
        final String _sql = "SELECT * FROM message_table WHERE matchId=? AND msgStatus = 1 ORDER BY date DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (matchId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfAttachmentBody = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentBody");
            final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfFromNeargroup = CursorUtil.getColumnIndexOrThrow(_cursor, "fromNeargroup");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
            final int _cursorIndexOfMsgStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
            final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
            final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
            final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
            final int _cursorIndexOfBmark = CursorUtil.getColumnIndexOrThrow(_cursor, "bmark");
            final int _cursorIndexOfIsCom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCom");
            final Message _result;
            if (_cursor.moveToFirst()) {
                final String _tmpAttachmentBody;
                _tmpAttachmentBody = _cursor.getString(_cursorIndexOfAttachmentBody);
                final int _tmpAttachmentType;
                _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfBody);
                final long _tmpDate;
                // date is read as a long, the same type the insert binds, so the values that ORDER
                // BY compared come back unchanged.
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final boolean _tmpFromNeargroup;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromNeargroup);
                _tmpFromNeargroup = _tmp != 0;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpMatchId;
                _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
                final Integer _tmpMsgStatus;
                if (_cursor.isNull(_cursorIndexOfMsgStatus)) {
                    _tmpMsgStatus = null;
                } else {
                    _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
                }
                final String _tmpSenderId;
                _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                final String _tmpColorHex;
                _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
                final String _tmpQuestion;
                _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                final Boolean _tmpBmark;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfBmark)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfBmark);
                }
                if (_tmp_1 == null) {
                    _tmpBmark = null;
                } else {
                    _tmpBmark = _tmp_1 != 0;
                }
                final boolean _tmpIsCom;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCom);
                _tmpIsCom = _tmp_2 != 0;
                _result = new Message(_tmpAttachmentBody,_tmpAttachmentType,_tmpBody,_tmpDate,_tmpFromNeargroup,_tmpId,_tmpMatchId,_tmpMsgStatus,_tmpSenderId,_tmpColorHex,_tmpQuestion,_tmpBmark,_tmpIsCom);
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
    public List<Message> getAllBookmarkedMessages() {
        final String _sql = "SELECT * FROM message_table WHERE bmark = 1";
        // The query has zero arguments, so nothing is bound, but the pooled object must still be
        // released in finally like every other read.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfAttachmentBody = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentBody");
            final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfFromNeargroup = CursorUtil.getColumnIndexOrThrow(_cursor, "fromNeargroup");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
            final int _cursorIndexOfMsgStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
            final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
            final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
            final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
            final int _cursorIndexOfBmark = CursorUtil.getColumnIndexOrThrow(_cursor, "bmark");
            final int _cursorIndexOfIsCom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCom");
            final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Message _item;
                final String _tmpAttachmentBody;
                _tmpAttachmentBody = _cursor.getString(_cursorIndexOfAttachmentBody);
                final int _tmpAttachmentType;
                _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfBody);
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final boolean _tmpFromNeargroup;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromNeargroup);
                _tmpFromNeargroup = _tmp != 0;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpMatchId;
                _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
                final Integer _tmpMsgStatus;
                if (_cursor.isNull(_cursorIndexOfMsgStatus)) {
                    _tmpMsgStatus = null;
                } else {
                    _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
                }
                final String _tmpSenderId;
                _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                final String _tmpColorHex;
                _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
                final String _tmpQuestion;
                _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                final Boolean _tmpBmark;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfBmark)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfBmark);
                }
                if (_tmp_1 == null) {
                    _tmpBmark = null;
                } else {
                    _tmpBmark = _tmp_1 != 0;
                }
                final boolean _tmpIsCom;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCom);
                _tmpIsCom = _tmp_2 != 0;
                _item = new Message(_tmpAttachmentBody,_tmpAttachmentType,_tmpBody,_tmpDate,_tmpFromNeargroup,_tmpId,_tmpMatchId,_tmpMsgStatus,_tmpSenderId,_tmpColorHex,_tmpQuestion,_tmpBmark,_tmpIsCom);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Message> getQnaOrFeedReply(final String matchId) {
        // The parentheses matter: without them AND binds tighter than or. The query would then
        // also return type-8 rows from every other match.
        final String _sql = "SELECT * FROM message_table WHERE matchId=? AND (attachmentType = 7 or attachmentType = 8)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (matchId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfAttachmentBody = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentBody");
            final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfFromNeargroup = CursorUtil.getColumnIndexOrThrow(_cursor, "fromNeargroup");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
            final int _cursorIndexOfMsgStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
            final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
            final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
            final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
            final int _cursorIndexOfBmark = CursorUtil.getColumnIndexOrThrow(_cursor, "bmark");
            final int _cursorIndexOfIsCom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCom");
            final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Message _item;
                final String _tmpAttachmentBody;
                _tmpAttachmentBody = _cursor.getString(_cursorIndexOfAttachmentBody);
                final int _tmpAttachmentType;
                _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfBody);
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final boolean _tmpFromNeargroup;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromNeargroup);
                _tmpFromNeargroup = _tmp != 0;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpMatchId;
                _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
                final Integer _tmpMsgStatus;
                if (_cursor.isNull(_cursorIndexOfMsgStatus)) {
                    _tmpMsgStatus = null;
                } else {
                    _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
                }
                final String _tmpSenderId;
                _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                final String _tmpColorHex;
                _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
                final String _tmpQuestion;
                _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                final Boolean _tmpBmark;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfBmark)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfBmark);
                }
                if (_tmp_1 == null) {
                    _tmpBmark = null;
                } else {
                    _tmpBmark = _tmp_1 != 0;
                }
                final boolean _tmpIsCom;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCom);
                _tmpIsCom = _tmp_2 != 0;
                _item = new Message(_tmpAttachmentBody,_tmpAttachmentType,_tmpBody,_tmpDate,_tmpFromNeargroup,_tmpId,_tmpMatchId,_tmpMsgStatus,_tmpSenderId,_tmpColorHex,_tmpQuestion,_tmpBmark,_tmpIsCom);
                _result.add(_item);
            }
            // Every row has been copied into Message objects before the finally block closes the
            // cursor and releases the query, so the returned list holds no reference to the
            // cursor.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
