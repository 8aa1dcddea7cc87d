/*
 * Takes a captured photo, crops it around a detected face, lets the user preview photo filters on
 * that crop and posts the result as a selfie feed. onCreate checks the face detector, the native
 * library and the "path" extra, then prepareThumbnail runs on an IO coroutine: it decodes, orients
 * and mirrors the image, finds the face on a 640 px copy, crops it from the full-size bitmap and
 * builds the filter thumbnails. Tapping a thumbnail re-filters a copy of originalBitmap into
 * filteredBitmap. Posting saves filteredBitmap as a JPEG, uploads it, then hands a create-feed
 * request with the returned URL to ApiBackgroundService and finishes.
 */
package com.velvitix.android.view.activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.face.Face
import com.google.android.gms.vision.face.FaceDetector
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import app.upload.image.UploadImageResponse
import app.feed.create.request.CreateFeedsMediaData
import app.feed.create.request.CreateFeedsRequest
import com.velvitix.android.notification.ApiBackgroundService
import com.velvitix.android.notification.ApiBackgroundService.ApiEventType
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.fixOrientation
import com.velvitix.android.utils_new.flipBitmap
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.getImageMediaDirectory
import com.velvitix.android.utils_new.getPrimaryPreferenceValue
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.showCoinsOverPopup
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showToast
import com.velvitix.android.utils_new.startApiService
import com.velvitix.android.utils_new.chatevents.PostType
import app.feed.adapter.FilterImageAdapter
import app.viewmodel.AudioViewModel
import com.zomato.photofilters.FilterPack
import com.zomato.photofilters.imageprocessors.Filter
import com.zomato.photofilters.utils.ThumbnailItem
import com.zomato.photofilters.utils.ThumbnailsManager
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CameraFilterActivity : BaseActivity(),
        FilterImageAdapter.OnFilterImageListener {

    companion object {
        /**
         * Set when the class is first initialised; onCreate finishes the screen if the native
         * filter library failed to load.
         */
        private var nativeLoaded = true
        init {
            try {
                System.loadLibrary("NativeImageProcessor")
            } catch (e: UnsatisfiedLinkError) {
                nativeLoaded = false
            }
        }
    }

    private var adapter: FilterImageAdapter? = null
    private var originalBitmap: Bitmap? = null
    private var filteredBitmap: Bitmap? = null
    private var faceDetector: FaceDetector? = null
    private val filterItems = ArrayList<ThumbnailItem>()
    private val utils: LoadingDialog by lazy { LoadingDialog(this) }
    /**
     * Captured once per activity, so the saved file name and the uploaded file name share the same
     * value.
     */
    private val timestamp =
            (System.currentTimeMillis() / 1).toString()
    /**
     * Read once at construction; it is shown on the post button, checked by showCoinsOverPopup and
     * sent as the feed price.
     */
    private val coinsCount = getPrimaryPreferenceValue()

    private val apiService: AudioViewModel by lazy {
        AudioViewModel()
    }

    /**
     * createSelfieFeed picks one of these six colours at random for each post.
     */
    private val colorHexes = arrayOf("#1D5EBC", "#39CE8E", "#FF518B", "#E85A57", "#FFB45A", "#28B8CC")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_filter)
        findViewById<TextView>(R.id.tv_post_coins_count).text = coinsCount.toString()

        // Initialize the FaceDetector
        faceDetector = FaceDetector.Builder(this).setClassificationType(FaceDetector.NO_CLASSIFICATIONS)
                .setLandmarkType(FaceDetector.NO_LANDMARKS).setTrackingEnabled(false)
                .setProminentFaceOnly(true).setMode(FaceDetector.FAST_MODE).build()

        // A detector that is not operational would make every detection fail, so the screen closes
        // before any image work starts.
        if (faceDetector?.isOperational == false) {
            Toast.makeText(this, "Could not set up the face detector!", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        findViewById<Toolbar>(R.id.toolbar_filters).setNavigationOnClickListener {
            onBackPressed()
        }

        val path = intent.getStringExtra("path")
        // Without the image path or the native library there is nothing to filter, so the screen
        // closes.
        if (path == null || !nativeLoaded) {
            showToast(getString(R.string.oops_something_went_wrong), gravity = Gravity.NO_GRAVITY)
            finish()
            return
        }

        adapter = FilterImageAdapter(this, filterItems, this)
        findViewById<RecyclerView>(R.id.rv_filters).layoutManager =
                LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_filters).adapter = adapter

        prepareThumbnail(path)

        // Uploading only starts when showCoinsOverPopup returns true for the current coin count.
        findViewById<ConstraintLayout>(R.id.layout_btn_post).setOnClickListener {
            if (showCoinsOverPopup(coinsCount)) {
                uploadImage()
            }
        }
    }

    override fun onFilterImageSelected(filter: Filter) {
        // Filtering a mutable ARGB_8888 copy keeps originalBitmap unfiltered, so each selection
        // starts from the plain crop and filters never stack.
        filteredBitmap = filter.processFilter(originalBitmap?.copy(Bitmap.Config.ARGB_8888, true))
        findViewById<AppCompatImageView>(R.id.iv_main_image).setImageBitmap(filteredBitmap)
    }

    override fun onDestroy() {
        // Frees the detector built in onCreate.
        faceDetector?.release()
        super.onDestroy()
    }

    private fun prepareThumbnail(path: String) {
        // The dialog stays up until the thumbnails are posted, no face is found or an exception
        // closes the screen.
        utils.showDialog(false)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val options = BitmapFactory.Options()
                val imageBitmap = BitmapFactory.decodeFile(path, options)
                // Orientation is fixed before mirroring, so the horizontal flip is applied to the
                // upright image.
                val fixedOrientation = imageBitmap.fixOrientation(path)
                val flippedBitmap = flipBitmap(
                        fixedOrientation,
                        horizontal = true,
                        vertical = false
                )

                // Detection runs on the small copy, while cropping uses the full-size
                // flippedBitmap with coordinates scaled back up.
                val scaledBitmap = scaleForProcessing(flippedBitmap)

                val faceBitmap = detectAndCropFace(scaledBitmap, flippedBitmap)
                originalBitmap = faceBitmap

                // With no face the dialog is dismissed and a toast shown, but the screen stays
                // open and the source file is not deleted.
                if (originalBitmap == null) {
                    runOnUiThread {
                        utils.dismissDialog()
                        showToast(getString(R.string.cant_detect_face_on_clicked_image), Toast.LENGTH_LONG, Gravity.CENTER)
                    }
                    return@launch
                }
                // Until a filter is picked, posting uploads the unfiltered crop.
                filteredBitmap = originalBitmap

                val squareBitmap = originalBitmap?.let { centerSquareCrop(bitmap = it) }
                // One 500x500 thumbnail is shared by every item; ThumbnailsManager.processThumbs
                // applies each item's filter to it.
                val displayThumbnail = Bitmap.createScaledBitmap(squareBitmap!!, 500, 500, false)

                // ThumbnailsManager keeps its thumbs across calls, so it is emptied before
                // rebuilding; filterItems is replaced on the main thread. The source file is
                // deleted once it has been decoded.
                ThumbnailsManager.clearThumbs()
                File(path).delete()

                // The first item has no filter, giving the user an unfiltered choice at the head
                // of the list.
                val normal = ThumbnailItem()
                normal.image = displayThumbnail
                ThumbnailsManager.addThumb(normal)

                for (filter in FilterPack.getFilterPack(this@CameraFilterActivity)) {
                    val item = ThumbnailItem()
                    item.image = displayThumbnail
                    item.filter = filter
                    ThumbnailsManager.addThumb(item)
                }

                val processedItems = ThumbnailsManager.processThumbs(this@CameraFilterActivity)

                ServiceLocator.appComponent.logEvent("selfie_click_and_crop", null)
                ServiceLocator.appEventsLogger.logEvent("selfie_click_and_crop")

                // View updates and filterItems changes are made on the main thread, since the
                // adapter reads filterItems there.
                CoroutineScope(Dispatchers.Main).launch {
                    findViewById<AppCompatImageView>(R.id.iv_main_image).setImageBitmap(originalBitmap)
                    utils.dismissDialog()

                    filterItems.clear()
                    filterItems.addAll(processedItems)
                    adapter?.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                // Any failure in decoding, cropping or thumbnail building closes the screen after
                // a toast.
                runOnUiThread {
                    showToast(getString(R.string.oops_something_went_wrong), gravity = Gravity.NO_GRAVITY)
                    finish()
                }
            }
        }
    }

    /**
     * Returns a crop of originalBitmap around the face found in inputBitmap, or null when the
     * detector is missing or sees no face. inputBitmap is assumed to be the 640 px copy made by
     * scaleForProcessing from the same image.
     */
    private fun detectAndCropFace(inputBitmap: Bitmap, originalBitmap: Bitmap): Bitmap? {

        // The small bitmap is shown at once so the user sees the image while detection runs.
        this@CameraFilterActivity.runOnUiThread {
            findViewById<AppCompatImageView>(R.id.iv_main_image).setImageBitmap(inputBitmap)
        }
        val frame = Frame.Builder().setBitmap(inputBitmap).build()
        val faces = faceDetector?.detect(frame)

        var faceBitmap: Bitmap? = null
        if (faces == null || faces.size() <= 0) {
            return null
        }

        // Use the last detected face
        var face: Face? = null
        for (i in 0 until faces.size()) {
            faces.keyAt(i)
            face = faces.valueAt(i)
        }

        val dimensions = "${originalBitmap.width} ${originalBitmap.height}"
        if (face != null) {
            // Scale factor from the 640 px detection bitmap back to the full-size bitmap. This is
            // float division, so a 1920x1080 image gives 3, and a 2000 px side gives 3.125.
            val diff = (if (originalBitmap.width > originalBitmap.height) originalBitmap.width else originalBitmap.height).toFloat() / 640
            var width = face.width * diff
            var height = face.height * diff

            val x = face.position.x * diff
            val y = face.position.y * diff

            val faceWidth = (width * 1.0).toInt()
            val faceHeight = (height * 1.0).toInt()

            // Move the crop origin left/up by the largest step of half the face size that stays inside the image
            var left = 0
            // Example: face x = 300 and faceWidth = 200 give padding 100 first, so left = 200;
            // with x = 50 the steps fall to padding 48 and left = 2. If no candidate is above
            // zero, left stays 0.
            for (padding in faceWidth / 2 downTo 0 step 2) {
                val candidate = x.toInt() - padding
                if (candidate > 0) {
                    left = candidate
                    break
                }
            }
            var top = 0
            for (padding in faceHeight / 2 downTo 0 step 2) {
                val candidate = y.toInt() - padding
                if (candidate > 0) {
                    top = candidate
                    break
                }
            }

            // Grow the crop size by the largest step of the face size that still fits in the image
            for (padding in faceWidth downTo 0 step 2) {
                // Example: image width 1920, left 200 and face width 200 accept padding 200 at
                // once, so the crop spans x 200 to 600 around a face at 300 to 500. If nothing
                // fits, width stays the face width.
                val paddedWidth = padding + width
                if (left + paddedWidth < originalBitmap.width) {
                    width = paddedWidth
                    break
                }
            }
            for (padding in faceHeight downTo 0 step 2) {
                val paddedHeight = padding + height
                if (top + paddedHeight < originalBitmap.height) {
                    height = paddedHeight
                    break
                }
            }

            // Crop the face region
            faceBitmap = Bitmap.createBitmap(originalBitmap, left, top, width.toInt(), height.toInt())
        }
        return faceBitmap
    }

    /**
     * Scales so the longer side is 640 px and the aspect ratio is kept. Example: 1920x1080 gives
     * 640x360, 1080x1920 gives 360x640, and a square image takes the else branch and becomes
     * 640x640.
     */
    private fun scaleForProcessing(inputBitmap: Bitmap): Bitmap {

        val aspectRatio = inputBitmap.width / inputBitmap.height.toFloat()
        val width: Int
        val height: Int

        if (aspectRatio > (1)) {
            width = 640
            height = (width / aspectRatio).toInt()
        } else {
            height = 640
            width = (height * aspectRatio).toInt()
        }
        return Bitmap.createScaledBitmap(inputBitmap, width, height, true)
    }

    /**
     * First trims 10% off each dimension, then cuts a square whose side is the smaller of the
     * trimmed sizes. Example: 400x600 gives width 360 and height 540, so padding is 90 and the
     * square is 360x360 from (0, 90).
     */
    private fun centerSquareCrop(bitmap: Bitmap): Bitmap? {
        val padding: Int
        val cropSquare: Bitmap
        val extraPaddingPercentage = 0.1
        System.gc()
        val height = bitmap.height - (bitmap.height * extraPaddingPercentage).toInt()
        val width = bitmap.width - (bitmap.width * extraPaddingPercentage).toInt()
        // Padding is applied only along the longer side; the other side starts at 0.
        if (height <= width) {
            padding = (width - height) / 2
            cropSquare = Bitmap.createBitmap(bitmap, padding, 0, height, height)
        } else {
            padding = (height - width) / 2
            cropSquare = Bitmap.createBitmap(bitmap, 0, padding, width, width)
        }
        return cropSquare
    }

    /**
     * Writes filteredBitmap as a JPEG at quality 70 into the image media directory and returns its
     * absolute path.
     */
    private fun saveFilteredImage(): String {

        val imgPath =
            File(getImageMediaDirectory(), "selfie_$timestamp.jpeg")
        // The name is fixed per activity, so a second save replaces the first file.
        if (imgPath.exists()) {
            imgPath.delete()
        }

        val fos = FileOutputStream(imgPath)

        filteredBitmap?.compress(Bitmap.CompressFormat.JPEG,70,
            fos
        )
        // The stream is flushed and closed before the path is returned, so the upload reads the
        // whole file.
        fos.flush()
        fos.close()

        return imgPath.absolutePath
    }

    private fun uploadImage() {
        // The button is disabled for the whole upload and only re-enabled on a failure result or
        // error, so a second tap cannot start a second upload.
        findViewById<ConstraintLayout>(R.id.layout_btn_post).isEnabled = false
        val imgPath = saveFilteredImage()

        val imgFile = File(imgPath)
        val fileName = "image_$timestamp.jpeg"
        val requestFile = RequestBody.create("image/jpeg".toMediaTypeOrNull(), imgFile)
        // The image goes in a multipart part named "file" under the name image_<timestamp>.jpeg.
        val body = MultipartBody.Part.createFormData("file", fileName, requestFile)
        val description = RequestBody.create(MultipartBody.FORM, "file")
        utils.showDialog(false)
        // The observer is tied to this activity's lifecycle, and the dialog is dismissed on every
        // result before it is inspected.
        apiService.uploadAudio("https://api.example/upload_image", description, body)
                .observe(this, Observer { res ->
                    utils.dismissDialog()
                    res.response?.let { result ->
                        val response = result as UploadImageResponse
                        // Only a successful response with a URL moves on to feed creation.
                        if (response.success) {
                            val url = result.toString()
                            response.url?.let { it ->
                                createSelfieFeed(it)
                            }
                        } else {
                            showToast(getString(R.string.oops_something_went_wrong), gravity = Gravity.NO_GRAVITY)
                            findViewById<ConstraintLayout>(R.id.layout_btn_post).isEnabled = true
                        }
                    }

                    // Errors are handled apart from the response, so both blocks run if both
                    // fields are set.
                    res.error?.let { error ->
                        showToast(error.message ?: getString(R.string.oops_something_went_wrong), gravity = Gravity.NO_GRAVITY)
                        findViewById<ConstraintLayout>(R.id.layout_btn_post).isEnabled = true
                    }
                })
    }

    /**
     * Builds a selfie feed request for the uploaded image URL and queues it for
     * ApiBackgroundService instead of sending it here.
     */
    private fun createSelfieFeed(url: String) {
        utils.showDialog(false)

        val postType = PostType.SELFIE.event
        val createFeedsRequest = CreateFeedsRequest("#happy", url, postType, "#happy",
            CreateFeedsMediaData(
                colorCode = colorHexes.random()
            ), price = coinsCount)

        // When offline the request is dropped, the dialog dismissed and the post button re-enabled
        // so the user can retry.
        if (!isOnline()) {
            findViewById<ConstraintLayout>(R.id.constraintLayout_createIceBreakerFrag_parent).showSnackbar(
                    getString(R.string.no_internet_found_check_your_connection_or_try_again), Snackbar.LENGTH_SHORT)
            utils.dismissDialog()
            findViewById<ConstraintLayout>(R.id.layout_btn_post).isEnabled = true
            return
        }

        ServiceLocator.appComponent.logEvent("selfie_create_feed", null)
        findViewById<ConstraintLayout>(R.id.layout_btn_post).isEnabled = false
        with(ApiBackgroundService) {
            // The pending request is stored before the service is started with CREATE_FEED.
            setPendingCreateFeed(createFeedsRequest)
        }
        startApiService(ApiEventType.CREATE_FEED)
        // The caller receives result code 201 with the original intent once the feed is queued.
        setResult(201, intent)
        finish()
    }
}
