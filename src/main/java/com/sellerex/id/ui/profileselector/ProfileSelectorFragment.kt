/*
 * Lists the saved and shared accounts a player can switch to, forget or log out of, and pushes the
 * login, register or token-login flows from its rows. onViewCreated installs AccountsAdapter and
 * calls loadProfiles, which fills the list from cached profiles and then rebuilds it from profiles
 * fetched with the accounts' tokens. Both paths end in updateRows, which builds the Row list and
 * passes it to setRows. The last inputs to updateRows stay in fields so removeAccountRow can
 * rebuild without one id. checkIfNoSavedOrSharedAccounts may leave the screen once no ProfileRow
 * remains, and the nested BackStackEntry, head and navigation fragments fit the screen into the
 * activity's back stack.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.ParcelCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.SharedProfile
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.LogoutConfirmDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.tokenlogin.TokenLoginFlowFragment
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.TopRow
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.dp
import com.sellerex.id.util.initSingleTabButton
import com.sellerex.id.util.springEntry
import com.sellerex.id.util.storage.ProfileStorage
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.successUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlin.jvm.JvmField
import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.max

/**
 * Matches by id when this account's id is non-empty and by email otherwise. An account with an
 * empty id therefore matches any account with the same email, whatever that account's id.
 */
private fun IdAccount.isTheSame(account: IdAccount) =
    if (supercellId.isNotEmpty()) supercellId == account.supercellId else email == account.email

/**
 * Returns null for an empty iterable. With equal maxima the first is kept, because only a strictly
 * larger element replaces it.
 */
private fun <T : Comparable<T>> Iterable<T>.maxOrNull(): T? {
    val iterator = iterator()
    if (!iterator.hasNext()) return null
    var max = iterator.next()
    while (iterator.hasNext()) {
        val e = iterator.next()
        if (max < e) max = e
    }
    return max
}

internal class ProfileSelectorFragment : BaseFragment() {

    /**
     * localAccounts, sharedAccounts and profileByScid hold the last inputs given to updateRows, so
     * removeAccountRow can rebuild from them.
     */
    private var localAccounts: List<IdAccount> = emptyList()

    private var sharedAccounts: List<IdAccount> = emptyList()

    private var profileByScid: Map<String, SharedProfile> = emptyMap()

    /**
     * Null means nothing is loaded yet. setRows then shows the progress bar instead of the list,
     * and the checks in this file treat null as having no profile rows.
     */
    internal var rows: List<Row>? = null

    /**
     * Returns at once if any ProfileRow exists; otherwise navigation runs later on the main
     * looper. If isPlayingWithoutSupercellId() is true and no NotBoundProfileRow existed at call
     * time, the authentication screen replaces this one. If it is false, the login flow replaces
     * it, with add-account enabled only for a forced login. If it is true and not-bound rows
     * exist, the screen stays.
     */
    internal fun checkIfNoSavedOrSharedAccounts() {
        if (rows?.any { it is ProfileRow } == true) return
        val containsNotBoundProfileRow = rows?.any { it is NotBoundProfileRow } ?: false
        // The not-bound flag is read before posting, but isPlayingWithoutSupercellId() is
        // evaluated again when the posted block runs.
        Handler(Looper.getMainLooper()).post {
            if (isPlayingWithoutSupercellId() && !containsNotBoundProfileRow) {
                mainActivity?.replace(AuthenticationFragment.BackStackEntry())
            } else if (!isPlayingWithoutSupercellId()) {
                mainActivity?.run {
                    replace(loginFlowBackStackEntry(addAccountEnabled = isForcedLogin()))
                }
            }
        }
    }

    /**
     * False when there is no back stack entry of this type.
     */
    private fun isForcedLogin() = backStackEntry<BackStackEntry>()?.isForcedLogin == true

    /**
     * True only when the configuration holds a game account token, there is no current account or
     * it cannot show a profile, and the login is not forced.
     */
    private fun isPlayingWithoutSupercellId(): Boolean {
        return SupercellId.sharedServices.configuration.hasGameAccountToken &&
                !(SupercellId.sharedServices.currentAccount?.canShowProfile ?: false) &&
                !isForcedLogin()
    }

    private fun loadProfiles() {
        // Without a context nothing loads.
        val context = context ?: return

        val localAccounts = SupercellId.accounts.toList()
        // Shared accounts are empty in maintenance mode and also when there is no activity, since
        // a null maintenanceMode does not equal false.
        val sharedAccounts = if (mainActivity?.maintenanceMode == false) {
            SupercellId.sharedServices.sharedAccounts
        } else {
            emptyList()
        }
        val allAccounts = localAccounts + sharedAccounts

        // With no accounts at all, neither lookup runs and the exit check happens right away.
        if (allAccounts.isEmpty()) {
            checkIfNoSavedOrSharedAccounts()
            return
        }

        // The cached result fills rows only while no ProfileRow is shown, so it never overwrites a
        // list that already has profile rows from the fetched result.
        ProfileStorage.getCachedProfiles(
                context, allAccounts.map { it.supercellId }
        ).successUiWith(this) { _, cachedProfiles ->
            if (rows?.any { it is ProfileRow } != true) {
                updateRows(localAccounts, sharedAccounts, cachedProfiles)
            }
        }

        mainActivity?.let { activity ->
            if (!activity.maintenanceMode) {
                // One token per local account, with empty tokens dropped.
                val localSshToken = localAccounts.map { it.scidToken }.filter { !it.isEmpty() }
                // For each shared id, the first non-empty token among its accounts is used, and
                // ids without one are left out. Accounts for id A with tokens "" and "t2"
                // contribute "t2".
                val shareAccountsGroup = sharedAccounts.groupBy { it.supercellId }
                val sshTokens = shareAccountsGroup.map {
                    it.value.mapNotNull { it.scidToken }.find { token -> !token.isEmpty() }
                }.filterNotNull()
                // The success callback rebuilds rows unconditionally with the fetched map, which
                // replaces profileByScid entirely. checkIfNoSavedOrSharedAccounts is passed as the
                // always callback.
                ProfileStorage.getSharedProfiles(
                        localSshToken.plus(sshTokens)
                ).subscribeUiWith(
                        this,
                        { _, sharedProfiles -> updateRows(localAccounts, sharedAccounts, sharedProfiles) },
                        always = { checkIfNoSavedOrSharedAccounts() }
                )
            }
        }
    }

    /**
     * Drops the id from all three stored inputs and rebuilds without reloading; the check that
     * follows leaves the screen if no ProfileRow remains.
     */
    private fun removeAccountRow(scid: String) {
        val newLocalAccounts = localAccounts.filter { it.supercellId != scid }
        val newSharedAccounts = sharedAccounts.filter { it.supercellId != scid }
        val newProfileByScid = profileByScid.filterKeys { it != scid }
        updateRows(newLocalAccounts, newSharedAccounts, newProfileByScid)
        checkIfNoSavedOrSharedAccounts()
    }

    /**
     * Uses requireView, so this may only run while the fragment has a view; requireView throws
     * otherwise. When called from onViewCreated before the adapter is set, the cast yields null
     * and only the visibilities change.
     */
    private fun setRows(rows: List<Row>?) {
        this.rows = rows
        if (rows == null) {
            requireView().findViewById<RecyclerView>(R.id.profileList)?.visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.profileList)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
        }
        val adapter = requireView().findViewById<RecyclerView>(R.id.profileList)?.adapter
        (adapter as? AccountsAdapter)?.update(rows.orEmpty())
    }

    /**
     * Stores its inputs first, then derives the rows. Every local account becomes a ProfileRow.
     * Each shared id becomes a ProfileRow or a NotBoundProfileRow depending on whether its profile
     * has a system for the configured game. The finished list goes to setRows.
     */
    internal fun updateRows(localAccounts: List<IdAccount>, sharedAccounts: List<IdAccount>, profileByScid: Map<String, SharedProfile>) {
        this.localAccounts = localAccounts
        this.sharedAccounts = sharedAccounts
        this.profileByScid = profileByScid

        val localAccountsByScid: Map<String, IdAccount> = localAccounts.associateBy { it.supercellId }
        val sharedAccountsByScid: Map<String, List<IdAccount>> = sharedAccounts.groupBy { it.supercellId }
        // Maps each profile's id to its connected system for the configured game, or to null when
        // it has none.
        val connectedSystemByScid = mutableMapOf<String, IdConnectedSystem?>()
        profileByScid.forEach { entry ->
            connectedSystemByScid[entry.key] = entry.value.connectedSystems.find { system ->
                system.game == SupercellId.sharedServices.configuration.game
            }
        }

        val profileScidsWithLocalAccount: List<String> = localAccounts.map { it.supercellId }
        // A shared id gets a ProfileRow only when its profile has a system for this game and no
        // local account shares the id.
        val profileScidsWithSharedAccount: List<String> = sharedAccountsByScid.keys.filter { connectedSystemByScid[it] != null && !localAccountsByScid.containsKey(it) }

        // Shared id B, whose profile lacks this game, becomes a NotBoundProfileRow. Shared id C,
        // with no fetched profile, has a null system and no profile, so it appears in neither
        // list.
        val notBoundProfileSystemsWithSharedAccount = sharedAccountsByScid.keys.filter { scid ->
            connectedSystemByScid[scid] == null && !localAccountsByScid.containsKey(scid) && profileByScid.containsKey(scid)
        }.mapNotNull { scid ->
            val accounts = sharedAccountsByScid[scid]
            val profile = profileByScid[scid]
            if (accounts != null && profile != null) {
                NotBoundProfileRow(scid, accounts, profile)
            } else {
                null
            }
        }

        // Final order: TopRow; then the connect header, sorted not-bound rows and a SpaceRow when
        // shown; then the switch header, local rows in list order, sorted shared rows and a
        // SpaceRow; then the other-accounts header and LoginFlowRow; and RegisterFlowRow last when
        // isPlayingWithoutSupercellId() is true.
        var rows: List<Row> = listOf(TopRow)

        // Not-bound rows are listed only in this mode, and the tab title key changes with it.
        if (isPlayingWithoutSupercellId() && notBoundProfileSystemsWithSharedAccount.isNotEmpty()) {
            rows = rows + HeaderFirstItemRow("switch_heading_connect")
            val comparator = compareBy<NotBoundProfileRow, String>(SupercellId.sharedServices.configuration.collator) { it.name ?: "" }
            // Rows without a name go after the named ones
            val namedFirstComparator = Comparator<NotBoundProfileRow> { first, second -> compareValues(first.name == null, second.name == null) }
            // Both sorts are stable, so the second only moves null names to the end while keeping
            // collator order. Names "b", null, "a" become null, "a", "b" after the first sort
            // (null compares as "") and "a", "b", null after the second.
            rows = rows + notBoundProfileSystemsWithSharedAccount.sortedWith(comparator).sortedWith(namedFirstComparator) + SpaceRow
            requireView().findViewById<View>(R.id.saved_logins)
                    ?.findViewById<TextView>(R.id.tab_title)
                    ?.let { it.setTextKey("switch_heading_connect") }
        } else {
            requireView().findViewById<View>(R.id.saved_logins)
                    ?.findViewById<TextView>(R.id.tab_title)
                    ?.let { it.setTextKey("switch_heading_switch") }
        }

        if (profileScidsWithLocalAccount.isNotEmpty() || profileScidsWithSharedAccount.isNotEmpty()) {
            // Scores 950 and -1200 give 1200; log10(1201) is about 3.08, which rounds up to 4
            // digits. A single score of 0 gives max(1, 0) = 1, and no scores at all give 0.
            val maxScore = connectedSystemByScid.values.mapNotNull { it?.score?.let { score -> Math.abs(score) } }.maxOrNull()
            val scoreDigits = maxScore?.let { max(1, ceil(log10(it + 1.0)).toInt()) } ?: 0

            // The switch header is a SectionHeaderRow when it follows the connect section and a
            // HeaderFirstItemRow when it is the first header.
            rows = rows + if (isPlayingWithoutSupercellId() && notBoundProfileSystemsWithSharedAccount.isNotEmpty()) SectionHeaderRow("switch_switch_heading") else HeaderFirstItemRow("switch_heading_switch")
            // Local rows keep the order of localAccounts; only the shared rows below are sorted.
            rows = rows + profileScidsWithLocalAccount.map { scid ->
                ProfileRow(scid, localAccountsByScid[scid], sharedAccountsByScid[scid] ?: emptyList(), connectedSystemByScid[scid], profileByScid[scid], scoreDigits)
            }
            val sharedProfileRows = profileScidsWithSharedAccount.map { scid ->
                ProfileRow(scid, localAccountsByScid[scid], sharedAccountsByScid[scid] ?: emptyList(), connectedSystemByScid[scid], profileByScid[scid], scoreDigits)
            }
            val comparator = compareBy<ProfileRow, String>(SupercellId.sharedServices.configuration.collator) { it.name ?: "" }
            // Rows without a name go after the named ones
            val namedFirstComparator = Comparator<ProfileRow> { first, second -> compareValues(first.name == null, second.name == null) }
            rows = rows + sharedProfileRows.sortedWith(comparator).sortedWith(namedFirstComparator) + SpaceRow
        }

        // These rows are always appended, even when no account rows were built.
        rows = rows + SectionHeaderRow("switch_other_accounts_heading")
        rows = rows + LoginFlowRow
        if (isPlayingWithoutSupercellId()) {
            rows = rows + RegisterFlowRow
        }
        setRows(rows)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_profile_selector, container, false)
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.trackView("Saved Credentials")
    }

    /**
     * rows lives on the fragment instance, so a recreated view shows the previous list at once and
     * loadProfiles then refreshes it. setRows runs before the adapter exists, so the adapter is
     * created with the same rows.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initSingleTabButton(requireView().findViewById<View>(R.id.saved_logins), "switch_heading", "tab_icon_id.png", "tab_icon_gear.png")

        setRows(rows)

        requireView().findViewById<RecyclerView>(R.id.profileList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.profileList).layoutManager = LinearLayoutManagerWrapper(requireContext())
        requireView().findViewById<RecyclerView>(R.id.profileList).adapter = AccountsAdapter(this, rows ?: emptyList())

        loadProfiles()
    }

    /**
     * Does nothing without an activity. On confirm it hides the shared entry only if the row has
     * shared accounts, forgets the local account only if there is one, and removes the row at once
     * without waiting for a reload.
     */
    fun showForgetAccountDialogPopup(row: ProfileRow) {
        mainActivity?.let {
            val confirmDialog = ConfirmDialogFragment.Builder(
                    "switch_forget_confirm_heading",
                    "switch_forget_confirm_btn_confirm",
                    "switch_forget_confirm_btn_cancel"
            ).textKey("switch_forget_confirm_description")
                    .build().apply {
                        onConfirmListener = {
                            SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Confirm forget saved credentials")
                            if(row.sharedAccounts.isNotEmpty()) {
                                SupercellId.sharedServices.globalState.hideSharedAccount(row.scid)
                            }
                            row.localAccount?.let { account -> SupercellId.forgetAccount(row.scid, account.email) }
                            removeAccountRow(row.scid)
                        }
                    }

            it.showPopupDialog(confirmDialog)
        }
    }

    /**
     * Confirming only forgets the account; unlike the forget dialog, it neither tracks an event
     * nor calls removeAccountRow here.
     */
    fun showLogoutDialogPopup(account: IdAccount) {
        mainActivity?.let {
            val logoutDialog = LogoutConfirmDialogFragment.newInstance(
                    "account_confirm_heading",
                    "account_confirm_description",
                    "account_confirm_btn_confirm",
                    "account_confirm_btn_cancel"
            ).apply {
                onConfirmListener = {
                    SupercellId.forgetAccount(account.supercellId, account.email)
                }
            }

            it.showPopupDialog(logoutDialog)
        }
    }

    /**
     * Places this screen in the back stack. isForcedLogin changes the exit route in
     * checkIfNoSavedOrSharedAccounts and the login flow pushed from LoginFlowRow.
     */
    data class BackStackEntry(
            val isForcedLogin: Boolean = false,
            override val slideOnEnter: Boolean = false
    ) : BackStack.Entry(), KParcelable {

        /**
         * Reads the one boolean written by writeToParcel, so a restored entry always has
         * slideOnEnter false.
         */
        private constructor(parcel: Parcel) : this(ParcelCompat.readBoolean(parcel))

        override val bodyFragmentClass = ProfileSelectorFragment::class.java

        /**
         * The screen stays reachable in maintenance mode, when loadProfiles leaves shared accounts
         * out.
         */
        override val isShownOnMaintenanceMode: Boolean = true

        override fun headFragmentClass(mainActivity: MainActivity) = HeadFragment::class.java

        /**
         * The head takes a third of the available height; the other arguments are ignored.
         */
        override fun headHeight(mainActivity: MainActivity, availableHeight: Int, headTopMargin: Int, headBottomMargin: Int) = availableHeight / 3

        override fun shouldHeadShowIconRain(mainActivity: MainActivity) = true

        /**
         * Picks the landscape navigation fragment when the resources report mobile landscape.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity) =
                if (mainActivity.resources.isMobileLandscape) LandscapeNavigationFragment::class.java else NavigationFragment::class.java

        // Only the forced login flag is parcelled
        override fun writeToParcel(dest: Parcel, flags: Int) {
            ParcelCompat.writeBoolean(dest, isForcedLogin)
        }

        /**
         * CREATOR is required by Parcelable; createFromParcel goes through the private parcel
         * constructor.
         */
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source)

                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }
    }

    /**
     * Identity and contents both come from the title key, so a different key counts as a different
     * row rather than a changed one.
     */
    data class SectionHeaderRow(val titleKey: String) : Row {

        override val layoutResId = R.layout.list_item_section_header

        override fun isTheSame(other: Row) = other is SectionHeaderRow && other.titleKey == titleKey

        override fun areContentsTheSame(other: Row) = other is SectionHeaderRow && titleKey == other.titleKey
    }

    /**
     * Built by updateRows through the secondary constructor; the display fields are copied out of
     * the profile and the connected system when the row is built.
     */
    internal data class ProfileRow(
            val localAccount: IdAccount?,
            val sharedAccounts: List<IdAccount>,
            val scid: String,
            val name: String?,
            val email: String?,
            val image: ProfileImage,
            val username: String?,
            val progress: List<String>?,
            val score: Int?,
            val scoreDigits: Int
    ) : Row {

        override val layoutResId = R.layout.fragment_profile_selector_profile_row_view

        /**
         * The first non-empty token among the shared accounts, or null. The adapter chooses token
         * login only when this is non-null.
         */
        val sharedScidToken: String? = sharedAccounts.mapNotNull { it.scidToken.takeIf { it.isNotEmpty() } }.firstOrNull()

        /**
         * Email falls back from the profile, to the local account, to the first shared account
         * that has an email. A missing profile gives a null name and ProfileImage.Empty.
         */
        constructor(scid: String, account: IdAccount?, sharedAccounts: List<IdAccount>, system: IdConnectedSystem?, profile: SharedProfile?, scoreDigits: Int) : this(
                account,
                sharedAccounts,
                scid,
                profile?.name,
                profile?.email ?: account?.email ?: sharedAccounts.mapNotNull { it.email }.firstOrNull(),
                profile?.profileImage ?: ProfileImage.Empty,
                system?.username,
                system?.progress,
                system?.score,
                scoreDigits
        )

        /**
         * Compares only the displayed fields; email, accounts and tokens are not part of the
         * content check.
         */
        override fun areContentsTheSame(other: Row) = other is ProfileRow
                && name == other.name
                && image == other.image
                && username == other.username
                && progress == other.progress
                && score == other.score
                && scoreDigits == other.scoreDigits

        override fun isTheSame(other: Row) = other is ProfileRow && scid == other.scid

        val appAccount:String?
            get(){
                return localAccount?.appAccount
            }

        /**
         * Computed from the id on each access, and shown in place of a missing name.
         */
        val tag get() = HashTagCodeGenerator.toCode(scid)
    }

    /**
     * Row for a shared profile that has no system for the configured game; connectedGames lists
     * the game of every system the profile has.
     */
    data class NotBoundProfileRow(
            val accounts: List<IdAccount>,
            val scid: String,
            val name: String?,
            val image: ProfileImage,
            val connectedGames: List<String>
    ) : Row {

        constructor(scid: String, accounts: List<IdAccount>, profile : SharedProfile) :
                this(accounts, scid, profile.name, profile.profileImage, profile.connectedSystems.map { it.game })


        override fun isTheSame(other: Row) = other is NotBoundProfileRow && scid == other.scid

        override val layoutResId = R.layout.fragment_profile_selector_not_bound_profile_row_view

        /**
         * The first non-null email among the accounts, passed into the login routes on click.
         */
        val email: String? = accounts.mapNotNull { it.email }.firstOrNull()

        val sharedScidToken: String? = accounts.mapNotNull { it.scidToken.takeIf { it.isNotEmpty() } }.firstOrNull()

        val tag get() = HashTagCodeGenerator.toCode(scid)

        /**
         * Unlike ProfileRow, the shared token is part of the content check.
         */
        override fun areContentsTheSame(other: Row) = other is NotBoundProfileRow
                && name == other.name && image == other.image && connectedGames == other.connectedGames && sharedScidToken == other.sharedScidToken
    }

    /**
     * LoginFlowRow and RegisterFlowRow use the same layout; onBindViewHolder tells them apart by
     * object and sets a different icon, label and target for each.
     */
    private object LoginFlowRow : Row {
        override val layoutResId = R.layout.fragment_profile_selector_login_flow_row_view
        override fun isTheSame(other: Row) = other == this
        override fun areContentsTheSame(other: Row) = true
    }

    private object RegisterFlowRow : Row {
        override val layoutResId = R.layout.fragment_profile_selector_login_flow_row_view
        override fun isTheSame(other: Row) = other == this
        override fun areContentsTheSame(other: Row) = true
    }

    data class HeaderFirstItemRow(val titleKey: String) : Row {

        override val layoutResId = R.layout.fragment_profile_selector_list_header

        override fun isTheSame(other: Row) = other is HeaderFirstItemRow && other.titleKey == titleKey

        override fun areContentsTheSame(other: Row) = other is HeaderFirstItemRow && titleKey == other.titleKey
    }

    private object PlayingWithoutSupercellIdFooterRow : Row {

        override val layoutResId = R.layout.fragment_profile_selector_list_playing_without_supercell_id_footer

        override fun isTheSame(other: Row) = other == this

        override fun areContentsTheSame(other: Row) = true
    }

    private object SpaceRow : Row {

        override val layoutResId = R.layout.list_item_space

        override fun isTheSame(other: Row) = other == this

        override fun areContentsTheSame(other: Row) = true
    }

    private object FooterRow : Row {

        override val layoutResId = R.layout.fragment_profile_selector_list_footer

        override fun isTheSame(other: Row) = other == this

        override fun areContentsTheSame(other: Row) = true
    }

    /**
     * Binds every Row kind from the fragment's list; its click handlers go through the fragment's
     * activity to push flows or show dialogs.
     */
    class AccountsAdapter(fragment: ProfileSelectorFragment, data: List<Row>) : FragmentRowAdapter<ProfileSelectorFragment>(fragment, data) {

        /**
         * One-entry cache of (digit count, pixel width). The initial 0 to 0 returns width 0 for
         * zero digits without measuring.
         */
        private var cachedScoreWidth: Pair<Int, Int> = 0 to 0

        /**
         * Measures a string of that many zeros with the view's paint and rounds up; for 4 digits
         * it measures "0000". The cache key is only the digit count, so the width measured with
         * the first view's paint is reused for later views.
         */
        private fun getScoreMinWidth(view: TextView, digits: Int): Int {
            if (cachedScoreWidth.first == digits) return cachedScoreWidth.second

            val paint = view.paint
            val minWidth = Math.ceil(paint.measureText(CharArray(digits) { '0' }.let { String(it) }).toDouble()).toInt()

            cachedScoreWidth = digits to minWidth

            return cachedScoreWidth.second
        }

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val itemView = holder.containerView

            when (item) {
                is SectionHeaderRow -> {
                    itemView.findViewById<TextView>(R.id.title).setTextKey(item.titleKey)
                }

                is HeaderFirstItemRow -> {
                    (itemView as? TextView)?.setTextKey(item.titleKey)
                }

                is LoginFlowRow -> {
                    itemView.findViewById<ImageView>(R.id.iconView).setSrcKey("account_switcher_icon_login.png")
                    itemView.findViewById<TextView>(R.id.labelView).setTextKey("switch_other_accounts_login")
                    itemView.findViewById<ConstraintLayout>(R.id.buttonView).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Login with another account")
                        fragment.mainActivity?.let { mainActivity ->
                            mainActivity.push(mainActivity.loginFlowBackStackEntry(null, fragment.isForcedLogin()))
                        }
                    }
                    itemView.findViewById<ConstraintLayout>(R.id.buttonView).setTag(R.id.loginButton, Unit)
                }

                is NotBoundProfileRow -> {
                    itemView.findViewById<ShapeableImageView>(R.id.sharedAvatarImageView).setProfileImage(item.image)
                    itemView.findViewById<TextView>(R.id.sharedProfileName).text = item.name?: item.tag
                    itemView.findViewById<TextView>(R.id.sharedProfileName).setTextColor(ContextCompat.getColor(itemView.context,if(item.name == null) {R.color.gray40}else {R.color.black}))
                    val iconSizePx = itemView.context.resources.getDimensionPixelSize(R.dimen.ingame_friend_list_game_icon_size)

                    val iconContainer = itemView.findViewById<LinearLayout>(R.id.gameIcons)
                    // Existing ImageView children are reused across binds rather than rebuilt.
                    val iconList = (0 until iconContainer.childCount)
                            .mapNotNull { iconContainer.getChildAt(it) }
                            .filterIsInstance<ImageView>()

                    // The nth game uses the nth existing icon, or a new square icon of the dimen
                    // size with a 4 dp start margin appended to the container.
                    item.connectedGames.forEachIndexed { index, game ->
                        val iconView = iconList.getOrNull(index) ?: ImageView(itemView.context).let {
                            it.layoutParams = ViewGroup.MarginLayoutParams(iconSizePx, iconSizePx).apply {
                                MarginLayoutParamsCompat.setMarginStart(this, 4.dp.toInt())
                            }
                            itemView.findViewById<LinearLayout>(R.id.gameIcons).addView(it)
                            return@let it
                        }
                        iconView.setSrcKey("AppIcon_$game.png")
                    }

                    // Drops icons beyond the game count: with three icons and one game, the first
                    // is reused and two are removed.
                    iconList.drop(item.connectedGames.size).forEach {
                        itemView.findViewById<LinearLayout>(R.id.gameIcons).removeView(it)
                    }

                    // Token login is pushed when the row has a shared token and the player is not
                    // young; otherwise the login flow opens with the row's email. The token entry
                    // gets false as its last argument here, while the ProfileRow paths pass true.
                    itemView.findViewById<ConstraintLayout>(R.id.sharedProfileAccountView).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Shared Credentials", "click", "Login with shared credentials")
                        fragment.mainActivity?.let { mainActivity ->
                            mainActivity.push(
                                    if(item.sharedScidToken != null && !SupercellId.sharedServices.configuration.isYoungPlayer()){
                                        TokenLoginFlowFragment.BackStackEntry(item.email,item.sharedScidToken, false)
                                    }
                                    else{ mainActivity.loginFlowBackStackEntry(IdLoginDetails(item.email, true, false)) })
                        }
                    }
                }

                is ProfileRow -> {
                    val game = SupercellId.sharedServices.configuration.game

                    itemView.findViewById<ShapeableImageView>(R.id.avatarImageView).setProfileImage(item.image)
                    itemView.findViewById<TextView>(R.id.profileName).text = item.name ?: item.tag
                    itemView.findViewById<TextView>(R.id.profileName).setTextColor(ContextCompat.getColor(itemView.context, if(item.name==null){R.color.gray40}else{R.color.black}))

                    // Prefers the game system's username over the local appAccount; the nickname
                    // row is hidden when both are blank or null.
                    val localName = item.username ?: item.appAccount
                    itemView.findViewById<LinearLayout>(R.id.systemNicknameContainer).visibility = if(!localName.isNullOrBlank()) View.VISIBLE else View.GONE
                    itemView.findViewById<ImageView>(R.id.gameIconView).setSrcKey("AppIcon_$game.png")
                    itemView.findViewById<TextView>(R.id.systemNicknameLabel).text = localName

                    // The local-account path is tried first; a row without a local account falls
                    // back to the shared path.
                    itemView.findViewById<ConstraintLayout>(R.id.profileAccountView).setOnClickListener {
                        val localAccount = item.localAccount
                        if(localAccount != null) {
                            SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Login with saved credentials")

                            // An error or an empty token counts as expired. The error popup shows,
                            // and the same token or login-flow choice is pushed, with rememberMe
                            // taken from the stored account.
                            if (!localAccount.error.isNullOrEmpty() || localAccount.scidToken.isEmpty()) {
                                fragment.mainActivity?.showErrorMessagePopup("login_expired")
                                fragment.mainActivity?.let { mainActivity ->
                                    mainActivity.push(
                                            if(item.sharedScidToken != null && !SupercellId.sharedServices.configuration.isYoungPlayer()){
                                                TokenLoginFlowFragment.BackStackEntry(item.email,item.sharedScidToken, true)
                                            }
                                            else{ mainActivity.loginFlowBackStackEntry(IdLoginDetails(item.email, localAccount.rememberMe, false)) })
                                }
                            } else {
                                // A valid stored token logs in directly and closes the UI.
                                SupercellId.loadAccount(item.email, localAccount.scidToken, true)
                                SupercellId.dismiss()
                            }
                        } else if(item.sharedAccounts.isNotEmpty()) {
                            SupercellId.sharedServices.analytics.trackEvent("Shared Credentials", "click", "Login with shared credentials")
                            fragment.mainActivity?.let { mainActivity ->
                                mainActivity.push(
                                        if(item.sharedScidToken != null && !SupercellId.sharedServices.configuration.isYoungPlayer()){
                                            TokenLoginFlowFragment.BackStackEntry(item.email,item.sharedScidToken, true)
                                        }
                                        else{ mainActivity.loginFlowBackStackEntry(IdLoginDetails(item.email, true, false)) })
                            }
                        }
                    }
                    itemView.findViewById<ImageView>(R.id.deleteAccountCross).also {
                        // The delete cross drawable is rebuilt on every bind.
                        it.setImageDrawable(PathDrawable.newDeleteRowButton(it.context))
                    }

                    // Deleting the account that is currently signed in opens the logout dialog and
                    // stops. Any other row opens the forget dialog, after an event chosen by
                    // whether shared accounts exist.
                    itemView.findViewById<ImageView>(R.id.deleteAccountButton).setOnClickListener {
                        val localAccount = item.localAccount
                        if(localAccount != null) {
                            val currentAccount = SupercellId.sharedServices.currentAccount
                            if (currentAccount != null && currentAccount.isTheSame(localAccount)) {
                                SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Log out")
                                fragment.showLogoutDialogPopup(localAccount)
                                return@setOnClickListener
                            }
                        }
                        if(item.sharedAccounts.isNotEmpty()) {
                            SupercellId.sharedServices.analytics.trackEvent("Shared Credentials", "click", "Forget shared credentials")
                        } else {
                            SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Forget saved credentials")
                        }
                        fragment.showForgetAccountDialogPopup(item)
                    }

                    item.progress?.let {
                        // Progress values become 1-based parameters: ["12", "Gold"] gives {"1" to
                        // "12", "2" to "Gold"} for the per-game text key.
                        val params = it.mapIndexed { index, value -> (index + 1).toString() to value }.toMap()
                        // The label is hidden first; the callback passed to setTextKey makes it
                        // visible.
                        itemView.findViewById<TextView>(R.id.systemProgressLabel).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.systemProgressLabel).setTextKey("switch_player_level_info_${game}", params) { textView, _ ->
                            textView.visibility = View.VISIBLE
                        }
                    } ?: run {
                        itemView.findViewById<TextView>(R.id.systemProgressLabel).visibility = View.GONE
                    }

                    item.score?.let {
                        itemView.findViewById<TextView>(R.id.scoreTextView).text = "$it"
                        // scoreDigits is the same for all rows, so every score gets the width of
                        // that many zeros: with 4 digits, a score of 7 is as wide as 1200.
                        itemView.findViewById<TextView>(R.id.scoreTextView).minimumWidth = getScoreMinWidth(
                                itemView.findViewById<TextView>(R.id.scoreTextView),
                                item.scoreDigits
                        )
                        itemView.findViewById<ImageView>(R.id.scoreIconView).setSrcKey("score_icon_$game.png")
                        itemView.findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.VISIBLE
                    } ?: run {
                        itemView.findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.GONE
                    }
                }

                FooterRow -> {
                    itemView.findViewById<WidthAdjustingMultilineButton>(R.id.loginWithAnotherIdButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Log in with other ID")
                        fragment.mainActivity?.let { mainActivity ->
                            mainActivity.push(mainActivity.loginFlowBackStackEntry(addAccountEnabled = true))
                        }
                    }
                }

                PlayingWithoutSupercellIdFooterRow -> {
                    itemView.findViewById<TextView>(R.id.authentication).setTextKey("switch_another_account_btn") { textView, text ->
                        textView.visibility = View.VISIBLE
                        text
                    }
                    itemView.findViewById<TextView>(R.id.authentication).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Create / Log in with other ID")
                        fragment.mainActivity?.push(AuthenticationFragment.BackStackEntry(true))
                    }
                }

                is RegisterFlowRow -> {
                    itemView.findViewById<ImageView>(R.id.iconView).setSrcKey("account_switcher_icon_register.png")
                    itemView.findViewById<TextView>(R.id.labelView).setTextKey("switch_other_accounts_register")
                    itemView.findViewById<ConstraintLayout>(R.id.buttonView).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Register a new account")
                        fragment.mainActivity?.let { mainActivity ->
                            mainActivity.push(mainActivity.registerFlowBackStackEntry(null))
                        }
                    }
                    itemView.findViewById<ConstraintLayout>(R.id.buttonView).setTag(R.id.register, Unit)
                }
            }
        }
    }

    class HeadFragment : BaseFragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_profile_selector_head, container, false)
        }
    }

    class NavigationFragment : BackNavigationFragment() {

        companion object {
            @JvmField
            val sharedElements = setOf(R.id.navigation_back_button, R.id.navigation_close_button)
        }

        /**
         * Finds the ProfileSelectorFragment hosted in the body container of the same fragment
         * manager, or null.
         */
        private val profileSelectorFragment
            get() = fragmentManager?.fragments
                    ?.filter { it.id == R.id.body }
                    ?.filterIsInstance<ProfileSelectorFragment>()
                    ?.firstOrNull()

        /**
         * Back acts only when that body fragment exists; otherwise neither the event nor the
         * navigation happens.
         */
        override fun handleBackAction(view: View) {
            profileSelectorFragment?.let {
                SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Back")
                it.mainActivity?.backAction()
            }
        }
    }

    class LandscapeNavigationFragment : NavigationBaseFragment() {

        override val backButton: ImageButton?
            get() = requireView().findViewById(R.id.navigation_back_button)

        override val closeButton: ImageButton?
            get() = requireView().findViewById(R.id.navigation_close_button)

        private val profileSelectorFragment
            get() = fragmentManager?.fragments
                    ?.filter { it.id == R.id.body }
                    ?.filterIsInstance<ProfileSelectorFragment>()
                    ?.firstOrNull()

        override fun animateEntry(view: View) {
            val delay = if(resources.isMobileLandscape) 500L else 300L
            closeButton?.springEntry(delay)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_navigation_landscape_back_or_close, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            transitionViews = listOfNotNull(backButton)

            // Tints both buttons white after layout, and skips this if the fragment is no longer
            // added by then.
            view.afterLaidOut {
                if (!isAdded) return@afterLaidOut
                backButton?.let {
                    ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.white)))
                }
                closeButton?.let {
                    ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.white)))
                }
            }
            // The close button shows only at the root of the back stack; with more than one entry
            // it is invisible, and with no activity the size counts as 0, so it shows.
            closeButton?.let {
                it.visibility = if ((mainActivity?.backStackSize ?: 0) > 1) View.INVISIBLE else View.VISIBLE
            }
            super.onViewCreated(view, savedInstanceState)
        }

        /**
         * Same body-fragment guard as in the portrait navigation fragment.
         */
        override fun handleBackAction(view: View) {
            profileSelectorFragment?.let {
                SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Back")
                it.mainActivity?.backAction()
            }
        }
    }
}
