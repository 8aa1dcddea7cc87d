/*
 * Defines the app's Room database, with one DAO accessor per group of tables, and hands out a
 * single shared instance. getDatabase builds it under a class lock on the first call and returns
 * that same object on every later call, so every DAO comes from one database.
 */
package com.velvitix.android.data.local.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.data.dao.AppDao
import app.data.dao.BlockedUserDao
import app.data.dao.ChatDao
import app.data.dao.ChatRoomDao
import app.data.dao.ContactDao
import app.data.dao.FriendDao
import app.data.dao.ItemDao
import app.data.dao.MediaDao
import app.data.dao.MessageDao
import app.data.dao.NotificationDao
import app.data.dao.NotificationSettingDao
import app.data.dao.PlayerDao
import app.data.dao.ProfileDao
import app.data.dao.PurchaseDao
import app.data.dao.RewardDao
import app.data.dao.SyncDao
import app.data.dao.UserStatusDao
import com.velvitix.android.data.local.dao.QnADao

abstract class VelvitixDb() : RoomDatabase() {
    abstract val friendDao: FriendDao
    abstract val chatDao: ChatDao
    abstract val messageDao: MessageDao
    abstract val contactDao: ContactDao
    abstract val chatRoomDao: ChatRoomDao
    abstract val playerDao: PlayerDao
    abstract val itemDao: ItemDao
    abstract val mediaDao: MediaDao
    abstract val notificationSettingDao: NotificationSettingDao

    abstract val notificationDao: NotificationDao
    abstract val rewardDao: RewardDao
    abstract val syncDao: SyncDao
    abstract val purchaseDao: PurchaseDao
    abstract val appDao: AppDao
    abstract val blockedUserDao: BlockedUserDao
    abstract val userStatusDao: UserStatusDao
    abstract val profileDao: ProfileDao
    abstract fun qnaDAO(): QnADao
    companion object {

        /**
         * Volatile so that threads doing the unlocked null check see an instance that was written
         * inside the lock.
         */
        @Volatile
        var Database:VelvitixDb? = null

        fun getDatabase(context: Context): VelvitixDb {

            if (Database == null) synchronized(VelvitixDb::class) {
                // Checked again inside the lock, so a thread that waited here while another thread
                // built the database returns that instance instead of building a second one.
                if (Database != null) return Database!!
                // Built from the application context, with main-thread queries allowed, so Room
                // does not throw when a DAO call is made on the UI thread.
                val db = Room.databaseBuilder(
                    context.applicationContext,
                    VelvitixDb::class.java,
                    "velvitix_database"
                ).allowMainThreadQueries().build()
                Database = db
            }

            return Database!!
        }
    }
}
