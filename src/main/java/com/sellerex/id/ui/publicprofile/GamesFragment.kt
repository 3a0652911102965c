/*
 * Shows the connected games of the profile held by the parent PublicProfileFragment as a list of
 * rows with dividers between them. updateSystems sorts the connected systems by localized name,
 * wraps each in a GameRow and adds dividers, then setRows switches between the progress bar and
 * the list and hands the rows to GamesAdapter. Presence and shop data live on the fragment, and a
 * change to either calls notifyObservers so bound rows can refresh their online and donate views.
 * onViewCreated subscribes to shop updates and, in mobile landscape, to the parent header's
 * layout, and onDestroyView removes both subscriptions.
 */
package com.sellerex.id.ui.publicprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.game.donate.canDonate
import com.sellerex.id.ui.game.donate.donationSentOrInProgress
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.originalPaddingTop
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.view.WidthAdjustingMultilineButton
import com.sellerex.id.util.DividerRow

class GamesFragment : ViewPagerPageFragment() {

    private var rows: List<Row>? = null
    private var shopResult: ShopData? = null
    /**
     * Equal values are ignored. requireView throws if this is set while the fragment has no view,
     * so callers must set it only between onViewCreated and onDestroyView.
     */
    internal var presence: Map<IdApp, IdPresenceStatus>? = null
        set(value) {
            if (field == value) return
            field = value
            val adapter = requireView().findViewById<RecyclerView>(R.id.gamesList)?.adapter as? GamesAdapter
            adapter?.notifyObservers()
        }

    /**
     * A null list means the rows are still loading: the list is hidden, the progress bar is shown
     * and the adapter gets an empty list. Before onViewCreated builds the adapter, only the field
     * and visibility change.
     */
    private fun setRows(rows: List<Row>?) {
        this.rows = rows

        if (rows == null) {
            requireView().findViewById<RecyclerView>(R.id.gamesList)?.visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.gamesList)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
        }

        val adapter = requireView().findViewById<RecyclerView>(R.id.gamesList)?.adapter as? GamesAdapter
        adapter?.update(rows.orEmpty())
    }

    private fun setShopResult(shopResult: ShopData?) {
        this.shopResult = shopResult
        val adapter = requireView().findViewById<RecyclerView>(R.id.gamesList)?.adapter as? GamesAdapter
        adapter?.notifyObservers()
    }

    /**
     * Held in one field so that unsubscribeOnNext in onDestroyView receives the same function
     * object that onNextUi registered.
     */
    private val onShopChange: (ShopData?) -> Unit = { setShopResult(it) }

    private var headerLayoutListener: View.OnLayoutChangeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_public_profile_games, container, false)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Public Profile Games")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This runs before the adapter exists, so setRows and the presence setter only store their
        // values, and the adapter below is built from the stored rows.
        updateSystems(publicProfileFragment?.profile)
        presence = publicProfileFragment?.presence

        view.findViewById<RecyclerView>(R.id.gamesList).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManagerWrapper(this@GamesFragment.context)
            adapter = GamesAdapter(this@GamesFragment, rows.orEmpty())
        }

        if (resources.isMobileLandscape) {
            val padding = resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
            // Keeps the progress bar and the list below the profile header
            headerLayoutListener = View.OnLayoutChangeListener { v, _, top, _, bottom, _, _, _, _ ->
                requireView().findViewById<View>(R.id.progressBar)?.let {
                    // The progress bar is padded by the header height alone. The list also gets
                    // list_padding_vertical, so a 300 px header with a 16 px dimension gives the
                    // list a top padding of 316 px.
                    val height = v.height
                    if (height != it.originalPaddingTop) {
                        // Padding is applied in a posted task rather than inside the layout-change
                        // callback itself.
                        it.post { it.setPadding(it.paddingLeft, height, it.paddingRight, it.paddingBottom) }
                    }
                }

                requireView().findViewById<RecyclerView>(R.id.gamesList)?.let {
                    val extraPadding = v.height + padding
                    if (extraPadding != it.originalPaddingTop) {
                        it.post { it.setPadding(it.paddingLeft, extraPadding, it.paddingRight, it.paddingBottom) }
                    }
                }
            }.also { publicProfileFragment?.profileHeader?.addOnLayoutChangeListener(it) }
        }

        SupercellId.sharedServices.shop.onNextUi(onShopChange)
    }

    /**
     * The header belongs to the parent fragment, which can outlive this view, so its listener is
     * removed here along with the shop subscription.
     */
    override fun onDestroyView() {
        SupercellId.sharedServices.shop.unsubscribeOnNext(onShopChange)
        headerLayoutListener?.let { publicProfileFragment?.profileHeader?.removeOnLayoutChangeListener(it) }
        headerLayoutListener = null
        super.onDestroyView()
    }

    internal class GamesAdapter(fragment: GamesFragment, rows: List<Row>) : FragmentRowAdapter<GamesFragment>(fragment, rows) {

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            when (item) {
                is GameRow -> {
                    val view = holder.containerView
                    val connectedSystem = item.connected

                    val game = connectedSystem.game

                    // Whether corners are rounded depends on the row's position in the adapter
                    // data, which includes dividers.
                    view.findViewById<ConstraintLayout>(R.id.systemRowView).updateBackgroundAndShadow(data.roundTopCorners(position), data.roundBottomCorners(position), 0, 0)

                    view.findViewById<TextView>(R.id.systemNameLabel).setTextKey("game_name_$game")

                    view.findViewById<TextView>(R.id.systemNicknameLabel).text = connectedSystem.username
                    view.findViewById<TextView>(R.id.systemNicknameLabel).visibility = if (!connectedSystem.username.isNullOrBlank()) View.VISIBLE else View.GONE

                    val progress = connectedSystem.progress
                    if (progress != null) {
                        // Progress values become numbered tokens from 1. For example, progress
                        // [12, 3400] gives {"1" to 12, "2" to 3400} for the game's level text.
                        val tokenParams = progress.mapIndexed { index, value -> "${index + 1}" to value }.toMap()
                        view.findViewById<TextView>(R.id.systemLevelLabel).setTextKey("player_level_info_$game", tokenParams)
                        view.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.VISIBLE
                    } else {
                        view.findViewById<TextView>(R.id.systemLevelLabel).text = null
                        view.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
                    }

                    view.findViewById<ImageView>(R.id.systemImageView).setSrcKey("AppIcon_$game.png")

                    val scid = fragment.publicProfileFragment?.account?.scid
                    // Donation needs a Friends relationship and the game's presence in the remote
                    // SHOW_GAME_DONATE_PASS list. A missing list counts as empty, so donation
                    // stays off.
                    val donationMode = fragment.publicProfileFragment?.profile?.relationship is IdRelationshipStatus.Acquaintance.Friends &&
                        game in (SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_DONATE_PASS) ?: emptyList())

                    // Kept on the holder so it can be run again when presence or shop data change,
                    // instead of rebinding the whole row.
                    holder.onUpdate = { _, _ ->
                        val online = fragment.presence?.entries?.firstOrNull {
                            // The indicator is shown if any presence entry for the same game is
                            // online. Null presence means offline.
                            it.key.game == item.connected.game && it.value.online
                        } != null
                        view.findViewById<ImageView>(R.id.onlineStatusIndicator).visibility = if (online) View.VISIBLE else View.GONE

                        if (scid != null && donationMode) {
                            // Without shop data both flags are false, so both groups hide. A
                            // pending donation hides the button and shows the pending group
                            // instead.
                            val canDonate = fragment.shopResult?.canDonate(game) ?: false
                            val donationPending = fragment.shopResult?.donationSentOrInProgress(game, scid) ?: false
                            view.findViewById<Group>(R.id.donateButtonGroup).visibility = if (canDonate && !donationPending) View.VISIBLE else View.GONE
                            view.findViewById<Group>(R.id.donatePendingGroup).visibility = if (donationPending) View.VISIBLE else View.GONE
                        }
                    }
                    // Called once with null arguments to set the initial state. The closure
                    // ignores its parameters.
                    holder.onUpdate?.invoke(null, null)

                    if (scid != null && donationMode) {
                        view.findViewById<WidthAdjustingMultilineButton>(R.id.donateButton).setOnClickListener {
                            // The donation is made only after the popup is confirmed. A missing
                            // profile name is passed as an empty string.
                            fragment.mainActivity?.showDonateConfirmPopup(game, fragment.publicProfileFragment?.profile?.name.orEmpty(), connectedSystem.analyticsName) {
                                fragment.donate(game)
                            }
                        }

                        view.findViewById<ImageView>(R.id.donateIcon).setSrcKey("pass_$game.png")
                        view.findViewById<ImageView>(R.id.donatePendingIcon).setSrcKey("pass_$game.png")
                    } else {
                        // Holders are recycled, so these groups must be hidden explicitly in case
                        // a previous row in donation mode left them visible.
                        view.findViewById<Group>(R.id.donateButtonGroup).visibility = View.GONE
                        view.findViewById<Group>(R.id.donatePendingGroup).visibility = View.GONE
                    }
                }
            }
        }
    }

    private val publicProfileFragment: PublicProfileFragment?
        get() = parentFragment as? PublicProfileFragment

    internal fun updateSystems(data: IdPublicProfileData?) {
        // Only FromServer data yields rows. Anything else gives null, which keeps the loading
        // state. The sort ignores case, and games without a localized name sort first because
        // their name is empty.
        setRows(((data?.previousNonLocal as? IdPublicProfileData.FromServer)?.connectedSystems)
                ?.sortedWith(Comparator<IdConnectedSystem> { o1, o2 ->
                    o1.comparableName.compareTo(o2.comparableName, ignoreCase = true)
                })
                ?.map(::GameRow)
                ?.let { addDividers(it) })
    }

    internal fun donate(game: String) {
        // Without an scid nothing happens. A failure shows an error popup through failUiWith,
        // bound to this fragment.
        publicProfileFragment?.account?.scid?.let {
            SupercellId.sharedServices.shop.donate(game, IdShopItem.Type.SEASON_PASS, it).failUiWith(this) { _, error ->
                mainActivity?.showErrorMessagePopup(error)
            }
        }
    }
}

/**
 * A single divider instance is shared by every list built below.
 */
private val divider = DividerRow()

/**
 * Puts the divider between neighbouring rows but not at either end: [A, B, C] becomes [A, divider,
 * B, divider, C]. An empty list stays empty.
 */
private fun addDividers(list: List<Row>): List<Row> {
    val finalRows = mutableListOf<Row>()
    for (index in list.indices) {
        if (index == 0) {
            finalRows += list[index]
        } else {
            finalRows += divider
            finalRows += list[index]
        }
    }
    return finalRows
}

val IdConnectedSystem.analyticsName: String
    get() = SupercellId.sharedServices.localAssets.instantDefaultEnglishString("game_name_${this.game}") ?: this.game

val IdConnectedSystem.comparableName: String
    get() = SupercellId.sharedServices.localAssets.instantString("game_name_${this.game}") ?: ""
