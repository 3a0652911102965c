/*
 * Shows one onboarding page where the user picks an avatar figure and a background from two
 * horizontal lists, or uploads a custom image, then saves the choice and moves on. The choice the
 * page started with is kept in profileState, set in onCreate. The user's pending choice is kept in
 * updatedState, where null means nothing has changed, and reads use updatedState first and fall
 * back to profileState. setupImage redraws the page for one MyProfileImage variant, the list
 * listeners build new Avatar states through setUpdatedState, and Continue runs saveChanges, which
 * routes the service result to SaveSucceededAction or SaveFailedAction. onCreate must run before
 * onViewCreated, and most helpers call requireView, so they only work while the view exists.
 */
package com.sellerex.id.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.model.MyProfileImage
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.Decision
import com.sellerex.id.ui.DecisionDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.customprofileimage.CustomProfileImageListener
import com.sellerex.id.ui.customprofileimage.CustomProfileImageManager
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.profileimageeditor.AvatarBackgroundAdapter
import com.sellerex.id.ui.profileimageeditor.AvatarImageAdapter
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.util.AvatarElements
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.canTakePhotos
import com.sellerex.id.util.scrollCenterToPosition
import com.sellerex.id.util.setCompoundDrawableStart
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.AvatarEditView.Animation
import com.sellerex.id.view.MyAvatarEditView
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * Receives dialog dismissals from the host activity, which re-enable Continue, and upload results
 * from customProfileImageManager as a CustomProfileImageListener.
 */
internal class OnboardingProfileImagePageFragment  : OnboardingFlowPageFragment(), DialogDismissListener, CustomProfileImageListener {

    /**
     * Created in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var avatarBackgroundAdapter: AvatarBackgroundAdapter
    private lateinit var avatarBackgroundsLayoutManager: RecyclerView.LayoutManager

    private lateinit var avatarImageAdapter: AvatarImageAdapter
    private lateinit var avatarImagesLayoutManager: RecyclerView.LayoutManager

    /**
     * Set to true when Continue is pressed, which disables the button. dialogDismissed is the only
     * place that sets it back to false; neither save action resets it.
     */
    private var isSending: Boolean = false
    /**
     * The pending choice, or null when the user has changed nothing from profileState. When an
     * UnderReviewImage is replaced here, its upload is cancelled.
     */
    private var updatedState: MyProfileImage? = null
    /**
     * Always an Avatar, built in onCreate. It is both the fallback for saving and the state
     * restored when a change is undone.
     */
    private lateinit var profileState: MyProfileImage.Avatar

    /**
     * Recomputed on every read. Uploads must be allowed by remote config, and then either the
     * profile reports no young player accounts (an exact false; a missing profile gives null,
     * which does not count) or young-player uploads are enabled by the second flag.
     */
    private val showCustomProfileImageButton: Boolean
        get() =
            SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.ALLOW_UPLOADING_PROFILE_IMAGES) &&
                    ((SupercellId.sharedServices.profile.state?.profile?.hasYoungPlayerAccountsConnected == false) ||
                            SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.YOUNG_PLAYERS_IMAGE_UPLOAD_ENABLED))

    /**
     * Disables Continue before anything else so the save cannot start twice. Since profileState is
     * an Avatar, an unchanged page saves through setProfile. An Empty state makes hasFinished
     * null, so no request is sent and no action runs.
     */
    private fun saveChanges() {
        setSending(true)

        val updatedState = this.updatedState ?: profileState
        val hasFinished = when (updatedState) {
            is MyProfileImage.Image -> SupercellId.sharedServices.profile
                .confirmProfileImageUpload(
                    imageId = updatedState.id,
                    imageUrl = updatedState.url,
                    isUnderReview = false
                )
            is MyProfileImage.UnderReviewImage -> SupercellId.sharedServices.profile
                .confirmProfileImageUpload(
                    imageId = updatedState.id,
                    imageUrl = updatedState.url,
                    isUnderReview = true
                )
            is MyProfileImage.Avatar -> SupercellId.sharedServices.profile
                .setProfile(avatarImage = updatedState.avatarImage)
            else -> null
        }
        // Each action receives the fragment as an argument instead of capturing it, so both can be
        // stateless objects.
        hasFinished?.subscribeUiWith(this,
            success = SaveSucceededAction,
            fail = SaveFailedAction
        )
    }

    /**
     * indexOf returns -1 for null or an unknown background, and the adapter is given -1 as is.
     * Only a real index scrolls the list, e.g. index 3 centres the fourth entry.
     */
    private fun selectInitialAvatarBackground(activeAvatarBackground: AvatarBackground?) {
        val initialAvatarBackgroundPosition = ProfileUtil.avatarBackgrounds.indexOf(activeAvatarBackground)

        avatarBackgroundAdapter.selectedPosition = initialAvatarBackgroundPosition

        if (initialAvatarBackgroundPosition != -1) {
            requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).scrollCenterToPosition(
                initialAvatarBackgroundPosition
            )
        }
    }

    /**
     * Same lookup as for backgrounds, but over ProfileUtil.avatarNames; passing null makes the
     * position -1, so nothing is scrolled.
     */
    private fun selectInitialAvatarImage(activeAvatarImage: String?) {
        val initialAvatarImagePosition = ProfileUtil.avatarNames.indexOf(activeAvatarImage)

        avatarImageAdapter.selectedPosition = initialAvatarImagePosition

        if (initialAvatarImagePosition != -1) {
            requireView().findViewById<RecyclerView>(R.id.avatar_images).scrollCenterToPosition(
                initialAvatarImagePosition
            )
        }
    }

    /**
     * Every change of isSending goes through here so the Continue button stays in step with it.
     */
    private fun setSending(sending: Boolean) {
        isSending = sending
        updateChangedStatus()
    }

    /**
     * The new state is stored and the button refreshed before any cancel call. For example,
     * tapping an avatar while an uploaded photo is under review replaces that photo and cancels
     * its upload by id. Passing null or another image also cancels it.
     */
    private fun setUpdatedState(newState: MyProfileImage?) {
        val previousState = this.updatedState
        this.updatedState = newState
        updateChangedStatus()
        if (previousState is MyProfileImage.UnderReviewImage) {
            // Cancel previous image pending upload
            SupercellId.sharedServices.profile.cancelProfileImageUpload(previousState.id)
        }
    }

    /**
     * Splits the avatar string into figure name and background. It draws them without animation,
     * which also re-enables both lists, then selects and centres the matching list entries.
     */
    private fun setupAvatar(avatarImage: String) {
        val elements = AvatarElements.extract(avatarImage)
        val avatarName = elements.name
        val avatarBackground = elements.background

        updateProfileAvatar(avatarName, avatarBackground, Animation.NONE, Animation.NONE)
        selectInitialAvatarImage(elements.name)
        selectInitialAvatarBackground(elements.background)
    }

    /**
     * The cancel button appears only for an image under review, and the upload button for every
     * other variant. Either one appears only when showCustomProfileImageButton allows it. Empty is
     * drawn like an avatar built from an empty string.
     */
    private fun setupImage(state: MyProfileImage) {
        when (state) {
            is MyProfileImage.UnderReviewImage -> {
                requireView().findViewById<FrameLayout>(R.id.cancel_custom_image_button)
                    .visibility = if (showCustomProfileImageButton) View.VISIBLE else View.GONE
                requireView().findViewById<FrameLayout>(R.id.upload_custom_image_button)
                    .visibility = View.GONE
                setupImageUrl(state.url, true)
            }
            is MyProfileImage.Image -> {
                requireView().findViewById<FrameLayout>(R.id.cancel_custom_image_button)
                    .visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.upload_custom_image_button)
                    .visibility = if (showCustomProfileImageButton) View.VISIBLE else View.GONE
                setupImageUrl(state.url, false)
            }
            is MyProfileImage.Avatar -> {
                requireView().findViewById<FrameLayout>(R.id.cancel_custom_image_button)
                    .visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.upload_custom_image_button)
                    .visibility = if (showCustomProfileImageButton) View.VISIBLE else View.GONE
                setupAvatar(state.avatarImage)
            }
            is MyProfileImage.Empty -> {
                requireView().findViewById<FrameLayout>(R.id.cancel_custom_image_button)
                    .visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.upload_custom_image_button)
                    .visibility = if (showCustomProfileImageButton) View.VISIBLE else View.GONE
                setupAvatar("")
            }
        }
    }

    /**
     * Shows the custom image and clears both list selections. The background list is always dimmed
     * to 0.4 and has its layout suppressed, and the list listeners treat that as disabled. The
     * figure list is locked only when locked is true. With an approved Image the figures stay
     * tappable, and a tap goes through the null branch of avatarElements.
     */
    private fun setupImageUrl(imageUrl: String, locked: Boolean) {
        requireView().findViewById<MyAvatarEditView>(R.id.profile_image)
            .setCustomImageUrl(imageUrl, locked)
        selectInitialAvatarImage(null)
        selectInitialAvatarBackground(null)
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).requestLayout()
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).alpha = 0.4f
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).suppressLayout(true)
        if (locked) {
            requireView().findViewById<RecyclerView>(R.id.avatar_images).requestLayout()
            requireView().findViewById<RecyclerView>(R.id.avatar_images).alpha = 0.4f
            requireView().findViewById<RecyclerView>(R.id.avatar_images).suppressLayout(true)
        } else {
            requireView().findViewById<RecyclerView>(R.id.avatar_images).requestLayout()
            requireView().findViewById<RecyclerView>(R.id.avatar_images).alpha = 1.0f
            requireView().findViewById<RecyclerView>(R.id.avatar_images).suppressLayout(false)
        }
    }

    /**
     * Reflects only isSending; whether anything has changed does not affect the button.
     */
    private fun updateChangedStatus() {
        val profileContinueButton = requireView().findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button)
        profileContinueButton.isEnabled = !isSending
    }

    /**
     * A null name or background leaves that part of the view as it is. Both lists are always
     * re-enabled at the end, which undoes the lock that setupImageUrl applied.
     */
    private fun updateProfileAvatar(
            avatarName: String?,
            avatarBackground: AvatarBackground?,
            avatarTransition: Animation,
            backgroundTransition: Animation
    ) {
        if (avatarBackground != null) {
            requireView().findViewById<MyAvatarEditView>(R.id.profile_image)
                .setBackgroundGradient(
                    avatarBackground.startColor,
                    avatarBackground.endColor,
                    backgroundTransition
                )
        }
        if (avatarName != null) {
            requireView().findViewById<MyAvatarEditView>(R.id.profile_image)
                .setAvatar(avatarName, avatarTransition)
        }
        requireView().findViewById<RecyclerView>(R.id.avatar_images).requestLayout()
        requireView().findViewById<RecyclerView>(R.id.avatar_images).alpha = 1.0f
        requireView().findViewById<RecyclerView>(R.id.avatar_images).suppressLayout(false)

        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).requestLayout()
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).alpha = 1.0f
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).suppressLayout(false)
    }

    /**
     * Null when the pending state is not an Avatar, e.g. a custom image. profileState is used only
     * when nothing is pending. The figure listener uses null to take its first-background path.
     */
    private val avatarElements: Pair<String, AvatarBackground>?
        get() {
            val updatedState = this.updatedState
            val currentAvatarImage = if (updatedState != null) {
                if (updatedState is MyProfileImage.Avatar) updatedState.avatarImage else null
            } else {
                profileState.avatarImage
            }

            return if (currentAvatarImage == null) {
                null
            } else {
                val currentAvatar = AvatarElements.extract(currentAvatarImage)
                currentAvatar.name to currentAvatar.background
            }
        }

    /**
     * Lazy, so it is first built when onCreate calls register; this fragment is passed for both
     * constructor parameters.
     */
    private val customProfileImageManager: CustomProfileImageManager by lazy {
        CustomProfileImageManager(this, this)
    }

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it only runs while
     * requireView in updateChangedStatus can succeed.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        setSending(sending = false)
    }

    /**
     * Registers the image manager before any upload can start. A null or blank avatar is replaced
     * by a random one, so profileState always holds an avatar string.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        customProfileImageManager.register()
        profileState = MyProfileImage.Avatar(
            avatar?.takeIf { it.isNotBlank() } ?: AvatarElements.random().getAvatarString()
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_onboarding_profile_page, container, false)

    /**
     * The page is redrawn before the state changes. If an earlier upload is still under review,
     * setUpdatedState cancels it, e.g. when a second photo is uploaded before the first is
     * reviewed.
     */
    override fun onCustomProfileImageUploadSucceeded(profileImage: CustomProfileImageListener.ProfileImage) {
        val newProfileImage = if (profileImage.underReview) {
            MyProfileImage.UnderReviewImage(
                url = profileImage.imageUrl,
                id = profileImage.imageId
            )
        } else {
            MyProfileImage.Image(
                url = profileImage.imageUrl,
                id = profileImage.imageId
            )
        }
        setupImage(newProfileImage)
        setUpdatedState(newProfileImage)
    }

    override fun onDestroy() {
        customProfileImageManager.unregister()
        super.onDestroy()
    }

    /**
     * Pairs with the registration in onViewCreated, so dismissals are not delivered to a fragment
     * that has lost its view.
     */
    override fun onDestroyView() {
        val hostActivity = mainActivity
        hostActivity?.unregisterDialogDismissListener(this)
        super.onDestroyView()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Onboarding Avatar")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val hostActivity = mainActivity
        hostActivity?.registerDialogDismissListener(this)

        // Hidden at first; setupImage at the end of this method shows it only for an image under
        // review.
        val cancelReviewButton = view.findViewById<FrameLayout>(R.id.cancel_custom_image_button)
        cancelReviewButton?.visibility = View.GONE
        cancelReviewButton?.setOnClickListener {
            mainActivity?.run {
                val decisionDialog = DecisionDialogFragment
                    .Builder(
                        titleKey = "account_profile_wizard_cancel_review_heading",
                        okButtonKey = "account_profile_wizard_cancel_review_btn_ok",
                        cancelButtonKey = "account_profile_wizard_cancel_review_btn_cancel"
                    )
                    .textKey("account_profile_wizard_cancel_review_description")
                    .build()
                // updatedState is read when the user decides, not when the button was tapped.
                // POSITIVE restores the starting avatar and clears the pending image, which
                // cancels its upload. Any other decision leaves everything as it is.
                decisionDialog.onDecisionListener = { _, decision ->
                    when (decision) {
                        Decision.POSITIVE -> {
                            if (updatedState is MyProfileImage.UnderReviewImage) {
                                setupImage(profileState)
                                setUpdatedState(null)
                            }
                        }
                        else -> {
                        }
                    }
                }
                showPopupDialog(decisionDialog)
            }
        }

        // The upload button offers a bottom sheet with take, choose and cancel rows; each row
        // closes the sheet before acting.
        val uploadCustomImageButton = view.findViewById<FrameLayout>(R.id.upload_custom_image_button)
        uploadCustomImageButton?.visibility =
            if (showCustomProfileImageButton) View.VISIBLE else View.GONE
        uploadCustomImageButton?.setOnClickListener {
            val dialog = BottomSheetDialog(requireContext())
            dialog.setContentView(R.layout.dialog_profile_custom_image_chooser)

            val take = dialog.findViewById<TextView>(R.id.take)
            val choose = dialog.findViewById<TextView>(R.id.choose)
            val cancel = dialog.findViewById<TextView>(R.id.cancel)

            // The take-photo row is shown only when the device can take photos, so choosing from
            // the gallery is always available.
            take?.visibility = if (requireContext().canTakePhotos) View.VISIBLE else View.GONE
            take?.setCompoundDrawableStart(PathDrawable.newPhotoCamera(requireContext()), null)
            take?.setOnClickListener {
                dialog.dismiss()
                customProfileImageManager.captureImage(requireContext())
            }

            choose?.setCompoundDrawableStart(PathDrawable.newCollections(requireContext()), null)
            choose?.setOnClickListener {
                dialog.dismiss()
                customProfileImageManager.chooseImage()
            }

            cancel?.setCompoundDrawableStart(PathDrawable.newClose(requireContext()), null)
            cancel?.setOnClickListener {
                dialog.dismiss()
            }

            // Opens the sheet fully expanded instead of peeking, so every row is visible at once.
            dialog.behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            dialog.show()
        }

        val profileContinueButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button)
        // The analytics value is 1 when the final choice is a non-avatar or differs from avatar,
        // otherwise 0. If avatar was blank, profileState holds a random string, so pressing
        // Continue without any change still sends 1.
        profileContinueButton?.setOnClickListener {
            // Track completion of profile edit
            SupercellId.sharedServices.analytics.trackEvent(
                "Onboarding Avatar",
                "click",
                "Continue",
                if ((updatedState ?: profileState).let { it !is MyProfileImage.Avatar || it.avatarImage != avatar }) 1L else 0L
            )

            // Save changes
            saveChanges()
        }

        // Taps are ignored while the list is suppressed. Otherwise the current figure is kept,
        // only the background changes, and only the background animates. When avatarElements is
        // null, nothing happens.
        avatarBackgroundAdapter = AvatarBackgroundAdapter(
            context = view.context,
            listener = { avatarBackground, transition ->
                val backgrounds = requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds)
                if (backgrounds.isLayoutSuppressed) {
                    // Background selection is currently disabled
                    return@AvatarBackgroundAdapter
                }

                val currentAvatarElements = avatarElements

                if (currentAvatarElements != null) {
                    val (avatarName, _) = currentAvatarElements
                    setUpdatedState(
                        MyProfileImage.Avatar(
                            AvatarElements(
                                avatarName,
                                avatarBackground
                            ).getAvatarString()
                        )
                    )
                    updateProfileAvatar(
                        avatarName,
                        avatarBackground,
                        Animation.NONE,
                        transition
                    )
                }
            })
        // Both lists come from ProfileUtil, the same lists that the selectInitial methods search,
        // so positions match between them.
        avatarBackgroundAdapter.data = ProfileUtil.avatarBackgrounds
        avatarBackgroundsLayoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // The lists are re-fetched with requireView on each use; the layout managers are stored in
        // fields.
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).layoutManager =
            avatarBackgroundsLayoutManager
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).adapter =
            avatarBackgroundAdapter

        // Taps are ignored while the figure list is suppressed, i.e. while an image under review
        // is shown.
        avatarImageAdapter = AvatarImageAdapter(
            context = view.context,
            listener = { avatarName, transition ->
                val images = requireView().findViewById<RecyclerView>(R.id.avatar_images)
                if (images.isLayoutSuppressed) {
                    // Avatar selection is currently disabled
                    return@AvatarImageAdapter
                }

                val currentElements = avatarElements

                if (currentElements != null) {
                    // Keeps the current background and swaps only the figure, and only the figure
                    // animates.
                    val newState = MyProfileImage.Avatar(
                        AvatarElements(
                            name = avatarName,
                            background = currentElements.second
                        ).getAvatarString()
                    )
                    setUpdatedState(newState)
                    updateProfileAvatar(
                        avatarName,
                        currentElements.second,
                        transition,
                        Animation.NONE
                    )
                } else {
                    // No avatar has been created yet.
                    //
                    // In this case we add the currently selected
                    // image with the first background found.
                    //
                    // We also need to select the first background.
                    val firstBackground = avatarBackgroundAdapter.data.firstOrNull() ?: return@AvatarImageAdapter
                    // Position 0 matches firstBackground, so the list highlight agrees with the
                    // gradient drawn below.
                    avatarBackgroundAdapter.selectedPosition = 0
                    requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).scrollCenterToPosition(0)

                    setUpdatedState(
                        MyProfileImage.Avatar(AvatarElements(avatarName, firstBackground).getAvatarString())
                    )
                    updateProfileAvatar(
                        avatarName,
                        firstBackground,
                        transition,
                        Animation.NONE
                    )
                }
            })
        avatarImageAdapter.data = ProfileUtil.avatarNames
        avatarImagesLayoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        requireView().findViewById<RecyclerView>(R.id.avatar_images).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.avatar_images).layoutManager =
            avatarImagesLayoutManager
        requireView().findViewById<RecyclerView>(R.id.avatar_images).adapter =
            avatarImageAdapter

        // Uses the pending choice when there is one, so a view recreated on the same fragment
        // instance shows the user's selection again rather than the starting avatar.
        val state = updatedState ?: profileState
        setupImage(state)
        // Sets the button from isSending, which may still be true if a save was in progress when
        // the view was recreated.
        updateChangedStatus()
    }

    /**
     * Advances the onboarding flow; isSending is left true, so Continue stays disabled.
     */
    private object SaveSucceededAction : (OnboardingProfileImagePageFragment, Any) -> Unit {
        override fun invoke(fragment: OnboardingProfileImagePageFragment, new: Any) {
            fragment.onboardingFlowFragment?.moveToNext()
        }
    }

    /**
     * Only the rejection message reverts to the starting avatar, and clearing the state also
     * cancels an upload under review. Every failure, rejection included, shows the error popup.
     */
    private object SaveFailedAction : (OnboardingProfileImagePageFragment, Exception) -> Unit {
        override fun invoke(fragment: OnboardingProfileImagePageFragment, error: Exception) {
            if (error.message == "profile_image_rejected") {
                // Undo the changes
                fragment.setupImage(fragment.profileState)
                fragment.setUpdatedState(null)
            }
            val mainActivity = fragment.mainActivity
            mainActivity?.showErrorMessagePopup(error)
        }
    }

}
