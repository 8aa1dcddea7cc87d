/*
 * Maps Message objects to and from the 19 columns of message_table that this class reads and
 * writes, on a Room database. Writes go through one insert adapter, one delete-by-id adapter and a
 * set of shared update statements, all created in the constructor; reads take a pooled query per
 * call. Every write binds its arguments by position and runs in its own transaction. Reads look up
 * each column's index once per cursor and then decode each row the same way, with
 * StringListSerializer for deleteIds and ReplyJson for replyData. observeMessages and
 * observeUnreadCount re-run their query through the invalidation tracker whenever message_table
 * changes, and getPagedMessages hands its query to a limit/offset paging source.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.velvitix.android.data.remote.chat.Message;
import com.velvitix.android.data.remote.chat.ReplyData;
import com.velvitix.android.utils_new.serialization.ReplyJson;
import com.velvitix.android.utils_new.serialization.StringListSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and writes Message rows in message_table. Each write binds its arguments and runs between
 * beginTransaction() and endTransaction(). setTransactionSuccessful() is reached only when the statement returned without throwing, and endTransaction() always
 * runs. Each one-shot read closes its cursor and releases its statement in finally. The LiveData
 * queries instead keep the statement until their callable is finalized. Booleans are stored as 1
 * or 0. bmark is the only one that may also be NULL. An id argument of null binds SQL NULL, and a
 * comparison such as matchId=NULL is never true. So null keys yield empty results or zero changes,
 * never "all rows".
 */
public final class MessageDaoImpl implements MessageDao {
    /**
     * One converter instance serves both directions. The insert adapter's bind() turns the
     * deleteIds list into text, and every read path turns the stored text back into an ArrayList.
     * Replacing it changes the stored format, and that format must stay readable by the NOT LIKE
     * filters in countUnread, getMessage and getPagedMessages.
     */
    private final StringListSerializer stringListConverter = new StringListSerializer();

    /**
     * Every statement, query and transaction in this class runs on this database. The shared
     * statements are tied to it when they are created, so a DAO built on one database cannot write
     * to another.
     */
    private final androidx.room.RoomDatabase database;
    /**
     * Reused for every insertMessage call. It binds the Message through bind() below and executes
     * the INSERT OR IGNORE built by createQuery().
     */
    private final androidx.room.EntityInsertionAdapter<Message> insertAdapter;
    /**
     * Deletes by the id column alone. Only getId() is bound, so every other field of the Message
     * passed to deleteMessage is ignored when choosing the row.
     */
    private final androidx.room.EntityDeletionOrUpdateAdapter<Message> deleteAdapter;
    /**
     * One placeholder, the row id. msgStatus is written as the literal 1 in the SQL rather than
     * bound, so this statement can only ever set that value.
     */
    private final androidx.room.SharedSQLiteStatement markAsReadStatement;
    /**
     * Four placeholders in the order msgStatus, bmark, deleteIds, id. updateMessageState binds
     * them in exactly that order.
     */
    private final androidx.room.SharedSQLiteStatement updateStatusAndDeleteIdsStatement;
    /**
     * Two placeholders, the new deleteIds text and then matchId. It changes every row of one match
     * at once.
     */
    private final androidx.room.SharedSQLiteStatement clearDeleteIdsByMatchStatement;
    /**
     * Writes downloadBuffer for a single id. updateMessageStatus is its only user.
     */
    private final androidx.room.SharedSQLiteStatement updateDownloadBufferStatement;
    /**
     * Sets isPlaying on every row whose attachmentType is 2 or 10, across all matches. It binds
     * one value and has no key.
     */
    private final androidx.room.SharedSQLiteStatement updatePlayingForTypesStatement;
    /**
     * Like updatePlayingForTypesStatement, but also restricted to one matchId.
     */
    private final androidx.room.SharedSQLiteStatement updatePlayingForMatchStatement;
    /**
     * Like updatePlayingForTypesStatement, but also restricted to one id. Both updateAudioPlay and
     * updateAudioProgress acquire it.
     */
    private final androidx.room.SharedSQLiteStatement updatePlayingForIdStatement;
    /**
     * Deletes every row with the bound matchId. clearChat is its only user.
     */
    private final androidx.room.SharedSQLiteStatement deleteByMatchStatement;
    /**
     * Writes bmark as 1 or 0 for one id. updateRead is its only user.
     */
    private final androidx.room.SharedSQLiteStatement updateBookmarkStatement;

    /**
     * Builds each adapter and statement object up front. Their createQuery() is only consulted
     * when a statement is first acquired and compiled, so a SQL typo here surfaces on the first
     * call that uses that statement, not at construction.
     */
    public MessageDaoImpl(androidx.room.RoomDatabase __db) {
        this.database = __db;
        // Its bind() fills the 19 slots in the column order that createQuery() gives. Reordering
        // either one without the other would write values into the wrong columns without any
        // error, as long as the types still fit.
        this.insertAdapter = new androidx.room.EntityInsertionAdapter<Message>(__db) {
            @Override
            public String createQuery() {
                // The 19 column names fix the bind positions used in bind(): slot n takes the n-th
                // name. OR IGNORE means a row that hits a constraint conflict is skipped without
                // an error, and the row already stored stays as it was.
                return "INSERT OR IGNORE INTO `message_table` (`attachmentBody`,`attachmentType`,`body`,`date`,`fromNeargroup`,`id`,`matchId`,`msgStatus`,`senderId`,`colorHex`,`question`,`bmark`,`isCom`,`duration`,`downloadBuffer`,`isPlaying`,`deleteIds`,`replyData`,`currentUserId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Message value) {
                // Nullable references are checked and sent to bindNull, because the platform's
                // bindString rejects a null value with an exception rather than storing NULL.
                if (value.getAttachmentBody() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAttachmentBody());
                }

                // attachmentType is a primitive int, so it is always bound as a number and never
                // NULL. The isPlaying update statements compare this column with 2 and 10.
                stmt.bindLong(2, value.getAttachmentType());

                if (value.getBody() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getBody());
                }

                // date is a long bound as-is. findMessage, getMessage, getMessageById,
                // observeMessages and getPagedMessages order by it, and countUnread and
                // getPagedMessages compare it with a strict greater-than against their timeStamp.
                stmt.bindLong(4, value.getDate());

                // The read paths turn any non-zero value back into true. Writing 1 here and
                // reading it back gives true, and a row holding 2 would read as true as well.
                final int _tmp = value.getFromNeargroup() ? 1 : 0;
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

                // msgStatus is a nullable Integer. A row stored with NULL here never matches the
                // msgStatus=0 filters in getMessages, countByStatus and observeUnreadCount, or the
                // msgStatus = 1 filter in getMessageById.
                if (value.getMsgStatus() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getMsgStatus());
                }

                // senderId NULL makes every senderId <> ? test in this class evaluate to NULL, so
                // such a row is left out of getMessages, countByStatus, observeUnreadCount and the
                // fromNeargroup=1 branch of getPagedMessages.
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

                // bmark is the one three-state boolean. Boolean.TRUE binds 1, FALSE binds 0 and
                // null binds NULL. getAllMessages selects only bmark = 1, so both a FALSE and a
                // null bookmark leave the row out of that list.
                final Integer _tmp_1 = value.getBmark() == null ? null : (value.getBmark() ? 1 : 0);
                if (_tmp_1 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, _tmp_1);
                }

                // isCom is a primitive boolean, so unlike bmark it is always 1 or 0 and never
                // NULL.
                final int _tmp_2 = value.isCom() ? 1 : 0;
                stmt.bindLong(13, _tmp_2);

                // duration is a nullable Integer widened to long for binding. The read side gets
                // it back with getInt.
                if (value.getDuration() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.getDuration());
                }

                stmt.bindLong(15, value.getDownloadBuffer());

                // isPlaying is an int stored exactly as given, with no mapping to 0 or 1. Whatever
                // a caller passes to the audio update methods lands in this same column unchanged.
                stmt.bindLong(16, value.isPlaying());

                String _tmp_3;
                // If the serializer returns null, the column is stored as NULL. A NULL deleteIds
                // makes any "deleteIds NOT LIKE ..." test evaluate to NULL, so that row is then
                // left out of countUnread, getMessage and getPagedMessages.
                _tmp_3 = stringListConverter.serialize(value.getDeleteIds());
                if (_tmp_3 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, _tmp_3);
                }

                String _tmp_4;
                // replyData is stored as JSON text from ReplyJson. A null result is stored as
                // NULL, and the read paths hand the stored text back to ReplyJson.jsonToReply.
                _tmp_4 = ReplyJson.replyToJson(value.getReplyData());
                if (_tmp_4 == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, _tmp_4);
                }

                // currentUserId is the column that observeUnreadCount filters on, so a row stored
                // without it is never counted there.
                if (value.getCurrentUserId() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getCurrentUserId());
                }
            }
        };
        // Reused by deleteMessage. handle() binds the Message with bind() below and runs the
        // DELETE once.
        this.deleteAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<Message>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `message_table` WHERE `id` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Message value) {
                // A Message whose id is null binds NULL, and "id = NULL" is never true, so nothing
                // is deleted and no error is raised.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        // Created but never kept or used.
        new androidx.room.EntityDeletionOrUpdateAdapter<Message>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `message_table` SET `attachmentBody` = ?,`attachmentType` = ?,`body` = ?,`date` = ?,`fromNeargroup` = ?,`id` = ?,`matchId` = ?,`msgStatus` = ?,`senderId` = ?,`colorHex` = ?,`question` = ?,`bmark` = ?,`isCom` = ?,`duration` = ?,`downloadBuffer` = ?,`isPlaying` = ?,`deleteIds` = ?,`replyData` = ?,`currentUserId` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Message value) {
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

                final int _tmp = value.getFromNeargroup() ? 1 : 0;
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

                final Integer _tmp_1 = value.getBmark() == null ? null : (value.getBmark() ? 1 : 0);
                if (_tmp_1 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, _tmp_1);
                }

                final int _tmp_2 = value.isCom() ? 1 : 0;
                stmt.bindLong(13, _tmp_2);

                if (value.getDuration() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.getDuration());
                }

                stmt.bindLong(15, value.getDownloadBuffer());

                stmt.bindLong(16, value.isPlaying());

                String _tmp_3;
                _tmp_3 = stringListConverter.serialize(value.getDeleteIds());
                if (_tmp_3 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, _tmp_3);
                }

                String _tmp_4;
                _tmp_4 = ReplyJson.replyToJson(value.getReplyData());
                if (_tmp_4 == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, _tmp_4);
                }

                if (value.getCurrentUserId() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getCurrentUserId());
                }

                if (value.getId() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getId());
                }
            }
        };
        // Created but never kept or used.
        new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("UPDATE message_table SET msgStatus=? ,bmark=? WHERE id=?");
                return _stringBuilder.toString();
            }
        };
        // Used by deleteByChatId. Its one placeholder is compared with the id column.
        this.markAsReadStatement = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("UPDATE message_table SET msgStatus= 1 WHERE id=?");
                return _stringBuilder.toString();
            }
        };
        // The placeholder order is msgStatus, bmark, deleteIds and then the row id, which matches
        // the argument order that updateMessageState binds.
        this.updateStatusAndDeleteIdsStatement = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("UPDATE message_table SET msgStatus=? ,bmark=?, deleteIds=? WHERE id=?");
                return _stringBuilder.toString();
            }
        };
        // updateMessage fills the first placeholder with the new deleteIds text and the second
        // with matchId, which is the reverse of that method's parameter order.
        this.clearDeleteIdsByMatchStatement = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("UPDATE message_table SET deleteIds=? WHERE matchId=?");
                return _stringBuilder.toString();
            }
        };
        this.updateDownloadBufferStatement = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("UPDATE message_table SET downloadBuffer=? WHERE id=?");
                return _stringBuilder.toString();
            }
        };
        // No key placeholder, so one call changes every row of type 2 or 10 in the whole table.
        // Rows of any other attachmentType keep their isPlaying value.
        this.updatePlayingForTypesStatement = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("UPDATE message_table SET isPlaying=? WHERE attachmentType=2 OR attachmentType=10");
                return _stringBuilder.toString();
            }
        };
        // Narrows the type filter to one match. For example, with matchId "m1", type-2 rows of
        // "m1" change, while type-2 rows of "m2" and type-1 rows of "m1" do not.
        this.updatePlayingForMatchStatement = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("UPDATE message_table SET isPlaying=? WHERE (attachmentType=2 OR attachmentType=10) AND matchId=?");
                return _stringBuilder.toString();
            }
        };
        // The type filter still applies here. An id whose row has attachmentType 1 matches the id
        // test but fails the type test, so the call changes zero rows.
        this.updatePlayingForIdStatement = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("UPDATE message_table SET isPlaying=? WHERE (attachmentType=2 OR attachmentType=10) AND id=?");
                return _stringBuilder.toString();
            }
        };
        // Created but never kept or used.
        new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("DELETE FROM message_table");
                return _stringBuilder.toString();
            }
        };
        // The single placeholder is matchId, and every row carrying it is removed in one
        // statement.
        this.deleteByMatchStatement = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("DELETE FROM message_table WHERE matchId=?");
                return _stringBuilder.toString();
            }
        };
        // Two placeholders: the 1 or 0 value first, then the row id.
        this.updateBookmarkStatement = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("UPDATE message_table SET bmark =? WHERE id =?");
                return _stringBuilder.toString();
            }
        };
    }

    @Override
    public long insertMessage(final Message message) {
        // The insert sits inside the try. setTransactionSuccessful() runs only if insertAndReturnId() returned normally, and endTransaction() runs
        // either way. The Long from insertAndReturnId() is returned unchanged.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // insertAndReturnId executes the INSERT OR IGNORE and returns the new rowid. It
            // returns -1 when the row was skipped, for example on a key conflict. A caller that
            // needs to know whether the message was stored must test for -1, because an ignored
            // insert throws nothing.
            final Long _result = insertAdapter.insertAndReturnId(message);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes the stored row whose id equals message.getId(). The rest of the object plays no part
     * in choosing the row.
     */
    @Override
    public void deleteMessage(final Message message) {
        database.assertNotSuspendingTransaction();
        // Same pairing as insertMessage. A failure in handle() skips setTransactionSuccessful() but still reaches endTransaction().
        database.beginTransaction();
        try {
            // handle() reports how many rows it removed, but that count is dropped here, so
            // callers cannot tell a deleted row from an id that was not present.
            deleteAdapter.handle(message);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Writes only the downloadBuffer column, taking the value given, for the row whose id equals
     * msgId. No other column of that row is touched.
     */
    @Override
    public void updateMessageStatus(final String msgId, final int downloadBuffer) {
        database.assertNotSuspendingTransaction();
        // The shared statement is acquired and bound before beginTransaction(). A second caller
        // acquiring at the same time receives a fresh statement rather than the one in use, so the
        // two bindings cannot mix.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = updateDownloadBufferStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, downloadBuffer);
        _argIndex = 2;
        if (msgId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, msgId);
        }
        database.beginTransaction();
        try {
            // executeUpdateDelete returns the number of changed rows, which is ignored. An unknown
            // id therefore finishes silently with zero changes.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            // release(_stmt) sits in finally after endTransaction(), so the statement is handed back even when
            // executeUpdateDelete throws.
            database.endTransaction();
            updateDownloadBufferStatement.release(_stmt);
        }
    }

    /**
     * Returns the newest message of a match, or null when the match has no rows. For stored dates
     * 5, 9 and 7 under the same matchId, the row dated 9 comes back. Two rows with the same
     * highest date may come back in either order.
     */
    @Override
    public Message findMessage(final String matchId) {
        final String _sql = "SELECT * FROM message_table WHERE matchId=? ORDER BY date DESC LIMIT 1";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (matchId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchId);
        }
        database.assertNotSuspendingTransaction();
        // false means the cursor is used directly rather than copied into memory first, and null
        // means no cancellation signal. The cursor therefore stays tied to the database until the
        // finally block closes it.
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up once, before any row is read. If the table lacks one
            // of these names, getColumnIndexOrThrow throws right here, and the finally block still
            // closes the cursor and releases the query.
            final int _cursorIndexOfAttachmentBody = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentBody");
            final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
            final int _cursorIndexOfBody = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfFromNeargroup = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fromNeargroup");
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
            final int _cursorIndexOfMsgStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
            final int _cursorIndexOfSenderId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
            final int _cursorIndexOfColorHex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
            final int _cursorIndexOfQuestion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "question");
            final int _cursorIndexOfBmark = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bmark");
            final int _cursorIndexOfIsCom = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isCom");
            final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfDownloadBuffer = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "downloadBuffer");
            final int _cursorIndexOfIsPlaying = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isPlaying");
            final int _cursorIndexOfDeleteIds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deleteIds");
            final int _cursorIndexOfReplyData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "replyData");
            final int _cursorIndexOfCurrentUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "currentUserId");
            final Message _result;
            // moveToFirst() returns false on an empty result, and that case yields null rather
            // than an exception. Callers must handle null.
            if (_cursor.moveToFirst()) {
                final String _tmpAttachmentBody;
                if (_cursor.isNull(_cursorIndexOfAttachmentBody)) {
                    _tmpAttachmentBody = null;
                } else {
                    _tmpAttachmentBody = _cursor.getString(_cursorIndexOfAttachmentBody);
                }
                final int _tmpAttachmentType;
                // Primitive columns (attachmentType, date, fromNeargroup, isCom, downloadBuffer,
                // isPlaying) are read without an isNull check, because their Message fields cannot
                // hold null.
                _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
                final String _tmpBody;
                if (_cursor.isNull(_cursorIndexOfBody)) {
                    _tmpBody = null;
                } else {
                    _tmpBody = _cursor.getString(_cursorIndexOfBody);
                }
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final boolean _tmpFromNeargroup;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromNeargroup);
                _tmpFromNeargroup = _tmp != 0;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpMatchId;
                if (_cursor.isNull(_cursorIndexOfMatchId)) {
                    _tmpMatchId = null;
                } else {
                    _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
                }
                final Integer _tmpMsgStatus;
                if (_cursor.isNull(_cursorIndexOfMsgStatus)) {
                    _tmpMsgStatus = null;
                } else {
                    _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
                }
                final String _tmpSenderId;
                if (_cursor.isNull(_cursorIndexOfSenderId)) {
                    _tmpSenderId = null;
                } else {
                    _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                }
                final String _tmpColorHex;
                if (_cursor.isNull(_cursorIndexOfColorHex)) {
                    _tmpColorHex = null;
                } else {
                    _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
                }
                final String _tmpQuestion;
                if (_cursor.isNull(_cursorIndexOfQuestion)) {
                    _tmpQuestion = null;
                } else {
                    _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                }
                final Boolean _tmpBmark;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfBmark)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfBmark);
                }
                // Maps the nullable integer back to a three-state Boolean: NULL gives null, 0
                // gives false, and any other value, such as 1 or 2, gives true.
                _tmpBmark = _tmp_1 == null ? null : _tmp_1 != 0;
                final boolean _tmpIsCom;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCom);
                _tmpIsCom = _tmp_2 != 0;
                final Integer _tmpDuration;
                if (_cursor.isNull(_cursorIndexOfDuration)) {
                    _tmpDuration = null;
                } else {
                    _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                }
                final int _tmpDownloadBuffer;
                _tmpDownloadBuffer = _cursor.getInt(_cursorIndexOfDownloadBuffer);
                final int _tmpIsPlaying;
                _tmpIsPlaying = _cursor.getInt(_cursorIndexOfIsPlaying);
                final ArrayList<String> _tmpDeleteIds;
                final String _tmp_3;
                // Unlike the other nullable columns, deleteIds and replyData go straight from
                // getString to their converters with no isNull check. The converters receive
                // whatever the cursor returns for a NULL column.
                _tmp_3 = _cursor.getString(_cursorIndexOfDeleteIds);
                _tmpDeleteIds = stringListConverter.deserialize(_tmp_3);
                final ReplyData _tmpReplyData;
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfReplyData);
                _tmpReplyData = ReplyJson.jsonToReply(_tmp_4);
                final String _tmpCurrentUserId;
                if (_cursor.isNull(_cursorIndexOfCurrentUserId)) {
                    _tmpCurrentUserId = null;
                } else {
                    _tmpCurrentUserId = _cursor.getString(_cursorIndexOfCurrentUserId);
                }
                // The 19 constructor arguments follow the same column order as the INSERT. Adding
                // a column means updating this call in each of the eight read paths along with
                // bind().
                _result = new Message(_tmpAttachmentBody, _tmpAttachmentType, _tmpBody, _tmpDate, _tmpFromNeargroup, _tmpId, _tmpMatchId, _tmpMsgStatus, _tmpSenderId, _tmpColorHex, _tmpQuestion, _tmpBmark, _tmpIsCom, _tmpDuration, _tmpDownloadBuffer, _tmpIsPlaying, _tmpDeleteIds, _tmpReplyData, _tmpCurrentUserId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released. After release() the query
            // object may be handed to another caller, so nothing here may touch it afterwards.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Lists the rows of one match that have msgStatus 0 and a sender other than clientId, in no
     * set order. For example, with clientId "a", a status-0 row from "b" is returned, while a row
     * from "a", a row with status 1 or a row with a NULL senderId is not.
     */
    @Override
    public List<Message> getMessages(final String clientId, final String matchId) {
        final String _sql = "SELECT * FROM message_table WHERE msgStatus=0 AND senderId<>? AND matchId=?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (clientId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, clientId);
        }
        _argIndex = 2;
        if (matchId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfAttachmentBody = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentBody");
            final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
            final int _cursorIndexOfBody = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfFromNeargroup = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fromNeargroup");
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
            final int _cursorIndexOfMsgStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
            final int _cursorIndexOfSenderId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
            final int _cursorIndexOfColorHex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
            final int _cursorIndexOfQuestion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "question");
            final int _cursorIndexOfBmark = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bmark");
            final int _cursorIndexOfIsCom = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isCom");
            final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfDownloadBuffer = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "downloadBuffer");
            final int _cursorIndexOfIsPlaying = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isPlaying");
            final int _cursorIndexOfDeleteIds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deleteIds");
            final int _cursorIndexOfReplyData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "replyData");
            final int _cursorIndexOfCurrentUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "currentUserId");
            // The list is sized from the cursor's row count, so it does not grow while being
            // filled. An empty result gives an empty list, never null.
            final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
            // moveToNext() starts from before the first row, so the first call lands on row one
            // and the loop ends after the last row.
            while(_cursor.moveToNext()) {
                final Message _item;
                final String _tmpAttachmentBody;
                if (_cursor.isNull(_cursorIndexOfAttachmentBody)) {
                    _tmpAttachmentBody = null;
                } else {
                    _tmpAttachmentBody = _cursor.getString(_cursorIndexOfAttachmentBody);
                }
                final int _tmpAttachmentType;
                _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
                final String _tmpBody;
                if (_cursor.isNull(_cursorIndexOfBody)) {
                    _tmpBody = null;
                } else {
                    _tmpBody = _cursor.getString(_cursorIndexOfBody);
                }
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final boolean _tmpFromNeargroup;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromNeargroup);
                _tmpFromNeargroup = _tmp != 0;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpMatchId;
                if (_cursor.isNull(_cursorIndexOfMatchId)) {
                    _tmpMatchId = null;
                } else {
                    _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
                }
                final Integer _tmpMsgStatus;
                if (_cursor.isNull(_cursorIndexOfMsgStatus)) {
                    _tmpMsgStatus = null;
                } else {
                    _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
                }
                final String _tmpSenderId;
                if (_cursor.isNull(_cursorIndexOfSenderId)) {
                    _tmpSenderId = null;
                } else {
                    _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                }
                final String _tmpColorHex;
                if (_cursor.isNull(_cursorIndexOfColorHex)) {
                    _tmpColorHex = null;
                } else {
                    _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
                }
                final String _tmpQuestion;
                if (_cursor.isNull(_cursorIndexOfQuestion)) {
                    _tmpQuestion = null;
                } else {
                    _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                }
                final Boolean _tmpBmark;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfBmark)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfBmark);
                }
                _tmpBmark = _tmp_1 == null ? null : _tmp_1 != 0;
                final boolean _tmpIsCom;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCom);
                _tmpIsCom = _tmp_2 != 0;
                final Integer _tmpDuration;
                if (_cursor.isNull(_cursorIndexOfDuration)) {
                    _tmpDuration = null;
                } else {
                    _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                }
                final int _tmpDownloadBuffer;
                _tmpDownloadBuffer = _cursor.getInt(_cursorIndexOfDownloadBuffer);
                final int _tmpIsPlaying;
                _tmpIsPlaying = _cursor.getInt(_cursorIndexOfIsPlaying);
                final ArrayList<String> _tmpDeleteIds;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfDeleteIds);
                _tmpDeleteIds = stringListConverter.deserialize(_tmp_3);
                final ReplyData _tmpReplyData;
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfReplyData);
                _tmpReplyData = ReplyJson.jsonToReply(_tmp_4);
                final String _tmpCurrentUserId;
                if (_cursor.isNull(_cursorIndexOfCurrentUserId)) {
                    _tmpCurrentUserId = null;
                } else {
                    _tmpCurrentUserId = _cursor.getString(_cursorIndexOfCurrentUserId);
                }
                _item = new Message(_tmpAttachmentBody, _tmpAttachmentType, _tmpBody, _tmpDate, _tmpFromNeargroup, _tmpId, _tmpMatchId, _tmpMsgStatus, _tmpSenderId, _tmpColorHex, _tmpQuestion, _tmpBmark, _tmpIsCom, _tmpDuration, _tmpDownloadBuffer, _tmpIsPlaying, _tmpDeleteIds, _tmpReplyData, _tmpCurrentUserId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row across all matches whose bmark is exactly 1, in no set order. Rows with
     * bmark 0 or NULL are left out.
     */
    @Override
    public List<Message> getAllMessages() {
        final String _sql = "SELECT * FROM message_table WHERE bmark = 1";
        // The query has no placeholders, so it is acquired with an argument count of zero and
        // nothing is bound before it runs.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfAttachmentBody = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentBody");
            final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
            final int _cursorIndexOfBody = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfFromNeargroup = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fromNeargroup");
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
            final int _cursorIndexOfMsgStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
            final int _cursorIndexOfSenderId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
            final int _cursorIndexOfColorHex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
            final int _cursorIndexOfQuestion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "question");
            final int _cursorIndexOfBmark = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bmark");
            final int _cursorIndexOfIsCom = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isCom");
            final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfDownloadBuffer = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "downloadBuffer");
            final int _cursorIndexOfIsPlaying = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isPlaying");
            final int _cursorIndexOfDeleteIds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deleteIds");
            final int _cursorIndexOfReplyData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "replyData");
            final int _cursorIndexOfCurrentUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "currentUserId");
            final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Message _item;
                final String _tmpAttachmentBody;
                if (_cursor.isNull(_cursorIndexOfAttachmentBody)) {
                    _tmpAttachmentBody = null;
                } else {
                    _tmpAttachmentBody = _cursor.getString(_cursorIndexOfAttachmentBody);
                }
                final int _tmpAttachmentType;
                _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
                final String _tmpBody;
                if (_cursor.isNull(_cursorIndexOfBody)) {
                    _tmpBody = null;
                } else {
                    _tmpBody = _cursor.getString(_cursorIndexOfBody);
                }
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final boolean _tmpFromNeargroup;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromNeargroup);
                _tmpFromNeargroup = _tmp != 0;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpMatchId;
                if (_cursor.isNull(_cursorIndexOfMatchId)) {
                    _tmpMatchId = null;
                } else {
                    _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
                }
                final Integer _tmpMsgStatus;
                if (_cursor.isNull(_cursorIndexOfMsgStatus)) {
                    _tmpMsgStatus = null;
                } else {
                    _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
                }
                final String _tmpSenderId;
                if (_cursor.isNull(_cursorIndexOfSenderId)) {
                    _tmpSenderId = null;
                } else {
                    _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                }
                final String _tmpColorHex;
                if (_cursor.isNull(_cursorIndexOfColorHex)) {
                    _tmpColorHex = null;
                } else {
                    _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
                }
                final String _tmpQuestion;
                if (_cursor.isNull(_cursorIndexOfQuestion)) {
                    _tmpQuestion = null;
                } else {
                    _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                }
                final Boolean _tmpBmark;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfBmark)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfBmark);
                }
                _tmpBmark = _tmp_1 == null ? null : _tmp_1 != 0;
                final boolean _tmpIsCom;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCom);
                _tmpIsCom = _tmp_2 != 0;
                final Integer _tmpDuration;
                if (_cursor.isNull(_cursorIndexOfDuration)) {
                    _tmpDuration = null;
                } else {
                    _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                }
                final int _tmpDownloadBuffer;
                _tmpDownloadBuffer = _cursor.getInt(_cursorIndexOfDownloadBuffer);
                final int _tmpIsPlaying;
                _tmpIsPlaying = _cursor.getInt(_cursorIndexOfIsPlaying);
                final ArrayList<String> _tmpDeleteIds;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfDeleteIds);
                _tmpDeleteIds = stringListConverter.deserialize(_tmp_3);
                final ReplyData _tmpReplyData;
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfReplyData);
                _tmpReplyData = ReplyJson.jsonToReply(_tmp_4);
                final String _tmpCurrentUserId;
                if (_cursor.isNull(_cursorIndexOfCurrentUserId)) {
                    _tmpCurrentUserId = null;
                } else {
                    _tmpCurrentUserId = _cursor.getString(_cursorIndexOfCurrentUserId);
                }
                _item = new Message(_tmpAttachmentBody, _tmpAttachmentType, _tmpBody, _tmpDate, _tmpFromNeargroup, _tmpId, _tmpMatchId, _tmpMsgStatus, _tmpSenderId, _tmpColorHex, _tmpQuestion, _tmpBmark, _tmpIsCom, _tmpDuration, _tmpDownloadBuffer, _tmpIsPlaying, _tmpDeleteIds, _tmpReplyData, _tmpCurrentUserId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Overwrites msgStatus, bmark and deleteIds of the row with id messageId in one statement.
     * notDeleteIds is written into deleteIds as-is, and a null value there stores NULL, which then
     * makes that row fail every "deleteIds NOT LIKE" filter in this class.
     */
    @Override
    public void updateMessageState(final int msgStatus, final boolean bmark, final String notDeleteIds,
                                   final String messageId) {
        database.assertNotSuspendingTransaction();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = updateStatusAndDeleteIdsStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, msgStatus);
        _argIndex = 2;
        final int _tmp;
        // The primitive bmark argument can only produce 1 or 0. This path can never set bmark back
        // to NULL, the third state that insert allows.
        _tmp = bmark ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 3;
        if (notDeleteIds == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, notDeleteIds);
        }
        _argIndex = 4;
        if (messageId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, messageId);
        }
        database.beginTransaction();
        try {
            // All three columns change together or not at all, because a single UPDATE is atomic,
            // whatever the transaction around it.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateStatusAndDeleteIdsStatement.release(_stmt);
        }
    }

    /**
     * Runs markAsReadStatement: rows whose id equals chatId get msgStatus 1, and no other column
     * changes.
     */
    @Override
    public void deleteByChatId(final String chatId) {
        database.assertNotSuspendingTransaction();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = markAsReadStatement.acquire();
        int _argIndex = 1;
        if (chatId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, chatId);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The statement goes back to markAsReadStatement only after endTransaction(), in the
            // same finally block, so it is returned whether or not the update succeeded.
            markAsReadStatement.release(_stmt);
        }
    }

    /**
     * Removes every row of the given match in one statement. Because message_table changes, the
     * invalidation tracker re-runs any active observeMessages and observeUnreadCount queries, and
     * a live paging source over the table is invalidated.
     */
    @Override
    public void clearChat(final String matchId) {
        database.assertNotSuspendingTransaction();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteByMatchStatement.acquire();
        int _argIndex = 1;
        if (matchId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, matchId);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByMatchStatement.release(_stmt);
        }
    }

    /**
     * Stores read as 1 or 0 in the bmark column of the row with that id. Storing 1 adds the row to
     * getAllMessages, and storing 0 removes it from that list.
     */
    @Override
    public void updateRead(final String id, final boolean read) {
        database.assertNotSuspendingTransaction();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = updateBookmarkStatement.acquire();
        int _argIndex = 1;
        final int _tmp;
        _tmp = read ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateBookmarkStatement.release(_stmt);
        }
    }

    /**
     * Counts rows whose id equals msgId, whose deleteIds does not match the notInIds pattern and
     * whose date is strictly later than timeStamp. With timeStamp 100, a row dated 100 is not
     * counted and one dated 101 is.
     */
    @Override
    public int countUnread(final String msgId, final String notInIds, final long timeStamp) {
        // The caller supplies notInIds as a LIKE pattern, so % and _ act as wildcards. For
        // example, the pattern "%u7%" excludes any row whose deleteIds text contains u7. SQLite's
        // LIKE ignores case for ASCII letters by default.
        final String _sql = "SELECT COUNT(*) FROM message_table WHERE id=? AND deleteIds NOT LIKE ? AND date>?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (msgId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, msgId);
        }
        _argIndex = 2;
        if (notInIds == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, notInIds);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, timeStamp);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                // COUNT(*) has no column name to look up, so the value is read by its position,
                // column 0.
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

    /**
     * Counts the status-0 rows of one match that were sent by someone other than senderId. A row
     * with a NULL senderId fails the <> test and is not counted.
     */
    @Override
    public int countByStatus(final String matchId, final String senderId) {
        // The placeholder order is matchId then senderId, the same as the parameter order, so the
        // arguments bind straight through.
        final String _sql = "SELECT COUNT(*) FROM message_table WHERE msgStatus=0 AND matchId=? AND senderId <> ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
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
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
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

    /**
     * Counts every row of a match, whatever its status, bookmark or deleteIds. An unknown or null
     * matchId gives 0.
     */
    @Override
    public int countMessages(final String matchId) {
        final String _sql = "SELECT COUNT(*) FROM message_table WHERE matchId=?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (matchId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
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

    /**
     * Returns the newest row of a match whose deleteIds does not match the notInIds pattern, or
     * null when none qualifies. A row whose deleteIds is NULL never qualifies, because NOT LIKE on
     * NULL is not true.
     */
    @Override
    public Message getMessage(final String matchId, final String notInIds) {
        // The filter is applied before ORDER BY and LIMIT. If the newest row of the match matches
        // the pattern, the next newest qualifying row is returned instead of null.
        final String _sql = "SELECT * FROM message_table WHERE matchId=? AND deleteIds NOT LIKE ? ORDER BY date DESC LIMIT 1";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (matchId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchId);
        }
        _argIndex = 2;
        if (notInIds == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, notInIds);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfAttachmentBody = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentBody");
            final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
            final int _cursorIndexOfBody = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfFromNeargroup = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fromNeargroup");
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
            final int _cursorIndexOfMsgStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
            final int _cursorIndexOfSenderId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
            final int _cursorIndexOfColorHex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
            final int _cursorIndexOfQuestion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "question");
            final int _cursorIndexOfBmark = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bmark");
            final int _cursorIndexOfIsCom = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isCom");
            final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfDownloadBuffer = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "downloadBuffer");
            final int _cursorIndexOfIsPlaying = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isPlaying");
            final int _cursorIndexOfDeleteIds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deleteIds");
            final int _cursorIndexOfReplyData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "replyData");
            final int _cursorIndexOfCurrentUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "currentUserId");
            final Message _result;
            if (_cursor.moveToFirst()) {
                final String _tmpAttachmentBody;
                if (_cursor.isNull(_cursorIndexOfAttachmentBody)) {
                    _tmpAttachmentBody = null;
                } else {
                    _tmpAttachmentBody = _cursor.getString(_cursorIndexOfAttachmentBody);
                }
                final int _tmpAttachmentType;
                _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
                final String _tmpBody;
                if (_cursor.isNull(_cursorIndexOfBody)) {
                    _tmpBody = null;
                } else {
                    _tmpBody = _cursor.getString(_cursorIndexOfBody);
                }
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final boolean _tmpFromNeargroup;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromNeargroup);
                _tmpFromNeargroup = _tmp != 0;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpMatchId;
                if (_cursor.isNull(_cursorIndexOfMatchId)) {
                    _tmpMatchId = null;
                } else {
                    _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
                }
                final Integer _tmpMsgStatus;
                if (_cursor.isNull(_cursorIndexOfMsgStatus)) {
                    _tmpMsgStatus = null;
                } else {
                    _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
                }
                final String _tmpSenderId;
                if (_cursor.isNull(_cursorIndexOfSenderId)) {
                    _tmpSenderId = null;
                } else {
                    _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                }
                final String _tmpColorHex;
                if (_cursor.isNull(_cursorIndexOfColorHex)) {
                    _tmpColorHex = null;
                } else {
                    _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
                }
                final String _tmpQuestion;
                if (_cursor.isNull(_cursorIndexOfQuestion)) {
                    _tmpQuestion = null;
                } else {
                    _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                }
                final Boolean _tmpBmark;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfBmark)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfBmark);
                }
                _tmpBmark = _tmp_1 == null ? null : _tmp_1 != 0;
                final boolean _tmpIsCom;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCom);
                _tmpIsCom = _tmp_2 != 0;
                final Integer _tmpDuration;
                if (_cursor.isNull(_cursorIndexOfDuration)) {
                    _tmpDuration = null;
                } else {
                    _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                }
                final int _tmpDownloadBuffer;
                _tmpDownloadBuffer = _cursor.getInt(_cursorIndexOfDownloadBuffer);
                final int _tmpIsPlaying;
                _tmpIsPlaying = _cursor.getInt(_cursorIndexOfIsPlaying);
                final ArrayList<String> _tmpDeleteIds;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfDeleteIds);
                _tmpDeleteIds = stringListConverter.deserialize(_tmp_3);
                final ReplyData _tmpReplyData;
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfReplyData);
                _tmpReplyData = ReplyJson.jsonToReply(_tmp_4);
                final String _tmpCurrentUserId;
                if (_cursor.isNull(_cursorIndexOfCurrentUserId)) {
                    _tmpCurrentUserId = null;
                } else {
                    _tmpCurrentUserId = _cursor.getString(_cursorIndexOfCurrentUserId);
                }
                _result = new Message(_tmpAttachmentBody, _tmpAttachmentType, _tmpBody, _tmpDate, _tmpFromNeargroup, _tmpId, _tmpMatchId, _tmpMsgStatus, _tmpSenderId, _tmpColorHex, _tmpQuestion, _tmpBmark, _tmpIsCom, _tmpDuration, _tmpDownloadBuffer, _tmpIsPlaying, _tmpDeleteIds, _tmpReplyData, _tmpCurrentUserId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * matchId is compared with the matchId column, not the id column, and only rows with msgStatus
     * 1 are considered. The result is the newest such row of that match, or null.
     */
    @Override
    public Message getMessageById(final String matchId) {
        final String _sql = "SELECT * FROM message_table WHERE matchId=? AND msgStatus = 1 ORDER BY date DESC LIMIT 1";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (matchId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfAttachmentBody = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentBody");
            final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
            final int _cursorIndexOfBody = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfFromNeargroup = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fromNeargroup");
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
            final int _cursorIndexOfMsgStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
            final int _cursorIndexOfSenderId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
            final int _cursorIndexOfColorHex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
            final int _cursorIndexOfQuestion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "question");
            final int _cursorIndexOfBmark = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bmark");
            final int _cursorIndexOfIsCom = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isCom");
            final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfDownloadBuffer = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "downloadBuffer");
            final int _cursorIndexOfIsPlaying = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isPlaying");
            final int _cursorIndexOfDeleteIds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deleteIds");
            final int _cursorIndexOfReplyData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "replyData");
            final int _cursorIndexOfCurrentUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "currentUserId");
            final Message _result;
            if (_cursor.moveToFirst()) {
                final String _tmpAttachmentBody;
                if (_cursor.isNull(_cursorIndexOfAttachmentBody)) {
                    _tmpAttachmentBody = null;
                } else {
                    _tmpAttachmentBody = _cursor.getString(_cursorIndexOfAttachmentBody);
                }
                final int _tmpAttachmentType;
                _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
                final String _tmpBody;
                if (_cursor.isNull(_cursorIndexOfBody)) {
                    _tmpBody = null;
                } else {
                    _tmpBody = _cursor.getString(_cursorIndexOfBody);
                }
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final boolean _tmpFromNeargroup;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromNeargroup);
                _tmpFromNeargroup = _tmp != 0;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpMatchId;
                if (_cursor.isNull(_cursorIndexOfMatchId)) {
                    _tmpMatchId = null;
                } else {
                    _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
                }
                final Integer _tmpMsgStatus;
                if (_cursor.isNull(_cursorIndexOfMsgStatus)) {
                    _tmpMsgStatus = null;
                } else {
                    _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
                }
                final String _tmpSenderId;
                if (_cursor.isNull(_cursorIndexOfSenderId)) {
                    _tmpSenderId = null;
                } else {
                    _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                }
                final String _tmpColorHex;
                if (_cursor.isNull(_cursorIndexOfColorHex)) {
                    _tmpColorHex = null;
                } else {
                    _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
                }
                final String _tmpQuestion;
                if (_cursor.isNull(_cursorIndexOfQuestion)) {
                    _tmpQuestion = null;
                } else {
                    _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                }
                final Boolean _tmpBmark;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfBmark)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfBmark);
                }
                _tmpBmark = _tmp_1 == null ? null : _tmp_1 != 0;
                final boolean _tmpIsCom;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCom);
                _tmpIsCom = _tmp_2 != 0;
                final Integer _tmpDuration;
                if (_cursor.isNull(_cursorIndexOfDuration)) {
                    _tmpDuration = null;
                } else {
                    _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                }
                final int _tmpDownloadBuffer;
                _tmpDownloadBuffer = _cursor.getInt(_cursorIndexOfDownloadBuffer);
                final int _tmpIsPlaying;
                _tmpIsPlaying = _cursor.getInt(_cursorIndexOfIsPlaying);
                final ArrayList<String> _tmpDeleteIds;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfDeleteIds);
                _tmpDeleteIds = stringListConverter.deserialize(_tmp_3);
                final ReplyData _tmpReplyData;
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfReplyData);
                _tmpReplyData = ReplyJson.jsonToReply(_tmp_4);
                final String _tmpCurrentUserId;
                if (_cursor.isNull(_cursorIndexOfCurrentUserId)) {
                    _tmpCurrentUserId = null;
                } else {
                    _tmpCurrentUserId = _cursor.getString(_cursorIndexOfCurrentUserId);
                }
                _result = new Message(_tmpAttachmentBody, _tmpAttachmentType, _tmpBody, _tmpDate, _tmpFromNeargroup, _tmpId, _tmpMatchId, _tmpMsgStatus, _tmpSenderId, _tmpColorHex, _tmpQuestion, _tmpBmark, _tmpIsCom, _tmpDuration, _tmpDownloadBuffer, _tmpIsPlaying, _tmpDeleteIds, _tmpReplyData, _tmpCurrentUserId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The query is bound once, here, so the returned LiveData always follows the matchId given at
     * this call. Following a different match needs another call and another LiveData.
     */
    @Override
    public LiveData<List<Message>> observeMessages(final String matchId) {
        final String _sql = "SELECT * FROM message_table WHERE matchId=? ORDER BY date DESC";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (matchId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchId);
        }
        // The tracker re-runs call() whenever message_table is invalidated while the LiveData is
        // observed. false means the query is not wrapped in a transaction, and each run gives a
        // new list ordered newest first.
        return database.getInvalidationTracker().createLiveData(new String[]{"message_table"}, false, new Callable<List<Message>>() {
            @Override
            public List<Message> call() throws Exception {
                // The same bound query is reused on every run, so only the cursor is opened per
                // run, not the query.
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfAttachmentBody = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentBody");
                    final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
                    final int _cursorIndexOfBody = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "body");
                    final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    final int _cursorIndexOfFromNeargroup = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fromNeargroup");
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
                    final int _cursorIndexOfMsgStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
                    final int _cursorIndexOfSenderId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
                    final int _cursorIndexOfColorHex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
                    final int _cursorIndexOfQuestion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "question");
                    final int _cursorIndexOfBmark = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bmark");
                    final int _cursorIndexOfIsCom = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isCom");
                    final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfDownloadBuffer = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "downloadBuffer");
                    final int _cursorIndexOfIsPlaying = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isPlaying");
                    final int _cursorIndexOfDeleteIds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deleteIds");
                    final int _cursorIndexOfReplyData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "replyData");
                    final int _cursorIndexOfCurrentUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "currentUserId");
                    final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Message _item;
                        final String _tmpAttachmentBody;
                        if (_cursor.isNull(_cursorIndexOfAttachmentBody)) {
                            _tmpAttachmentBody = null;
                        } else {
                            _tmpAttachmentBody = _cursor.getString(_cursorIndexOfAttachmentBody);
                        }
                        final int _tmpAttachmentType;
                        _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
                        final String _tmpBody;
                        if (_cursor.isNull(_cursorIndexOfBody)) {
                            _tmpBody = null;
                        } else {
                            _tmpBody = _cursor.getString(_cursorIndexOfBody);
                        }
                        final long _tmpDate;
                        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                        final boolean _tmpFromNeargroup;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfFromNeargroup);
                        _tmpFromNeargroup = _tmp != 0;
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpMatchId;
                        if (_cursor.isNull(_cursorIndexOfMatchId)) {
                            _tmpMatchId = null;
                        } else {
                            _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
                        }
                        final Integer _tmpMsgStatus;
                        if (_cursor.isNull(_cursorIndexOfMsgStatus)) {
                            _tmpMsgStatus = null;
                        } else {
                            _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
                        }
                        final String _tmpSenderId;
                        if (_cursor.isNull(_cursorIndexOfSenderId)) {
                            _tmpSenderId = null;
                        } else {
                            _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                        }
                        final String _tmpColorHex;
                        if (_cursor.isNull(_cursorIndexOfColorHex)) {
                            _tmpColorHex = null;
                        } else {
                            _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
                        }
                        final String _tmpQuestion;
                        if (_cursor.isNull(_cursorIndexOfQuestion)) {
                            _tmpQuestion = null;
                        } else {
                            _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                        }
                        final Boolean _tmpBmark;
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfBmark)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfBmark);
                        }
                        _tmpBmark = _tmp_1 == null ? null : _tmp_1 != 0;
                        final boolean _tmpIsCom;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsCom);
                        _tmpIsCom = _tmp_2 != 0;
                        final Integer _tmpDuration;
                        if (_cursor.isNull(_cursorIndexOfDuration)) {
                            _tmpDuration = null;
                        } else {
                            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                        }
                        final int _tmpDownloadBuffer;
                        _tmpDownloadBuffer = _cursor.getInt(_cursorIndexOfDownloadBuffer);
                        final int _tmpIsPlaying;
                        _tmpIsPlaying = _cursor.getInt(_cursorIndexOfIsPlaying);
                        final ArrayList<String> _tmpDeleteIds;
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfDeleteIds);
                        _tmpDeleteIds = stringListConverter.deserialize(_tmp_3);
                        final ReplyData _tmpReplyData;
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfReplyData);
                        _tmpReplyData = ReplyJson.jsonToReply(_tmp_4);
                        final String _tmpCurrentUserId;
                        if (_cursor.isNull(_cursorIndexOfCurrentUserId)) {
                            _tmpCurrentUserId = null;
                        } else {
                            _tmpCurrentUserId = _cursor.getString(_cursorIndexOfCurrentUserId);
                        }
                        _item = new Message(_tmpAttachmentBody, _tmpAttachmentType, _tmpBody, _tmpDate, _tmpFromNeargroup, _tmpId, _tmpMatchId, _tmpMsgStatus, _tmpSenderId, _tmpColorHex, _tmpQuestion, _tmpBmark, _tmpIsCom, _tmpDuration, _tmpDownloadBuffer, _tmpIsPlaying, _tmpDeleteIds, _tmpReplyData, _tmpCurrentUserId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here. The query must survive for the next
                    // invalidation, so it is not released after each run.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Hands the pooled query back only when the callable is finalized. Until then it
                // is held for the whole life of the LiveData.
                _statement.release();
            }
        });
    }

    /**
     * Counts status-0 rows across all matches that belong to currentUserId and were not sent by
     * clientId. For example, with clientId "a" and currentUserId "a", a status-0 row from "b"
     * stored for user "a" is counted, while one stored for user "c" is not.
     */
    @Override
    public LiveData<Integer> observeUnreadCount(final String clientId, final String currentUserId) {
        final String _sql = "SELECT COUNT(*) FROM message_table WHERE msgStatus=0 AND senderId <> ? AND currentUserId= ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (clientId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, clientId);
        }
        _argIndex = 2;
        if (currentUserId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, currentUserId);
        }
        // The count is recomputed on every change to message_table, including changes to rows of
        // other users, since the tracker watches the whole table.
        return database.getInvalidationTracker().createLiveData(new String[]{"message_table"}, false, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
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

    /**
     * Sets deleteIds to newDeleteIds on every row of the match in one statement. The value binds
     * to placeholder 1 and matchId to placeholder 2, the reverse of the parameter order, so
     * swapping the bindings would write the match id into deleteIds.
     */
    @Override
    public void updateMessage(final String matchId, final String newDeleteIds) {
        database.assertNotSuspendingTransaction();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = clearDeleteIdsByMatchStatement.acquire();
        int _argIndex = 1;
        if (newDeleteIds == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, newDeleteIds);
        }
        _argIndex = 2;
        if (matchId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, matchId);
        }
        database.beginTransaction();
        try {
            // A matchId with no rows changes nothing and raises nothing. A null newDeleteIds
            // stores NULL, which then hides those rows from every NOT LIKE filter in this class.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearDeleteIdsByMatchStatement.release(_stmt);
        }
    }

    /**
     * Looks the row up by its id column and returns it, or null when no row has that id.
     */
    @Override
    public Message getLatestMessage(final String messageId) {
        // LIMIT 1 caps the result at one row, so a single Message comes back even if several rows
        // were to share the id.
        final String _sql = "SELECT * FROM message_table WHERE id=? LIMIT 1";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (messageId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, messageId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfAttachmentBody = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentBody");
            final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
            final int _cursorIndexOfBody = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfFromNeargroup = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fromNeargroup");
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
            final int _cursorIndexOfMsgStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
            final int _cursorIndexOfSenderId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
            final int _cursorIndexOfColorHex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
            final int _cursorIndexOfQuestion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "question");
            final int _cursorIndexOfBmark = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bmark");
            final int _cursorIndexOfIsCom = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isCom");
            final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfDownloadBuffer = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "downloadBuffer");
            final int _cursorIndexOfIsPlaying = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isPlaying");
            final int _cursorIndexOfDeleteIds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deleteIds");
            final int _cursorIndexOfReplyData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "replyData");
            final int _cursorIndexOfCurrentUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "currentUserId");
            final Message _result;
            if (_cursor.moveToFirst()) {
                final String _tmpAttachmentBody;
                if (_cursor.isNull(_cursorIndexOfAttachmentBody)) {
                    _tmpAttachmentBody = null;
                } else {
                    _tmpAttachmentBody = _cursor.getString(_cursorIndexOfAttachmentBody);
                }
                final int _tmpAttachmentType;
                _tmpAttachmentType = _cursor.getInt(_cursorIndexOfAttachmentType);
                final String _tmpBody;
                if (_cursor.isNull(_cursorIndexOfBody)) {
                    _tmpBody = null;
                } else {
                    _tmpBody = _cursor.getString(_cursorIndexOfBody);
                }
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final boolean _tmpFromNeargroup;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromNeargroup);
                _tmpFromNeargroup = _tmp != 0;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpMatchId;
                if (_cursor.isNull(_cursorIndexOfMatchId)) {
                    _tmpMatchId = null;
                } else {
                    _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
                }
                final Integer _tmpMsgStatus;
                if (_cursor.isNull(_cursorIndexOfMsgStatus)) {
                    _tmpMsgStatus = null;
                } else {
                    _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
                }
                final String _tmpSenderId;
                if (_cursor.isNull(_cursorIndexOfSenderId)) {
                    _tmpSenderId = null;
                } else {
                    _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                }
                final String _tmpColorHex;
                if (_cursor.isNull(_cursorIndexOfColorHex)) {
                    _tmpColorHex = null;
                } else {
                    _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
                }
                final String _tmpQuestion;
                if (_cursor.isNull(_cursorIndexOfQuestion)) {
                    _tmpQuestion = null;
                } else {
                    _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                }
                final Boolean _tmpBmark;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfBmark)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfBmark);
                }
                _tmpBmark = _tmp_1 == null ? null : _tmp_1 != 0;
                final boolean _tmpIsCom;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCom);
                _tmpIsCom = _tmp_2 != 0;
                final Integer _tmpDuration;
                if (_cursor.isNull(_cursorIndexOfDuration)) {
                    _tmpDuration = null;
                } else {
                    _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                }
                final int _tmpDownloadBuffer;
                _tmpDownloadBuffer = _cursor.getInt(_cursorIndexOfDownloadBuffer);
                final int _tmpIsPlaying;
                _tmpIsPlaying = _cursor.getInt(_cursorIndexOfIsPlaying);
                final ArrayList<String> _tmpDeleteIds;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfDeleteIds);
                _tmpDeleteIds = stringListConverter.deserialize(_tmp_3);
                final ReplyData _tmpReplyData;
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfReplyData);
                _tmpReplyData = ReplyJson.jsonToReply(_tmp_4);
                final String _tmpCurrentUserId;
                if (_cursor.isNull(_cursorIndexOfCurrentUserId)) {
                    _tmpCurrentUserId = null;
                } else {
                    _tmpCurrentUserId = _cursor.getString(_cursorIndexOfCurrentUserId);
                }
                _result = new Message(_tmpAttachmentBody, _tmpAttachmentType, _tmpBody, _tmpDate, _tmpFromNeargroup, _tmpId, _tmpMatchId, _tmpMsgStatus, _tmpSenderId, _tmpColorHex, _tmpQuestion, _tmpBmark, _tmpIsCom, _tmpDuration, _tmpDownloadBuffer, _tmpIsPlaying, _tmpDeleteIds, _tmpReplyData, _tmpCurrentUserId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Builds a paged, newest-first view of one match. A row is shown when its deleteIds matches
     * neither the notInIds pattern nor "%cleared%", its date is later than timeStamp, and it
     * either has fromNeargroup 0 or has fromNeargroup 1 and a sender other than content.
     */
    @Override
    public androidx.paging.DataSource.Factory<Integer, Message> getPagedMessages(final String matchId, final String content,
                                                      final String notInIds, final long timeStamp) {
        // Worked case with timeStamp 50 and content "a": a fromNeargroup=1 row from "a" dated 60
        // is hidden, the same row from "b" is shown, a fromNeargroup=0 row from "a" is shown, and
        // any row dated 50 is hidden. The literal '%cleared%' drops rows whose deleteIds text
        // contains "cleared", in any letter case within ASCII.
        final String _sql = "SELECT * FROM message_table WHERE matchId=? AND deleteIds NOT LIKE ? AND deleteIds NOT LIKE '%cleared%' AND date>? AND((fromNeargroup=1 AND senderId <> ?) or fromNeargroup=0) ORDER BY date DESC";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        if (matchId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchId);
        }
        _argIndex = 2;
        if (notInIds == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, notInIds);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, timeStamp);
        _argIndex = 4;
        // content is the second parameter but fills the fourth placeholder, the senderId
        // comparison. The binding order follows the placeholders in the SQL, not the method
        // signature.
        if (content == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, content);
        }
        // Every data source this factory creates shares the one bound query, so matchId, the
        // pattern, timeStamp and content stay fixed for the factory's whole life.
        return new androidx.paging.DataSource.Factory<Integer, Message>() {
            @Override
            public androidx.room.paging.LimitOffsetDataSource<Message> create() {
                // The data source runs the query wrapped in a COUNT and in LIMIT/OFFSET
                // sub-queries to load pages, and watches message_table so that a change to the
                // table invalidates it and the paging layer builds a new one through create().
                return new androidx.room.paging.LimitOffsetDataSource<Message>(database, _statement, false, "message_table") {
                    @Override
                    protected List<Message> convertRows(final Cursor cursor) {
                        final int _cursorIndexOfAttachmentBody = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "attachmentBody");
                        final int _cursorIndexOfAttachmentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "attachmentType");
                        final int _cursorIndexOfBody = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "body");
                        final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "date");
                        final int _cursorIndexOfFromNeargroup = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "fromNeargroup");
                        final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int _cursorIndexOfMatchId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "matchId");
                        final int _cursorIndexOfMsgStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "msgStatus");
                        final int _cursorIndexOfSenderId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "senderId");
                        final int _cursorIndexOfColorHex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "colorHex");
                        final int _cursorIndexOfQuestion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "question");
                        final int _cursorIndexOfBmark = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "bmark");
                        final int _cursorIndexOfIsCom = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isCom");
                        final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "duration");
                        final int _cursorIndexOfDownloadBuffer = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "downloadBuffer");
                        final int _cursorIndexOfIsPlaying = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isPlaying");
                        final int _cursorIndexOfDeleteIds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "deleteIds");
                        final int _cursorIndexOfReplyData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "replyData");
                        final int _cursorIndexOfCurrentUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "currentUserId");
                        // The list is sized to this page's row count, not to the whole result,
                        // since the cursor covers only one LIMIT/OFFSET window.
                        final List<Message> _result = new ArrayList<Message>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final Message _item;
                            final String _tmpAttachmentBody;
                            if (cursor.isNull(_cursorIndexOfAttachmentBody)) {
                                _tmpAttachmentBody = null;
                            } else {
                                _tmpAttachmentBody = cursor.getString(_cursorIndexOfAttachmentBody);
                            }
                            final int _tmpAttachmentType;
                            _tmpAttachmentType = cursor.getInt(_cursorIndexOfAttachmentType);
                            final String _tmpBody;
                            if (cursor.isNull(_cursorIndexOfBody)) {
                                _tmpBody = null;
                            } else {
                                _tmpBody = cursor.getString(_cursorIndexOfBody);
                            }
                            final long _tmpDate;
                            _tmpDate = cursor.getLong(_cursorIndexOfDate);
                            final boolean _tmpFromNeargroup;
                            final int _tmp;
                            _tmp = cursor.getInt(_cursorIndexOfFromNeargroup);
                            _tmpFromNeargroup = _tmp != 0;
                            final String _tmpId;
                            if (cursor.isNull(_cursorIndexOfId)) {
                                _tmpId = null;
                            } else {
                                _tmpId = cursor.getString(_cursorIndexOfId);
                            }
                            final String _tmpMatchId;
                            if (cursor.isNull(_cursorIndexOfMatchId)) {
                                _tmpMatchId = null;
                            } else {
                                _tmpMatchId = cursor.getString(_cursorIndexOfMatchId);
                            }
                            final Integer _tmpMsgStatus;
                            if (cursor.isNull(_cursorIndexOfMsgStatus)) {
                                _tmpMsgStatus = null;
                            } else {
                                _tmpMsgStatus = cursor.getInt(_cursorIndexOfMsgStatus);
                            }
                            final String _tmpSenderId;
                            if (cursor.isNull(_cursorIndexOfSenderId)) {
                                _tmpSenderId = null;
                            } else {
                                _tmpSenderId = cursor.getString(_cursorIndexOfSenderId);
                            }
                            final String _tmpColorHex;
                            if (cursor.isNull(_cursorIndexOfColorHex)) {
                                _tmpColorHex = null;
                            } else {
                                _tmpColorHex = cursor.getString(_cursorIndexOfColorHex);
                            }
                            final String _tmpQuestion;
                            if (cursor.isNull(_cursorIndexOfQuestion)) {
                                _tmpQuestion = null;
                            } else {
                                _tmpQuestion = cursor.getString(_cursorIndexOfQuestion);
                            }
                            final Boolean _tmpBmark;
                            final Integer _tmp_1;
                            if (cursor.isNull(_cursorIndexOfBmark)) {
                                _tmp_1 = null;
                            } else {
                                _tmp_1 = cursor.getInt(_cursorIndexOfBmark);
                            }
                            _tmpBmark = _tmp_1 == null ? null : _tmp_1 != 0;
                            final boolean _tmpIsCom;
                            final int _tmp_2;
                            _tmp_2 = cursor.getInt(_cursorIndexOfIsCom);
                            _tmpIsCom = _tmp_2 != 0;
                            final Integer _tmpDuration;
                            if (cursor.isNull(_cursorIndexOfDuration)) {
                                _tmpDuration = null;
                            } else {
                                _tmpDuration = cursor.getInt(_cursorIndexOfDuration);
                            }
                            final int _tmpDownloadBuffer;
                            _tmpDownloadBuffer = cursor.getInt(_cursorIndexOfDownloadBuffer);
                            final int _tmpIsPlaying;
                            _tmpIsPlaying = cursor.getInt(_cursorIndexOfIsPlaying);
                            final ArrayList<String> _tmpDeleteIds;
                            final String _tmp_3;
                            _tmp_3 = cursor.getString(_cursorIndexOfDeleteIds);
                            _tmpDeleteIds = stringListConverter.deserialize(_tmp_3);
                            final ReplyData _tmpReplyData;
                            final String _tmp_4;
                            _tmp_4 = cursor.getString(_cursorIndexOfReplyData);
                            _tmpReplyData = ReplyJson.jsonToReply(_tmp_4);
                            final String _tmpCurrentUserId;
                            if (cursor.isNull(_cursorIndexOfCurrentUserId)) {
                                _tmpCurrentUserId = null;
                            } else {
                                _tmpCurrentUserId = cursor.getString(_cursorIndexOfCurrentUserId);
                            }
                            _item = new Message(_tmpAttachmentBody, _tmpAttachmentType, _tmpBody, _tmpDate, _tmpFromNeargroup, _tmpId, _tmpMatchId, _tmpMsgStatus, _tmpSenderId, _tmpColorHex, _tmpQuestion, _tmpBmark, _tmpIsCom, _tmpDuration, _tmpDownloadBuffer, _tmpIsPlaying, _tmpDeleteIds, _tmpReplyData, _tmpCurrentUserId);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    /**
     * Writes isPlaying to every type-2 and type-10 row in the table at once, whatever their match.
     * For example, passing 0 sets all of them to 0 in a single statement.
     */
    @Override
    public void updateAllAudioStatus(final int isPlaying) {
        database.assertNotSuspendingTransaction();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = updatePlayingForTypesStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, isPlaying);
        database.beginTransaction();
        try {
            // All matching rows change in one UPDATE, so an observer never sees some of them
            // updated and others not.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updatePlayingForTypesStatement.release(_stmt);
        }
    }

    /**
     * Same as updateAllAudioStatus but limited to one match. A null matchId changes no rows.
     */
    @Override
    public void updateChatAudioStatus(final String matchId, final int isPlaying) {
        database.assertNotSuspendingTransaction();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = updatePlayingForMatchStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, isPlaying);
        _argIndex = 2;
        if (matchId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, matchId);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updatePlayingForMatchStatement.release(_stmt);
        }
    }

    /**
     * Writes isPlaying for one id, and only if that row's attachmentType is 2 or 10. Otherwise the
     * call completes with zero rows changed.
     */
    @Override
    public void updateAudioPlay(final String id, final int isPlaying) {
        database.assertNotSuspendingTransaction();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = updatePlayingForIdStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, isPlaying);
        _argIndex = 2;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updatePlayingForIdStatement.release(_stmt);
        }
    }

    /**
     * Acquires the same updatePlayingForIdStatement as updateAudioPlay. The two methods differ
     * only in which of their arguments fills the statement's first placeholder.
     */
    @Override
    public void updateAudioProgress(final String id, final int progress) {
        database.assertNotSuspendingTransaction();
        // Because acquire hands a separate statement to any caller while the cached one is in use,
        // this call and a concurrent updateAudioPlay never share bindings.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = updatePlayingForIdStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, progress);
        _argIndex = 2;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The statement is released after endTransaction(), in finally, so it becomes
            // available for the next updateAudioPlay or updateAudioProgress even when the update
            // throws.
            updatePlayingForIdStatement.release(_stmt);
        }
    }
}
