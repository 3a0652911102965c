/*
 * Lets the user pick a profile picture, either a built-in avatar (a name plus a background
 * gradient) or an uploaded custom image, and saves the pick through the shared profile service.
 * Two states drive everything: profileState mirrors the latest profile pushed while the fragment
 * is started, and updatedState holds the unsaved pick; the save button, every back path and the
 * analytics count compare the two. setupImage renders a MyProfileImage into the preview and the
 * two horizontal lists, dimming and locking the lists for custom images. The preview and the
 * custom-image buttons are looked up in this fragment's layout first, then in the landscape
 * HeadFragment. Save, cancel and back then save the pending pick, open a save-or-discard dialog,
 * or leave through the main activity's back action.
 */
package com.sellerex.id.ui.profileimageeditor

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.MyProfileImage
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.Decision
import com.sellerex.id.ui.DecisionDialogFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.customprofileimage.CustomProfileImageListener
import com.sellerex.id.ui.customprofileimage.CustomProfileImageManager
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.util.AvatarElements
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.dp
import com.sellerex.id.util.initSingleSubPageTabButton
import com.sellerex.id.util.scrollCenterToPosition
import com.sellerex.id.util.isDimmed
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.AvatarEditView
import com.sellerex.id.view.MyAvatarEditView
import com.sellerex.id.view.SubPageTabLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlin.math.roundToInt

/**
 * Acts as its own upload listener: the manager below reports finished uploads back through
 * onCustomProfileImageUploadSucceeded.
 */
internal class ProfileImageEditorFragment : BaseFragment(), CustomProfileImageListener {

    /**
     * Built on first access, which register() in onCreate triggers; onDestroy unregisters it, so
     * the manager lives as long as the fragment, across view re-creation.
     */
    internal val customProfileImageManager by lazy {
        CustomProfileImageManager(this, this)
    }

    /**
     * Unsaved pick, or null when none is pending. Every assignment refreshes the save button. When
     * the replaced value was an under-review upload, that upload is cancelled by id; unlike
     * profileState, the new value's id is not compared first.
     */
    private var updatedState: MyProfileImage? = null
        set(updatedState) {
            val previousUpdatedState = field

            field = updatedState

            // updateChangedStatus calls requireView(), so both setters may only run while the
            // fragment has a view.
            updateChangedStatus()

            if (previousUpdatedState is MyProfileImage.UnderReviewImage) {
                SupercellId.sharedServices.profile.cancelProfileImageUpload(previousUpdatedState.id)
            }
        }
    /**
     * As with updatedState, replacing this value with a different image cancels the pending
     * review upload that the previous profile image refers to.
     */
    private var profileState: MyProfileImage? = null
        set(profileState) {
            val previousProfileState = field

            field = profileState

            updateChangedStatus()

            // The id check keeps a re-delivered profile that still carries the same under-review
            // image from cancelling its own upload; a different id or any other image type cancels
            // the old upload.
            if (previousProfileState is MyProfileImage.UnderReviewImage &&
                (profileState as? MyProfileImage.UnderReviewImage)?.id != previousProfileState.id
            ) {
                SupercellId.sharedServices.profile.cancelProfileImageUpload(previousProfileState.id)
            }
        }

    override val toolbarBackgroundFadeInScrollDistance: Float
        get() = fadeInScrollDistance

    /**
     * Computed once, when the fragment is constructed, and handed to the base class through the
     * override above.
     */
    private val fadeInScrollDistance = 20.dp

    /**
     * When the body layout has no such button, falls back to the HeadFragment in the R.id.head
     * container of the same fragment manager; BackStackEntry puts that head there only in mobile
     * landscape. Returns null when neither holds the button.
     */
    private fun getCancelCustomImageButton(): View? {
        var cancelCustomImageButton = requireView().findViewById<FrameLayout?>(R.id.cancel_custom_image_button)

        if (cancelCustomImageButton == null) {
            cancelCustomImageButton = (fragmentManager?.fragments
                ?.filter { it.id == R.id.head }
                ?.filterIsInstance<HeadFragment>()
                ?.firstOrNull())
                ?.requireView()
                ?.findViewById(R.id.head_cancel_custom_image_button)
        }

        return cancelCustomImageButton
    }

    /**
     * Same body-then-head lookup as getCancelCustomImageButton, here for the preview view.
     */
    private fun getProfileImage(): MyAvatarEditView? {
        var profileImage = requireView().findViewById<MyAvatarEditView>(R.id.profile_image)

        if (profileImage == null) {
            profileImage = (fragmentManager?.fragments
                ?.filter { it.id == R.id.head }
                ?.filterIsInstance<HeadFragment>()
                ?.firstOrNull())
                ?.requireView()
                ?.findViewById(R.id.head_profile_image)
        }

        return profileImage
    }

    /**
     * Uploads are offered only if remote configuration allows them and either the profile is known
     * to have no young player accounts connected or young-player uploads are enabled. With no
     * loaded profile the first comparison is false, so the answer rests on the young-player flag.
     */
    private fun getShowCustomProfileImageButton(): Boolean {
        return SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.ALLOW_UPLOADING_PROFILE_IMAGES)
            && (SupercellId.sharedServices.profile.state?.profile?.hasYoungPlayerAccountsConnected == false
                || SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.YOUNG_PLAYERS_IMAGE_UPLOAD_ENABLED))
    }

    private fun getUploadCustomImageButton(): View? {
        var uploadCustomImageButton = requireView().findViewById<FrameLayout?>(R.id.upload_custom_image_button)

        if (uploadCustomImageButton == null) {
            uploadCustomImageButton = (fragmentManager?.fragments
                ?.filter { it.id == R.id.head }
                ?.filterIsInstance<HeadFragment>()
                ?.firstOrNull())
                ?.requireView()
                ?.findViewById(R.id.head_upload_custom_image_button)
        }

        return uploadCustomImageButton
    }

    /**
     * Reads the pending pick, else the saved image. Returns null unless that image is an Avatar,
     * so custom images, Empty and null give no name and background pair to build on.
     */
    private fun getAvatarElements(): Pair<String, AvatarBackground>? {
        return (updatedState ?: profileState).let { image ->
            when (image) {
                is MyProfileImage.Avatar -> image.avatarImage
                else -> null
            }?.let { AvatarElements.extract(it).let { avatar -> avatar.name to avatar.background } }
        }
    }

    /**
     * The save button is dimmed whenever nothing is pending, that is, when updatedState is null or
     * equal to profileState. The ?.let skips the update for a layout with no save button.
     */
    private fun updateChangedStatus() {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.saveButton)?.let { saveButton ->
            val changed = updatedState == null || updatedState == profileState

            saveButton.isDimmed = changed
        }
    }

    /**
     * UnderReviewImage is tested before Image, so an under-review value always takes the first
     * branch. At most one of the two custom-image buttons is visible: cancel for an image under
     * review, upload otherwise, each still subject to getShowCustomProfileImageButton. A null
     * image matches no branch and changes nothing.
     */
    private fun setupImage(image: MyProfileImage?) {
        when {
            image is MyProfileImage.UnderReviewImage -> {
                getCancelCustomImageButton()?.visibility = if (getShowCustomProfileImageButton()) View.VISIBLE else View.GONE
                getUploadCustomImageButton()?.visibility = View.GONE

                setupImageUrl(image.url, true)
            }
            image is MyProfileImage.Image -> {
                getCancelCustomImageButton()?.visibility = View.GONE
                getUploadCustomImageButton()?.visibility = if (getShowCustomProfileImageButton()) View.VISIBLE else View.GONE

                setupImageUrl(image.url, false)
            }
            image is MyProfileImage.Avatar -> {
                getCancelCustomImageButton()?.visibility = View.GONE
                getUploadCustomImageButton()?.visibility = if (getShowCustomProfileImageButton()) View.VISIBLE else View.GONE

                setupAvatar(image.avatarImage)
            }
            image is MyProfileImage.Empty -> {
                getCancelCustomImageButton()?.visibility = View.GONE
                getUploadCustomImageButton()?.visibility = if (getShowCustomProfileImageButton()) View.VISIBLE else View.GONE

                setupAvatar("")
            }
        }
    }

    /**
     * Passing null to both selectors clears the list selections, because indexOf(null) gives -1.
     */
    private fun setupImageUrl(url: String, underReview: Boolean) {
        getProfileImage()?.setCustomImageUrl(url, underReview)

        selectInitialAvatarImage(null)
        selectInitialAvatarBackground(null)

        // The background list is always dimmed to 0.4 and layout-suppressed for custom images. The
        // adapter listeners check isLayoutSuppressed, so taps on a suppressed list are ignored.
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).run {
            requestLayout()

            alpha = 0.4f
            suppressLayout(true)
        }

        // Only an image under review locks the avatar-name list. After a non-review upload the
        // list stays usable, and a tapped name builds an avatar with the first background (see the
        // avatar listener).
        if (underReview) {
            requireView().findViewById<RecyclerView>(R.id.avatar_images).run {
                requestLayout()

                alpha = 0.4f
                suppressLayout(true)
            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.avatar_images).run {
                requestLayout()

                alpha = 1f
                suppressLayout(false)
            }
        }
    }

    /**
     * Renders without animation and selects the matching list entries; updateProfileAvatar also
     * unlocks both lists.
     */
    private fun setupAvatar(avatarImage: String) {
        val elements = AvatarElements.extract(avatarImage)

        updateProfileAvatar(elements.name, elements.background, AvatarEditView.Animation.NONE, AvatarEditView.Animation.NONE)

        selectInitialAvatarImage(elements.name)
        selectInitialAvatarBackground(elements.background)
    }

    /**
     * Acts only when the pending pick is an uploaded Image or UnderReviewImage; a pending Avatar
     * or null is left alone. Restores the saved image (or Empty), then clears updatedState, whose
     * setter cancels a pending under-review upload.
     */
    internal fun discardChanges() {
        when (updatedState) {
            is MyProfileImage.Image -> (updatedState as MyProfileImage.Image).id
            is MyProfileImage.UnderReviewImage -> (updatedState as MyProfileImage.UnderReviewImage).id
            else -> null
        }?.let {
            setupImage(profileState ?: MyProfileImage.Empty)

            updatedState = null
        }
    }

    /**
     * Profile updates are unsubscribed first, so onProfileChange stops touching profileState and
     * the view for the rest of this start cycle; onStart subscribes again. Uploads are confirmed
     * with their id, url and review flag, avatars go through setProfile, and with nothing pending
     * no request is made. Success leaves the screen through SaveSuccessHandler; failure goes to
     * SaveErrorHandler.
     */
    internal fun saveChanges() {
        val sharedServices = SupercellId.sharedServices

        sharedServices.profile.unsubscribeOnNext(onProfileChange)

        when (val updatedState = updatedState) {
            is MyProfileImage.Image -> sharedServices.profile.confirmProfileImageUpload(updatedState.id, updatedState.url, false)
            is MyProfileImage.UnderReviewImage -> sharedServices.profile.confirmProfileImageUpload(updatedState.id, updatedState.url, true)
            is MyProfileImage.Avatar -> sharedServices.profile.setProfile(avatarImage = updatedState.avatarImage)
            else -> null
        }?.subscribeUiWith(this, SaveSuccessHandler, SaveErrorHandler)
    }

    /**
     * The result is rendered first and only then stored as pending. The setter refreshes the save
     * button and cancels an earlier under-review upload if that was the previous pick.
     */
    override fun onCustomProfileImageUploadSucceeded(profileImage: CustomProfileImageListener.ProfileImage) {
        if (profileImage.underReview) {
            MyProfileImage.UnderReviewImage(profileImage.imageUrl, profileImage.imageId)
        } else {
            MyProfileImage.Image(profileImage.imageUrl, profileImage.imageId)
        }.let {
            setupImage(it)
            updatedState = it
        }
    }

    /**
     * Portrait back bar. It finds the editor in the R.id.body container and applies the editor's
     * own rule: a pending pick that differs from the saved image opens the save dialog, anything
     * else goes back.
     */
    internal class NavigationFragment : BackNavigationFragment() {

        companion object {
            @JvmField
            val sharedElements = setOf<Int>(R.id.navigation_back_button, R.id.navigation_close_button)
        }

        /**
         * Returns null when no editor is in the body container, and a back tap then does nothing.
         */
        private fun getProfileImageEditorFragment(): ProfileImageEditorFragment? {
            return (fragmentManager?.fragments
                ?.filter { it.id == R.id.body }
                ?.filterIsInstance<ProfileImageEditorFragment>()
                ?.firstOrNull())
        }

        override fun handleBackAction(view: View) {
            getProfileImageEditorFragment()?.let {
                val updatedState = it.updatedState
                val profileState = it.profileState

                it.analyticsTrackEditor("Back")

                if (updatedState != null && updatedState != profileState) {
                    it.openSaveChangesDialog()
                } else {
                    it.mainActivity?.backAction()
                }
            }

        }

    }

    /**
     * Landscape back bar, with the same back rule as NavigationFragment; only the back button is a
     * shared element.
     */
    internal class LandscapeNavigationFragment : LandscapeBackNavigationFragment() {

        companion object {
            @JvmField
            val sharedElements = setOf<Int>(R.id.navigation_back_button)
        }

        private fun getProfileImageEditorFragment(): ProfileImageEditorFragment? {
            return (fragmentManager?.fragments
                ?.filter { it.id == R.id.body }
                ?.filterIsInstance<ProfileImageEditorFragment>()
                ?.firstOrNull())
        }

        override fun handleBackAction(view: View) {
            getProfileImageEditorFragment()?.let {
                val updatedState = it.updatedState
                val profileState = it.profileState

                it.analyticsTrackEditor("Back")

                if (updatedState != null && updatedState != profileState) {
                    it.openSaveChangesDialog()
                } else {
                    it.mainActivity?.backAction()
                }
            }

        }

    }

    /**
     * Save stays on screen until saveChanges succeeds and its handler leaves. Discard reverts
     * uploaded images and leaves at once, finding the activity through the dialog.
     */
    private inner class SaveChangesDecisionListener(
        val decisionDialog: DecisionDialogFragment,
        val profileEditor: ProfileImageEditorFragment
    ) : (DecisionDialogFragment, Decision) -> Unit {
        override fun invoke(fragment: DecisionDialogFragment, decision: Decision) {
            when (decision) {
                Decision.POSITIVE -> {
                    SupercellId.sharedServices.analytics.trackEvent(
                        "Profile Picture Editor - Save Changes Dialog",
                        "click",
                        "Save"
                    )

                    profileEditor.saveChanges()
                }
                Decision.NEGATIVE -> {
                    SupercellId.sharedServices.analytics.trackEvent(
                        "Profile Picture Editor - Save Changes Dialog",
                        "click",
                        "Discard"
                    )

                    profileEditor.discardChanges()

                    // Back
                    decisionDialog.mainActivity?.backAction()
                }
            }
        }
    }

    /**
     * Head used in mobile landscape. Its layout holds the head_ copies of the preview and the
     * custom-image buttons that the editor's lookups fall back to.
     */
    internal class HeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_profile_image_editor_head, container, false)
        }
    }

    /**
     * Carries no data: writeToParcel writes nothing and the Parcel constructor reads nothing, so
     * every restored entry is the same. The head, the navigation bar and the flag for the blue
     * head gradient all switch on whether the resources are mobile landscape.
     */
    internal class BackStackEntry() : BackStack.Entry(), KParcelable {
        constructor(parcel: Parcel) : this()

        override val slideOnEnter: Boolean = true
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            return !mainActivity.resources.isMobileLandscape
        }
        override val bodyFragmentClass: Class<out BaseFragment> = ProfileImageEditorFragment::class.java
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) {
                HeadFragment::class.java
            } else {
                LoggedInNarrowHeadFragment::class.java
            }
        }

        override fun headWidth(mainActivity: MainActivity, totalWidth: Int, leftInset: Int, rightInset: Int): Int {
            return headWidth(totalWidth, leftInset, rightInset)
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) {
                LandscapeNavigationFragment::class.java
            } else {
                NavigationFragment::class.java
            }
        }

        /**
         * The top inset plus the narrow head height, rounded to whole pixels.
         */
        override fun headHeight(mainActivity: MainActivity, totalHeight: Int, topInset: Int, bottomInset: Int): Int {
            return topInset + HeadFragments.narrowHeight.roundToInt()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
        }

        companion object {
            /**
             * The getters convert at each access, so the values follow the current density.
             */
            private inline val BODY_WIDTH_MIN get() = 320.dp

            private inline val HEAD_WIDTH_MIN get() = 175.dp

            private inline val HEAD_WIDTH_MAX get() = 280.dp

            /**
             * Reserves BODY_WIDTH_MIN for the body, clamps what is left between HEAD_WIDTH_MIN and
             * HEAD_WIDTH_MAX, then adds the left inset back so the head also spans it. At 1 px per
             * dp with no insets: 800 leaves 480, clamped to 280; 400 leaves 80, raised to 175. On
             * narrow screens the minimum wins, so the body can get less than BODY_WIDTH_MIN.
             */
            fun headWidth(totalWidth: Int, leftInset: Int, rightInset: Int): Int {
                return (totalWidth - leftInset - rightInset - BODY_WIDTH_MIN).let {
                    when {
                        it < HEAD_WIDTH_MIN -> HEAD_WIDTH_MIN
                        it > HEAD_WIDTH_MAX -> HEAD_WIDTH_MAX
                        else -> it
                    }
                }.roundToInt() + leftInset
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel): BackStackEntry {
                    return BackStackEntry(parcel)
                }

                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        customProfileImageManager.register()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_image_editor, container, false)
    }

    override fun onDestroy() {
        customProfileImageManager.unregister()

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        SupercellId.sharedServices.analytics.trackView("Profile Picture Editor")
    }

    /**
     * Renders the pending pick first, else the saved image, else Empty, so a stop and restart
     * keeps an unsaved choice on screen. The subscription that follows may replace the view only
     * while nothing is pending.
     */
    override fun onStart() {
        super.onStart()

        setupImage((updatedState ?: profileState) ?: MyProfileImage.Empty)

        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
    }

    /**
     * Pairs with the subscription in onStart, so no updates reach a stopped fragment.
     */
    override fun onStop() {
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)

        super.onStop()
    }

    /**
     * Does nothing when the fragment is not attached to a MainActivity.
     */
    private fun openSaveChangesDialog() {
        val mainActivity = mainActivity

        if (mainActivity != null) {
            val decisionDialog = DecisionDialogFragment.Builder(
                "account_profile_wizard_dialog_save_heading",
                "account_profile_wizard_dialog_save_btn_ok",
                "account_profile_wizard_dialog_save_btn_discard"
            ).build()

            decisionDialog.onDecisionListener = SaveChangesDecisionListener(decisionDialog, this)

            mainActivity.showPopupDialog(decisionDialog)
        }
    }

    /**
     * Returns true in every case, consuming the back event even when it calls backAction itself.
     */
    override fun handleBackAction(): Boolean {
        analyticsTrackEditor("Back")

        val updatedState = updatedState
        val profileState = profileState

        if (updatedState != null && updatedState != profileState) {
            openSaveChangesDialog()
        } else {
            mainActivity?.backAction()
        }

        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initSingleSubPageTabButton(
            requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs),
            "account_profile_wizard_edit_profile_pic"
        )

        // Hidden until setupImage, which runs in onStart after this method, decides from the image
        // type.
        getCancelCustomImageButton()?.visibility = View.GONE
        getCancelCustomImageButton()?.setOnClickListener {
            mainActivity?.let { mainActivity ->
                DecisionDialogFragment.Builder(
                    "account_profile_wizard_cancel_review_heading",
                    "account_profile_wizard_cancel_review_btn_ok",
                    "account_profile_wizard_cancel_review_btn_cancel"
                )
                    .textKey("account_profile_wizard_cancel_review_description")
                    .build()
                    .apply {
                        // Positive withdraws the review. A pending under-review upload reverts the
                        // view to the saved image and is cleared, and its setter cancels the
                        // upload. If nothing is pending but the saved image is under review,
                        // clearing profileState cancels that upload through its setter instead.
                        // Any other pending pick is left as it is.
                        onDecisionListener = { _, decision ->
                            when (decision) {
                                Decision.NEGATIVE -> {
                                }
                                Decision.POSITIVE -> {
                                    val image = updatedState
                                    val imageState = profileState

                                    when (image) {
                                        is MyProfileImage.UnderReviewImage -> {
                                            setupImage(imageState ?: MyProfileImage.Empty)

                                            updatedState = null
                                        }
                                        null -> {
                                            if (imageState is MyProfileImage.UnderReviewImage) {
                                                profileState = null
                                            }
                                        }
                                        else -> {}
                                    }
                                }
                            }
                        }
                    }.let {
                        mainActivity.showPopupDialog(it)
                    }
            }
        }

        // Set here from remote configuration and set again by setupImage in onStart.
        getUploadCustomImageButton()?.visibility = if (getShowCustomProfileImageButton()) View.VISIBLE else View.GONE
        getUploadCustomImageButton()?.setOnClickListener(UploadButtonClickListener(this))

        // discardChanges only reverts uploaded images; a pending avatar is dropped simply by
        // leaving.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            analyticsTrackEditor("Cancel")

            discardChanges()

            mainActivity?.backAction()
        }

        // The button stays clickable while dimmed; with nothing pending it only goes back.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.saveButton).setOnClickListener {
            analyticsTrackEditor("Save")

            val updatedState = updatedState
            val profileState = profileState

            if (updatedState != null && updatedState != profileState) {
                saveChanges()
            } else {
                mainActivity?.backAction()
            }
        }

        // Ignored while the list is suppressed. It needs a current avatar: with a custom image,
        // Empty or null, getAvatarElements is null and the tap changes nothing. Otherwise it keeps
        // the name, swaps the background and animates only the background.
        avatarBackgroundAdapter = AvatarBackgroundAdapter(view.context, listener = { background, animation ->
            if (!requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).isLayoutSuppressed) {
                getAvatarElements()?.let { (avatarName, _) ->
                    updatedState = MyProfileImage.Avatar(AvatarElements(avatarName, background).getAvatarString())

                    updateProfileAvatar(
                        avatarName,
                        background,
                        AvatarEditView.Animation.NONE,
                        animation
                    )
                }
            }
        })
        avatarBackgroundAdapter.data = ProfileUtil.avatarBackgrounds
        avatarBackgroundsLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).layoutManager = avatarBackgroundsLayoutManager
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).adapter = avatarBackgroundAdapter

        // Ignored while suppressed. With no current avatar, such as after a non-review upload, the
        // first background is selected, scrolled to and used. For example, a tapped name becomes
        // an Avatar of that name with the background at index 0. If the background list is empty
        // the tap does nothing.
        avatarImageAdapter = AvatarImageAdapter(view.context, listener = { name, animation ->
            if (!requireView().findViewById<RecyclerView>(R.id.avatar_images).isLayoutSuppressed) {
                getAvatarElements().let { avatar ->
                    if (avatar == null) {
                        avatarBackgroundAdapter.data.firstOrNull()?.also { firstAvatarBackground ->
                            avatarBackgroundAdapter.selectedPosition = 0
                            requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).scrollCenterToPosition(0)
                        }
                    } else {
                        avatar.second
                    }
                }?.let { avatarBackground ->
                    updatedState = MyProfileImage.Avatar(AvatarElements(name, avatarBackground).getAvatarString())

                    updateProfileAvatar(name, avatarBackground, animation, AvatarEditView.Animation.NONE)
                }
            }
        })

        avatarImageAdapter.data = ProfileUtil.avatarNames
        avatarImagesLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.avatar_images).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.avatar_images).layoutManager = avatarImagesLayoutManager
        requireView().findViewById<RecyclerView>(R.id.avatar_images).adapter = avatarImageAdapter
    }

    /**
     * A null name or background leaves that layer of the preview as it is. Both lists are always
     * unlocked at full alpha, which undoes the dimming from setupImageUrl.
     */
    private fun updateProfileAvatar(
        avatarName: String?,
        background: AvatarBackground?,
        avatarAnimation: AvatarEditView.Animation,
        backgroundAnimation: AvatarEditView.Animation
    ) {
        if (background != null) {
            getProfileImage()?.setBackgroundGradient(background.startColor, background.endColor, backgroundAnimation)
        }
        if (avatarName != null) {
            getProfileImage()?.setAvatar(avatarName, avatarAnimation)
        }

        requireView().findViewById<RecyclerView>(R.id.avatar_images).run {
            requestLayout()

            alpha = 1f
            suppressLayout(false)
        }

        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).run {
            requestLayout()

            alpha = 1f
            suppressLayout(false)
        }
    }

    /**
     * The count is 1 when a pick is pending that differs from the saved image, else 0.
     */
    private fun analyticsTrackEditor(label: String) {
        val count = if (updatedState != null && updatedState != profileState) 1L else 0L

        SupercellId.sharedServices.analytics.trackEvent(
            "Profile Picture Editor", "click", label, count
        )
    }

    /**
     * A null or unlisted background gives -1. That value is still stored as selectedPosition, but
     * the scroll is skipped.
     */
    private fun selectInitialAvatarBackground(initialAvatarBackground: AvatarBackground?) {
        val position = ProfileUtil.avatarBackgrounds.indexOf(initialAvatarBackground)

        avatarBackgroundAdapter.selectedPosition = position

        if (position != -1) requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).scrollCenterToPosition(position)
    }

    private fun selectInitialAvatarImage(initialAvatarName: String?) {
        val position = ProfileUtil.avatarNames.indexOf(initialAvatarName)

        avatarImageAdapter.selectedPosition = position

        if (position != -1) requireView().findViewById<RecyclerView>(R.id.avatar_images).scrollCenterToPosition(position)
    }

    /**
     * Ignores updates once the fragment is detached, and ignores null profiles. The preview
     * follows the server's image only while nothing is pending, but profileState is always
     * updated, so later comparisons use the latest saved image. The assignment comes after
     * setupImage and may cancel a replaced under-review upload.
     */
    private val onProfileChange: (ProfileData?) -> Unit = { response ->
        if (isAdded) {
            response?.profile?.let { profile ->
                val image = profile.image

                if (updatedState == null) {
                    setupImage(image)
                }

                profileState = image
            }
        }
    }

    /**
     * Holds no state and acts only on the fragment it is invoked with.
     */
    private object SaveSuccessHandler : (ProfileImageEditorFragment, Any?) -> Unit {
        override fun invoke(self: ProfileImageEditorFragment, data: Any?) {
            self.mainActivity?.backAction()
        }
    }

    /**
     * Only the message profile_image_rejected reverts the preview and drops the pending pick.
     * Every error, including that one, is shown in a popup.
     */
    private object SaveErrorHandler : (ProfileImageEditorFragment, Exception) -> Unit {
        override fun invoke(self: ProfileImageEditorFragment, data: Exception) {
            if (data.message == "profile_image_rejected") {
                self.setupImage(self.profileState ?: MyProfileImage.Empty)

                self.updatedState = null
            }

            self.mainActivity?.showErrorMessagePopup(data)
        }
    }

    /**
     * Assigned in onViewCreated. setupImageUrl and the selectInitial methods read the adapters, so
     * setupImage must not run before the view is created.
     */
    private lateinit var avatarBackgroundAdapter: AvatarBackgroundAdapter
    private lateinit var avatarBackgroundsLayoutManager: RecyclerView.LayoutManager

    private lateinit var avatarImageAdapter: AvatarImageAdapter
    private lateinit var avatarImagesLayoutManager: RecyclerView.LayoutManager
}
