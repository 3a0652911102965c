/*
 * Builds an FAQ screen out of localization keys. The nested back-stack entry picks the head,
 * navigation and body fragments, the head size and the panel margins from the screen shape and
 * showProfile. It also hands the body fragment the key prefix "faq_topics_v2". In onViewCreated
 * the fragment pairs the numbered heading and description keys under that prefix and inflates one
 * row per pair through addFaqItem. Tapping a title goes to FaqItemClickListener, while expanding a
 * row rotates its arrow and calls scrollToShow to bring the row into view.
 */
package com.sellerex.id.ui.faq

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.ParcelCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationDarkFragment
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NotLoggedInHeadFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyLinkSpanned
import com.sellerex.id.util.CallbackSpan
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.addArgument
import com.sellerex.id.util.dp
import com.sellerex.id.util.initSingleSubPageTabButton
import com.sellerex.id.view.ExpandableFrameLayout
import com.sellerex.id.view.SubPageTabLayout

import kotlin.math.roundToInt

internal class FaqFragment : BaseFragment() {

    /**
     * Back-stack entry whose only state is showProfile, stored in the parcel as one boolean, so
     * the Parcel constructor and writeToParcel must read and write the same single value.
     */
    data class BackStackEntry(
        val showProfile: Boolean
    ) : BackStack.Entry(), KParcelable {
        constructor(parcel: Parcel) : this(ParcelCompat.readBoolean(parcel))

        override fun writeToParcel(dest: Parcel, flags: Int) {
            ParcelCompat.writeBoolean(dest, showProfile)
        }

        /**
         * In mobile landscape the head depends on showProfile alone. Otherwise, with the profile
         * shown, the narrow or wide logged-in head is used by screen size, and without it the
         * not-logged-in head is used.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            val w = mainActivity.resources
            return when {
                w.isMobileLandscape && showProfile -> ProfileLandscapeHeadFragment::class.java
                w.isMobileLandscape && !showProfile -> AuthenticationFragment.HeadFragment::class.java
                w.isSmallScreen && showProfile -> LoggedInNarrowHeadFragment::class.java
                !w.isSmallScreen && showProfile -> LoggedInHeadFragment::class.java
                else -> NotLoggedInHeadFragment::class.java
            }
        }

        /**
         * The prefix argument is what onViewCreated turns into keys such as
         * "faq_topics_v2_item_heading_3".
         */
        override fun newBodyFragment(mainActivity: MainActivity) =
                super.newBodyFragment(mainActivity).addArgument(FAQ_ITEM_PREFIX, "faq_topics_v2")

        /**
         * Adds the narrow or wide head height to the given headTopMargin; availableHeight and
         * headBottomMargin are not used.
         */
        override fun headHeight(mainActivity: MainActivity, availableHeight: Int, headTopMargin: Int, headBottomMargin: Int): Int {
            var heightSum = headTopMargin
            val w = mainActivity.resources
            if (w.isSmallScreen) {
                heightSum += HeadFragments.narrowHeight.roundToInt()
            } else {
                heightSum += HeadFragments.wideHeight.roundToInt()
            }
            return heightSum
        }

        /**
         * With showProfile the head width comes from ProfileLandscapeHeadFragment; otherwise it
         * falls back to the superclass default.
         */
        override fun headWidth(mainActivity: MainActivity, width: Int, height: Int, offset: Int): Int {
            return when {
                showProfile -> ProfileLandscapeHeadFragment.headWidth(width, height, offset)
                else -> super.headWidth(mainActivity, width, height, offset)
            }
        }

        /**
         * Only with showProfile is the panel shifted; otherwise its left margin stays 0.
         */
        override fun panelLeftMargin(mainActivity: MainActivity, width: Int, height: Int, offset: Int): Int {
            return when {
                showProfile -> ProfileLandscapeHeadFragment.panelLeftMargin(width, height, offset)
                else -> 0
            }
        }

        /**
         * The gradient is hidden in exactly one case, mobile landscape with the profile shown.
         */
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            val w = mainActivity.resources
            return !w.isMobileLandscape || !showProfile
        }

        /**
         * Icon rain shows only in mobile landscape without the profile, the same case that uses
         * the authentication head and the dark back navigation.
         */
        override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean {
            val w = mainActivity.resources
            return w.isMobileLandscape && !showProfile
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            val w = mainActivity.resources
            return if (w.isMobileLandscape) {
                if (showProfile) {
                    LandscapeBackNavigationFragment::class.java
                } else {
                    LandscapeBackNavigationDarkFragment::class.java
                }
            } else {
                BackNavigationFragment::class.java
            }
        }

        override val bodyFragmentClass = FaqFragment::class.java
        override val slideOnEnter = true

        /**
         * CREATOR rebuilds entries through the Parcel constructor, so it relies on the single
         * boolean written by writeToParcel.
         */
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source)
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }
    }

    override val toolbarBackgroundFadeInScrollDistance = 20.dp

    /**
     * Inflates one FAQ row into faq_content and wires it up; title and description are
     * localization keys, not display text, and first hides the separator on the top row.
     */
    private fun addFaqItem(title: String, description: String, first: Boolean, onUrlClick: (() -> Unit)? = null) {
        // Inflating with attachToRoot false gives the row faq_content's layout params, and it is
        // then added by hand on the next line.
        val item = LayoutInflater.from(context).inflate(
                R.layout.fragment_faq_item, view!!.findViewById<ViewGroup>(R.id.faq_content), false
        )
        view!!.findViewById<ViewGroup>(R.id.faq_content).addView(item)
        item.findViewById<View>(R.id.rowSeparator).visibility = if (first) View.GONE else View.VISIBLE
        item.findViewById<TextView>(R.id.titleTextView).setTextKey(title)

        // With a link callback, the description gets a CallbackSpan plus LinkMovementMethod, so a
        // tap on the link runs onUrlClick instead of plain text being shown.
        if (onUrlClick != null) {
            item.findViewById<TextView>(R.id.descriptionTextView).movementMethod = LinkMovementMethod.getInstance()
            item.findViewById<TextView>(R.id.descriptionTextView).linksClickable = true
            item.findViewById<TextView>(R.id.descriptionTextView).setTextKeyLinkSpanned(
                    description,
                    CallbackSpan(onUrlClick),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            item.findViewById<TextView>(R.id.descriptionTextView).setTextKey(description)
        }

        // Analytics gets the default English string for the title key, or the key itself if none
        // exists, so event labels do not change with the display language.
        val titleEnglish = SupercellId.sharedServices.localAssets.instantDefaultEnglishString(title) ?: title
        item.findViewById<View>(R.id.titleRow).setOnClickListener(FaqItemClickListener(item, titleEnglish))

        // The arrow angle is 90 - f*180, mirrored in RTL: at f 0 it is 90 either way, at f 1 it is
        // -90 in LTR and 270 in RTL.
        item.findViewById<ExpandableFrameLayout>(R.id.descriptionContainer).setOnStateChangeListener { f, s ->
            val rotationDir = if (ViewCompat.getLayoutDirection(item) == View.LAYOUT_DIRECTION_RTL) -1 else 1
            item.findViewById<View>(R.id.titleArrow).rotation = 90 - f * 180 * rotationDir
            // Only while expanding is the scroll view moved, with the container's bottom padding
            // passed as extra space below the row.
            if (s == ExpandableFrameLayout.State.EXPANDING) {
                scrollToShow(view!!.findViewById(R.id.faqScrollView), item, view!!.findViewById<View>(R.id.faqContainer).paddingBottom, f)
            }
        }
    }

    /**
     * These getters look the views up on each access and require the fragment's view to exist.
     */
    override val toolbar: View get() = view!!.findViewById(R.id.toolbar_wrapper)
    override val toolbarBackgrounds: List<View> get() = listOf(view!!.findViewById(R.id.toolbar_background), view!!.findViewById(R.id.toolbar_shadow))
    override val nestedScrollView: NestedScrollView get() = view!!.findViewById(R.id.faqScrollView)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_faq, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The view is tracked on every resume, not only on first creation.
        SupercellId.sharedServices.analytics.trackView("FAQ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initSingleSubPageTabButton(this.view!!.findViewById<SubPageTabLayout>(R.id.toolbar_tabs), "faq_topics_heading")

        val prefix = arguments?.getString(FAQ_ITEM_PREFIX) ?: ""

        val localAssetKeys = SupercellId.sharedServices.localAssets.allLocalizationKeys()

        data class Item(val id: Int, val title: String, val description: String)

        // Pair every numbered heading key with its description key, if present, ordered by number.
        val items = localAssetKeys
                .mapNotNull { key ->
                    key.takeIf { it.startsWith("${prefix}_item_heading_") }?.let {
                        // For key "faq_topics_v2_item_heading_12" the id is 12, and the pair is
                        // kept only if "faq_topics_v2_item_description_12" exists; the numeric
                        // sort then places 2 before 10.
                        val id = it.substringAfter("${prefix}_item_heading_").toInt()
                        val descKey = "${prefix}_item_description_${id}"
                        descKey.takeIf { localAssetKeys.contains(descKey) }?.let {
                            Item(id, key, it)
                        }
                    }
                }
                .sortedBy { it.id }

        // An optional "<prefix>_item_link_<id>" string supplies the URL; when it is absent,
        // onUrlClick stays null and the description is plain text.
        items.forEach {item ->
            val onUrlClick =
                    SupercellId.sharedServices.localAssets.instantString("${prefix}_item_link_${item.id}")
                            ?.let { url ->
                                {
                                    // The click is logged with the URL first, and the URL is
                                    // opened only if the fragment still has a MainActivity.
                                    SupercellId.sharedServices.analytics.trackEvent("FAQ", "click", "Link $url")
                                    val mainActivity = this@FaqFragment.mainActivity
                                    if (mainActivity != null) {
                                        mainActivity.openUrl(url)
                                    }
                                }
                            }
            // Items are compared by data-class value, so only the first item after sorting is
            // treated as first and loses its separator.
            addFaqItem(item.title, item.description, item == items.first(), onUrlClick)
        }
    }

    companion object {
        /**
         * Argument key shared by newBodyFragment, which writes it, and onViewCreated, which reads
         * it.
         */
        private const val FAQ_ITEM_PREFIX = "faqItemPrefix"
    }

}
