/*
 * Builds the general settings page of a pager: account identity, the online and friend-request
 * switches, account protection, email and nickname changes, and info links. onCreateView inflates
 * the layout. onViewCreated then attaches click listeners; most log an analytics event and then
 * push a flow entry onto mainActivity or open a URL. Profile data reaches the page through
 * profileListener, which is registered in onResume and removed in onPause, so labels only refresh
 * while the page is resumed. The two switches send profile updates through SwitchMapper instances,
 * which put the switch back to the server value when a request fails.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sellerex.id.IdChangeEmailDetails
import com.sellerex.id.IdDeactivateAccountProtectionDetails
import com.sellerex.id.IdEnableAccountProtectionDetails
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSetProfileResponse
import com.sellerex.id.ui.Decision
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.changeemail.ChangeEmailFlowFragment
import com.sellerex.id.ui.deactivateaccountprotection.DeactivateAccountProtectionFlowFragment
import com.sellerex.id.ui.enableaccountprotection.AccountProtectionDecision
import com.sellerex.id.ui.enableaccountprotection.EnableAccountProtectionFlowFragment
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.tutorial.TutorialFragment
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.view.Switch

class SettingsGeneralTabFragment : ViewPagerPageFragment() {
    // Success needs no handling; on failure the switch is reset to the server state.
    private val setAppearOnlineSwitchMapper = SwitchMapper<IdSetProfileResponse>({}) {
        mainActivity?.showErrorMessagePopup(it)
        // On failure the switch is recomputed from the server-held profile after the error popup:
        // forcedOfflineStatus true gives unchecked, and a missing server profile also gives
        // unchecked, so the switch never stays on an unconfirmed value.
        val profileFromServer = SupercellId.sharedServices.profile.state?.profileFromServer
        val newState = profileFromServer != null && !profileFromServer.forcedOfflineStatus
        view?.findViewById<Switch>(R.id.onlineStatusSwitch)?.isChecked = newState
    }

    /**
     * Same failure handling as the online switch, restoring receiveFriendRequestsSwitch from
     * blockIncomingFriendRequests; a server value of true, or no server profile at all, leaves the
     * switch unchecked.
     */
    private val setReceiveFriendRequestsSwitchMapper = SwitchMapper<IdSetProfileResponse>({}) {
        mainActivity?.showErrorMessagePopup(it)
        val profileFromServer = SupercellId.sharedServices.profile.state?.profileFromServer
        val newState = profileFromServer != null && !profileFromServer.blockIncomingFriendRequests
        view?.findViewById<Switch>(R.id.receiveFriendRequestsSwitch)?.isChecked = newState
    }

    /**
     * The switch shows "appear online" while the profile stores the opposite flag, so the value is
     * negated: checked sends forcedOfflineStatus = false. Calls that arrive after the view is gone
     * are dropped.
     */
    private fun setAppearOnline(appearOnline: Boolean) {
        if (view == null)
            return

        // The request is not sent here but handed to the mapper with DEBOUNCE_DELAY; its outcome
        // reaches the success or failure lambda declared above.
        setAppearOnlineSwitchMapper.delayedNext(DEBOUNCE_DELAY) {
            SupercellId.sharedServices.profile.setProfile(forcedOfflineStatus = !appearOnline)
        }
    }

    /**
     * Negated like setAppearOnline: checked means friend requests are received, so it sends
     * blockIncomingFriendRequests = false.
     */
    private fun setReceiveFriendRequests(receiveFriendRequests: Boolean) {
        if (view == null)
            return

        setReceiveFriendRequestsSwitchMapper.delayedNext(DEBOUNCE_DELAY) {
            SupercellId.sharedServices.profile.setProfile(blockIncomingFriendRequests = !receiveFriendRequests)
        }
    }

    /**
     * Runs on each profile emission while subscribed; a null profile or a detached view is
     * ignored, which keeps the requireView calls below from throwing.
     */
    private val profileListener: (ProfileData?) -> Unit = listener@{
        if (view == null || it == null)
            return@listener

        // Shows the scid converted by HashTagCodeGenerator.toCode; when scid is null it falls back
        // to the app account name, and if both are null the text is cleared.
        requireView().findViewById<TextView>(R.id.tag_text_view).text = it.profile.account.scid
            ?.let(HashTagCodeGenerator::toCode)
            ?: it.profile.account.appAccount?.account

        requireView().findViewById<TextView>(R.id.nickname_text_view).text = it.profile.name

        // Only the color signals whether the nickname may change; the button stays clickable, and
        // its click handler checks allowNicknameChange again.
        requireView().findViewById<Button>(R.id.change_name_button).setTextColor(
            ContextCompat.getColor(
                requireView().findViewById<Button>(R.id.change_name_button).context,
                if (it.profile.allowNicknameChange) R.color.text_blue else R.color.gray80
            )
        )

        val accountProtection = it.profile.accountProtection

        // The protection row appears only when the player is not young and the remote flag is on;
        // otherwise the whole row is hidden, whatever accountProtection holds.
        if (!SupercellId.sharedServices.configuration.isYoungPlayer() &&
            SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.SHOW_ACCOUNT_PROTECTION)) {

            val accountRecoveryIcon = requireView().findViewById<ImageView>(R.id.account_recovery_icon)
            val accountRecoveryLabel = requireView().findViewById<TextView>(R.id.account_recovery_label)
            val accountRecoveryButton = requireView().findViewById<Button>(R.id.account_recovery_button)

            // A non-null accountProtection means protection is on: the label is filled with the
            // remaining code count and the recovery phone, or "-" when no phone is set, and the
            // button offers a reset.
            if (accountProtection != null) {
                accountRecoveryIcon.setSrcKey("account_protection_icon_enabled.png")

                val phoneNumber = accountProtection.recoveryPhoneNumber
                accountRecoveryLabel.setTextKey("account_settings_account_protection_enabled", mapOf(
                    "codes" to accountProtection.remainingCodes.toString(),
                    "phone number" to (phoneNumber ?: "-")
                ))

                accountRecoveryButton.setTextKey("account_settings_account_protection_btn_reset")
            } else {
                // Without protection the same three views switch to the disabled icon, the
                // disabled text and an activate button.
                accountRecoveryIcon.setSrcKey("account_protection_icon_disabled.png")
                accountRecoveryLabel.setTextKey("account_settings_account_protection_disabled")
                accountRecoveryButton.setTextKey("account_settings_account_protection_btn_activate")
            }

            requireView().findViewById<LinearLayout>(R.id.accountRecoveryView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.accountRecoveryView).visibility = View.GONE
        }
    }

    /**
     * Sets the fixed labels and attaches every click listener once per created view;
     * profile-dependent values are filled later by profileListener and onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.versionLabel).text = "Version ${SupercellId.versionString} ${SupercellId.sharedServices.configuration.versionSuffix}"
        requireView().findViewById<TextView>(R.id.contact_detail_label).text = SupercellId.sharedServices.email

        requireView().findViewById<LinearLayout>(R.id.switchAccountButton).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Switch account")

            mainActivity?.push(ProfileSelectorFragment.BackStackEntry(true, true))
        }

        requireView().findViewById<LinearLayout>(R.id.logOutButton).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Log out")

            // The logout popup needs a live activity, so the click does nothing while mainActivity
            // is null.
            mainActivity?.let { mainActivity ->
                showLogoutDialogPopup(mainActivity)
            }
        }

        requireView().findViewById<Button>(R.id.change_name_button).setOnClickListener {
            // The profile is read at click time. When it is missing or nickname changes are not
            // allowed, an error popup is shown instead of the edit dialog.
            val profile = SupercellId.sharedServices.profile.state?.profile

            if (profile != null && profile.allowNicknameChange) {
                SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Change name")

                mainActivity?.let { mainActivity ->
                    showEditNicknameDialogPopup(mainActivity, profile.name).onDecisionListener = { _, decision, newNickname ->
                        if (decision == Decision.POSITIVE && newNickname != null) {
                            SupercellId.sharedServices.analytics.trackEvent("Edit nickname dialog", "click", "Continue")

                            // Only a positive decision with a non-null nickname sends the update;
                            // a failure is reported as an error popup on the activity through
                            // failUiWith.
                            SupercellId.sharedServices.profile.setProfile(newNickname).failUiWith(mainActivity) { activity, e -> activity.showErrorMessagePopup(e) }
                        }
                    }
                }
            } else {
                mainActivity?.showErrorMessagePopup("cannot_change_nickname")
            }
        }

        val changeEmailButton = requireView().findViewById<Button>(R.id.change_email_button)

        // The email change button exists only when the remote flag is on; the listener below is
        // still attached but cannot be tapped while the button is gone.
        changeEmailButton.visibility =
            if (SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.EMAIL_CHANGE)) {
                View.VISIBLE
            } else {
                View.GONE
            }

        changeEmailButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Change email")

            // Nothing opens when no email is known. A positive decision with a new email stores
            // the details as the pending email change before pushing the flow that receives the
            // same details.
            SupercellId.sharedServices.email?.let { email ->
                mainActivity?.let { mainActivity ->
                    showChangeEmailDialogPopup(mainActivity, email)?.setOnDismissListener { _, decision, currentEmail, newEmail ->
                        if (decision == Decision.POSITIVE && newEmail != null) {
                            IdChangeEmailDetails(currentEmail, newEmail).let { details ->
                                SupercellId.setPendingEmailChange(details)
                                mainActivity?.push(ChangeEmailFlowFragment.BackStackEntry(details))
                            }
                        } else {
                            mainActivity?.let {
                                showChangeEmailContactPlayerSupportDialogPopup(it)
                            }
                        }
                    }
                }
            }
        }

        val accountProtectionResetButton = requireView().findViewById<Button>(R.id.account_recovery_button)
        accountProtectionResetButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Enable account protection")

            // Protection state is read at click time. The reset-or-deactivate dialog is offered
            // only when protection exists and the remote deactivation flag is on. In every other
            // case the button goes straight to the enable flow, including when protection is on
            // but deactivation is disabled.
            val accountProtection = SupercellId.sharedServices.profile.state?.profile?.accountProtection

            if (accountProtection != null &&
                SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.ACCOUNT_PROTECTION_DEACTIVATE_ENABLED)) {

                mainActivity?.let { mainActivity ->
                    showChangeAccountProtectionDialogPopup(mainActivity)
                        ?.setOnDismissListener { _, decision ->
                            when (decision) {
                                // RESET reuses the enable flow and DEACTIVATE pushes the
                                // deactivation flow; both need a known email and do nothing
                                // without one, and any other decision closes the dialog with no
                                // action.
                                AccountProtectionDecision.RESET -> {
                                    SupercellId.sharedServices.email?.let {
                                        mainActivity?.push(EnableAccountProtectionFlowFragment.BackStackEntry(
                                            IdEnableAccountProtectionDetails(it)
                                        ))
                                    }
                                }

                                AccountProtectionDecision.DEACTIVATE -> {
                                    SupercellId.sharedServices.email?.let {
                                        mainActivity?.push(DeactivateAccountProtectionFlowFragment.BackStackEntry(
                                            IdDeactivateAccountProtectionDetails(it)
                                        ))
                                    }
                                }

                                else -> {
                                }
                            }
                        }
                }
            } else {
                // Same email requirement as the dialog branches: with no email the click only logs
                // the analytics event.
                SupercellId.sharedServices.email?.let {
                    mainActivity?.push(EnableAccountProtectionFlowFragment.BackStackEntry(
                        IdEnableAccountProtectionDetails(it)
                    ))
                }
            }
        }

        requireView().findViewById<FrameLayout>(R.id.infoButtonSupercellId).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "What is Supercell ID?")

            mainActivity?.push(TutorialFragment.BackStackEntry(false))
        }

        requireView().findViewById<FrameLayout>(R.id.infoButtonFaq).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "FAQ")

            mainActivity?.push(FaqFragment.BackStackEntry(true))
        }

        requireView().findViewById<FrameLayout>(R.id.infoButtonTutorial).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Tutorial Video")
            val tutorialUrl = "https://youtu.be/VymLtGx_itc"

            mainActivity?.openUrl(tutorialUrl)
        }

        // Analytics logs the switch state as 1 for checked and 0 for unchecked, then the same
        // value goes to setAppearOnline, which negates it for the profile.
        requireView().findViewById<Switch>(R.id.onlineStatusSwitch).setOnClickListener {
            val checked = requireView().findViewById<Switch>(R.id.onlineStatusSwitch).isChecked

            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Appear online", if (checked) 1L else 0L)

            setAppearOnline(checked)
        }

        // Same pattern as the online switch: log 1 or 0, then pass the checked value to
        // setReceiveFriendRequests.
        requireView().findViewById<Switch>(R.id.receiveFriendRequestsSwitch).setOnClickListener {
            val checked = requireView().findViewById<Switch>(R.id.receiveFriendRequestsSwitch).isChecked

            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Receive friend requests", if (checked) 1L else 0L)

            setReceiveFriendRequests(checked)
        }

        // Help prefers the self-help portal, which also dismisses the UI without animation.
        // Otherwise it opens gameHelpLink, but only if isUrl accepts it. With neither, helpAction
        // is null.
        val helpAction: (() -> Unit)? = when {
            SupercellId.isSelfHelpPortalAvailable -> {{
                SupercellId.openSelfHelpPortal()

                mainActivity?.let { SupercellId.dismissWithoutAnimation(it) }
            }}
            else -> SupercellId.sharedServices.configuration.gameHelpLink?.takeIf(::isUrl)?.let {{
                mainActivity?.openUrl(SupercellId.sharedServices.configuration.gameHelpLink!!)
            }}
        }
        // A null helpAction hides both the help button and its spacer, so no entry without an
        // action stays on screen.
        if (helpAction != null)
            requireView().findViewById<FrameLayout>(R.id.infoButtonHelp).setOnClickListener { helpAction() }
        else {
            requireView().findViewById<View>(R.id.infoSpacerHelp).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.infoButtonHelp).visibility = View.GONE
        }

        requireView().findViewById<FrameLayout>(R.id.infoButtonTermsOfService).setOnClickListener {
            // The URL comes from local assets; if the key has no string, the click neither logs an
            // event nor opens anything.
            SupercellId.sharedServices.localAssets.instantString("account_settings_info_tos_url")?.let { url ->
                SupercellId.sharedServices.analytics.trackEvent(
                        "Settings",
                        "click",
                        "Terms of Service"
                )
                mainActivity?.openUrl(url)
            }
        }

        requireView().findViewById<FrameLayout>(R.id.infoButtonPrivacyPolicy).setOnClickListener {
            // Same rule as the terms link: a missing privacy policy string makes the click a
            // no-op.
            SupercellId.sharedServices.localAssets.instantString("account_settings_info_pp_url")?.let { url ->
                SupercellId.sharedServices.analytics.trackEvent(
                        "Settings",
                        "click",
                        "Privacy Policy"
                )
                mainActivity?.openUrl(url)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_settings_general_page, container, false)
    }

    override fun onPause() {
        // Unsubscribes before the superclass pause so no profile update touches the page once it
        // is paused; this pairs with the subscription in onResume.
        SupercellId.sharedServices.profile.unsubscribeOnNext(profileListener)

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Subscribes first so later emissions refresh the labels, then sets the switches from the
        // current state. With no profile yet, the method returns early and both switches keep
        // their previous state.
        SupercellId.sharedServices.profile.onNextUi(profileListener)

        val profile = SupercellId.sharedServices.profile.state?.profile ?: return
        // The switches are set only here, not in profileListener. For example,
        // blockIncomingFriendRequests false leaves "receive friend requests" checked.
        val appearOnline = !profile.forcedOfflineStatus
        val receiveFriendRequests = !profile.blockIncomingFriendRequests

        requireView().findViewById<Switch>(R.id.onlineStatusSwitch).isChecked = appearOnline
        requireView().findViewById<Switch>(R.id.receiveFriendRequestsSwitch).isChecked = receiveFriendRequests
    }

    override fun onTabSelected() {
        // Called when the pager selects this tab; logs a view event for the settings screen each
        // time.
        SupercellId.sharedServices.analytics.trackView("Settings")
    }

    companion object {
        /**
         * Delay passed to both delayedNext calls, shared by the online and friend-request
         * switches.
         */
        private const val DEBOUNCE_DELAY = 500L
    }
}
