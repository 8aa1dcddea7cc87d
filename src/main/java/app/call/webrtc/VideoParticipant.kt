/*
 * Video-capable participant that, on close, shuts the peer connection before disposing of and
 * clearing its texture helper.
 */
package app.call.webrtc

import android.content.Context
import org.webrtc.SurfaceTextureHelper
import java.util.ArrayList

class VideoParticipant(
    participantName: String?,
    context: Context,
) : Participant(participantName!!) {
  private var textureHelper: SurfaceTextureHelper? = null

  init {
    // allocated but not retained
    ArrayList<Any>()
  }

  override fun close() {
    super.close()
    textureHelper?.dispose()
    // Clearing the helper makes a repeated close skip disposal.
    textureHelper = null
  }
}
