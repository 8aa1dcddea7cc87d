/*
 * Resolves, copies and transforms media files. getPathFromUri maps a Uri to a file path, reading
 * MediaStore's data column where it can. Otherwise it copies the stream into a unique file under
 * the cache's documents folder through getFileName, createUniqueFile and copyToFile. The bitmap
 * helpers apply EXIF orientation and scale images before saving them as JPEG in a folder named
 * after the app.
 */
package com.velvitix.android.utils_new

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.exifinterface.media.ExifInterface
import com.velvitix.android.R
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.math.roundToInt

/**
 * Reads the EXIF tag from the file at imagePath, not from the bitmap. The five handled values
 * return a rotated or mirrored copy; any other value, including undefined, returns the receiver
 * unchanged.
 */
fun Bitmap.fixOrientation(imagePath: String): Bitmap {
    var result = this
    val ei = ExifInterface(imagePath)
    val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)

    when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> {
            result = rotateBitmap(this, 90f)
        }
        ExifInterface.ORIENTATION_ROTATE_180 -> {
            result = rotateBitmap(this, 180f)
        }
        ExifInterface.ORIENTATION_ROTATE_270 -> {
            result = rotateBitmap(this, 270f)
        }
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
            result = flipBitmap(this, true, false)
        }
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
            result = flipBitmap(this, false, true)
        }
    }
    return result
}

/**
 * The folder name is app_name with every space removed. It goes under external storage when the
 * state contains MEDIA_MOUNTED, which the read-only state also does, and under internal files
 * otherwise. mkdir creates only one level, and its result is not checked.
 */
private fun createAppDirectory(context: Context): File {
    val state = Environment.getExternalStorageState()
    val filesDir: File
    val pattern = Regex(" ");
    val appName: String = pattern.replace(context.getString(R.string.app_name),"")
    filesDir = if (state.contains(Environment.MEDIA_MOUNTED)) {
        File(Environment.getExternalStorageDirectory(), File.separator + appName)
    } else {
        File(context.filesDir, File.separator + appName)
    }
    if (!filesDir.exists())
        filesDir.mkdir()

    return filesDir
}

/**
 * Returns <external root>/<app name>/Audio and creates each level that is missing. Unlike
 * createAppDirectory, the app name keeps its spaces and there is no internal fallback. Any
 * exception yields null.
 */
fun Context.getAudioDirectory(): File? {
    val root: File
    var file: File? = null
    try {
        root = Environment.getExternalStorageDirectory()
        val absolutePath = File(root.absolutePath, getString(R.string.app_name))
        if (!absolutePath.exists()) {
            absolutePath.mkdir()
        }
        file = File(absolutePath, "Audio")
        if (!file.exists()) {
            file.mkdir()
        }
    } catch (e: Exception) {
        file = null
    }
    return file
}

/**
 * Scaling one axis by -1 mirrors it. If createBitmap throws, the original bitmap is returned
 * unchanged.
 */
fun flipBitmap(bitmap: Bitmap, horizontal: Boolean, vertical: Boolean): Bitmap {
    val matrix = Matrix()
    var newBitmap = bitmap
    try {
        matrix.preScale(if (horizontal) -1f else 1f, if (vertical) -1f else 1f)
        newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    } catch (ignored: Exception) {
        // do nothing.
    }
    return newBitmap
}

/**
 * Dispatches first on the document authority, then on the Drive, content and file schemes.
 * Document ids are decoded, Drive files are copied into the cache and other content Uris are
 * looked up in the data column. Unmatched cases return null.
 */
fun Context.getPathFromUri(uri: Uri): String? {
    var path: String? = null
    if (DocumentsContract.isDocumentUri(this, uri)) {
        // ExternalStorageProvider
        if (isExternalStorageDocument(uri)) {
            // Document ids look like primary:DCIM/a.jpg, which gives <external root>/DCIM/a.jpg.
            // Ids on other volumes leave path null.
            val docId = DocumentsContract.getDocumentId(uri)
            val split = docId.split(":")
            val type = split[0]
            if ("primary".equals(type, ignoreCase = true)) {
                path = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
            }
        } else if (isDownloadsDocument(uri)) {
            var id = DocumentsContract.getDocumentId(uri)
            // Some ids carry the path directly: raw:/storage/emulated/0/Download/a.pdf returns
            // /storage/emulated/0/Download/a.pdf.
            if (id != null && id.startsWith("raw:")) {
                return id.substring(4)
            }

            val contentUriPrefixesToTry = arrayOf(
                "content://downloads/public_downloads",
                "content://downloads/my_downloads",
                "content://downloads/all_downloads"
            )
            // Each prefix is tried in turn with the numeric id appended. A non-numeric id makes
            // Long.valueOf throw; the exception is swallowed, so the next prefix and finally the
            // cache copy are tried.
            for (contentUriPrefix in contentUriPrefixesToTry) {
                try {
                    val contentUri =
                        ContentUris.withAppendedId(Uri.parse(contentUriPrefix), java.lang.Long.valueOf(id))
                    val path = getDataColumn(this, contentUri, null, null)
                    if (path != null) {
                        return path
                    }
                } catch (e: Exception) {
                }
            }

            // path could not be retrieved using ContentResolver, therefore copy file to accessible cache using streams
            val fileName = getFileName(this, uri)
            val cacheDir: File = getDocumentsCacheDir(this)
            val file: File? = createUniqueFile(fileName, cacheDir)
            val path = file?.absolutePath
            if (path != null) {
                copyToFile(this, uri, path)
            }

            // file path ready
            return path
        } else if (isMediaDocument(uri)) {
            // Ids look like image:42, which selects the image collection and the row with _id 42.
            val docId = DocumentsContract.getDocumentId(uri)
            val split = docId.split(":")
            val type = split[0]
            var contentUri: Uri? = null
            // The "image", "video" and "audio" types set contentUri, and getDataColumn needs a
            // non-null uri.
            when (type) {
                "image" -> {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }
                "video" -> {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                }
                "audio" -> {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
            }
            val selection = "_id=?"
            val selectionArgs = arrayOf(split[1])
            return getDataColumn(this, contentUri, selection, selectionArgs)
        }
    } else {
        if (isGoogleDriveUri(uri)) {
            val fileName = getFileName(this, uri)
            val cacheDir = getDocumentsCacheDir(this)
            val file = createUniqueFile(fileName, cacheDir)
            val filePath = file?.absolutePath
            if (filePath != null) {
                copyToFile(this, uri, filePath)
                return filePath
            }
            return null
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // Return the remote address
            if (isGooglePhotosUri(uri)) return uri.lastPathSegment
            return getDataColumn(this, uri, null, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
    }
    return path
}

/**
 * Scales the bitmap to fit 1000 pixels, then compresses it as JPEG at the given quality (0 to 100)
 * into a new timestamped file. The path is set once the file exists, so it is returned even if
 * compression throws; null means no file was made.
 */
fun Context.saveScaledBitmap(b: Bitmap, quality: Int): String? {
    val scaledBitmap = scaleDownBitmap(b)
    var file: File?
    var filePath: String? = null
    try {
        file = createMediaFile(".jpeg")
        if (file != null) {
            file.createNewFile()
            filePath = file.absolutePath
        }
        val bos = ByteArrayOutputStream()
        if (file != null) {
            val fos = FileOutputStream(file)
            fos.write(bos.toByteArray())

            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)
            fos.flush()
            fos.close()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return filePath
}

/**
 * @param uri The Uri to check.
 * @return Whether the Uri authority is MediaProvider.
 */
private fun isMediaDocument(uri: Uri): Boolean {
    return ("com.android.providers.media.documents" == uri.authority)
}

/**
 * @param uri The Uri to check.
 * @return Whether the Uri authority is Google Photos.
 */
private fun isGooglePhotosUri(uri: Uri): Boolean {
    return ("com.google.android.apps.photos.content" == uri.authority)
}

private fun isDownloadsDocument(uri: Uri): Boolean {
    return ("com.android.providers.downloads.documents" == uri.authority)
}

private fun isExternalStorageDocument(uri: Uri): Boolean {
    return "com.android.externalstorage.documents" == uri.authority
}

private fun getDocumentsCacheDir(context: Context): File {
    val cacheDir = File(context.cacheDir, "documents")
    if (!cacheDir.exists()) {
        cacheDir.mkdirs()
    }

    return cacheDir
}

/**
 * With no MIME type, the name comes from the resolved path or from the text after the last slash
 * of the Uri. Otherwise it is DISPLAY_NAME from the first row. toPlainFileName then keeps only the
 * final segment.
 */
private fun getFileName(context: Context, uri: Uri): String? {
    val name = if (context.contentResolver.getType(uri) == null) {
        val filePath = context.getPathFromUri(uri)
        filePath?.let { File(it).name } ?: getFileNameFromPath(uri.toString())
    } else {
        val cursor = context.contentResolver.query(uri, null, null, null, null) ?: return null
        cursor.use {
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            cursor.moveToFirst()
            cursor.getString(nameIndex)
        }
    }
    return toPlainFileName(name)
}

/**
 * Keeps the text after the last slash or backslash, so a/b\c.txt gives c.txt. Empty, "." and ".."
 * give null.
 */
private fun toPlainFileName(name: String?): String? {
    val base = name?.substringAfterLast('/')?.substringAfterLast('\\')
    return if (base.isNullOrEmpty() || base == "." || base == "..") null else base
}

private fun getFileNameFromPath(path: String?): String? {
    if (path == null) {
        return null
    }

    val index = path.lastIndexOf('/')
    return path.substring(index + 1)
}

/**
 * Adds (1), (2) and so on before the extension until the name is free: with song.mp3 and
 * song(1).mp3 present, song(2).mp3 is created. A leading dot, as in .nomedia, is not treated as an
 * extension. Returns null for a null name, when createNewFile returns false, or on IOException.
 */
fun createUniqueFile(name: String?, directory: File?): File? {
    if (name == null) {
        return null
    } else {
        var file = File(directory, name)
        if (file.exists()) {
            val extension: String
            val baseName: String
            val index = name.lastIndexOf('.')
            if (index > 0) {
                baseName = name.substring(0, index)
                extension = name.substring(index)
            } else {
                baseName = name
                extension = ""
            }

            var i = 0

            do {
                ++i
                file = File(directory, baseName + "(" + i + ")" + extension)
            } while (file.exists())
        }

        try {
            val created = file.createNewFile()
            return if (created) file else null
        } catch (e: IOException) {
            return null
        }
    }
}

/**
 * Returns the data column of the first row, or null when the cursor is null or empty. Query
 * exceptions propagate, but the cursor is closed either way.
 */
private fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
    var cursor: Cursor? = null
    val column = MediaStore.Files.FileColumns.DATA
    val projection = arrayOf(column)
    try {
        cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
        if (cursor != null && cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndexOrThrow(column)
            return cursor.getString(columnIndex)
        }
    } finally {
        cursor?.close()
    }
    return null
}

private fun isGoogleDriveUri(uri: Uri): Boolean {
    return uri.authority!!.equals("com.google.android.apps.docs.storage.legacy", ignoreCase = true)
}


/**
 * The extension is appended as given, so it needs its dot: ("take1", ".m4a") gives take1.m4a. An
 * existing file is deleted and replaced by an empty one. With no audio directory the parent is
 * null, and File uses the bare name.
 */
fun Context.createAudioFile(name: String, extansion: String): File? {
    val audioFileName = "$name$extansion"
    var file: File? = null
    try {
        val absolutePath = getAudioDirectory()?.absolutePath
        val audioFile = File(absolutePath, audioFileName)
        if (audioFile.exists()) {
            audioFile.delete()
        }
        audioFile.createNewFile()
        file = audioFile
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return file
}

/**
 * The name is image_ plus the current time in milliseconds plus the extension. A file with that
 * name is deleted and recreated empty, and an IOException gives null.
 */
fun Context.createMediaFile(extansion: String): File? {
    val imageFileName = "image_" + System.currentTimeMillis() + extansion
    val mediaStorageDir = createAppDirectory(this)
    val path = mediaStorageDir.absolutePath
    var imageFile: File? = File(path, imageFileName)
    try {
        if (imageFile!!.exists()) {
            imageFile.delete()
        }

        imageFile.createNewFile()
    } catch (e: IOException) {
        e.printStackTrace()
        imageFile = null
    }

    return imageFile
}

/**
 * createBitmap fits the rotated bounds, so 90 and 270 degrees swap width and height. On exception
 * the input bitmap is returned.
 */
fun rotateBitmap(bitmap: Bitmap, angle: Float): Bitmap {
    val matrix = Matrix()
    var newBitmap = bitmap
    try {
        matrix.postRotate(angle)
        newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    } catch (ignored: Exception) {
        // do nothing.
    }
    return newBitmap
}

/**
 * Copies in 1024-byte chunks and overwrites any existing file. A null input stream makes read
 * yield -1 at once, which leaves the file empty. IOExceptions are only logged.
 */
private fun copyToFile(context: Context, uri: Uri, path: String) {
    var inputStream: InputStream? = null
    var outputStream: BufferedOutputStream? = null
    try {
        inputStream = context.contentResolver.openInputStream(uri)
        outputStream = BufferedOutputStream(FileOutputStream(path, false))
        val buffer = ByteArray(1024)
        var len = inputStream?.read(buffer) ?: -1
        while (len != -1) {
            outputStream.write(buffer, 0, len)
            len = inputStream?.read(buffer) ?: -1
        }
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        try {
            inputStream?.close()
            outputStream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

/**
 * Fits the bitmap in a 1000 by 1000 box and keeps its aspect ratio: 4000x3000 gives scale 0.25 and
 * 1000x750. Because the scale may exceed 1, 500x250 is enlarged to 1000x500.
 */
private fun scaleDownBitmap(bitmap: Bitmap): Bitmap {
    val sizeLimit = 1000.toFloat()
    val scale = minOf((sizeLimit / bitmap.width), (sizeLimit / bitmap.height))

    return Bitmap.createScaledBitmap(
        bitmap, (scale * bitmap.width).roundToInt(), (scale * bitmap.height).roundToInt(),
        true
    )
}
