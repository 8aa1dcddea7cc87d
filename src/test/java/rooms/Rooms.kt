package rooms

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.start.AppLaunch
import app.start.useSession
import backend.User
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.neovisionaries.ws.client.WebSocketFactory
import com.velvitix.android.R
import com.velvitix.android.network.ApiClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ua.naiksoftware.stomp.Stomp
import ua.naiksoftware.stomp.client.StompClient

/** [u] signs in (the microphone allowed), the app routes itself to the main screen, and the user opens the rooms tab. */
fun openRooms(u: User): Activity {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
    useSession(u)
    FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-token-${u.id}", null))
    shadowOf(Looper.getMainLooper()).idle()
    return AppLaunch.start().also {
        it.findViewById<BottomNavigationView>(R.id.mainActivity_bottomNavigation_navigation).selectedItemId = R.id.action_room
        AppLaunch.settle()
    }
}

/**
 * Another user's phone in room [roomId]: it joins the room's media session and publishes its microphone, and
 * announces [u] on the room socket, as the app does on joining; the room socket is returned.
 */
fun roomPhone(u: User, roomId: String): StompClient {
    WebSocketFactory().createSocket(ApiClient.awsSocketUrl + "openvidu").connect().apply {
        sendText("""{"jsonrpc":"2.0","id":0,"method":"joinRoom","params":{"session":"$roomId","metadata":"{\"clientData\":\"${u.id}\"}"}}""")
        sendText("""{"jsonrpc":"2.0","id":1,"method":"publishVideo","params":{"sdpOffer":"v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=sendonly\r\n"}}""")
    }
    return Stomp.over(Stomp.ConnectionProvider.OKHTTP, ApiClient.awsSocketUrl + "/websocketApp/websocket").apply {
        connect()
        send("/app/newUser/$roomId", """{"type":"Joined","user_id":"${u.id}","room_id":"$roomId","is_speaker":true}""").subscribe()
    }
}

/** The first view under [root] with [id] (and, when given, showing [text]), or null. */
fun View.find(id: Int, text: String? = null): View? {
    if (this.id == id && (text == null || (this as? TextView)?.text?.toString() == text)) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(id, text)?.let { return it }
    return null
}
