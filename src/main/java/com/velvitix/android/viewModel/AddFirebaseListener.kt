/*
 * Mirrors the signed-in player's friends node from the Firebase database into the local chat
 * repository through a child listener attached by the chat view model. Each added friend gets a
 * message listener. On an IO coroutine, a friend not yet stored is saved and announced, and a
 * stored friend that differs is refreshed. Changed friends are refreshed and removed ones are
 * deleted locally. For premium users, newly stored and changed friends also pass through
 * photoRevealedChatFriend.
 */
package com.velvitix.android.viewModel

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.velvitix.android.Utils.firebaseDatabase
import com.velvitix.android.Utils.premiumUser
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.chat.ChatFriendsModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun ChatFragViewModel.addFirebaseListener() {

    try {
        val database = firebaseDatabase.child("friends")
        val userId = sessionManager.getUserData()?.userDetails?.playerId?:""
        val playerNode = database.child(userId)
        // keepSynced(true) makes the Firebase client keep this node's data in its local cache up
        // to date, even while no listener is reading it.
        playerNode.keepSynced(true)

        playerNode.addChildEventListener(object : ChildEventListener {
            override fun onChildChanged(dataSnapShot: DataSnapshot, s: String?) {
                try {
                    // getValue maps the child onto ChatFriendsModel, and a mapping
                    // DatabaseException is caught inside this callback, so later events still
                    // reach the listener.
                    val friend = dataSnapShot.getValue(ChatFriendsModel::class.java)
                    friend?.let {
                        updateChatFriend(it)

                        if(premiumUser)
                            photoRevealedChatFriend(it.matchId, friend){}
                    }
                } catch (e : DatabaseException){}

            }

            override fun onChildAdded(dataSnapShot: DataSnapshot, s: String?) {
                try {
                    val friend = dataSnapShot.getValue(ChatFriendsModel::class.java)
                    friend?.let {
                        // The message listener is attached before the local lookup, so it is added
                        // for every delivered friend, whether new or already stored.
                        addMessageListener(it)
                        // New friends are stored and announced; known ones are refreshed only when they changed
                        CoroutineScope(Dispatchers.IO).launch {
                            val friendFromDb = chatRepository.getChatFriendFromDb(it.matchId)
                            if(friendFromDb == null){
                                // Only a friend that is absent from the local database gets
                                // lastChatTime set to the current time before its first insert.
                                it.lastChatTime = System.currentTimeMillis()
                                chatRepository.addChatFriends(it)

                                if(premiumUser)
                                    photoRevealedChatFriend(it.matchId, friend){}

                                sendNewFriendsAdded(it)
                                sendNewFriendsAddedForScroll(it)
                            }else if (friend != friendFromDb){
                                updateChatFriend(friend)
                            }
                        }
                    }
                } catch (e : DatabaseException){}
            }

            override fun onChildRemoved(dataSnapShot: DataSnapshot) {
                    try {
                        val friend = dataSnapShot.getValue(ChatFriendsModel::class.java)
                        // The delete uses the removed child's last value as the snapshot delivered
                        // it.
                        friend?.let { chatRepository.deleteChatFriend(it) }
                    } catch (e: DatabaseException) {
                    }
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onCancelled(error: DatabaseError) {

            }
        })
    }catch (e : NullPointerException){}
}
