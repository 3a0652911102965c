/*
 * Shows a searchable, sectioned list of regions with their phone dialling codes and flags, and
 * reports the tapped region code to a RegionListener. The fragment builds one of two dialogs. In
 * mobile landscape it is a full-window dialog with a dimmer and a sliding side panel; otherwise it
 * is an expanded bottom sheet. Either way it fills a RecyclerView from RegionAdapter, which
 * derives header and row items from a lazily built, collated region list and refilters them
 * whenever the search field sets searchQuery. A scroll listener keeps a separate sticky header in
 * step with the header rows, and FastScroll reads section labels through IndexedAdapter. Row
 * clicks call the listener, then dismissWithAnimation fades and slides the panel out before
 * dismissing.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.R as MaterialR
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.util.DrawableUtil
import com.sellerex.id.util.PhoneNumberUtil
import com.sellerex.id.util.Region
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.appendText
import com.sellerex.id.util.dp
import com.sellerex.id.view.FastScroll
import com.sellerex.id.view.IndexedAdapter
import com.sellerex.id.view.TouchInterceptingFrameLayout

import java.util.Locale

import kotlin.math.roundToInt

/**
 * Arguments must come from newInstance, since onViewCreated and onActivityCreated read them back,
 * and the parent fragment or host activity must implement RegionListener.
 */
internal class RegionListDialogFragment : AppCompatDialogFragment() {
    companion object {
        const val CURRENT_REGION = "currentRegion"
        const val SELECTED_REGION = "selectedRegion"
        const val WIDTH = "width"
        const val HEIGHT = "height"

        /**
         * A null currentRegion means the adapter adds no current-location section; width and
         * height are pixel sizes applied in onActivityCreated to the sheet or side panel.
         */
        fun newInstance(currentRegion: String?, selectedRegion: String,
                        width: Int, height: Int): RegionListDialogFragment = RegionListDialogFragment().apply {
            arguments = Bundle().apply {
                putString(CURRENT_REGION, currentRegion)
                putString(SELECTED_REGION, selectedRegion)
                putInt(WIDTH, width)
                putInt(HEIGHT, height)
            }
        }
    }

    /**
     * Set in onAttach and cleared in onDetach; while it is null, a row click only plays the sound
     * effect.
     */
    private var listener: RegionListener? = null

    /**
     * Looks the list up on every read, so it fails through requireView once the view is gone, and
     * it yields null if the list holds no RegionAdapter.
     */
    private val regionAdapter: RegionAdapter?
        get() = requireView().findViewById<RecyclerView>(R.id.list).adapter as? RegionAdapter

    override fun onCancel(dialog: DialogInterface) {
        // Runs whenever the dialog is cancelled, such as a back press or an outside touch in
        // bottom-sheet mode, so those paths play the same cancel sound as the dimmer tap.
        SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.CANCEL_BUTTON_01)
        super.onCancel(dialog)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Prefers the parent fragment when nested; the unchecked cast throws ClassCastException if
        // the chosen host does not implement RegionListener.
        listener = if (parentFragment != null) {
            parentFragment as RegionListener
        } else {
            context as RegionListener
        }
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // In mobile landscape this is a plain themed Dialog whose back press runs the animated
        // dismissal instead of closing at once; otherwise it is a BottomSheetDialog.
        return if (resources.isMobileLandscape) {
            setStyle(STYLE_NO_TITLE, R.style.SupercellIdTheme)
            object : Dialog(requireContext(), theme) {
                override fun onBackPressed() {
                    SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.CANCEL_BUTTON_01)
                    // Not calling super keeps the dialog open until the dimmer fade-out ends and
                    // dismissAllowingStateLoss runs.
                    dismissWithAnimation()
                }
            }
        } else {
            setStyle(STYLE_NO_TITLE, R.style.SupercellIdBottomSheetDialogTheme)
            BottomSheetDialog(requireContext(), theme).apply {
                // The behavior is configured on show, once the sheet frame exists; with expanded
                // plus skipCollapsed, dragging down hides the sheet instead of stopping at a peek
                // height.
                setOnShowListener {
                    findViewById<FrameLayout>(MaterialR.id.design_bottom_sheet)?.let { frameLayout ->
                        BottomSheetBehavior.from(frameLayout).state = BottomSheetBehavior.STATE_EXPANDED
                        BottomSheetBehavior.from(frameLayout).skipCollapsed = true
                        BottomSheetBehavior.from(frameLayout).isHideable = true
                    }
                }
            }
        }
    }

    @SuppressLint("RtlHardcoded")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The fragment lifecycle calls this after onViewCreated, so requireView and the adapter
        // are already in place here.
        super.onActivityCreated(savedInstanceState)

        val dialog = dialog
        if (dialog is BottomSheetDialog) {
            arguments?.let { dsp ->
                val height = dsp.getInt(HEIGHT)
                view?.layoutParams?.let { layoutParams ->
                    layoutParams.height = height
                }
            }

            // Turning off fitsSystemWindows on the sheet's container and coordinator stops these
            // wrappers from applying system window insets.
            dialog.findViewById<FrameLayout>(MaterialR.id.container)?.apply {
                fitsSystemWindows = false
            }
            dialog.findViewById<CoordinatorLayout>(MaterialR.id.coordinator)?.apply {
                fitsSystemWindows = false
            }
            // On tablet-sized screens the sheet is narrowed to the WIDTH argument and pinned to
            // the top-right corner of the coordinator.
            if (resources.isSortOfATablet) {
                dialog.findViewById<FrameLayout>(MaterialR.id.design_bottom_sheet)?.apply {
                    arguments?.let { dsp ->
                        val width = dsp.getInt(WIDTH)
                        layoutParams?.let { layoutParams ->
                            layoutParams.width = width
                        }
                    }
                    (layoutParams as? CoordinatorLayout.LayoutParams)?.let { layoutParams ->
                        layoutParams.gravity = Gravity.RIGHT or Gravity.TOP
                    }
                }
            }
        } else {
            // In side-panel mode the panel width is capped by the region_code_dialog_max_width
            // dimension; for example, WIDTH 1200 px with a 720 px maximum gives 720 px.
            arguments?.let { dsp ->
                val width = dsp.getInt(WIDTH)
                val maxWidth = resources.getDimensionPixelSize(R.dimen.region_code_dialog_max_width)
                requireView().findViewById<LinearLayout>(R.id.container)?.layoutParams?.let { layoutParams ->
                    layoutParams.width = minOf(width, maxWidth)
                }
            }

            // The animations wait for layout because the slide distance depends on the measured
            // width; the isAdded check skips them if the fragment was removed before layout
            // finished.
            requireView().findViewById<View>(R.id.dimmer)?.let { dimmer ->
                dimmer.afterLaidOut {
                    if (!isAdded) {
                        return@afterLaidOut
                    }
                    dimmer.animate().run {
                        duration = 300L
                        interpolator = bezierEaseOut
                        alpha(1f)
                    }.start()
                }
            }

            requireView().findViewById<LinearLayout>(R.id.container)?.let { container ->
                container.afterLaidOut {
                    if (!isAdded) {
                        return@afterLaidOut
                    }
                    // The panel starts one full width off screen, to the right in LTR and to the
                    // left in RTL, then slides to 0 over 300 ms; alpha is set to 1 first so the
                    // panel is visible while it moves.
                    container.translationX = if (ViewCompat.getLayoutDirection(container) == View.LAYOUT_DIRECTION_RTL) {
                        -container.width.toFloat()
                    } else {
                        container.width.toFloat()
                    }
                    container.alpha = 1f
                    container.animate().run {
                        duration = 300L
                        interpolator = bezierEaseOut
                        translationX(0f)
                    }.start()
                }
            }
        }

        // This applies to both dialogs; in a fullscreen activity the dialog window also goes
        // fullscreen, and FLAG_NOT_TOUCH_MODAL passes touches outside the window to windows behind
        // it.
        dialog?.window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            activity?.let { activity ->
                if (activity.isFullscreen()) {
                    addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_region_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A tap on the dimmer cancels with the sound and the animated dismissal; the view's own
        // click sound is turned off below so only the custom effect plays.
        requireView().findViewById<View>(R.id.dimmer)?.setOnClickListener {
            SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.CANCEL_BUTTON_01)
            dismissWithAnimation()
        }

        requireView().findViewById<View>(R.id.dimmer)?.apply {
            isSoundEffectsEnabled = false
        }

        // Each touch the interceptor reports hides the soft keyboard, and the lambda returns false
        // every time.
        requireView().findViewById<TouchInterceptingFrameLayout>(R.id.touchInterceptor)
                .touchInterceptor = { _, _ ->
            hideKeyboard()
            false
        }

        requireView().findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)

        // The selected region falls back to "us" when the argument is missing; the adapter is
        // created before the sticky header so setupStickyHeader can query it.
        val adapter = RegionAdapter(arguments?.getString(CURRENT_REGION),
                arguments?.getString(SELECTED_REGION) ?: "us")
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter

        // FastScroll gets the list itself, and its section labels come from RegionAdapter's
        // getIndex.
        requireView().findViewById<FastScroll>(R.id.fastscroll).recyclerView = requireView().findViewById<RecyclerView>(R.id.list)

        setupStickyHeader(adapter)

        val magnifyingGlass = context?.let { PathDrawable.newMagnifyingGlass(it) }

        // The icon gets 16dp square bounds because setCompoundDrawablesRelative uses a drawable's
        // existing bounds; it is attached after layout as the start drawable, so it sits on the
        // right in RTL.
        magnifyingGlass?.setBounds(Rect(0, 0, 16.dp.roundToInt(), 16.dp.roundToInt()))

        requireView().findViewById<EditText>(R.id.searchField).apply {
            afterLaidOut {
                TextViewCompat.setCompoundDrawablesRelative(
                        requireView().findViewById<EditText>(R.id.searchField),
                        magnifyingGlass, null, null, null)
            }
        }.addTextChangedListener(object : TextWatcher {
            // Each edit replaces searchQuery, which reloads the whole list; an empty string
            // restores the sectioned view.
            override fun afterTextChanged(s: Editable?) {
                val query = s.toString()
                regionAdapter?.searchQuery = query
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // do nothing
            }
        })
        // Leaving the search field also hides the keyboard.
        requireView().findViewById<EditText>(R.id.searchField).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                hideKeyboard()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun hideKeyboard() {
        // Uses the fragment's root view for the window token and returns early once that view is
        // destroyed.
        val currentFocus = view ?: return
        currentFocus.context?.let { context ->
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
    }

    /**
     * Keeps a separate TextView above the list showing the title of the section that the top row
     * belongs to, and pushes it up as the next header row arrives.
     */
    private fun setupStickyHeader(adapter: RegionAdapter) {
        val stickyHeader = requireView().findViewById<View>(R.id.region_header_title_sticky) as TextView

        // Remembers the last header shown, so the text is reset only when the section changes.
        var cachedHeaderPosition = RecyclerView.NO_POSITION

        requireView().findViewById<RecyclerView>(R.id.list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Called on every scroll step. The sticky header is hidden when there are no
                // children, when the top child is unbound, or when no header lies at or above it,
                // which is the case during a search because search results hold no headers.
                val topChild = recyclerView.getChildAt(0)
                if (topChild == null) {
                    stickyHeader.visibility = View.INVISIBLE
                    return
                }

                val topChildAdapterPosition = recyclerView.getChildAdapterPosition(topChild)
                if (topChildAdapterPosition == RecyclerView.NO_POSITION) {
                    stickyHeader.visibility = View.INVISIBLE
                    return
                }

                val headerPosition = adapter.getHeaderPositionForItem(topChildAdapterPosition)
                if (headerPosition < 0) {
                    stickyHeader.visibility = View.INVISIBLE
                    return
                }

                // The title comes from the header row's item; CurrentRegionHeaderItem extends
                // RegionHeaderItem, so the current-location title is shown too.
                if (headerPosition != cachedHeaderPosition) {
                    cachedHeaderPosition = headerPosition

                    val item = adapter.getItem(headerPosition)
                    val title = (item as? RegionListItem.RegionHeaderItem)?.title

                    stickyHeader.text = title
                }

                // Despite its name, stickyViewTop holds the sticky header's bottom edge, and each
                // visible header row below is tested against that edge.
                val stickyViewTop = stickyHeader.bottom
                val stickyViewHeight = stickyHeader.height

                for (i in 0 until recyclerView.childCount) {
                    val child = recyclerView.getChildAt(i)
                    val adapterPosition = recyclerView.getChildAdapterPosition(child)

                    if (adapter.isHeaderItem(adapterPosition)) {

                        // For a row below the list top, adding this margin makes the test compare
                        // child.top plus the sticky height, rather than the row's own bottom,
                        // against the edge.
                        val bottomMargin = if (child.top > 0) {
                            stickyViewHeight - child.height
                        } else {
                            0
                        }

                        // Worked case: with sticky bottom 40 and height 40, a header row with top
                        // 25 and height 40 passes, since 65 > 40 and 25 <= 40. The sticky header
                        // then shows at translationY 25 - 40 = -15, pushed up by the incoming row.
                        // If that row is the current section's own header, the real row stands in
                        // and the sticky copy is hidden.
                        if (child.bottom + bottomMargin > stickyViewTop
                                && child.top <= stickyViewTop) {
                            if (adapterPosition == headerPosition) {
                                // child and header are the same
                                stickyHeader.visibility = View.INVISIBLE
                                return
                            }

                            val distanceY = (child.top - stickyViewHeight).toFloat()

                            stickyHeader.visibility = View.VISIBLE
                            stickyHeader.translationY = distanceY

                            return
                        }
                    }
                }

                // No header row overlaps the edge, so the sticky header rests at its laid-out
                // position.
                stickyHeader.visibility = View.VISIBLE
                stickyHeader.translationY = 0f
            }
        })
    }

    /**
     * The dimmer's 150 ms fade drives the dismissal, calling dismissAllowingStateLoss at its end
     * so it does not fail after state is saved; the panel slide-out runs alongside.
     */
    fun dismissWithAnimation() {
        requireView().findViewById<View>(R.id.dimmer)?.let { dimmer ->
            dimmer.animate().run {
                duration = 150L
                interpolator = bezierEaseOut
                alpha(0f)
                setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        dismissAllowingStateLoss()
                    }
                })
            }.start()
        } ?: run {
            // Reached only when there is no dimmer, because the let block returns the non-null
            // Unit from start(); the dialog then closes without animation.
            super.dismiss()
        }

        // Slides the panel back out by its own width toward the edge it came from, which is the
        // left in RTL.
        requireView().findViewById<LinearLayout>(R.id.container)?.let { container ->
            container.afterLaidOut {
                if (!isAdded) {
                    return@afterLaidOut
                }
                container.animate().run {
                    duration = 150L
                    interpolator = bezierEaseOut
                    translationX(if (ViewCompat.getLayoutDirection(container) == View.LAYOUT_DIRECTION_RTL) {
                        -container.width.toFloat()
                    } else {
                        container.width.toFloat()
                    })
                }.start()
            }
        }
    }

    /**
     * Inner so binding can use the fragment's context and resources; headers use view type 0 and
     * region rows use type 1.
     */
    private inner class RegionAdapter(private val currentRegion: String?,
                                      private val selectedRegion: String) :
            RecyclerView.Adapter<RecyclerView.ViewHolder>(), IndexedAdapter {
        /**
         * Built on first use and then kept. It holds one Region per code from
         * PhoneNumberUtil.getRegions, named in the configured locale and carrying its dialling
         * code from libphonenumber. The list is sorted by name with the configured collator, so
         * the order follows the locale's rules.
         */
        private val supportedRegions by lazy<List<Region>> {
            PhoneNumberUtil.getRegions().map { countryCode ->
                val countryName = Locale("", countryCode).getDisplayCountry(
                        SupercellId.sharedServices.configuration.locale)
                Region(countryName, countryCode, com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance()
                        .getCountryCodeForRegion(countryCode))
            }.sortedWith(compareBy(SupercellId.sharedServices.configuration.collator) { region -> region.name })
        }

        /**
         * Pairs each header with its rows; groupBy keeps first-seen key order, so sections follow
         * the collated name order and rows stay sorted within each section.
         */
        private val groupedItems by lazy<List<Pair<RegionListItem, List<RegionListItem>>>> {
            // The current-location section comes first, and only when currentRegion matches a
            // supported code; its title becomes an empty string when the asset string is missing.
            val currentRegion = supportedRegions.find { region ->
                region.code == currentRegion
            }?.let { currentRegion ->
                listOf(RegionListItem.CurrentRegionHeaderItem(
                        SupercellId.sharedServices.localAssets.instantString(
                                "region_selection_current_location").orEmpty()) to
                        listOf(RegionListItem.CurrentRegionItem(currentRegion)))
            } ?: listOf()

            val items = supportedRegions.groupBy { region -> region.index }.map { group ->
                RegionListItem.RegionHeaderItem(group.key) to
                        group.value.map(RegionListItem::RegionItem)
            }

            return@lazy currentRegion + items
        }

        /**
         * Rebuilt from groupedItems on every read, so getItemCount and each getItem call reflect
         * the current searchQuery without any stored list.
         */
        private val visibleItems
            get() = mutableListOf<RegionListItem>().apply {
                if (searchQuery.isEmpty()) {
                    groupedItems.forEach { (header, items) ->
                        add(header)
                        addAll(items)
                    }
                } else {
                    // A query keeps only region rows, dropping headers and the current-location
                    // section. Matching is case-insensitive on name, code, or "+" plus the
                    // dialling code, so "+44" matches a row whose countryCode is 44.
                    groupedItems.forEach { (header, items) ->
                        if (header !is RegionListItem.CurrentRegionHeaderItem) {
                            addAll(items.filter { item ->
                                item as RegionListItem.RegionItem

                                item.region.name.contains(searchQuery, true) ||
                                        item.region.code.contains(searchQuery, true) ||
                                        "+${item.region.countryCode}".contains(searchQuery, true)
                            })
                        }
                    }
                }
            }

        /**
         * Setting the query, even to the same value, reloads every row.
         */
        var searchQuery: String = ""
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * Walks back from the row to the nearest header and returns NO_POSITION (-1) when there is
         * none, as in search results; in the unfiltered, non-empty list, position 0 is always a
         * header.
         */
        fun getHeaderPositionForItem(itemPosition: Int): Int {
            for (i in itemPosition downTo 0) {
                if (isHeaderItem(i)) {
                    return i
                }
            }
            return RecyclerView.NO_POSITION
        }

        fun getItem(position: Int): RegionListItem =
                visibleItems[position]

        /**
         * CurrentRegionHeaderItem also maps to type 0, so the current-location title counts as a
         * header for the sticky logic.
         */
        fun isHeaderItem(position: Int): Boolean =
                getItemViewType(position) == 0

        override fun getItemCount(): Int =
                visibleItems.size

        /**
         * Supplies FastScroll's section labels: current-location entries return null, while other
         * headers and rows return the index value their group was keyed by. Subclasses must be
         * matched before their parents, so the current-location branches have to stay above the
         * RegionHeaderItem and RegionItem branches.
         */
        override fun getIndex(position: Int): String? {
            val item = getItem(position)

            return when (item) {
                is RegionListItem.CurrentRegionHeaderItem -> null
                is RegionListItem.CurrentRegionItem -> null
                is RegionListItem.RegionHeaderItem -> item.title
                is RegionListItem.RegionItem -> item.region.index
            }
        }

        /**
         * Uses the same subclass-first order, and each header or row pair yields the same type.
         */
        override fun getItemViewType(position: Int): Int {
            val item = getItem(position)
            return when (item) {
                is RegionListItem.CurrentRegionHeaderItem -> 0
                is RegionListItem.CurrentRegionItem -> 1
                is RegionListItem.RegionHeaderItem -> 0
                is RegionListItem.RegionItem -> 1
            }
        }

        /**
         * Type 0 casts to RegionHeaderItem and type 1 to RegionItem, and both casts also cover the
         * current-location subclasses.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemViewType = holder.itemViewType
            when (itemViewType) {
                0 -> {
                    val item = getItem(position) as RegionListItem.RegionHeaderItem
                    (holder as RegionHeaderViewHolder).title.text = item.title
                }
                1 -> {
                    val item = getItem(position) as RegionListItem.RegionItem
                    val viewHolder = holder as RegionItemViewHolder
                    // Shows the name in black, three spaces, then the dialling code in gray. The
                    // code is wrapped in Unicode left-to-right embedding and pop-directional marks
                    // so "(+44)" keeps its order inside right-to-left text. Without a context the
                    // text and flag are not set, but the selection mark still is.
                    context?.let { context ->
                        viewHolder.nameAndCountryCode.text = SpannableStringBuilder()
                                .appendText(item.region.name,
                                        ForegroundColorSpan(ContextCompat.getColor(context,
                                                R.color.black)),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                .append("   ").appendText(
                                        "\u202a(+${item.region.countryCode})\u202c",
                                        ForegroundColorSpan(ContextCompat.getColor(context,
                                                R.color.gray60)),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        // The shared flag asset arrives through a callback and is passed with the
                        // region code to DrawableUtil.getFlagDrawable, and the result gets a drop
                        // shadow.
                        SupercellId.sharedServices.localAssets.getDrawable("regionFlags.png") { drawable, _ ->
                            viewHolder.flag.setImageDrawable(DrawableUtil.getFlagDrawable(
                                    item.region.code, drawable, resources))
                            viewHolder.flag.addDropShadow(
                                    ContextCompat.getColor(context, R.color.blackTranslucent11),
                                    3.dp, 2.dp, 3.dp)
                        }
                    }

                    // INVISIBLE rather than GONE keeps the row layout the same whether or not it
                    // is the selected region.
                    viewHolder.selected.visibility = if (item.region.code == selectedRegion) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                }
            }
        }

        /**
         * getItemViewType produces only types 0 and 1, so any other value throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> RegionHeaderViewHolder(LayoutInflater.from(parent.context), parent)
                1 -> RegionItemViewHolder(LayoutInflater.from(parent.context), parent)
                else -> throw IllegalArgumentException("Unknown view type $viewType")
            }
        }
    }

    /**
     * The subclasses let the current-location entries share header and row binding while getIndex
     * still tells them apart.
     */
    private sealed class RegionListItem {
        open class RegionHeaderItem(val title: String): RegionListItem()
        class CurrentRegionHeaderItem(title: String) : RegionHeaderItem(title)
        open class RegionItem(val region: Region) : RegionListItem()
        class CurrentRegionItem(region: Region) : RegionItem(region)
    }

    private class RegionHeaderViewHolder(inflater: LayoutInflater, parent: ViewGroup)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_region_list_dialog_header,
            parent, false)) {
        val title: TextView = itemView.findViewById(R.id.region_header_title)
    }

    /**
     * Inner because the click handler needs the fragment's listener, regionAdapter and
     * dismissWithAnimation.
     */
    inner class RegionItemViewHolder(inflater: LayoutInflater, parent: ViewGroup)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_region_list_dialog_item,
            parent, false)) {
        val nameAndCountryCode: TextView = itemView.findViewById(R.id.region_name_and_country_code)
        val selected: ImageView = itemView.findViewById(R.id.region_selected)
        val flag: ImageView = itemView.findViewById(R.id.region_flag)

        init {
            // The row plays its own effect with the view's click sound off. When a listener is
            // set, it reports the bound row's code and then dismisses, even if the position could
            // not be resolved; with no listener the dialog stays open.
            itemView.setOnClickListener {
                SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
                listener?.let { listener ->
                    (regionAdapter?.takeIf { adapterPosition != RecyclerView.NO_POSITION }
                            ?.getItem(adapterPosition) as? RegionListItem.RegionItem)?.let { item ->
                        listener.onRegionSelected(item.region.code)
                    }
                    dismissWithAnimation()
                }
            }
            itemView.isSoundEffectsEnabled = false
        }
    }

    /**
     * Implemented by the parent fragment or, when there is none, by the host context; it receives
     * the code of the tapped row.
     */
    interface RegionListener {
        fun onRegionSelected(code: String)
    }
}
