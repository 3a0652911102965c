/*
 * Lets the user give a donatable season pass for one game system to a friend. When the view is
 * created, the fragment subscribes to the shop and friends services and then asks both to load. It
 * stores each latest result in shopResult and friendsResult, and builds rows only once both are
 * known; until then a progress bar shows. Friend results pass through a SwitchMapper whose output
 * goes to setFriendsResult. DonateAdapter draws a header with the remaining pass count, one card
 * per friend with a donate button or a pending marker, or an error row with retry; when the shop
 * changes, bound holders recompute through their onUpdate callbacks.
 */
package com.sellerex.id.ui.game.donate

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.IdSystem
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.game.filterPasses
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.VariantCache
import com.sellerex.id.util.emptyStringsLast
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.dp
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.initSingleSubPageTabButton
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.setPaddingInsetUpdater
import com.sellerex.id.util.then
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.view.SubPageTabLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import com.sellerex.id.model.IdShopItems
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.storage.DonateInProgress

internal class DonateFragment : BaseFragment() {
    /**
     * Read from the back-stack entry on first access. Null means the fragment was pushed without a
     * system: onViewCreated then binds nothing, and onResume shows a generic error popup and
     * navigates back.
     */
    private val system: IdSystem? by lazy {
        backStackEntry<BackStackEntry>()?.system
    }

    /**
     * Looked up on each access, so it throws through requireView if it is used after the view is
     * gone.
     */
    override val recyclerView: RecyclerView
        get() = requireView().findViewById(R.id.friendsList)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_donate, container, false)

    override val toolbar: View
        get() = requireView().findViewById<FrameLayout>(R.id.toolbar_wrapper)

    /**
     * Shop data already filtered to this game's passes by onShopChange; null until the first shop
     * emission, or whenever the service emits null.
     */
    private var shopResult: ShopData? = null
    /**
     * Left holds the friend rows and Right the error; null until the first friends emission. It
     * outlives the view, so a recreated view starts with the earlier rows.
     */
    private var friendsResult: Either<List<FriendRow>, NormalizedError>? = null

    /**
     * Return values are discarded; data reaches the fragment only through onShopChange and
     * onFriendsChange, so onViewCreated subscribes first. The error row's retry button also calls
     * this.
     */
    private fun loadContent() {
        SupercellId.sharedServices.shop.getShopItems()
        SupercellId.sharedServices.friends.friends
    }

    /**
     * Unsubscribing before super stops the callbacks from reaching setShopResult, which goes
     * through requireView, after the view is destroyed.
     */
    override fun onDestroyView() {
        SupercellId.sharedServices.shop.unsubscribeOnNext(onShopChange)
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        val system = this.system
        if (system == null) {
            this.mainActivity?.showErrorMessagePopup("generic") {
                this.mainActivity?.backAction()
            }
        } else {
            SupercellId.sharedServices.analytics.trackView("Donate ${system.analyticsName}")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a system nothing is bound or subscribed, and onResume reports the error.
        val system = this.system ?: return

        // The type value is lowercased with the English locale, so the key stays the same whatever
        // the device language is.
        val tabName = "account_donate_title_${system.name}_${IdShopItem.Type.SEASON_PASS.value.lowercase(Locale.ENGLISH)}"

        initSingleSubPageTabButton(requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs), tabName)

        // Runs before the adapter is set. On a fresh view both results are null, so the progress
        // bar shows and the adapter update inside setRows finds no adapter. On a recreated view,
        // the stored results already give the rows that the adapter below starts with.
        updateRows()

        requireView().findViewById<RecyclerView>(R.id.friendsList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.friendsList).layoutManager = LinearLayoutManagerWrapper(context)
        requireView().findViewById<RecyclerView>(R.id.friendsList).adapter =
                DonateAdapter(this, rows ?: listOf(), system)

        SupercellId.sharedServices.shop.onNextUi(onShopChange)
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)

        loadContent()
    }

    /**
     * A friends error takes precedence over a shop error, and only one ErrorRow is shown. Example:
     * two friend rows with valid shop data give [HeaderRow, A, divider, B]; no friends gives just
     * [HeaderRow].
     */
    private fun updateRows() {
        val friendsResult = this.friendsResult
        val shopResult = this.shopResult

        val rows = if (friendsResult == null || shopResult == null) {
            null
        } else {
            when {
                friendsResult is Either.Right -> listOf(ErrorRow(friendsResult.value))
                shopResult.shopItems is Either.Right -> listOf(ErrorRow(shopResult.shopItems.value))
                else -> listOf(HeaderRow) + (friendsResult.left ?: listOf()).addDividers()
            }
        }

        setRows(rows)
    }

    /**
     * system is non-null here, unlike the fragment's own property. The icon, analytics and
     * donation popup use it, while labels and shop state use the fragment's name.
     */
    class DonateAdapter(fragment: DonateFragment, data: List<Row>, val system: IdSystem) : FragmentRowAdapter<DonateFragment>(fragment, data) {
        /**
         * Asset lookups go through a VariantCache keyed by asset name, and the drawable reaches
         * the callback asynchronously through the local-asset service.
         */
        private val iconCache = VariantCache<Drawable> { key: String, callback: (Drawable) -> Unit ->
            SupercellId.sharedServices.localAssets.getDrawable(key) { drawable, _ -> callback(drawable) }
        }

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val g = holder.containerView

            // Empty when the fragment has no system; label keys and shop queries then use an empty
            // game name.
            val name = fragment.system?.name ?: ""

            if (item == HeaderRow) {
                val f = name
                // Kept on the holder so it can be rerun after the shop data changes. It reads
                // fragment.shopResult at each call, not at bind time.
                holder.onUpdate = { _, _ ->
                    val donatePassesCount = fragment.shopResult?.passesToDonate(f) ?: 0

                    val labelKey = when (donatePassesCount) {
                        // 0 gives the "no more" key, 1 the singular key and anything else the
                        // plural key. A negative count, which occurs when more donations are in
                        // progress than donatable passes remain, also takes the plural key.
                        0 -> "account_donate_no_more_"
                        1 -> "account_donate_count_one_"
                        else -> "account_donate_count_"
                    } + f + "_" + IdShopItem.Type.SEASON_PASS.value.lowercase(Locale.ENGLISH)

                    g.findViewById<TextView>(R.id.donateLabel).setTextKey(labelKey, "count" to donatePassesCount.toString())
                }
                // Applies the current state immediately on bind.
                holder.onUpdate?.invoke(null, null)
            } else if (item is FriendRow) {
                // Cards next to a divider keep square corners so the group reads as one block.
                // Example: in [Header, A, divider, B], A rounds its top but not its bottom, and B
                // rounds its bottom but not its top.
                g.findViewById<LinearLayout>(R.id.friendContainer).updateBackgroundAndShadow(
                        data.roundTopCorners(position),
                        data.roundBottomCorners(position),
                        0,
                        0
                )

                g.findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(item.image)
                // Falls back to the tag, shown in gray, when the friend has no name.
                g.findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag
                g.findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(
                    g.context,
                    if (item.name == null) { R.color.gray40 } else { R.color.black }
                ))

                val gameNickname = item.gameNickname
                // Both branches set visibility because holders are reused across friends.
                if (gameNickname == null) {
                    g.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.GONE
                } else {
                    // The icon arrives asynchronously. The weak reference, together with the item
                    // check, keeps a recycled holder that now shows another friend from being
                    // updated.
                    val weakThis = WeakReference(holder)

                    iconCache.get("AppIcon_${system.name}.png") { bitmapDrawable ->
                        val holder = weakThis.get()
                        if (holder?.item == item) {
                            g.findViewById<ImageView>(R.id.gameIconView).setImageDrawable(bitmapDrawable)
                        }
                    }

                    g.findViewById<TextView>(R.id.friendPlayingNameLabel).text = gameNickname
                    g.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.VISIBLE
                }

                // Opens the friend's public profile by scid, passing the name, image and
                // relationship already known.
                g.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                    fragment.mainActivity?.push(PublicProfileFragment.BackStackEntry(
                            null,
                            IdSocialAccount.Scid(item.scid),
                            item.name,
                            item.image,
                            item.relationship,
                            false,
                            null
                    ))
                }

                g.findViewById<Button>(R.id.donateButton).setOnClickListener {
                    // The donation is sent only when the user confirms; a friend without a name is
                    // shown with an empty name.
                    fragment.mainActivity?.showDonateConfirmPopup(system.name, item.name ?: "", system.analyticsName) {
                        fragment.donate(item.scid)
                    }
                }

                g.findViewById<ImageView>(R.id.donatePendingIcon).setSrcKey("pass_${name}.png")

                // The button is enabled only while passes remain. Once a donation to this friend
                // is sent or in progress, the button and separator are hidden and the pending
                // label and icon are shown instead.
                holder.onUpdate = { _, _ ->
                    val canDonate = fragment.shopResult?.canDonate(name) ?: false
                    val donationSentOrInProgress = fragment.shopResult?.donationSentOrInProgress(name, item.scid) ?: false

                    g.findViewById<Button>(R.id.donateButton).isEnabled = canDonate
                    g.findViewById<Button>(R.id.donateButton).visibility = if (donationSentOrInProgress) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    g.findViewById<View>(R.id.buttonSeparator).visibility = if (donationSentOrInProgress) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    g.findViewById<TextView>(R.id.donatePending).visibility = if (donationSentOrInProgress) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    g.findViewById<ImageView>(R.id.donatePendingIcon).visibility = if (donationSentOrInProgress) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                holder.onUpdate?.invoke(null, null)
            } else if (item is ErrorRow) {
                // Pads the error row body with the window insets.
                g.setPaddingInsetUpdater(12, false, R.id.body)

                // The margins are changed in place, so requestLayout is needed for them to take
                // effect.
                g.findViewById<LinearLayout>(R.id.errorContainer).let {
                    it.marginLayoutParams?.topMargin = 0
                    it.marginLayoutParams?.bottomMargin = it.context.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    it.requestLayout()
                }

                // Retry reloads both the shop and the friends, not only the part that failed.
                g.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                    SupercellId.sharedServices.analytics.trackEvent("Donate ${system.analyticsName}", "click", "Retry")
                    fragment.loadContent()
                }
            }
        }
    }

    /**
     * Emissions are ignored when there is no system name. Null shop data clears shopResult, which
     * brings the progress bar back.
     */
    private val onShopChange: (ShopData?) -> Unit = { shopData: ShopData? ->
        system?.name?.let { systemName ->
            setShopResult(shopData?.filterPasses(systemName))
        }
    }

    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = { result ->
        system?.name?.let { systemName ->
            when (result) {
                is Either.Left -> {
                    // Keeps only friends with an scid who are connected to this game.
                    val friends = result.value.friends.filter { it.account.scid != null && systemName in it.connectedSystems }
                    // Show the friends right away until their public profiles have loaded
                    if (friendsResult?.left.isNullOrEmpty()) {
                        // These first rows have no game nicknames, because no profiles have been
                        // passed in yet.
                        setFriendsResult(Either.Left(createFriendRows(friends, listOf(), systemName)))
                    }

                    // Both outcomes of the profile lookup become Left. A failed lookup therefore
                    // falls back to rows without nicknames and never shows as an error row.
                    friendResultSwitchMapper.next(
                            SupercellId.sharedServices.socialApi.getProfiles(friends).then {
                                Either.Left(createFriendRows(friends, it, systemName))
                            }.mapFail {
                                Either.Left(createFriendRows(friends, listOf(), systemName))
                            }
                    )
                }

                is Either.Right -> friendResultSwitchMapper.next(CompletableDeferred(result))

                else -> {}
            }
        }
    }

    /**
     * Results are delivered to setFriendsResult; the second argument is an empty lambda.
     */
    private val friendResultSwitchMapper = SwitchMapper<Either<List<FriendRow>, NormalizedError>>(
            this::setFriendsResult,
            { }
    )

    /**
     * Rebuilds the rows, then notifies the adapter so that bound holders can refresh their
     * shop-dependent state through onUpdate.
     */
    private fun setShopResult(shopResult: ShopData?) {
        this.shopResult = shopResult
        updateRows()
        (recyclerView.adapter as? DonateAdapter)?.notifyObservers()
    }

    /**
     * The view check covers profile lookups that complete after the view is destroyed. The result
     * is still stored and is used when a view is next created.
     */
    private fun setFriendsResult(friendsResult: Either<List<FriendRow>, NormalizedError>) {
        this.friendsResult = friendsResult
        if (view != null) {
            updateRows()
        }
    }

    /**
     * Carries the game system through navigation and parcels it so the entry can be restored.
     */
    internal data class BackStackEntry(val system: IdSystem?) : BackStack.Entry(), KParcelable {
        override val bodyFragmentClass get() = DonateFragment::class.java

        override val slideOnEnter get() = true

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity) =
                !mainActivity.resources.isMobileLandscape

        override fun headHeight(mainActivity: MainActivity, @Suppress("UNUSED_PARAMETER") availableHeight: Int, headTopMargin: Int, @Suppress("UNUSED_PARAMETER") headBottomMargin: Int): Int {
            // The head height is headTopMargin plus the narrow or wide head height, chosen
            // by screen size.
            return headTopMargin + (if (mainActivity.resources.isSmallScreen) {
                HeadFragments.narrowHeight.roundToInt()
            } else {
                HeadFragments.wideHeight.roundToInt()
            })
        }

        /**
         * Mobile landscape is checked first, so a small screen in landscape still gets the
         * landscape head.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = when {
            mainActivity.resources.isMobileLandscape -> ProfileLandscapeHeadFragment::class.java
            mainActivity.resources.isSmallScreen -> LoggedInNarrowHeadFragment::class.java
            else -> LoggedInHeadFragment::class.java
        }

        /**
         * The landscape head width is used in every orientation.
         */
        override fun headWidth(mainActivity: MainActivity, availableWidth: Int, availableHeight: Int, windowTopInset: Int) =
                ProfileLandscapeHeadFragment.headWidth(availableWidth, availableHeight, windowTopInset)

        override fun panelLeftMargin(mainActivity: MainActivity, availableWidth: Int, availableHeight: Int, windowTopInset: Int) =
                ProfileLandscapeHeadFragment.panelLeftMargin(availableWidth, availableHeight, windowTopInset)

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> = when {
            mainActivity.resources.isMobileLandscape -> LandscapeBackNavigationFragment::class.java
            else -> BackNavigationFragment::class.java
        }

        /**
         * Reads the system back with its own class loader, matching the single value written by
         * writeToParcel.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable<IdSystem>(IdSystem::class.java.classLoader)
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(system, flags)
        }

        companion object {
            /**
             * Android finds a parcelable's creator through a static CREATOR field, and JvmField
             * exposes the companion property as one.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(p0: Int): Array<BackStackEntry?> = arrayOfNulls(p0)
            }
        }
    }

    /**
     * The toolbar background fades in over the first 20 dp of scrolling.
     */
    override val toolbarBackgroundFadeInScrollDistance: Float = 20.dp.toFloat()

    /**
     * Profiles are matched to friends by account. A friend's nickname is the username of the
     * profile's connected system whose game equals systemName, and it is null when there is no
     * profile or no such system.
     */
    private fun createFriendRows(
        friends: List<IdFriendInfo>,
        profiles: List<IdPublicProfile>,
        systemName: String
    ): List<FriendRow> {
        val profileByAccount = profiles.associateBy { it.account }
        // Friends without an scid are dropped.
        return friends.mapNotNull { info ->
            info.account.scid?.let { scid ->
                val profile = profileByAccount[info.account]
                val system = profile?.connectedSystems?.firstOrNull { it.game == systemName }
                FriendRow(scid, info.name, info.image, info.relationship, system?.username)
            }
        }.sortedWith(compareBy(SupercellId.sharedServices.configuration.collator) { it.name }).sortedWith(NameComparator)
    }

    private object NameComparator : Comparator<FriendRow> {
        override fun compare(o1: FriendRow, o2: FriendRow) = emptyStringsLast(o1.name, o2.name)
    }

    /**
     * Null means still loading.
     */
    private var rows: List<Row>? = null
    private fun setRows(rows: List<Row>?) {
        this.rows = rows
        if (rows == null) {
            // INVISIBLE instead of GONE keeps the list's layout space while loading.
            requireView().findViewById<View>(R.id.friendsList)?.visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.friendsList)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
        }

        (recyclerView?.adapter as? DonateAdapter)?.update(rows.orEmpty())
    }

    /**
     * Returns silently without a system or name. Failures show an error popup; nothing is done
     * here on success.
     */
    internal fun donate(scid: String) {
        val system = system ?: return
        val name = system.name ?: return
        SupercellId.sharedServices.shop.donate(name, IdShopItem.Type.SEASON_PASS, scid).failUiWith(this) { fragment, exception ->
            fragment.mainActivity?.showErrorMessagePopup(exception)
        }
    }
}

/**
 * roundTopCorners and roundBottomCorners compare neighbours against this single divider value.
 */
private val divider = DividerRow()

/**
 * Inserts a divider between neighbouring rows unless either one is an ErrorRow. Example: [A, B, C]
 * becomes [A, d, B, d, C], [A, Err] stays as it is, and an empty list stays empty.
 */
internal fun List<Row>.addDividers(): List<Row> {
    val newList = mutableListOf<Row>()
    this.forEachIndexed { index, row ->
        if (index != 0 && row !is ErrorRow && newList.last() !is ErrorRow) {
            newList += divider
        }

        newList += row
    }

    return newList
}

/**
 * True for the last row or when the next row is not the divider.
 */
internal fun List<Row>.roundBottomCorners(index: Int) =
    index == lastIndex || this[index + 1] != divider


/**
 * True for the first row or when the previous row is not the divider.
 */
internal fun List<Row>.roundTopCorners(index: Int) =
    index == 0 || this[index - 1] != divider

/**
 * False for zero and for negative counts.
 */
internal fun ShopData.canDonate(game: String): Boolean = passesToDonate(game) > 0

/**
 * True when the shop lists a sent season-pass donation for this game to scid, or one is still in
 * progress. When shopItems holds an error, only the in-progress list is checked.
 */
internal fun ShopData.donationSentOrInProgress(game: String, scid: String): Boolean =
    (shopItems.left as IdShopItems?)?.donationsSent
        ?.firstOrNull { it.applications.contains(game) && it.type == IdShopItem.Type.SEASON_PASS && it.donatedTo == scid } != null
            || donateInProgress.firstOrNull { it.game == game && it.type == IdShopItem.Type.SEASON_PASS && it.scid == scid } != null

// Donatable season passes in the inventory minus donations still in progress; 0 while the inventory is unknown
internal fun ShopData.passesToDonate(game: String): Int = (shopItems.left as IdShopItems?)?.inventory?.let { inventory ->
    inventory.count {
        // Example: three donatable season passes for the game and one donation in progress give 2.
        it.applications.contains(game) && it.type == IdShopItem.Type.SEASON_PASS && it.canDonate
    } - donateInProgress.count { it.game == game && it.type == IdShopItem.Type.SEASON_PASS }
} ?: 0
