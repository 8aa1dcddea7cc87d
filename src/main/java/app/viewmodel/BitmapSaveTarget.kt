/*
 * Saves a bitmap that Glide delivers as a JPEG file, registers the file with the media scanner,
 * then tells the chat repository to raise the message's download count by one. The count goes up
 * whether the write succeeds or throws, and also when the load fails, so each finished load
 * attempt is counted once.
 */
package app.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.velvitix.android.data.remote.chat.Message
import java.io.File
import java.io.FileOutputStream

class BitmapSaveTarget(
    private val file: File,
    private val context: Context,
    private val viewModel: ChatFragViewModel,
    private val message: Message
) : CustomTarget<Bitmap?>() {
    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap?>?
    ) {
        try {
            // use closes the stream even when compress throws, and quality 100 is the highest JPEG
            // setting.
            FileOutputStream(file).use { out ->
                resource.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
            MediaScannerConnection.scanFile(
                context,
                arrayOf(file.absolutePath), arrayOf("image/jpeg"), null
            )
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            viewModel.getChatRepository()
                .notifyMessageCount(message, message.downloadBuffer + 1)
        }
    }

    /**
     * Nothing needs releasing, since the bitmap is only used inside onResourceReady.
     */
    override fun onLoadCleared(placeholder: Drawable?) = Unit

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        viewModel.getChatRepository().notifyMessageCount(message, message.downloadBuffer + 1)
    }
}
