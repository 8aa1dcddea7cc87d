/*
 * Shows a front-camera preview, watches it for faces and lets the user take a selfie only while
 * every detected face sits inside the frame. Once the face detector is built, permissions are
 * checked and startCamera sets up the capture and analysis use cases, then binds them with the
 * preview when the camera provider is ready. The analyzer samples every tenth frame, runs face
 * detection on an IO coroutine and pushes the result to the UI on the main thread. Pressing
 * capture saves a JPEG and hands its path to the filter activity; isCapturing and the face result
 * together decide whether the capture button is enabled.
 */
package app.camera.feeds

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.face.Face
import com.google.android.gms.vision.face.FaceDetector
import com.google.common.util.concurrent.ListenableFuture
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.view.activities.CameraFilterActivity
import com.velvitix.android.view.activities.createFeed.CreateFeedsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import java.io.File

class CameraFragment : Fragment() {

    /**
     * The lazy cast requires the fragment to be attached to a CreateFeedsActivity when first used;
     * any other host makes the cast throw.
     */
    private val hostActivity: CreateFeedsActivity by lazy {
        activity as CreateFeedsActivity
    }

    companion object {
        /**
         * Request code sent with the permission request and matched again in
         * onRequestPermissionsResult.
         */
        private val PERMISSION_REQUEST_CODE = 420
    }

    /**
     * Requested together; the camera starts after the request only if every one of them is
     * granted.
     */
    private val requiredPermissions = arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Both use cases are created in startCamera and read by bindPreview, so they stay null until
     * the camera has been started.
     */
    private var imageCapture: ImageCapture? = null
    private var imageAnalysis: ImageAnalysis? = null
    /**
     * Set in onActivityCreated and cleared in onDestroyView; while it is null, frame analysis gets
     * no detection result and leaves the UI unchanged.
     */
    private var faceDetector: FaceDetector? = null
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    /**
     * Counts analyzed frames so only every tenth one goes through face detection.
     */
    private var frameCount = 0
    /**
     * Size of the upright frame, measured from a sampled frame and used for the in-frame margins;
     * null until a frame provides it.
     */
    private var imageWidth: Int? = null
    private var imageHeight: Int? = null;
    /**
     * True from the moment a picture is requested until a save callback returns, and keeps face
     * updates from re-enabling the button meanwhile.
     */
    private var isCapturing = false


    /**
     * Returns true when any of the checked permissions is not yet granted.
     */
    private fun hasMissingPermissions(): Boolean {
        return (ContextCompat.checkSelfPermission(hostActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(hostActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(hostActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(hostActivity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
    }

    private fun updateFaceDetectedUi(isFaceExist: Boolean) {
        // View updates must run on the main thread
        CoroutineScope(Dispatchers.Main).launch {
            // requireView throws once the view is gone, so the catch drops updates that arrive
            // after the view is destroyed.
            try {
                requireView().findViewById<TextView>(R.id.tv_cant_detect_face).setVisibility(if (isFaceExist) View.GONE else View.VISIBLE)
                requireView().findViewById<AppCompatButton>(R.id.btn_capture).isSelected = isFaceExist
                // The button becomes usable only with a face in frame and no capture in progress;
                // a face found during a save leaves it disabled.
                requireView().findViewById<AppCompatButton>(R.id.btn_capture).isEnabled = isFaceExist && !isCapturing
            } catch (ex: Exception) {

            }
        }
    }

    /**
     * Rotation is applied through a matrix onto a new bitmap; a 90 or 270 degree turn swaps the
     * sides, so a 640x480 frame comes back as 480x640.
     */
    private fun rotateBitmap(bitmap: Bitmap, rotationDegrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(rotationDegrees)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width,
                bitmap.height, matrix, true)
    }

    /**
     * Converts a three-plane YUV camera frame to a Bitmap by packing it as NV21, compressing that
     * to JPEG at full quality and decoding the JPEG again.
     */
    private fun imageToBitmap(image: Image): Bitmap {
        val planes = image.planes
        val yBuffer = planes[0].buffer
        val uBuffer = planes[1].buffer
        val vBuffer = planes[2].buffer
        val ySize = yBuffer.remaining()
        val uSize = uBuffer.remaining()
        val vSize = vBuffer.remaining()

        val nv21 = ByteArray(ySize + uSize + vSize)
        // NV21 stores all luma first and then chroma with V before U, hence the Y, V, U copy order
        // into one array.
        yBuffer.get(nv21, 0, ySize)
        vBuffer.get(nv21, ySize, vSize)
        uBuffer.get(nv21, ySize + vSize, uSize)

        val yuvImage = YuvImage(nv21, ImageFormat.NV21, image.width, image.height, null)
        val out = ByteArrayOutputStream()
        yuvImage.compressToJpeg(Rect(0, 0, yuvImage.width, yuvImage.height), 100, out);

        val imageBytes = out.toByteArray()
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }


    /**
     * Binds analysis, preview and capture to this fragment's lifecycle on the front camera, so
     * CameraX opens and closes the camera as the fragment starts and stops.
     */
    @SuppressLint("UnsafeExperimentalUsageError")
    private fun bindPreview(cameraProvider: ProcessCameraProvider) {
        try {
            val preview = Preview.Builder().build()
            val cameraSelector = CameraSelector.Builder().also { it.requireLensFacing(CameraSelector.LENS_FACING_FRONT) }.build()
            // Unbinding first clears use cases from an earlier start before the new set is bound.
            cameraProvider.unbindAll()
            val camera = cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis, preview, imageCapture)

            // The preview surface is attached only after binding has produced a camera to take its
            // info from.
            preview.setSurfaceProvider(requireView().findViewById<PreviewView>(R.id.camera_preview).createSurfaceProvider(camera.cameraInfo))
        } catch (ex: Exception) {
            // Any failure while binding is reported as a toast instead of propagating.
            Toast.makeText(hostActivity, ex.message ?: "Could not start the camera", Toast.LENGTH_LONG).show()
        }
    }


    /**
     * A face counts as inside only if its box keeps a margin of one percent of the image size from
     * every edge; with a 1000x800 image the box must lie strictly between x 10 and 990 and y 8 and
     * 792.
     */
    private fun isFaceInFrame(face: com.google.android.gms.vision.face.Face): Boolean {
        // Without a known image size every face counts as inside the frame
        if (this.imageWidth == null || this.imageHeight == null) {
            return true
        }
        val minX = 0 + this.imageWidth!! * 0.01
        val maxX = this.imageWidth!! - this.imageWidth!! * 0.01

        val minY = 0 + this.imageHeight!! * 0.01
        val maxY = this.imageHeight!! - this.imageHeight!! * 0.01

        val foundFaceInFrame = (face.position.x > minX) &&
                (face.position.y > minY) &&
                ((face.position.x + face.width) < maxX) &&
                ((face.position.y + face.height) < maxY)

        if (foundFaceInFrame) {
            val text = (face.position.x).toString() + " " + face.position.y + " face width =" + (face.position.x + face.width) + " face height =" + (face.position.y + face.height) + " width = " + this.imageWidth + " height = " + this.imageHeight
        }
        return foundFaceInFrame
    }

    /**
     * Disables the button and marks a capture in progress before saving; both callbacks undo this
     * on either outcome.
     */
    private fun takePicture() {
        // Uses the app's external files folder, falling back to internal storage; the timestamp
        // gives each file its own name.
        val outputDirectory = context?.getExternalFilesDir(null) ?: context?.filesDir

        val photoFile = File(
                outputDirectory?.absolutePath ?: null,
                "my_image_" +
                        System.currentTimeMillis() + ".jpeg")

        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        requireView().findViewById<AppCompatButton>(R.id.btn_capture).isEnabled = false
        isCapturing = true

        // Callbacks run on the main executor, so they may touch views directly.
        imageCapture?.takePicture(outputOptions, ContextCompat.getMainExecutor(hostActivity), object : ImageCapture.OnImageSavedCallback {
            override fun onError(error: ImageCaptureException) {
                isCapturing = false
                requireView().findViewById<AppCompatButton>(R.id.btn_capture).isEnabled = true
                Toast.makeText(
                        hostActivity,
                        "Some Error: ${error.message}",
                        Toast.LENGTH_LONG
                ).show()
            }

            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                isCapturing = false
                requireView().findViewById<AppCompatButton>(R.id.btn_capture).isEnabled = true
                // The result returns to the host activity under request code 200, not to this
                // fragment.
                hostActivity.startActivityForResult(
                        Intent(hostActivity, CameraFilterActivity::class.java).putExtra("path", photoFile.absolutePath), 200)
            }
        })

    }


    /**
     * When permissions are missing, the camera start waits for onRequestPermissionsResult.
     */
    private fun checkPermissionsAndStart() {
        if (hasMissingPermissions()) {
            requestPermissions(requiredPermissions, PERMISSION_REQUEST_CODE)
        } else {
            startCamera()
        }
    }


    /**
     * The use cases are created before the provider listener runs because bindPreview binds
     * whatever those fields hold, and both take the display's current rotation so saved and
     * analyzed frames follow the screen orientation.
     */
    @SuppressLint("UnsafeExperimentalUsageError")
    public fun startCamera() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(hostActivity)

        imageCapture = ImageCapture.Builder().setTargetRotation(hostActivity.windowManager.defaultDisplay.rotation).build()
        imageAnalysis = ImageAnalysis.Builder().setTargetRotation(hostActivity.windowManager.defaultDisplay.rotation).build()

        // The analyzer is called on the main thread but only launches a coroutine, so detection
        // runs on the IO dispatcher while the frame stays open until it finishes.
        imageAnalysis?.setAnalyzer(ContextCompat.getMainExecutor(hostActivity), object : ImageAnalysis.Analyzer {

            @TargetApi(Build.VERSION_CODES.BASE)
            override fun analyze(image: ImageProxy) {
                // Face detection runs off the main thread
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val info = image.imageInfo
                        val text = "here....." + info.rotationDegrees

                        // Only frames whose count is a multiple of ten are examined.
                        if (frameCount % 10 == 0) {

                            // The upright size is taken by building and rotating a full bitmap, so
                            // this conversion is skipped once both values are known.
                            if ((this@CameraFragment.imageWidth == null) || (this@CameraFragment.imageHeight == null)) {
                                val mediaImage = image.image
                                val bitmap = if (mediaImage != null) imageToBitmap(mediaImage) else null
                                val rotatedBitmap = if (bitmap != null) rotateBitmap(bitmap, image.imageInfo.rotationDegrees.toFloat()) else null
                                this@CameraFragment.imageWidth = rotatedBitmap?.width
                                this@CameraFragment.imageHeight = rotatedBitmap?.height
                            }

                            val builder = Frame.Builder()
                            // Mobile Vision takes rotation in quarter turns, so degrees are
                            // divided by 90: 270 degrees becomes 3.
                            var frame = builder.setPlanes(image.image?.planes, image.width, image.height, image.format).setRotation(image.imageInfo.rotationDegrees / 90).build()
                            val data = faceDetector?.detect(frame)

                            if (data != null) {
                                if (data.size() > 0) {
                                    // The flag starts true and turns false at the first face
                                    // outside the margins, so the result is true only when every
                                    // detected face is inside.
                                    var foundFaceInFrame = true
                                    for (i in 0 until data.size()) {
                                        val key = data.keyAt(i)
                                        val face = data.valueAt(i)
                                        if (foundFaceInFrame && isFaceInFrame(face)) {

                                        } else {
                                            foundFaceInFrame = false
                                        }
                                    }
                                    updateFaceDetectedUi(foundFaceInFrame)
                                } else {
                                    // With no face detected the warning shows and the button is
                                    // disabled.
                                    updateFaceDetectedUi(false)
                                }
                            }

                        }
                        // The count climbs to 10001 and then resets to 0, so sampling continues at
                        // multiples of ten.
                        if (frameCount <= 10000) {
                            frameCount += 1
                        } else {
                            frameCount = 0
                        }

                    } catch (e: Exception) {
                        // Errors from the background work are shown on the main thread, where
                        // toasts must be made.
                        CoroutineScope(Dispatchers.Main).launch {
                            Toast.makeText(hostActivity, if (e?.message != null) e.message else "No able to detect image", Toast.LENGTH_LONG).show()
                        }
                    } finally {
                        try {
                            // Closing the frame in finally matters because CameraX sends no
                            // further frames to the analyzer until the current one is closed.
                            image.close()
                        } catch (e: Exception) {

                        }
                    }
                }

            }

        })


        // Binding waits for the provider future and runs on the main executor.
        cameraProviderFuture.addListener(Runnable {
            val cameraProvider = cameraProviderFuture.get()
            bindPreview(cameraProvider)
        }, ContextCompat.getMainExecutor(hostActivity))

        // The click only starts a picture; the button's enabled state is managed by the face
        // result and the capture flag.
        requireView().findViewById<AppCompatButton>(R.id.btn_capture).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                takePicture()
            }
        })

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Check if requires permissions, ask them, and if granted start camera.
        // Otherwise, start camera directly.
        faceDetector = FaceDetector.Builder(hostActivity)
                .setTrackingEnabled(false)
                .build();
        // If the detector cannot work, the user is told and neither the camera nor analysis is set
        // up.
        if (this.faceDetector?.isOperational == false) {
            Toast.makeText(context, "Could not set up the face detector!", Toast.LENGTH_LONG).show();
            return;
        } else {
            checkPermissionsAndStart()
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array is ignored; otherwise the camera starts only if every permission
        // was granted.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.isNotEmpty()) {
            var permission = true
            for (result in grantResults) {
                permission = permission and (result == PackageManager.PERMISSION_GRANTED)
            }
            if (permission) {
                startCamera()
            } else {
                Toast.makeText(hostActivity, getString(R.string.camera_permission_explanation), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The field is cleared before release so later analysis passes find no detector rather
        // than a released one.
        val detector = faceDetector
        faceDetector = null
        detector?.release()

    }

    override fun onResume() {
        super.onResume()
        ServiceLocator.appComponent.logEvent("switch_to_selfie", null)
        // The update launched next reports no face, which turns the button off again until
        // analysis finds a face in frame.
        requireView().findViewById<AppCompatButton>(R.id.btn_capture).setEnabled(true)
        this.updateFaceDetectedUi(false)
    }

}
