/*
 * Caches voice feed files on disk in a voice_feeds folder inside the Facebook SDK cache directory,
 * naming each file by the last path segment of its URL. getCachedPath looks a file up.
 * cacheIfMissing enqueues an asynchronous Retrofit download only when no file exists, and
 * DownloadCallback writes a successful body to disk. loadImage separately preloads an image into
 * Glide's cache.
 */
package com.velvitix.android.utils_new

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.facebook.FacebookSdk
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object VoiceFeedCache {

    fun getCachedPath(url: String): String? {
        val index = url.lastIndexOf("/")

        if (index > -1) {
            val localPath = url.substring(index + 1)
            val cachedFile = getCacheFile(localPath)

            if (cachedFile.exists()) {
                return cachedFile.absolutePath
            }
        }

        return null
    }

    fun cacheIfMissing(url: String) {
        // The check only sees finished files, so a download still in flight is not noticed.
        // writeBodyToFile checks again before writing.
        if (getCachedPath(url) == null) {
            downloadToCache(url)
        }
    }

    fun loadImage(context: Context, imageUrl: String, signature: String) {
        Glide.with(context)
            .load(imageUrl)
            .apply(RequestOptions().signature(ObjectKey(signature)))
            .preload()
    }

    private fun downloadToCache(url: String) {
        val networkInterface = ServiceLocator.networkClient.downloadApi
        val callback = DownloadCallback(url)

        networkInterface.downloadFileToCache(url).enqueue(callback)
    }

    private fun getCacheFile(url: String): File {
        // The folder is created on first use. The parameter is a file name, not a full URL.
        val cacheDir = File(FacebookSdk.getCacheDir(), "voice_feeds")

        if (!cacheDir.isDirectory) {
            cacheDir.mkdir()
        }

        return File(cacheDir, url)
    }

    private fun writeBodyToFile(body: ResponseBody?, url: String) {
        body ?: return

        try {
            val index = url.lastIndexOf("/")
            // When there is no slash the index is -1, so the whole URL becomes the file name.
            val localPath = url.substring(index + 1)
            val cachedFile = getCacheFile(localPath)

            if (cachedFile.exists()) {
                // Already cached
                return
            }

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                val buffer = ByteArray(4 * 1024)
                val length = body.contentLength()

                inputStream = body.byteStream()
                outputStream = FileOutputStream(cachedFile)

                var downloadedSize = 0L
                var read = inputStream.read(buffer)
                while (read != -1) {
                    outputStream.write(buffer, 0, read)
                    downloadedSize += read
                    val debug = "file download: $downloadedSize of $length"
                    read = inputStream.read(buffer)
                }

                val debug = "file download: $downloadedSize of $length"
                outputStream.flush()
            } catch (e: IOException) {
                // Deleting the partial file keeps getCachedPath from reporting an incomplete
                // download as cached.
                cachedFile.delete()
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
        }
    }

    private class DownloadCallback(private val url: String): Callback<ResponseBody> {
        /**
         * Failures are ignored, and a later cacheIfMissing call downloads again.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // Non-successful responses write nothing.
            if (response.isSuccessful) {
                writeBodyToFile(response.body(), url)
            }
        }
    }
}
