/*
 * Implements the Room database behind VelvitixDb: it creates, checks, drops and empties seventeen
 * SQLite tables, and hands out one lazily built DAO object per getter. Room calls
 * createOpenHelper() with a DatabaseConfiguration. The RoomOpenHelper delegate built there runs
 * createAllTables() on a new file, onValidateSchema() when an existing file is opened,
 * dropAllTables() on a destructive migration, and onOpen() once a connection is ready. onOpen()
 * stores mDatabase and starts the tracker built by createInvalidationTracker(). The DAO getters
 * share the instance monitor and volatile fields, so each DAO object is built at most once.
 * clearAllTables() deletes the rows of the same tables in one transaction, then checkpoints and
 * vacuums the file.
 */
package com.velvitix.android.data.local.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.dao.AppDao;
import app.data.dao.BlockedUserDao;
import app.data.dao.BookmarkDaoImpl;
import app.data.dao.ChatDao;
import app.data.dao.ChatFriendDaoImpl;
import app.data.dao.ChatMessageDao;
import app.data.dao.ChatRoomDao;
import app.data.dao.ClearTablesDaoImpl;
import app.data.dao.CommentDaoImpl;
import app.data.dao.ContactDao;
import app.data.dao.FeedDao;
import app.data.dao.FeedDaoImpl;
import app.data.dao.FollowerDaoImpl;
import app.data.dao.FriendDao;
import app.data.dao.FriendDaoImpl;
import app.data.dao.ItemDao;
import app.data.dao.JoinUserDaoImpl;
import app.data.dao.MediaDao;
import app.data.dao.MessageDao;
import app.data.dao.MessageDaoImpl;
import app.data.dao.NotificationDao;
import app.data.dao.NotificationDaoImpl;
import app.data.dao.NotificationSettingDao;
import app.data.dao.PlayerDao;
import app.data.dao.ProfileDao;
import app.data.dao.PurchaseDao;
import app.data.dao.RewardDao;
import app.data.dao.RoomDaoImpl;
import app.data.dao.SpeakerDaoImpl;
import app.data.dao.SyncDao;
import app.data.dao.TransactionHistoryDaoImpl;
import app.data.dao.UserStatusDao;
import app.data.dao.VideoRoomDaoImpl;
import app.data.dao.WatchAndChatDaoImpl;
import com.velvitix.android.data.local.dao.QnADao;
import com.velvitix.android.data.local.dao.QnADao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Final subclass of VelvitixDb. Each getter below overrides a method declared there and returns
 * the same object on every call once it has been built. The inherited mDatabase and mCallbacks
 * fields are read and written from the delegate inside createOpenHelper().
 */
public final class VelvitixDb_Impl extends VelvitixDb {
  /**
   * Each DAO field starts null and is assigned at most once, inside the synchronized block of its
   * own getter. volatile lets the unlocked first read in a getter see a fully constructed object
   * rather than a reference published before its constructor's writes. Which implementation a
   * field holds is fixed by its getter's code, so read the getter before reusing or renaming a
   * field.
   */
  private volatile RewardDao videoRoomDao;
  private volatile ContactDao messageDao;
  private volatile SyncDao feedDao;
  private volatile ProfileDao friendsDao;
  private volatile FriendDao joinSpeakerDao;
  private volatile MessageDao bookmarkDao;
  private volatile ChatDao chatDao;
  private volatile ChatRoomDao chatFriendDao;
  private volatile BlockedUserDao watchAndChatDao;
  private volatile UserStatusDao userFeedsDao;
  private volatile AppDao transactionsDao;
  private volatile ItemDao notificationDao;
  private volatile NotificationSettingDao anonMessageDao;
  private volatile PurchaseDao followersDao;
  private volatile MediaDao joinUserDao;
  private volatile PlayerDao commentDao;
  private volatile NotificationDao roomsDao;
  /**
   * The only field typed with an interface from com.velvitix.android.data.local.dao. All the
   * others use interfaces imported from app.data.dao.
   */
  private volatile QnADao qnaDao;

  /**
   * Lazily builds and caches the ChatRoomDao with double-checked locking: a lock-free read of the
   * volatile field, then a re-check under the lock before construction. Repeated calls return the
   * identical FeedDaoImpl object.
   */
  @Override
  public ChatRoomDao getChatRoomDao() {
    // Fast path. Once chatFriendDao is set, it is returned without taking any lock. On the very
    // first call it is null, and control falls through to the locked branch.
    if (chatFriendDao != null) {
      return chatFriendDao;
    } else {
      // Locks the database instance itself, the same monitor every DAO getter here uses, so two
      // threads racing on first access cannot both construct a DAO.
      synchronized(this) {
        // Checked again under the lock: a thread that waited while another thread built the DAO
        // finds the field set and reuses that object instead of making a second FeedDaoImpl.
        if(chatFriendDao == null) {
          // The constructor receives this database instance. Construction happens only here, the
          // first time the getter runs with the field still null.
          chatFriendDao = new FeedDaoImpl(this);
        }
        // Returned while still holding the lock, so the value read is the one this thread or the
        // thread that won the race wrote.
        return chatFriendDao;
      }
    }
  }

  /**
   * Same double-checked pattern as getChatRoomDao(), backed by anonMessageDao and built as a
   * FollowerDaoImpl.
   */
  @Override
  public NotificationSettingDao getNotificationSettingDao() {
    // A non-null value means an earlier call finished construction. Because the field is volatile,
    // this read sees the object fully built.
    if (anonMessageDao != null) {
      return anonMessageDao;
    } else {
      synchronized(this) {
        // Example: threads A and B both see null at the outer check. A enters the lock and builds
        // the FollowerDaoImpl; B then enters, finds anonMessageDao set here and returns A's
        // object, so both callers hold one instance.
        if(anonMessageDao == null) {
          anonMessageDao = new FollowerDaoImpl(this);
        }
        return anonMessageDao;
      }
    }
  }

  /**
   * Backed by friendsDao and built as a FriendDaoImpl. The lock is taken only while the field is
   * still null; after that, calls never block.
   */
  @Override
  public ProfileDao getProfileDao() {
    if (friendsDao != null) {
      return friendsDao;
    } else {
      synchronized(this) {
        // If the FriendDaoImpl constructor throws, the assignment never happens, friendsDao stays
        // null, and the next call tries construction again.
        if(friendsDao == null) {
          friendsDao = new FriendDaoImpl(this);
        }
        return friendsDao;
      }
    }
  }

  /**
   * Caches a SpeakerDaoImpl in messageDao. Callers see only the ContactDao return type, never the
   * field.
   */
  @Override
  public ContactDao getContactDao() {
    if (messageDao != null) {
      return messageDao;
    } else {
      synchronized(this) {
        // Re-check under the lock so that only one SpeakerDaoImpl is ever stored, however many
        // threads arrive at once.
        if(messageDao == null) {
          messageDao = new SpeakerDaoImpl(this);
        }
        return messageDao;
      }
    }
  }

  /**
   * Backed by feedDao and built as a JoinUserDaoImpl, following the same fast-path read and locked
   * re-check as the other getters.
   */
  @Override
  public SyncDao getSyncDao() {
    if (feedDao != null) {
      return feedDao;
    } else {
      synchronized(this) {
        // Second null test inside the lock; without it, a thread that lost the race would
        // overwrite the stored DAO with a new object.
        if(feedDao == null) {
          feedDao = new JoinUserDaoImpl(this);
        }
        return feedDao;
      }
    }
  }

  /**
   * Backed by bookmarkDao and built as a MessageDaoImpl on first use.
   */
  @Override
  public MessageDao getMessageDao() {
    if (bookmarkDao != null) {
      return bookmarkDao;
    } else {
      synchronized(this) {
        // Construction is deferred to this point, so opening the database does not create the
        // MessageDaoImpl until someone asks for it.
        if(bookmarkDao == null) {
          bookmarkDao = new MessageDaoImpl(this);
        }
        return bookmarkDao;
      }
    }
  }

  /**
   * Backed by followersDao and built as a NotificationDaoImpl. Because every getter synchronizes
   * on this same object, first-time construction here waits while another thread is inside any
   * other getter's lock.
   */
  @Override
  public PurchaseDao getPurchaseDao() {
    if (followersDao != null) {
      return followersDao;
    } else {
      synchronized(this) {
        // Only the first caller to reach this test with the field still null constructs the
        // NotificationDaoImpl; later callers skip it.
        if(followersDao == null) {
          followersDao = new NotificationDaoImpl(this);
        }
        return followersDao;
      }
    }
  }

  /**
   * Backed by transactionsDao and built as a ClearTablesDaoImpl on first call.
   */
  @Override
  public AppDao getAppDao() {
    if (transactionsDao != null) {
      return transactionsDao;
    } else {
      synchronized(this) {
        // Double-checked under the shared lock so concurrent first calls end with one
        // ClearTablesDaoImpl.
        if(transactionsDao == null) {
          transactionsDao = new ClearTablesDaoImpl(this);
        }
        return transactionsDao;
      }
    }
  }

  /**
   * Backed by videoRoomDao and built as a RoomDaoImpl. The first read is unsynchronized and relies
   * on the field being volatile.
   */
  @Override
  public RewardDao getRewardDao() {
    if (videoRoomDao != null) {
      return videoRoomDao;
    } else {
      synchronized(this) {
        // Re-check under the lock; construction runs once per database instance.
        if(videoRoomDao == null) {
          videoRoomDao = new RoomDaoImpl(this);
        }
        return videoRoomDao;
      }
    }
  }

  /**
   * Backed by notificationDao and built as a TransactionHistoryDaoImpl.
   */
  @Override
  public ItemDao getItemDao() {
    if (notificationDao != null) {
      return notificationDao;
    } else {
      synchronized(this) {
        // Still-null test under the lock; a waiting thread that arrives after construction returns
        // the stored object.
        if(notificationDao == null) {
          notificationDao = new TransactionHistoryDaoImpl(this);
        }
        return notificationDao;
      }
    }
  }

  /**
   * Backed by userFeedsDao. Unlike most getters, the object is built from FeedDao itself, so
   * FeedDao here is a concrete class with a constructor that takes this database.
   */
  @Override
  public UserStatusDao getUserStatusDao() {
    if (userFeedsDao != null) {
      return userFeedsDao;
    } else {
      synchronized(this) {
        // Checked again while locked so that a single FeedDao instance is shared by all callers.
        if(userFeedsDao == null) {
          userFeedsDao = new FeedDao(this);
        }
        return userFeedsDao;
      }
    }
  }

  /**
   * Backed by commentDao. Built once as a WatchAndChatDaoImpl.
   */
  @Override
  public PlayerDao getPlayerDao() {
    // The unlocked read returns the cached object on every call after the first.
    if (commentDao != null) {
      return commentDao;
    } else {
      synchronized(this) {
        // Inside the monitor on this database, shared with all other getters; a racing thread
        // finds the field set here and skips construction.
        if(commentDao == null) {
          commentDao = new WatchAndChatDaoImpl(this);
        }
        return commentDao;
      }
    }
  }

  @Override
  public NotificationDao getNotificationDao() {
    // Backed by roomsDao and built as a VideoRoomDaoImpl. A non-null field returns at once without
    // locking.
    if (roomsDao != null) {
      return roomsDao;
    } else {
      synchronized(this) {
        // Re-check under the lock so two first callers cannot each build a VideoRoomDaoImpl.
        if(roomsDao == null) {
          roomsDao = new VideoRoomDaoImpl(this);
        }
        return roomsDao;
      }
    }
  }

  // Builds the invalidation tracker over all entity tables.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because no FTS tables exist in this schema, so no shadow table has to be mapped onto
    // its content table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because the schema declares no database views, so no view has to be invalidated when
    // one of its base tables changes.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Every table created in createAllTables() must be listed here. A table left out would never signal
    // observers when its rows change. Names must match the CREATE statements exactly, including
    // the mixed case of Watch_n_chatMessage_table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "friends_table","chat_friend_table","message_table","feed_table","anon_message_table","user_feeds_table","bookmark_table","transactions_history","Watch_n_chatMessage_table","video_room_table","followers_table","notifications","comments","rooms_table","join_speaker","join_user","qna_table");
  }

  // Builds the SQLite open helper with the schema delegate for version 67.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 67 and the schema in createAllTables() and onValidateSchema() form one unit. A change to any table needs a new
    // version and identity hash. Otherwise an older file on disk is opened as if it matched and is
    // only caught by the check in onValidateSchema().
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(67) {
      // Creates all tables and records the schema identity hash.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes a repeat run leave existing tables and their rows untouched. Column
        // names, SQL types, NOT NULL and the single-column PRIMARY KEY here must mirror the
        // TableInfo built for the same table in onValidateSchema().
        _db.execSQL("CREATE TABLE IF NOT EXISTS `friends_table` (`id` TEXT NOT NULL, `image` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT, PRIMARY KEY(`id`))");
        // matchId alone is the primary key, so inserting a second row with an existing matchId
        // hits the key constraint instead of adding a row. Columns without NOT NULL, such as
        // botMatchId and locale, accept null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_friend_table` (`botMatchId` TEXT, `channelId` TEXT NOT NULL, `channelType` TEXT NOT NULL, `createdTime` INTEGER NOT NULL, `gender` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `matchId` TEXT NOT NULL, `matchStatus` INTEGER NOT NULL, `name` TEXT NOT NULL, `locale` TEXT, `isFireStore` INTEGER, `chat_type` INTEGER, `audio_call` INTEGER, `chat_delete` INTEGER, `clearTime` INTEGER, `lastChatTime` INTEGER, `lastMessage` TEXT, `latestMessageId` TEXT, `photoRevealed` INTEGER, `tapToReveal` INTEGER, `unReadMessageCount` INTEGER NOT NULL, `expirationTime` INTEGER, `typingNotificationTime` INTEGER NOT NULL, `attachmentType` INTEGER, `updatedTime` TEXT NOT NULL, PRIMARY KEY(`matchId`))");
        // Keyed by id. matchId is a plain NOT NULL column, so many messages can share one matchId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message_table` (`attachmentBody` TEXT, `attachmentType` INTEGER NOT NULL, `body` TEXT NOT NULL, `date` INTEGER NOT NULL, `fromNeargroup` INTEGER NOT NULL, `id` TEXT NOT NULL, `matchId` TEXT NOT NULL, `msgStatus` INTEGER, `senderId` TEXT NOT NULL, `colorHex` TEXT, `question` TEXT, `bmark` INTEGER, `isCom` INTEGER NOT NULL, `duration` INTEGER, `downloadBuffer` INTEGER NOT NULL, `isPlaying` INTEGER NOT NULL, `deleteIds` TEXT, `replyData` TEXT, `currentUserId` TEXT, PRIMARY KEY(`id`))");
        // The key is unencryptedId rather than feedId; two rows may carry the same feedId as long
        // as their unencryptedId values differ.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `feed_table` (`city` TEXT, `country` TEXT, `createdAt` INTEGER NOT NULL, `distance` INTEGER NOT NULL, `feedId` TEXT NOT NULL, `feedText` TEXT NOT NULL, `feedType` TEXT NOT NULL, `gender` TEXT NOT NULL, `hashtag` TEXT, `isCreator` INTEGER NOT NULL, `isProfane` INTEGER NOT NULL, `name` TEXT NOT NULL, `profilePic` TEXT NOT NULL, `questionText` TEXT, `reportCount` INTEGER, `unencryptedId` TEXT NOT NULL, `userId` TEXT NOT NULL, `userType` TEXT NOT NULL, `yob` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `isFollow` INTEGER NOT NULL, `likeCount` INTEGER NOT NULL, `commentCount` INTEGER NOT NULL, `updatedTime` INTEGER NOT NULL, `isPlaying` INTEGER NOT NULL, `colorCode` TEXT NOT NULL, `imageUrl` TEXT, `duration` INTEGER, PRIMARY KEY(`unencryptedId`))");
        // Keyed by id. Of the 18 columns, only id, lastMessageTime, isAnon, isChatOwner,
        // isFeedAnon, msg, playerId and utime are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `anon_message_table` (`id` TEXT NOT NULL, `lastMessageTime` TEXT NOT NULL, `feedId` TEXT, `feedText` TEXT, `feedTime` TEXT, `gameId` TEXT, `hashtag` TEXT, `image` TEXT, `isAnon` INTEGER NOT NULL, `isChatOwner` INTEGER NOT NULL, `isFeedAnon` INTEGER NOT NULL, `locale` TEXT, `msg` TEXT NOT NULL, `name` TEXT, `playerId` TEXT NOT NULL, `utime` TEXT NOT NULL, `p1` TEXT, `fbId` TEXT, PRIMARY KEY(`id`))");
        // Same columns, types and key as feed_table apart from the missing isFollow, so a change
        // to one feed table's layout does not carry over to the other.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_feeds_table` (`city` TEXT, `country` TEXT, `createdAt` INTEGER NOT NULL, `distance` INTEGER NOT NULL, `feedId` TEXT NOT NULL, `feedText` TEXT NOT NULL, `feedType` TEXT NOT NULL, `gender` TEXT NOT NULL, `hashtag` TEXT, `isCreator` INTEGER NOT NULL, `isProfane` INTEGER NOT NULL, `name` TEXT NOT NULL, `profilePic` TEXT NOT NULL, `questionText` TEXT, `reportCount` INTEGER, `unencryptedId` TEXT NOT NULL, `userId` TEXT NOT NULL, `userType` TEXT NOT NULL, `yob` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `likeCount` INTEGER NOT NULL, `commentCount` INTEGER NOT NULL, `updatedTime` INTEGER NOT NULL, `isPlaying` INTEGER NOT NULL, `colorCode` TEXT NOT NULL, `imageUrl` TEXT, `duration` INTEGER, PRIMARY KEY(`unencryptedId`))");
        // Keyed by messageId, and all four columns reject null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmark_table` (`messageId` TEXT NOT NULL, `body` TEXT NOT NULL, `timeStamp` INTEGER NOT NULL, `bookMarkType` TEXT NOT NULL, PRIMARY KEY(`messageId`))");
        // Keyed by id. amount and time are INTEGER NOT NULL, while duration and additionalInfo may
        // be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transactions_history` (`amount` INTEGER NOT NULL, `action` TEXT NOT NULL, `additionalInfo` TEXT, `id` TEXT NOT NULL, `time` INTEGER NOT NULL, `txnInfo` TEXT NOT NULL, `txnType` TEXT NOT NULL, `userId` TEXT NOT NULL, `duration` INTEGER, PRIMARY KEY(`id`))");
        // Backticks quote the mixed-case name. The same spelling appears in dropAllTables() and
        // clearAllTables().
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Watch_n_chatMessage_table` (`messageId` TEXT NOT NULL, `name` TEXT NOT NULL, `body` TEXT NOT NULL, `date` INTEGER NOT NULL, `senderId` TEXT NOT NULL, `attachmentType` INTEGER, PRIMARY KEY(`messageId`))");
        // Keyed by videoRoom, and every one of its eleven columns is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_room_table` (`author` TEXT NOT NULL, `connectedUsers` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `isAdmin` INTEGER NOT NULL, `isPrivate` INTEGER NOT NULL, `streamUrl` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `title` TEXT NOT NULL, `videoDuration` INTEGER NOT NULL, `videoRoom` TEXT NOT NULL, `watchId` TEXT NOT NULL, PRIMARY KEY(`videoRoom`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `followers_table` (`userId` TEXT NOT NULL, `picUserId` TEXT NOT NULL, `userName` TEXT NOT NULL, `isFollow` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // Keyed by id. userId, isFollow and isBlur are required; the rest are optional.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`body` TEXT, `isFollow` INTEGER NOT NULL, `id` TEXT NOT NULL, `image` TEXT, `isBlur` INTEGER NOT NULL, `matchId` TEXT, `message` TEXT, `msgTime` INTEGER, `msgType` TEXT, `notificationType` TEXT, `userId` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `comments` (`commentId` TEXT NOT NULL, `commentText` TEXT NOT NULL, `feedId` TEXT NOT NULL, `image` TEXT NOT NULL, `isCreator` INTEGER NOT NULL, `name` TEXT NOT NULL, `status` TEXT NOT NULL, `time` INTEGER NOT NULL, `userId` TEXT NOT NULL, PRIMARY KEY(`commentId`))");
        // Keyed by talkRoom. connectedSpeakers and connectedUsers are stored as TEXT, so any
        // structured value must be encoded into a string by the DAO layer.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rooms_table` (`connectedSpeakers` TEXT NOT NULL, `connectedUsers` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `createdBy` TEXT NOT NULL, `createdName` TEXT NOT NULL, `isAdmin` INTEGER NOT NULL, `isTopicEnd` INTEGER NOT NULL, `talkRoom` TEXT NOT NULL, `yob` INTEGER NOT NULL, `age` INTEGER NOT NULL, `distance` INTEGER NOT NULL, PRIMARY KEY(`talkRoom`))");
        // userId is the one nullable column in join_speaker; the key is speakerSheetId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `join_speaker` (`speakerSheetId` TEXT NOT NULL, `isEmpty` INTEGER NOT NULL, `isAdmin` INTEGER NOT NULL, `isSpeaker` INTEGER NOT NULL, `userId` TEXT, `date` INTEGER NOT NULL, `name` TEXT NOT NULL, `isMute` INTEGER NOT NULL, `soundLevel` INTEGER NOT NULL, `attachmentType` INTEGER NOT NULL, PRIMARY KEY(`speakerSheetId`))");
        // Keyed by userId. profilePicture alone may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `join_user` (`userId` TEXT NOT NULL, `name` TEXT NOT NULL, `profilePicture` TEXT, PRIMARY KEY(`userId`))");
        // Every column except the id primary key may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `qna_table` (`age` INTEGER, `city` TEXT, `distance` INTEGER, `gender` TEXT, `height` TEXT, `id` TEXT NOT NULL, `images` TEXT, `name` TEXT, `profilePic` TEXT, `userLocale` TEXT, `userType` TEXT, PRIMARY KEY(`id`))");
        // Created after the entity tables. The whole createAllTables() body runs as one create pass, so the hash
        // row is written only alongside the full schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keyed on id 42 overwrites the single hash row on a rerun instead of
        // duplicating it. The stored text must equal the identity hash passed to RoomOpenHelper
        // after the delegate, because RoomOpenHelper compares the two when it opens the file and
        // throws on a mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b0f3d0a7c2e4e1f9a6d8c3b2e7f4a10')");
      }

      // Drops all tables and notifies the registered callbacks.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // No table declares foreign keys (every ForeignKey set in onValidateSchema() is empty), so drop order
        // does not matter. IF EXISTS lets this run on a file where some tables were never made.
        _db.execSQL("DROP TABLE IF EXISTS `friends_table`");
        // Plain DROP with no ordering needs, since no table references another.
        _db.execSQL("DROP TABLE IF EXISTS `chat_friend_table`");
        _db.execSQL("DROP TABLE IF EXISTS `message_table`");
        _db.execSQL("DROP TABLE IF EXISTS `feed_table`");
        _db.execSQL("DROP TABLE IF EXISTS `anon_message_table`");
        _db.execSQL("DROP TABLE IF EXISTS `user_feeds_table`");
        _db.execSQL("DROP TABLE IF EXISTS `bookmark_table`");
        _db.execSQL("DROP TABLE IF EXISTS `transactions_history`");
        _db.execSQL("DROP TABLE IF EXISTS `Watch_n_chatMessage_table`");
        _db.execSQL("DROP TABLE IF EXISTS `video_room_table`");
        _db.execSQL("DROP TABLE IF EXISTS `followers_table`");
        _db.execSQL("DROP TABLE IF EXISTS `notifications`");
        _db.execSQL("DROP TABLE IF EXISTS `comments`");
        _db.execSQL("DROP TABLE IF EXISTS `rooms_table`");
        _db.execSQL("DROP TABLE IF EXISTS `join_speaker`");
        _db.execSQL("DROP TABLE IF EXISTS `join_user`");
        // Dropped last, as in creation order. Once the DROP statements finish, the file holds none
        // of the entity tables.
        _db.execSQL("DROP TABLE IF EXISTS `qna_table`");
        // mCallbacks holds the RoomDatabase.Callback objects registered on the builder. It is null
        // when none were added, hence the guard.
        if (mCallbacks != null) {
          // The size is read once before the loop, and indexed access walks the list without
          // creating an iterator.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Each callback is told about the destructive migration after every table above has
            // been dropped.
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Notifies the registered callbacks that the database was created.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Same null guard as in dropAllTables(); with no registered callbacks, creation finishes
        // silently.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Callbacks run in registration order and receive the same connection on which
            // createAllTables() ran.
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Stores the opened database, starts invalidation tracking and notifies the callbacks.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection in the inherited field that the rest of the RoomDatabase
        // machinery uses for this database.
        mDatabase = _db;
        // Starts change tracking on this connection. Observers on the tables listed in createInvalidationTracker() get no
        // notifications until this has run.
        internalInitInvalidationTracker(_db);
        // Callbacks are notified only after tracking has started, so queries they run are already
        // seen by the tracker.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Each registered callback's onOpen runs once per open, in list order.
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS content-sync triggers before any migration step runs, so a migration
        // can alter tables without those triggers firing.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks each table on disk against its entity definition.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column is built from name, type, notNull, primary key position (0 when not part of
        // the key), default value (none here) and the source flag 1. These must agree with the
        // CREATE statement in createAllTables(). A column declared NOT NULL there needs true here, and the
        // PRIMARY KEY column needs position 1. The initial capacity is the column count, 4 here;
        // it only sizes the map and does not limit it.
        final HashMap<String, TableInfo.Column> _columnsFriendsTable = new HashMap<String, TableInfo.Column>(4);
        // id is the only column with primary key position 1. A composite key would number its
        // columns 1, 2 and so on.
        _columnsFriendsTable.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsFriendsTable.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsFriendsTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        // type is the one nullable column in friends_table, matching the absence of NOT NULL on it
        // in the CREATE statement.
        _columnsFriendsTable.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        // The expected table has no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFriendsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFriendsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFriendsTable = new TableInfo("friends_table", _columnsFriendsTable, _foreignKeysFriendsTable, _indicesFriendsTable);
        final TableInfo _existingFriendsTable = TableInfo.read(_db, "friends_table");
        // The check stops at the first table that differs. Tables after it are not compared in
        // that call.
        if (! _infoFriendsTable.equals(_existingFriendsTable)) {
          // RoomOpenHelper turns a false result into an exception carrying this text. The text
          // names the table and entity class and prints both the expected and the found TableInfo,
          // so the differing column is visible.
          return new RoomOpenHelper.ValidationResult(false, "friends_table(com.velvitix.android.dataModels.getGameFriends.response.Friend).\n"
                  + " Expected:\n" + _infoFriendsTable + "\n"
                  + " Found:\n" + _existingFriendsTable);
        }
        // chat_friend_table has 25 columns, so the map starts with capacity 25. matchId alone
        // carries primary key position 1, matching PRIMARY KEY(`matchId`) in createAllTables().
        final HashMap<String, TableInfo.Column> _columnsChatFriendTable = new HashMap<String, TableInfo.Column>(25);
        _columnsChatFriendTable.put("botMatchId", new TableInfo.Column("botMatchId", "TEXT", false, 0, null, 1));
        _columnsChatFriendTable.put("channelId", new TableInfo.Column("channelId", "TEXT", true, 0, null, 1));
        _columnsChatFriendTable.put("channelType", new TableInfo.Column("channelType", "TEXT", true, 0, null, 1));
        _columnsChatFriendTable.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", true, 0, null, 1));
        _columnsChatFriendTable.put("gender", new TableInfo.Column("gender", "TEXT", true, 0, null, 1));
        _columnsChatFriendTable.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", true, 0, null, 1));
        // matchId gets position 1 although it is the seventh entry. The map is a HashMap compared
        // by column name, so insertion order does not matter.
        _columnsChatFriendTable.put("matchId", new TableInfo.Column("matchId", "TEXT", true, 1, null, 1));
        _columnsChatFriendTable.put("matchStatus", new TableInfo.Column("matchStatus", "INTEGER", true, 0, null, 1));
        _columnsChatFriendTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsChatFriendTable.put("locale", new TableInfo.Column("locale", "TEXT", false, 0, null, 1));
        _columnsChatFriendTable.put("isFireStore", new TableInfo.Column("isFireStore", "INTEGER", false, 0, null, 1));
        _columnsChatFriendTable.put("chat_type", new TableInfo.Column("chat_type", "INTEGER", false, 0, null, 1));
        _columnsChatFriendTable.put("audio_call", new TableInfo.Column("audio_call", "INTEGER", false, 0, null, 1));
        _columnsChatFriendTable.put("chat_delete", new TableInfo.Column("chat_delete", "INTEGER", false, 0, null, 1));
        _columnsChatFriendTable.put("clearTime", new TableInfo.Column("clearTime", "INTEGER", false, 0, null, 1));
        _columnsChatFriendTable.put("lastChatTime", new TableInfo.Column("lastChatTime", "INTEGER", false, 0, null, 1));
        _columnsChatFriendTable.put("lastMessage", new TableInfo.Column("lastMessage", "TEXT", false, 0, null, 1));
        _columnsChatFriendTable.put("latestMessageId", new TableInfo.Column("latestMessageId", "TEXT", false, 0, null, 1));
        _columnsChatFriendTable.put("photoRevealed", new TableInfo.Column("photoRevealed", "INTEGER", false, 0, null, 1));
        _columnsChatFriendTable.put("tapToReveal", new TableInfo.Column("tapToReveal", "INTEGER", false, 0, null, 1));
        // NOT NULL on unReadMessageCount means a row must always carry a count; the nullable
        // INTEGER columns around it may hold null.
        _columnsChatFriendTable.put("unReadMessageCount", new TableInfo.Column("unReadMessageCount", "INTEGER", true, 0, null, 1));
        _columnsChatFriendTable.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", false, 0, null, 1));
        _columnsChatFriendTable.put("typingNotificationTime", new TableInfo.Column("typingNotificationTime", "INTEGER", true, 0, null, 1));
        _columnsChatFriendTable.put("attachmentType", new TableInfo.Column("attachmentType", "INTEGER", false, 0, null, 1));
        // updatedTime is TEXT here, while both feed tables declare an INTEGER updatedTime. Each
        // table is checked on its own.
        _columnsChatFriendTable.put("updatedTime", new TableInfo.Column("updatedTime", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatFriendTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatFriendTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatFriendTable = new TableInfo("chat_friend_table", _columnsChatFriendTable, _foreignKeysChatFriendTable, _indicesChatFriendTable);
        final TableInfo _existingChatFriendTable = TableInfo.read(_db, "chat_friend_table");
        if (! _infoChatFriendTable.equals(_existingChatFriendTable)) {
          return new RoomOpenHelper.ValidationResult(false, "chat_friend_table(com.velvitix.android.data.remote.chat.ChatFriendsModel).\n"
                  + " Expected:\n" + _infoChatFriendTable + "\n"
                  + " Found:\n" + _existingChatFriendTable);
        }
        // message_table has 19 columns, so the map is sized 19.
        final HashMap<String, TableInfo.Column> _columnsMessageTable = new HashMap<String, TableInfo.Column>(19);
        _columnsMessageTable.put("attachmentBody", new TableInfo.Column("attachmentBody", "TEXT", false, 0, null, 1));
        _columnsMessageTable.put("attachmentType", new TableInfo.Column("attachmentType", "INTEGER", true, 0, null, 1));
        _columnsMessageTable.put("body", new TableInfo.Column("body", "TEXT", true, 0, null, 1));
        _columnsMessageTable.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsMessageTable.put("fromNeargroup", new TableInfo.Column("fromNeargroup", "INTEGER", true, 0, null, 1));
        // id carries primary key position 1, matching PRIMARY KEY(`id`) in the CREATE statement.
        _columnsMessageTable.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsMessageTable.put("matchId", new TableInfo.Column("matchId", "TEXT", true, 0, null, 1));
        _columnsMessageTable.put("msgStatus", new TableInfo.Column("msgStatus", "INTEGER", false, 0, null, 1));
        _columnsMessageTable.put("senderId", new TableInfo.Column("senderId", "TEXT", true, 0, null, 1));
        _columnsMessageTable.put("colorHex", new TableInfo.Column("colorHex", "TEXT", false, 0, null, 1));
        _columnsMessageTable.put("question", new TableInfo.Column("question", "TEXT", false, 0, null, 1));
        _columnsMessageTable.put("bmark", new TableInfo.Column("bmark", "INTEGER", false, 0, null, 1));
        // isCom is INTEGER NOT NULL, while bmark just above it is nullable. The nullability flag
        // must follow the CREATE statement column by column.
        _columnsMessageTable.put("isCom", new TableInfo.Column("isCom", "INTEGER", true, 0, null, 1));
        _columnsMessageTable.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, 1));
        _columnsMessageTable.put("downloadBuffer", new TableInfo.Column("downloadBuffer", "INTEGER", true, 0, null, 1));
        _columnsMessageTable.put("isPlaying", new TableInfo.Column("isPlaying", "INTEGER", true, 0, null, 1));
        _columnsMessageTable.put("deleteIds", new TableInfo.Column("deleteIds", "TEXT", false, 0, null, 1));
        _columnsMessageTable.put("replyData", new TableInfo.Column("replyData", "TEXT", false, 0, null, 1));
        _columnsMessageTable.put("currentUserId", new TableInfo.Column("currentUserId", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageTable = new TableInfo("message_table", _columnsMessageTable, _foreignKeysMessageTable, _indicesMessageTable);
        final TableInfo _existingMessageTable = TableInfo.read(_db, "message_table");
        if (! _infoMessageTable.equals(_existingMessageTable)) {
          return new RoomOpenHelper.ValidationResult(false, "message_table(com.velvitix.android.data.remote.chat.Message).\n"
                  + " Expected:\n" + _infoMessageTable + "\n"
                  + " Found:\n" + _existingMessageTable);
        }
        // feed_table has 28 columns, one more than user_feeds_table because of isFollow.
        final HashMap<String, TableInfo.Column> _columnsFeedTable = new HashMap<String, TableInfo.Column>(28);
        _columnsFeedTable.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, 1));
        _columnsFeedTable.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, 1));
        _columnsFeedTable.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        _columnsFeedTable.put("distance", new TableInfo.Column("distance", "INTEGER", true, 0, null, 1));
        _columnsFeedTable.put("feedId", new TableInfo.Column("feedId", "TEXT", true, 0, null, 1));
        _columnsFeedTable.put("feedText", new TableInfo.Column("feedText", "TEXT", true, 0, null, 1));
        _columnsFeedTable.put("feedType", new TableInfo.Column("feedType", "TEXT", true, 0, null, 1));
        _columnsFeedTable.put("gender", new TableInfo.Column("gender", "TEXT", true, 0, null, 1));
        _columnsFeedTable.put("hashtag", new TableInfo.Column("hashtag", "TEXT", false, 0, null, 1));
        _columnsFeedTable.put("isCreator", new TableInfo.Column("isCreator", "INTEGER", true, 0, null, 1));
        _columnsFeedTable.put("isProfane", new TableInfo.Column("isProfane", "INTEGER", true, 0, null, 1));
        _columnsFeedTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsFeedTable.put("profilePic", new TableInfo.Column("profilePic", "TEXT", true, 0, null, 1));
        _columnsFeedTable.put("questionText", new TableInfo.Column("questionText", "TEXT", false, 0, null, 1));
        _columnsFeedTable.put("reportCount", new TableInfo.Column("reportCount", "INTEGER", false, 0, null, 1));
        // unencryptedId, not feedId, is the key, as in PRIMARY KEY(`unencryptedId`).
        _columnsFeedTable.put("unencryptedId", new TableInfo.Column("unencryptedId", "TEXT", true, 1, null, 1));
        _columnsFeedTable.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, 1));
        _columnsFeedTable.put("userType", new TableInfo.Column("userType", "TEXT", true, 0, null, 1));
        _columnsFeedTable.put("yob", new TableInfo.Column("yob", "INTEGER", true, 0, null, 1));
        _columnsFeedTable.put("isLiked", new TableInfo.Column("isLiked", "INTEGER", true, 0, null, 1));
        // isFollow is required here and is the column user_feeds_table does not have.
        _columnsFeedTable.put("isFollow", new TableInfo.Column("isFollow", "INTEGER", true, 0, null, 1));
        _columnsFeedTable.put("likeCount", new TableInfo.Column("likeCount", "INTEGER", true, 0, null, 1));
        _columnsFeedTable.put("commentCount", new TableInfo.Column("commentCount", "INTEGER", true, 0, null, 1));
        _columnsFeedTable.put("updatedTime", new TableInfo.Column("updatedTime", "INTEGER", true, 0, null, 1));
        _columnsFeedTable.put("isPlaying", new TableInfo.Column("isPlaying", "INTEGER", true, 0, null, 1));
        _columnsFeedTable.put("colorCode", new TableInfo.Column("colorCode", "TEXT", true, 0, null, 1));
        _columnsFeedTable.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        _columnsFeedTable.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeedTable = new TableInfo("feed_table", _columnsFeedTable, _foreignKeysFeedTable, _indicesFeedTable);
        final TableInfo _existingFeedTable = TableInfo.read(_db, "feed_table");
        if (! _infoFeedTable.equals(_existingFeedTable)) {
          return new RoomOpenHelper.ValidationResult(false, "feed_table(com.velvitix.android.data.remote.feed.getFeeds.response.Data).\n"
                  + " Expected:\n" + _infoFeedTable + "\n"
                  + " Found:\n" + _existingFeedTable);
        }
        // anon_message_table has 18 columns, so the map is sized 18.
        final HashMap<String, TableInfo.Column> _columnsAnonMessageTable = new HashMap<String, TableInfo.Column>(18);
        // id is the key. lastMessageTime and utime are TEXT, so time values are stored as strings
        // in this table.
        _columnsAnonMessageTable.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsAnonMessageTable.put("lastMessageTime", new TableInfo.Column("lastMessageTime", "TEXT", true, 0, null, 1));
        _columnsAnonMessageTable.put("feedId", new TableInfo.Column("feedId", "TEXT", false, 0, null, 1));
        _columnsAnonMessageTable.put("feedText", new TableInfo.Column("feedText", "TEXT", false, 0, null, 1));
        _columnsAnonMessageTable.put("feedTime", new TableInfo.Column("feedTime", "TEXT", false, 0, null, 1));
        _columnsAnonMessageTable.put("gameId", new TableInfo.Column("gameId", "TEXT", false, 0, null, 1));
        _columnsAnonMessageTable.put("hashtag", new TableInfo.Column("hashtag", "TEXT", false, 0, null, 1));
        _columnsAnonMessageTable.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsAnonMessageTable.put("isAnon", new TableInfo.Column("isAnon", "INTEGER", true, 0, null, 1));
        _columnsAnonMessageTable.put("isChatOwner", new TableInfo.Column("isChatOwner", "INTEGER", true, 0, null, 1));
        _columnsAnonMessageTable.put("isFeedAnon", new TableInfo.Column("isFeedAnon", "INTEGER", true, 0, null, 1));
        _columnsAnonMessageTable.put("locale", new TableInfo.Column("locale", "TEXT", false, 0, null, 1));
        _columnsAnonMessageTable.put("msg", new TableInfo.Column("msg", "TEXT", true, 0, null, 1));
        _columnsAnonMessageTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsAnonMessageTable.put("playerId", new TableInfo.Column("playerId", "TEXT", true, 0, null, 1));
        _columnsAnonMessageTable.put("utime", new TableInfo.Column("utime", "TEXT", true, 0, null, 1));
        // p1 and fbId are nullable TEXT columns, declared last in both this map and the CREATE
        // statement.
        _columnsAnonMessageTable.put("p1", new TableInfo.Column("p1", "TEXT", false, 0, null, 1));
        _columnsAnonMessageTable.put("fbId", new TableInfo.Column("fbId", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnonMessageTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnonMessageTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnonMessageTable = new TableInfo("anon_message_table", _columnsAnonMessageTable, _foreignKeysAnonMessageTable, _indicesAnonMessageTable);
        final TableInfo _existingAnonMessageTable = TableInfo.read(_db, "anon_message_table");
        if (! _infoAnonMessageTable.equals(_existingAnonMessageTable)) {
          return new RoomOpenHelper.ValidationResult(false, "anon_message_table(com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response.MyMessage).\n"
                  + " Expected:\n" + _infoAnonMessageTable + "\n"
                  + " Found:\n" + _existingAnonMessageTable);
        }
        // Keep in step with the user_feeds_table CREATE in createAllTables(). It has one column fewer than
        // feed_table, since isFollow is absent.
        final HashMap<String, TableInfo.Column> _columnsUserFeedsTable = new HashMap<String, TableInfo.Column>(27);
        _columnsUserFeedsTable.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, 1));
        _columnsUserFeedsTable.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, 1));
        _columnsUserFeedsTable.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        _columnsUserFeedsTable.put("distance", new TableInfo.Column("distance", "INTEGER", true, 0, null, 1));
        _columnsUserFeedsTable.put("feedId", new TableInfo.Column("feedId", "TEXT", true, 0, null, 1));
        _columnsUserFeedsTable.put("feedText", new TableInfo.Column("feedText", "TEXT", true, 0, null, 1));
        _columnsUserFeedsTable.put("feedType", new TableInfo.Column("feedType", "TEXT", true, 0, null, 1));
        _columnsUserFeedsTable.put("gender", new TableInfo.Column("gender", "TEXT", true, 0, null, 1));
        _columnsUserFeedsTable.put("hashtag", new TableInfo.Column("hashtag", "TEXT", false, 0, null, 1));
        _columnsUserFeedsTable.put("isCreator", new TableInfo.Column("isCreator", "INTEGER", true, 0, null, 1));
        _columnsUserFeedsTable.put("isProfane", new TableInfo.Column("isProfane", "INTEGER", true, 0, null, 1));
        _columnsUserFeedsTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsUserFeedsTable.put("profilePic", new TableInfo.Column("profilePic", "TEXT", true, 0, null, 1));
        _columnsUserFeedsTable.put("questionText", new TableInfo.Column("questionText", "TEXT", false, 0, null, 1));
        _columnsUserFeedsTable.put("reportCount", new TableInfo.Column("reportCount", "INTEGER", false, 0, null, 1));
        // Same key as feed_table: unencryptedId at position 1.
        _columnsUserFeedsTable.put("unencryptedId", new TableInfo.Column("unencryptedId", "TEXT", true, 1, null, 1));
        _columnsUserFeedsTable.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, 1));
        _columnsUserFeedsTable.put("userType", new TableInfo.Column("userType", "TEXT", true, 0, null, 1));
        _columnsUserFeedsTable.put("yob", new TableInfo.Column("yob", "INTEGER", true, 0, null, 1));
        _columnsUserFeedsTable.put("isLiked", new TableInfo.Column("isLiked", "INTEGER", true, 0, null, 1));
        _columnsUserFeedsTable.put("likeCount", new TableInfo.Column("likeCount", "INTEGER", true, 0, null, 1));
        _columnsUserFeedsTable.put("commentCount", new TableInfo.Column("commentCount", "INTEGER", true, 0, null, 1));
        // updatedTime is INTEGER NOT NULL here, matching feed_table's column of the same name.
        _columnsUserFeedsTable.put("updatedTime", new TableInfo.Column("updatedTime", "INTEGER", true, 0, null, 1));
        _columnsUserFeedsTable.put("isPlaying", new TableInfo.Column("isPlaying", "INTEGER", true, 0, null, 1));
        _columnsUserFeedsTable.put("colorCode", new TableInfo.Column("colorCode", "TEXT", true, 0, null, 1));
        _columnsUserFeedsTable.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        _columnsUserFeedsTable.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserFeedsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserFeedsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserFeedsTable = new TableInfo("user_feeds_table", _columnsUserFeedsTable, _foreignKeysUserFeedsTable, _indicesUserFeedsTable);
        final TableInfo _existingUserFeedsTable = TableInfo.read(_db, "user_feeds_table");
        if (! _infoUserFeedsTable.equals(_existingUserFeedsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "user_feeds_table(com.velvitix.android.data.remote.feed.getUserFeeds.UserFeedsData).\n"
                  + " Expected:\n" + _infoUserFeedsTable + "\n"
                  + " Found:\n" + _existingUserFeedsTable);
        }
        // bookmark_table: four columns, all NOT NULL, keyed by messageId.
        final HashMap<String, TableInfo.Column> _columnsBookmarkTable = new HashMap<String, TableInfo.Column>(4);
        _columnsBookmarkTable.put("messageId", new TableInfo.Column("messageId", "TEXT", true, 1, null, 1));
        _columnsBookmarkTable.put("body", new TableInfo.Column("body", "TEXT", true, 0, null, 1));
        _columnsBookmarkTable.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        _columnsBookmarkTable.put("bookMarkType", new TableInfo.Column("bookMarkType", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmarkTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmarkTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookmarkTable = new TableInfo("bookmark_table", _columnsBookmarkTable, _foreignKeysBookmarkTable, _indicesBookmarkTable);
        final TableInfo _existingBookmarkTable = TableInfo.read(_db, "bookmark_table");
        // A bookmark_table mismatch stops validation here, before transactions_history and the
        // later tables are read.
        if (! _infoBookmarkTable.equals(_existingBookmarkTable)) {
          return new RoomOpenHelper.ValidationResult(false, "bookmark_table(com.velvitix.android.dataModels.bookMark.BookMarkModel).\n"
                  + " Expected:\n" + _infoBookmarkTable + "\n"
                  + " Found:\n" + _existingBookmarkTable);
        }
        // transactions_history: nine columns, keyed by id.
        final HashMap<String, TableInfo.Column> _columnsTransactionsHistory = new HashMap<String, TableInfo.Column>(9);
        _columnsTransactionsHistory.put("amount", new TableInfo.Column("amount", "INTEGER", true, 0, null, 1));
        _columnsTransactionsHistory.put("action", new TableInfo.Column("action", "TEXT", true, 0, null, 1));
        _columnsTransactionsHistory.put("additionalInfo", new TableInfo.Column("additionalInfo", "TEXT", false, 0, null, 1));
        _columnsTransactionsHistory.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsTransactionsHistory.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsTransactionsHistory.put("txnInfo", new TableInfo.Column("txnInfo", "TEXT", true, 0, null, 1));
        _columnsTransactionsHistory.put("txnType", new TableInfo.Column("txnType", "TEXT", true, 0, null, 1));
        _columnsTransactionsHistory.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, 1));
        // duration is the only nullable INTEGER column in this table.
        _columnsTransactionsHistory.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransactionsHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransactionsHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransactionsHistory = new TableInfo("transactions_history", _columnsTransactionsHistory, _foreignKeysTransactionsHistory, _indicesTransactionsHistory);
        final TableInfo _existingTransactionsHistory = TableInfo.read(_db, "transactions_history");
        if (! _infoTransactionsHistory.equals(_existingTransactionsHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "transactions_history(com.velvitix.android.data.remote.coins.TransactionsItem).\n"
                  + " Expected:\n" + _infoTransactionsHistory + "\n"
                  + " Found:\n" + _existingTransactionsHistory);
        }
        // Six columns for the mixed-case table. The name passed to TableInfo and to TableInfo.read
        // must keep that exact spelling.
        final HashMap<String, TableInfo.Column> _columnsWatchNChatMessageTable = new HashMap<String, TableInfo.Column>(6);
        _columnsWatchNChatMessageTable.put("messageId", new TableInfo.Column("messageId", "TEXT", true, 1, null, 1));
        _columnsWatchNChatMessageTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsWatchNChatMessageTable.put("body", new TableInfo.Column("body", "TEXT", true, 0, null, 1));
        _columnsWatchNChatMessageTable.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsWatchNChatMessageTable.put("senderId", new TableInfo.Column("senderId", "TEXT", true, 0, null, 1));
        // attachmentType is nullable here but NOT NULL in message_table and join_speaker.
        _columnsWatchNChatMessageTable.put("attachmentType", new TableInfo.Column("attachmentType", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWatchNChatMessageTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWatchNChatMessageTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWatchNChatMessageTable = new TableInfo("Watch_n_chatMessage_table", _columnsWatchNChatMessageTable, _foreignKeysWatchNChatMessageTable, _indicesWatchNChatMessageTable);
        final TableInfo _existingWatchNChatMessageTable = TableInfo.read(_db, "Watch_n_chatMessage_table");
        if (! _infoWatchNChatMessageTable.equals(_existingWatchNChatMessageTable)) {
          return new RoomOpenHelper.ValidationResult(false, "Watch_n_chatMessage_table(com.velvitix.android.dataModels.watchAndChat.WatchAndChatMessage).\n"
                  + " Expected:\n" + _infoWatchNChatMessageTable + "\n"
                  + " Found:\n" + _existingWatchNChatMessageTable);
        }
        // video_room_table: eleven columns, each with notNull true.
        final HashMap<String, TableInfo.Column> _columnsVideoRoomTable = new HashMap<String, TableInfo.Column>(11);
        _columnsVideoRoomTable.put("author", new TableInfo.Column("author", "TEXT", true, 0, null, 1));
        _columnsVideoRoomTable.put("connectedUsers", new TableInfo.Column("connectedUsers", "TEXT", true, 0, null, 1));
        _columnsVideoRoomTable.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        _columnsVideoRoomTable.put("isAdmin", new TableInfo.Column("isAdmin", "INTEGER", true, 0, null, 1));
        _columnsVideoRoomTable.put("isPrivate", new TableInfo.Column("isPrivate", "INTEGER", true, 0, null, 1));
        _columnsVideoRoomTable.put("streamUrl", new TableInfo.Column("streamUrl", "TEXT", true, 0, null, 1));
        _columnsVideoRoomTable.put("thumbnailUrl", new TableInfo.Column("thumbnailUrl", "TEXT", true, 0, null, 1));
        _columnsVideoRoomTable.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsVideoRoomTable.put("videoDuration", new TableInfo.Column("videoDuration", "INTEGER", true, 0, null, 1));
        // videoRoom holds primary key position 1 although it is listed tenth.
        _columnsVideoRoomTable.put("videoRoom", new TableInfo.Column("videoRoom", "TEXT", true, 1, null, 1));
        _columnsVideoRoomTable.put("watchId", new TableInfo.Column("watchId", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoRoomTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoRoomTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoRoomTable = new TableInfo("video_room_table", _columnsVideoRoomTable, _foreignKeysVideoRoomTable, _indicesVideoRoomTable);
        final TableInfo _existingVideoRoomTable = TableInfo.read(_db, "video_room_table");
        if (! _infoVideoRoomTable.equals(_existingVideoRoomTable)) {
          return new RoomOpenHelper.ValidationResult(false, "video_room_table(com.velvitix.android.data.remote.watch.VideoRoomData).\n"
                  + " Expected:\n" + _infoVideoRoomTable + "\n"
                  + " Found:\n" + _existingVideoRoomTable);
        }
        // followers_table: four NOT NULL columns keyed by userId.
        final HashMap<String, TableInfo.Column> _columnsFollowersTable = new HashMap<String, TableInfo.Column>(4);
        _columnsFollowersTable.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, 1));
        _columnsFollowersTable.put("picUserId", new TableInfo.Column("picUserId", "TEXT", true, 0, null, 1));
        _columnsFollowersTable.put("userName", new TableInfo.Column("userName", "TEXT", true, 0, null, 1));
        _columnsFollowersTable.put("isFollow", new TableInfo.Column("isFollow", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFollowersTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFollowersTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFollowersTable = new TableInfo("followers_table", _columnsFollowersTable, _foreignKeysFollowersTable, _indicesFollowersTable);
        final TableInfo _existingFollowersTable = TableInfo.read(_db, "followers_table");
        if (! _infoFollowersTable.equals(_existingFollowersTable)) {
          return new RoomOpenHelper.ValidationResult(false, "followers_table(com.velvitix.android.data.remote.follow.FollowersTable).\n"
                  + " Expected:\n" + _infoFollowersTable + "\n"
                  + " Found:\n" + _existingFollowersTable);
        }
        // notifications: eleven columns keyed by id. Only body, image, matchId, message, msgTime,
        // msgType and notificationType may be null.
        final HashMap<String, TableInfo.Column> _columnsNotifications = new HashMap<String, TableInfo.Column>(11);
        _columnsNotifications.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, 1));
        _columnsNotifications.put("isFollow", new TableInfo.Column("isFollow", "INTEGER", true, 0, null, 1));
        _columnsNotifications.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsNotifications.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsNotifications.put("isBlur", new TableInfo.Column("isBlur", "INTEGER", true, 0, null, 1));
        _columnsNotifications.put("matchId", new TableInfo.Column("matchId", "TEXT", false, 0, null, 1));
        _columnsNotifications.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
        _columnsNotifications.put("msgTime", new TableInfo.Column("msgTime", "INTEGER", false, 0, null, 1));
        _columnsNotifications.put("msgType", new TableInfo.Column("msgType", "TEXT", false, 0, null, 1));
        _columnsNotifications.put("notificationType", new TableInfo.Column("notificationType", "TEXT", false, 0, null, 1));
        // userId is NOT NULL even though matchId above it is nullable, mirroring the CREATE
        // statement.
        _columnsNotifications.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotifications = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotifications = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotifications = new TableInfo("notifications", _columnsNotifications, _foreignKeysNotifications, _indicesNotifications);
        final TableInfo _existingNotifications = TableInfo.read(_db, "notifications");
        if (! _infoNotifications.equals(_existingNotifications)) {
          return new RoomOpenHelper.ValidationResult(false, "notifications(com.velvitix.android.data.remote.utility.NotificationItem).\n"
                  + " Expected:\n" + _infoNotifications + "\n"
                  + " Found:\n" + _existingNotifications);
        }
        // comments: nine NOT NULL columns keyed by commentId.
        final HashMap<String, TableInfo.Column> _columnsComments = new HashMap<String, TableInfo.Column>(9);
        _columnsComments.put("commentId", new TableInfo.Column("commentId", "TEXT", true, 1, null, 1));
        _columnsComments.put("commentText", new TableInfo.Column("commentText", "TEXT", true, 0, null, 1));
        // feedId is a plain NOT NULL column, so one feed can have many comments.
        _columnsComments.put("feedId", new TableInfo.Column("feedId", "TEXT", true, 0, null, 1));
        _columnsComments.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsComments.put("isCreator", new TableInfo.Column("isCreator", "INTEGER", true, 0, null, 1));
        _columnsComments.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsComments.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
        _columnsComments.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsComments.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysComments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesComments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoComments = new TableInfo("comments", _columnsComments, _foreignKeysComments, _indicesComments);
        final TableInfo _existingComments = TableInfo.read(_db, "comments");
        if (! _infoComments.equals(_existingComments)) {
          return new RoomOpenHelper.ValidationResult(false, "comments(com.velvitix.android.data.remote.utility.CommentItem).\n"
                  + " Expected:\n" + _infoComments + "\n"
                  + " Found:\n" + _existingComments);
        }
        // rooms_table: eleven NOT NULL columns keyed by talkRoom.
        final HashMap<String, TableInfo.Column> _columnsRoomsTable = new HashMap<String, TableInfo.Column>(11);
        _columnsRoomsTable.put("connectedSpeakers", new TableInfo.Column("connectedSpeakers", "TEXT", true, 0, null, 1));
        _columnsRoomsTable.put("connectedUsers", new TableInfo.Column("connectedUsers", "TEXT", true, 0, null, 1));
        _columnsRoomsTable.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        _columnsRoomsTable.put("createdBy", new TableInfo.Column("createdBy", "TEXT", true, 0, null, 1));
        _columnsRoomsTable.put("createdName", new TableInfo.Column("createdName", "TEXT", true, 0, null, 1));
        _columnsRoomsTable.put("isAdmin", new TableInfo.Column("isAdmin", "INTEGER", true, 0, null, 1));
        _columnsRoomsTable.put("isTopicEnd", new TableInfo.Column("isTopicEnd", "INTEGER", true, 0, null, 1));
        // talkRoom carries primary key position 1, matching PRIMARY KEY(`talkRoom`).
        _columnsRoomsTable.put("talkRoom", new TableInfo.Column("talkRoom", "TEXT", true, 1, null, 1));
        _columnsRoomsTable.put("yob", new TableInfo.Column("yob", "INTEGER", true, 0, null, 1));
        _columnsRoomsTable.put("age", new TableInfo.Column("age", "INTEGER", true, 0, null, 1));
        _columnsRoomsTable.put("distance", new TableInfo.Column("distance", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoomsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoomsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomsTable = new TableInfo("rooms_table", _columnsRoomsTable, _foreignKeysRoomsTable, _indicesRoomsTable);
        final TableInfo _existingRoomsTable = TableInfo.read(_db, "rooms_table");
        if (! _infoRoomsTable.equals(_existingRoomsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "rooms_table(com.velvitix.android.data.remote.room.RoomsData).\n"
                  + " Expected:\n" + _infoRoomsTable + "\n"
                  + " Found:\n" + _existingRoomsTable);
        }
        // join_speaker: ten columns keyed by speakerSheetId.
        final HashMap<String, TableInfo.Column> _columnsJoinSpeaker = new HashMap<String, TableInfo.Column>(10);
        _columnsJoinSpeaker.put("speakerSheetId", new TableInfo.Column("speakerSheetId", "TEXT", true, 1, null, 1));
        _columnsJoinSpeaker.put("isEmpty", new TableInfo.Column("isEmpty", "INTEGER", true, 0, null, 1));
        _columnsJoinSpeaker.put("isAdmin", new TableInfo.Column("isAdmin", "INTEGER", true, 0, null, 1));
        _columnsJoinSpeaker.put("isSpeaker", new TableInfo.Column("isSpeaker", "INTEGER", true, 0, null, 1));
        // userId is false for notNull, matching the CREATE statement where it lacks NOT NULL.
        _columnsJoinSpeaker.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, 1));
        _columnsJoinSpeaker.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsJoinSpeaker.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsJoinSpeaker.put("isMute", new TableInfo.Column("isMute", "INTEGER", true, 0, null, 1));
        _columnsJoinSpeaker.put("soundLevel", new TableInfo.Column("soundLevel", "INTEGER", true, 0, null, 1));
        _columnsJoinSpeaker.put("attachmentType", new TableInfo.Column("attachmentType", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJoinSpeaker = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJoinSpeaker = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJoinSpeaker = new TableInfo("join_speaker", _columnsJoinSpeaker, _foreignKeysJoinSpeaker, _indicesJoinSpeaker);
        final TableInfo _existingJoinSpeaker = TableInfo.read(_db, "join_speaker");
        if (! _infoJoinSpeaker.equals(_existingJoinSpeaker)) {
          return new RoomOpenHelper.ValidationResult(false, "join_speaker(com.velvitix.android.data.remote.room.JoinSpeaker).\n"
                  + " Expected:\n" + _infoJoinSpeaker + "\n"
                  + " Found:\n" + _existingJoinSpeaker);
        }
        // join_user has three columns, so the map is sized 3.
        final HashMap<String, TableInfo.Column> _columnsJoinUser = new HashMap<String, TableInfo.Column>(3);
        _columnsJoinUser.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, 1));
        _columnsJoinUser.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsJoinUser.put("profilePicture", new TableInfo.Column("profilePicture", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJoinUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJoinUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJoinUser = new TableInfo("join_user", _columnsJoinUser, _foreignKeysJoinUser, _indicesJoinUser);
        final TableInfo _existingJoinUser = TableInfo.read(_db, "join_user");
        if (! _infoJoinUser.equals(_existingJoinUser)) {
          return new RoomOpenHelper.ValidationResult(false, "join_user(com.velvitix.android.data.remote.room.JoinUser).\n"
                  + " Expected:\n" + _infoJoinUser + "\n"
                  + " Found:\n" + _existingJoinUser);
        }
        // Reached only when every TableInfo built above matched its table on disk. A true result
        // lets RoomOpenHelper finish opening the file.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Left empty: no CREATE statement here defines an FTS table, so there are no sync triggers
      // to rebuild after a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "5b0f3d0a7c2e4e1f9a6d8c3b2e7f4a10", "463eec0df61a66ade1a3ca9f1b8408b6");
    // Builds the SupportSQLite configuration from Room's configuration. The context and file name
    // come from it, and the RoomOpenHelper built above becomes the callback, so create, upgrade
    // and open events reach the delegate.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    // A null name gives an in-memory database in the framework helper, so nothing is written to
    // disk in that case.
    _sqliteConfigBuilder.name(configuration.name);
    // Without this callback, none of createAllTables(), onValidateSchema() or onOpen() would run.
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory carried in the configuration picks the concrete helper. Only the helper is
    // returned here; the file is opened later, when a readable or writable database is first
    // requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Backed by watchAndChatDao. Built once as a ChatMessageDao, with the same locking as the
   * other getters.
   */
  @Override
  public BlockedUserDao getBlockedUserDao() {
    // The first read skips the lock once watchAndChatDao has been assigned.
    if (watchAndChatDao != null) {
      return watchAndChatDao;
    } else {
      synchronized(this) {
        if(watchAndChatDao == null) {
          // Built at most once. If the ChatMessageDao constructor throws, the field stays null and
          // the next call tries again.
          watchAndChatDao = new ChatMessageDao(this);
        }
        return watchAndChatDao;
      }
    }
  }

  /**
   * Backed by chatDao and built as a BookmarkDaoImpl on first call, with the shared double-checked
   * locking.
   */
  @Override
  public ChatDao getChatDao() {
    if (chatDao != null) {
      return chatDao;
    } else {
      synchronized(this) {
        // Re-check under the lock so that one BookmarkDaoImpl instance serves every caller.
        if(chatDao == null) {
          chatDao = new BookmarkDaoImpl(this);
        }
        return chatDao;
      }
    }
  }

  /**
   * Backed by joinSpeakerDao and built as a ChatFriendDaoImpl. No lock is taken after the first
   * successful call.
   */
  @Override
  public FriendDao getFriendDao() {
    if (joinSpeakerDao != null) {
      return joinSpeakerDao;
    } else {
      synchronized(this) {
        // A thread that blocked on the monitor while another built the object finds the field set
        // here and returns it.
        if(joinSpeakerDao == null) {
          joinSpeakerDao = new ChatFriendDaoImpl(this);
        }
        return joinSpeakerDao;
      }
    }
  }

  /**
   * Backed by joinUserDao and built as a CommentDaoImpl.
   */
  @Override
  public MediaDao getMediaDao() {
    if (joinUserDao != null) {
      return joinUserDao;
    } else {
      synchronized(this) {
        // Second null test inside the lock to stop duplicate construction when several threads
        // call at once.
        if(joinUserDao == null) {
          joinUserDao = new CommentDaoImpl(this);
        }
        return joinUserDao;
      }
    }
  }

  /**
   * Backed by qnaDao. Built once as a QnADao_Impl over qna_table.
   */
  @Override
  public QnADao qnaDAO() {
    // After the first call this returns the cached QnADao_Impl without synchronizing.
    if (qnaDao != null) {
      return qnaDao;
    } else {
      synchronized(this) {
        if(qnaDao == null) {
          // The QnADao_Impl is created with this database on first demand and reused afterwards.
          qnaDao = new QnADao_Impl(this);
        }
        return qnaDao;
      }
    }
  }

  /**
   * Empties every table of the schema in one transaction, as Room's generated code does, then
   * checkpoints the write-ahead log and vacuums the file when no transaction is left open.
   */
  @Override
  public void clearAllTables() {
    // Room's assertNotMainThread throws when called on the main thread, unless the builder allowed
    // main-thread queries.
    super.assertNotMainThread();
    // Getting the writable database may open the file first, running the delegate's create or
    // validation path before any DELETE.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses RoomDatabase's beginTransaction rather than _db's, so the invalidation tracker is
      // synced and observers hear of these deletes once the transaction ends.
      super.beginTransaction();
      // Order does not matter because no foreign keys link the tables. If any DELETE throws,
      // setTransactionSuccessful is skipped and endTransaction rolls every delete back.
      _db.execSQL("DELETE FROM `friends_table`");
      _db.execSQL("DELETE FROM `chat_friend_table`");
      _db.execSQL("DELETE FROM `message_table`");
      _db.execSQL("DELETE FROM `feed_table`");
      _db.execSQL("DELETE FROM `anon_message_table`");
      _db.execSQL("DELETE FROM `user_feeds_table`");
      _db.execSQL("DELETE FROM `bookmark_table`");
      _db.execSQL("DELETE FROM `transactions_history`");
      _db.execSQL("DELETE FROM `Watch_n_chatMessage_table`");
      _db.execSQL("DELETE FROM `video_room_table`");
      _db.execSQL("DELETE FROM `followers_table`");
      _db.execSQL("DELETE FROM `notifications`");
      _db.execSQL("DELETE FROM `comments`");
      _db.execSQL("DELETE FROM `rooms_table`");
      _db.execSQL("DELETE FROM `join_speaker`");
      _db.execSQL("DELETE FROM `join_user`");
      _db.execSQL("DELETE FROM `qna_table`");
      // Marks the transaction for commit. It is reached only after all 17 DELETE statements have
      // run without an exception.
      super.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, so the checkpoint and VACUUM below also run after a
      // rollback.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. When the caller already held one around this call,
      // endTransaction above only closed the nested level, so the vacuum is skipped.
      if (!_db.inTransaction()) {
        // Rebuilds the file to give back the pages freed by the deletes, so the file shrinks
        // instead of keeping empty space.
        _db.execSQL("VACUUM");
      }
    }
  }
}
