/*
 * Shows an editable copy of the user's profile and sends the edited values back when the activity
 * signals a back press. On view creation it shows the session's cached details at once and always
 * asks for fresh details too, so init can run twice: once from the cache and once from the
 * network. init binds every section to lists held inside userDetailsResponse, so adapters and
 * listeners edit the same objects that saveUserDetailsData later sends. Adding a photo goes
 * through checkCameraPermission, then the crop activity, then onActivityResult, then uploadImage.
 */
package com.velvitix.android.view.fragments.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.Adapters.RecyclerAdapter.BottomSheetRecyclerEditProfileAdapter
import com.velvitix.android.Adapters.RecyclerAdapter.EditProfileImageAdapter
import com.velvitix.android.Adapters.RecyclerAdapter.EditProfileInterestsAdapter
import com.velvitix.android.Adapters.RecyclerAdapter.EditProfilePhilosophyAdapter
import com.velvitix.android.R
import com.velvitix.android.Utils.CustomDialog
import com.velvitix.android.Utils.Enum.EditProfileImageEvents
import com.velvitix.android.Utils.analytics
import com.velvitix.android.Utils.hideKeyBoardFromFragment
import com.velvitix.android.Utils.isOnline
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.Utils.showAlertDialogWithPositiveButton
import com.velvitix.android.Utils.showPermissionExplanation
import com.velvitix.android.Utils.showSnackbar
import com.velvitix.android.data.remote.UserDetails.ChatmateTrait
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.UserDetails.LoginReason
import com.velvitix.android.data.remote.UserDetails.MyBestTrait
import com.velvitix.android.data.remote.UserDetails.MyPhilosophy
import com.velvitix.android.viewModel.LoginViewModel
import com.velvitix.android.viewModel.MainActivityViewModel
import com.velvitix.android.viewModel.ProfileViewModel
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlin.math.roundToInt

class UserEditProfileFrag : Fragment() {

    /**
     * Scoped to this fragment, so this instance owns its own copy.
     */
    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    private val profileViewModel: ProfileViewModel by lazy {
        ViewModelProvider(this).get(ProfileViewModel::class.java)
    }

    /**
     * Created on first use with context!!, so the first access must happen while the fragment is
     * attached or it throws.
     */
    private val customDialog: CustomDialog by lazy {
        CustomDialog(context!!)
    }

    /**
     * Scoped to the activity, so other screens in the same activity share this instance. On first
     * access it resets onBackpressedUserDetails to false, so a true value left over from earlier
     * is not delivered the moment init starts observing it. Because it is lazy, the reset runs
     * only once for each fragment instance.
     */
    private val mainActivityViewModel: MainActivityViewModel by lazy {
        ViewModelProvider(activity!!).get(MainActivityViewModel::class.java).apply {
            onBackpressedUserDetails.value = false
        }
    }

    /**
     * The working copy of the profile, edited in place and sent by saveUserDetailsData. It stays
     * null until the cache or the network supplies one, and the back-press observer checks for
     * that.
     */
    private var userDetailsResponse: GetUserDetailsResponse? = null

    companion object {
        /**
         * Lives in the companion, so it outlives this fragment and is shared by every instance.
         * The name watcher set up in init keeps it updated.
         */
        var userName: String? = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_edit_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logged every time the view is created, including after returning from the back stack.
        analytics.logAnalyticsEvent("switch_to_editprofile", null)
        requireView().findViewById<ImageView>(R.id.imageView_userEditProfile_back).setOnClickListener {
            activity?.onBackPressed()
        }
        // With cached details the screen fills at once. Without them the dialog stays up until the
        // network response arrives.
        if (sessionManager.getGetUserDetailsResponse() != null) {
            userDetailsResponse = sessionManager.getGetUserDetailsResponse()
            init()
        } else {
            customDialog.showDialog(false)
        }
        // Runs even when cached data was shown. The observer hides the dialog for any response,
        // failed ones too, and only a successful one replaces the working copy and rebinds the
        // screen.
        profileViewModel.getUserDetails(null)
            .observe(this, Observer { apiResponse ->
                customDialog.hideDialog()
                apiResponse?.let { res ->
                    res.response?.let { response ->
                        (response as GetUserDetailsResponse).let {
                            if (it.success) {
                                userDetailsResponse = it
                                init()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Binds each section only when its field is non-null. It can run more than once, and the
     * back-press observer below is removed and added again for that reason.
     */
    private fun init() {
        // imageList is the same list object as data.images, so the adapter, the swipe callback and
        // handleEvents all change one shared list.
        userDetailsResponse?.data?.images?.let { imageList ->
            val adapter = EditProfileImageAdapter(
                Glide.with(this),
                imageList as MutableList<String>
            ) { position, event ->
                handleEvents(position, event)
            }
            // Three images per row.
            requireView().findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_Images).adapter =
                adapter
            requireView().findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_Images).layoutManager =
                GridLayoutManager(context, 3)
            // Gestures on the image grid are handled by swipeCallback, which receives the same
            // list and adapter as the grid.
            ItemTouchHelper(
                swipeCallback(imageList as MutableList<String>, adapter)
            ).apply {
                attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_Images))
            }
        }

        userDetailsResponse?.data?.interests?.let { interestsList ->
            requireView().findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_interestsRecycler).adapter =
                EditProfileInterestsAdapter(
                    context,
                    interestsList as MutableList<String>
                ) {
                    // Builds a handler from the shared interests list and this fragment on every
                    // click, then calls it with the clicked item.
                    interestsSelectionListener(interestsList as MutableList<String>, this)
                        .invoke(it)
                }
            // Interest chips flow left to right, wrap onto new lines and are spread with space
            // around them.
            requireView().findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_interestsRecycler).layoutManager =
                FlexboxLayoutManager(context).apply {
                    flexDirection = FlexDirection.ROW
                    flexWrap = FlexWrap.WRAP
                    justifyContent = JustifyContent.SPACE_AROUND
                }
        }

        // As with interests, a handler is built for each event from the shared philosophy list and
        // applied to that position and event.
        userDetailsResponse?.data?.myPhilosophy?.let { myPhilosopyList ->
            requireView().findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_philosophyRecycler).adapter =
                EditProfilePhilosophyAdapter(
                    context,
                    myPhilosopyList as MutableList<MyPhilosophy>
                ) { position, event ->
                    philosophySelectionListener(myPhilosopyList, this).invoke(position, event)
                }
            requireView().findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_philosophyRecycler).layoutManager =
                LinearLayoutManager(context)
        }

        // The field and userName start out equal. The watcher is added after setText, so only
        // later edits go through it.
        userDetailsResponse?.data?.name?.let { name ->
            requireView().findViewById<TextView>(R.id.editText_editUserProfile_userName).setText(
                name
            )
            userName = name
            requireView().findViewById<TextView>(R.id.editText_editUserProfile_userName)
                .addTextChangedListener(
                    object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            // Reads the view's current text rather than the Editable argument,
                            // which holds the same content.
                            userName =
                                requireView().findViewById<TextView>(R.id.editText_editUserProfile_userName).text.toString()
                        }

                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }


                    }
                )
        }

        // Throws ClassCastException if aboutMe is not a String.
        userDetailsResponse?.data?.aboutMe?.let { aboutme ->
            requireView().findViewById<EditText>(R.id.editText_editUserProfile_bio)
                .setText(aboutme as String)
        }


        // Progress 0..36 means 4'0 up to 7'0 in showHeight. For example, 36 gives 36/12+4 = 7 and
        // 36%12 = 0, which shows as 7'0.
        requireView().findViewById<AppCompatSeekBar>(R.id.seekBar_editUserProfile_height).apply {
            max = 36
        }
        requireView().findViewById<AppCompatSeekBar>(R.id.seekBar_editUserProfile_height)
            .incrementProgressBy(1)
        // This listener is installed before calculateHeight sets the stored value, so that
        // setProgress also refreshes the label through the listener.
        requireView().findViewById<AppCompatSeekBar>(R.id.seekBar_editUserProfile_height)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    showHeight(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })

        // Converts the stored decimal-feet string into a slider position. Without a stored height
        // the label keeps its layout text.
        userDetailsResponse?.data?.height?.let { height ->
            height.let {
                calculateHeight(userDetailsResponse?.data?.height)
            }
        }


        // Disabled, so age is shown here but never edited. saveUserDetailsData does not read it
        // back.
        requireView().findViewById<AppCompatSeekBar>(R.id.seekBar_editUserProfile_age).apply {
            isEnabled = false
            max = 100
            userDetailsResponse?.data?.age?.let { age ->
                age.let { progress ->
                    setProgress(progress)
                    requireView().findViewById<TextView>(R.id.textView_editUserProfile_age)
                        .setText(
                            progress.toString()
                        )
                }
            }
        }

        userDetailsResponse?.data?.school?.let { college ->
            requireView().findViewById<EditText>(R.id.editText_editUserProfile_schoolCollege)
                .setText(
                    college as String
                )
        }

        userDetailsResponse?.data?.jobTitle?.let { job ->
            requireView().findViewById<EditText>(R.id.editText_editUserProfile_jobTitle).setText(
                job as String
            )
        }

        // The label shows the text of a selected reason. If several are selected, the last one in
        // the list wins. A null selected flag throws at the !!.
        userDetailsResponse?.data?.loginReason?.let { loginReasoList ->

            requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_editUserProfile_whatBringsHereContainer)
                .setOnClickListener {
                    // Built on each tap from the shared reason list and this fragment.
                    loginReasonClickListener(loginReasoList as MutableList<LoginReason>, this)
                        .invoke(it)
                }
            loginReasoList.forEach { loginReason ->
                if (loginReason.selected!!)
                    requireView().findViewById<TextView>(R.id.textView_editUserProfile_loginReasons)
                        .text = loginReason.text
            }
        }

        // The same pattern as login reasons, but selected is read without !!. The last selected
        // trait's value is the one left in the label.
        userDetailsResponse?.data?.myBestTrait?.let { myBestTraits ->
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_editUserProfile_yourBestQualityContainer)
                .setOnClickListener {
                    bestTraitClickListener(myBestTraits as MutableList<MyBestTrait>, this)
                        .invoke(it)
                }
            myBestTraits.forEach {
                if (it.selected) {
                    requireView().findViewById<TextView>(R.id.textView_editUserProfile_bestTrait)
                        .text = it.value
                }
            }
        }

        // Clears earlier observers first, so running init twice does not leave two observers that
        // would each save on one back press.
        mainActivityViewModel.onBackpressedUserDetails.removeObservers(this)
        mainActivityViewModel.onBackpressedUserDetails.observe(this,
            Observer { isUserDetailsBackPressed ->
                isUserDetailsBackPressed?.let {
                    // With a loaded profile it only saves. Because let returns Unit, the elvis
                    // branch navigates back only when userDetailsResponse is null.
                    if (it) {
                        userDetailsResponse?.let {
                            saveUserDetailsData()
                        } ?: onBackPressed()
                    }
                }
            })

        // Same as best traits, but a null selected flag throws at the !!.
        userDetailsResponse?.data?.chatmateTrait?.let { chatMateTraits ->
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_editUserProfile_otherBestQualityContainer)
                .setOnClickListener {
                    chatmateTraitClickListener(chatMateTraits as MutableList<ChatmateTrait>, this)
                        .invoke(it)
                }
            chatMateTraits.forEach {
                if (it.selected!!) {
                    requireView().findViewById<TextView>(R.id.textView_editUserProfile_chatMateTrait)
                        .setText(
                            it.value
                        )
                }

            }
        }



        // A finger going down anywhere on the scroll view hides the keyboard first.
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView_editUserProfile)
            .setOnTouchListener { v, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    context?.let {
                        it.hideKeyBoardFromFragment(
                            requireView().findViewById<NestedScrollView>(R.id.nestedScrollView_editUserProfile)
                        )
                    }
                }
                // Passes the event on to the view so scrolling still works. It reports the event
                // as consumed only when v is null.
                v?.onTouchEvent(event) ?: true
            }

        // The Q&A container's tap is handed straight to qnaClickListener with the tapped view.
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_editUserProfile_qnaContainer)
            .setOnClickListener {
                qnaClickListener(it)
            }
    }

    /**
     * Turns slider progress into feet and inches offset from 4 feet. For example, 17 gives 17/12+4
     * = 5 feet and 17%12 = 5 inches, which shows as 5'5. The apostrophe separator must match the
     * split in saveUserDetailsData.
     */
    private fun showHeight(progress: Int) {
        val feet = progress / 12 + 4
        val inches = progress % 12
        requireView().findViewById<TextView>(R.id.textView_editUserProfile_height).text =
            "$feet'$inches"
    }

    /**
     * Inflated without a parent and placed in a bottom-sheet dialog. Nothing is shown if the
     * fragment has no context.
     */
    internal fun showBottomSheet(list: List<Any>, headerText: String?) {
        val view = layoutInflater.inflate(R.layout.edit_profile_bottomsheet, null)
        context?.let { c ->
            BottomSheetDialog(c).apply dialog@{
                setContentView(view)
                view.findViewById<TextView>(R.id.textView_editProfileBottomSheet_header).text =
                    headerText
                view.findViewById<RecyclerView>(R.id.recyclerView_editProfileBottomSheet_recycler)
                    .apply {
                        // The item listener receives the dialog, the context, the sheet view, this
                        // fragment, the header and the list, so it can act on the sheet and on
                        // this screen.
                        adapter = BottomSheetRecyclerEditProfileAdapter(
                            list,
                            bottomSheetItemListener(this@dialog, c, view, this@UserEditProfileFrag, headerText, list)
                        )
                        layoutManager = LinearLayoutManager(c)
                    }
            }.show()
        }
    }

    /**
     * The stored height is in decimal feet. For example, "5.42" gives (5.42-4)*12 = 17.04, which
     * rounds to 17 and shows as 5'5. A non-numeric string throws NumberFormatException, which is
     * caught, and the bar and label are left as they were.
     */
    private fun calculateHeight(heightStr: String?) {
        try {
            heightStr?.let { height ->
                val heightinInch = ((height.toFloat() - 4) * 12).roundToInt()
                requireView().findViewById<AppCompatSeekBar>(R.id.seekBar_editUserProfile_height)
                    .setProgress(heightinInch)
                showHeight(heightinInch)
            }
        } catch (exception: NumberFormatException) {

        }
    }

    /**
     * Events arrive as strings and are compared with the enum's event values.
     */
    private fun handleEvents(position: Int, event: String) {
        if (event == EditProfileImageEvents.ADD_IMAGE.event) {
            checkCameraPermission()
        } else if (event == EditProfileImageEvents.DELETE_IMAGE.event) {
            // Position 0 is never removed here, so the first image cannot be deleted through this
            // path. Other positions are removed from the shared list, and then the whole grid is
            // refreshed.
            if (position != 0) {
                userDetailsResponse?.data?.images?.removeAt(position)
                requireView().findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_Images).adapter?.let { adapter ->
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * On API levels below M, permissions are granted at install, so the crop screen opens
     * directly.
     */
    private fun checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                context?.let {
                    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals
                    // PERMISSION_GRANTED only when both permissions are held.
                    if (ContextCompat.checkSelfPermission(
                            it,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) + ContextCompat.checkSelfPermission(
                            it,
                            Manifest.permission.CAMERA
                        )
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        // If either permission should show a rationale, the explanation dialog
                        // comes first and its action sends the request. Otherwise the request is
                        // sent straight away.
                        if (activity?.let {
                                ActivityCompat.shouldShowRequestPermissionRationale(
                                    it,
                                    Manifest.permission.CAMERA
                                )
                            }!!
                            ||
                            activity?.let {
                                // If the fragment is detached, the !! throws NullPointerException.
                                // The catch below swallows it, and nothing happens.
                                ActivityCompat.shouldShowRequestPermissionRationale(
                                    it,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                )
                            }!!
                        ) {

                            context?.let { c ->
                                showPermissionExplanation(
                                    c,
                                    getString(R.string.camera_permission_explanation)
                                ) {
                                    requestPermissions(
                                        arrayOf(
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA
                                        ),
                                        200
                                    )
                                }
                            }
                        } else {
                            requestPermissions(
                                arrayOf(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA
                                ),
                                200
                            )
                        }
                    } else {
                        // Both permissions are already held.
                        openCropImage()
                    }
                }
            } catch (exception: NullPointerException) {
            }
        } else {
            openCropImage()
        }

    }


    /**
     * Opens the cropper with guidelines and a fixed 1:1 aspect ratio. Its result comes back
     * through onActivityResult on this fragment.
     */
    private fun openCropImage() {
        context?.let { c ->
            CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1, 1)
                .start(c, this)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            200 -> {
                // The two results are summed in the same way as in checkCameraPermission. The
                // empty check covers a cancelled request, and index 1 assumes both requested
                // permissions came back.
                if (grantResults.isNotEmpty() && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Running the check again confirms both grants and then opens the cropper.
                    checkCameraPermission()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 203 is the only request code handled here. It is treated as the crop result, and
            // resultCode 204 is treated as a crop error.
            203 -> {
                val result = CropImage.getActivityResult(data)
                if (resultCode == Activity.RESULT_OK) {
                    // The cropped image is read from the URI's file path.
                    result.uri?.path?.let { uri ->
                        uploadImage(File(uri))
                    }
                } else if (resultCode == 204) {
                    // Shows the crop error's message, or a generic "select a different image" text
                    // when there is none.
                    val error = result.error
                    requireView().findViewById<CoordinatorLayout>(R.id.coordinatorLayout_userEditProfile_parent)
                        .showSnackbar(
                            error?.message ?: getString(R.string.select_different_image), -1
                        )
                }
            }
        }
    }

    /**
     * Does nothing unless user data, its userDetails and a playerId are all present. The file name
     * has the form profile_<playerId>_<current millis>.
     */
    private fun uploadImage(file: File) {
        sessionManager.getUserData()?.let {
            it.userDetails?.let { details ->
                details.playerId?.let { playerId ->
                    customDialog.showDialog(false)
                    val filename =
                        "profile_${it.userDetails!!.playerId!!}_${System.currentTimeMillis()}"
                    // The dialog shown above is left to uploadImageObserver, which also gets the
                    // name and the file.
                    loginViewModel
                        .uploadUserImage(file, filename)
                        .observe(this, uploadImageObserver(filename, this, file))
                }
            }
        }
    }

    /**
     * Writes the screen's values into the working copy in place, then sends it. A blank name keeps
     * the previous name. Bio, school and job are overwritten even when empty.
     */
    private fun saveUserDetailsData() {
        userDetailsResponse?.let { details ->
            if (requireView().findViewById<TextView>(R.id.editText_editUserProfile_userName).text.toString().isNotBlank()) {
                details.data?.name = requireView().findViewById<TextView>(R.id.editText_editUserProfile_userName).text.toString().trim()
            }
            details.data?.aboutMe = requireView().findViewById<EditText>(R.id.editText_editUserProfile_bio).text.toString().trim()
            // Only the height is taken from the label inside this check. The label gets its text
            // only once showHeight has run.
            if (requireView().findViewById<TextView>(R.id.textView_editUserProfile_height).text?.isNotEmpty()!!
                &&
                !requireView().findViewById<TextView>(R.id.textView_editUserProfile_height).text.isNullOrBlank()
            ) {
                // For example, "5'5" splits into ["5", "5"], which gives 5 + 5*0.083333336 =
                // 5.4166…, formatted as "5.42". "5'6" gives 5.5, formatted as "5.5".
                var height =
                    requireView().findViewById<TextView>(R.id.textView_editUserProfile_height).text.split(
                        "'"
                    )
                // Locale.US makes the decimal separator a dot on every device, which the
                // contains(".") check below relies on.
                val decimalFormatter = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
                height[0].toInt().let { feet ->
                    height[1].toInt().let { inches ->
                        decimalFormatter.format(feet + (inches * 0.083333336f))
                    }
                }.let {
                    // Whole feet format without a dot, so "6'0" gives "6", which is stored as
                    // "6.00".
                    if (!it.contains("."))
                        it + ".00"
                    else
                        it
                }.let {
                    details.data?.height = it.toString()
                }
            }

            details.data?.school =
                requireView().findViewById<EditText>(R.id.editText_editUserProfile_schoolCollege).text.toString().trim()
            details.data?.jobTitle =
                requireView().findViewById<EditText>(R.id.editText_editUserProfile_jobTitle).text.toString().trim()

            // The dialog is shown before the connectivity check. The offline branch hides it again
            // before showing the alert.
            customDialog.showDialog(false)
            context?.let { c ->
                if (c.isOnline()) {
                    profileViewModel.saveUserDetails(details)
                        .observe(this, saveUserDetailsObserver(details, this))
                } else {
                    customDialog.hideDialog()
                    context?.let {
                        // Offline, the alert's button is wired to saveUserDetailsErrorListener
                        // with the unsent details.
                        it.showAlertDialogWithPositiveButton(
                            getString(R.string.no_internet_found_check_your_connection_or_try_again),
                            saveUserDetailsErrorListener(details, this)
                        )
                    }
                }
            }
        }
    }

    /**
     * Navigates to userProfileFrag and pops up to and including any existing copy of it, so only
     * one remains on the stack. Nothing happens if the view is gone.
     */
    fun onBackPressed() {
        val options = NavOptions.Builder().setPopUpTo(R.id.userProfileFrag, true).build()
        view?.let {
            Navigation.findNavController(it).navigate(
                R.id.userProfileFrag,
                null,
                options
            )
        }
    }
}
