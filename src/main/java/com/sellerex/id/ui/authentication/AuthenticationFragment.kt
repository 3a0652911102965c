/*
 * Builds the sign-in start screen from three fragments: a body with login and register actions, a
 * head that only inflates a layout, and a navigation bar. A parcelable back stack entry ties them
 * together. It tells MainActivity which head, navigation and body classes to use, and it computes
 * the head height by clamping a logo position. Its showBackButton flag is read by both the
 * navigation fragment and the body, and each shows either a back button or a logo. The body
 * fetches two localized strings one after the other and turns them into a styled register link.
 */
package com.sellerex.id.ui.authentication

import android.graphics.Color
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.linear
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.util.DrawableUtil
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.dp
import com.sellerex.id.util.springEntry

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

/**
 * Body fragment of the start screen, named by bodyFragmentClass of its BackStackEntry.
 */
class AuthenticationFragment : BaseFragment() {

    data class BackStackEntry(
        val showBackButton: Boolean = false
    ) : BackStack.Entry(), KParcelable {

        /**
         * Reads the single byte that writeToParcel writes, so both must change together; any
         * nonzero byte restores true.
         */
        constructor(parcel: Parcel) : this(
            parcel.readByte() != 0.toByte()
        )

        /**
         * The screen slides in only when it was pushed with a back button, and appears without a
         * slide otherwise.
         */
        override val slideOnEnter: Boolean = showBackButton

        override val shouldDelayBodyAnimation: Boolean = true

        override fun headHeight(
            mainActivity: MainActivity,
            screenHeight: Int,
            topInset: Int,
            bottomInset: Int
        ): Int {
            // Delegates to the companion so the height can also be computed without an entry
            // instance.
            return Companion.headHeight(screenHeight, topInset, bottomInset)
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = HeadFragment::class.java
        override fun shouldHeadShowIconRain(mainActivity: MainActivity) = true

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeByte(if (showBackButton) 1 else 0)
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            // In mobile landscape the base class's navigation fragment is used, so the FAQ button
            // and fade-in of NavigationFragment appear only in other configurations.
            return if (mainActivity.resources.isMobileLandscape) {
                super.navigationFragmentClass(mainActivity)
            } else {
                NavigationFragment::class.java
            }
        }

        override val bodyFragmentClass: Class<out BaseFragment> = AuthenticationFragment::class.java

        companion object {
            fun headHeight(
                screenHeight: Int,
                topInset: Int,
                bottomInset: Int
            ): Int {
                // Example with 1px per dp: screenHeight 800, topInset 24, bottomInset 48 gives
                // usable 728 and suggested 488. The minimum is 65+663/2=396 and the maximum is
                // 1456/3=485, so 488 is cut to 485 and 509 is returned. Integer division truncates
                // at each step.
                val marginRegular = 65.dp.roundToInt()

                val usableHeight = screenHeight - topInset - bottomInset
                val logoSuggestedPosition = usableHeight - 240.dp.roundToInt()

                val minPosition = marginRegular + ((usableHeight - marginRegular) / 2)
                val maxPosition = usableHeight * 2 / 3

                // Clamp the suggested position, the lower bound taking precedence
                val logoPosition = when {
                    logoSuggestedPosition < minPosition -> minPosition
                    logoSuggestedPosition > maxPosition -> maxPosition
                    else -> logoSuggestedPosition
                }

                // logoPosition is measured inside the usable area, so the top inset is added back
                // to give a height from the screen top.
                return topInset + logoPosition
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    class HeadFragment : BaseFragment() {

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(
                R.layout.fragment_authentication_head,
                container,
                false
            )
        }
    }

    class NavigationFragment : NavigationBaseFragment() {

        /**
         * Looked up on every access through requireView, so reading it before the view exists or
         * after it is destroyed throws.
         */
        override val closeButton: View?
            get() = requireView().findViewById<ImageButton>(R.id.navigation_close_button)

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(
                R.layout.fragment_authentication_navigation,
                container,
                false
            )
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // A missing entry counts as showBackButton false, so the logo is shown.
            val entry = backStackEntry() as BackStackEntry?
            val showBackButton = entry?.showBackButton ?: false

            val backButton = requireView().findViewById<ImageButton>(R.id.navigation_back_button).apply {
                isVisible = showBackButton
                setOnClickListener { handleBackAction(it) }
            }

            val logo = requireView().findViewById<ImageView>(R.id.navigation_logo).apply {
                isVisible = !showBackButton
            }

            val faqButton = requireView().findViewById<Button>(R.id.faqButton)

            faqButton.setOnClickListener {
                mainActivity?.push(
                    FaqFragment.BackStackEntry(
                        showProfile = false
                    )
                )

                SupercellId.sharedServices.analytics.trackEvent("Authentication", "click", "FAQ")
            }

            // Only one of the back button or the logo joins the list, matching their visibility;
            // listOfNotNull drops a null closeButton.
            transitionViews = listOfNotNull(
                if (showBackButton) backButton else logo,
                closeButton,

                requireView().findViewById<View>(R.id.navigation_divider),
                faqButton,
                requireView().findViewById<View>(R.id.faqButtonDivider)
            )

            // super runs last, after transitionViews has been assigned.
            super.onViewCreated(view, savedInstanceState)
        }

        /**
         * The logo is faded in even when it is hidden because the back button is showing. Each
         * view starts at alpha 0 and fades to 1 over 300ms after a 900ms delay, once it has been
         * laid out.
         */
        override fun animateEntry(view: View) {
            listOf(
                requireView().findViewById<ImageView>(R.id.navigation_logo),
                requireView().findViewById<View>(R.id.navigation_divider),
                requireView().findViewById<Button>(R.id.faqButton),
                requireView().findViewById<View>(R.id.faqButtonDivider)
            ).forEach { view1 ->

                view1.alpha = 0f
                view1.afterLaidOut {
                    // Layout can finish after the fragment is detached, and in that case no
                    // animation is started.
                    if (isAdded) {
                        view1.animate()
                                .alpha(1f)
                                .setStartDelay(900L)
                                .setDuration(300L)
                                .setInterpolator(linear)
                                .start()
                    }
                }
            }

            closeButton?.springEntry(if (resources.isMobileLandscape) 700L else 500L)
        }

        companion object {
            @JvmField
            val sharedElements = setOf(R.id.navigation_close_button)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_authentication,
            container,
            false
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Does nothing when mainActivity is null; otherwise pushes whatever entry the activity's
        // loginFlowBackStackEntry returns.
        requireView().findViewById<Button>(R.id.loginButton).setOnClickListener {
            mainActivity?.apply {
                push(loginFlowBackStackEntry())
            }
        }

        requireView().findViewById<TextView>(R.id.register).apply {
            // LinkMovementMethod routes taps in the text to clickable spans, and the transparent
            // highlight hides the tap highlight.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
        }

        // The string callbacks may arrive after the view is destroyed; holding the TextView weakly
        // means a collected view just returns null and nothing is set.
        val reg = WeakReference(requireView().findViewById<TextView>(R.id.register))

        // The button label is requested only after the description arrives, so both texts are
        // applied together in one assignment.
        SupercellId.sharedServices.localAssets.getString("start_register_description") { regDescription ->
            SupercellId.sharedServices.localAssets.getString("start_register_btn") { regButton ->
                reg.get()?.apply {
                    // Spaces inside the button label become non-breaking so the label never wraps
                    // partway through; the replacement keeps its length equal to regButton.length.
                    context?.let { context ->
                        text = SpannableStringBuilder()
                                .append(regDescription)
                                .append("  ")
                                .append(regButton.replace(' ', '\u00A0'))
                                .append("  ").also {
                                    // Example: description "Desc" and button "Sign up" give "Desc
                                    // Sign up  " of length 15. The color covers 15-2-7=6 to 15,
                                    // which is the label plus the two trailing spaces.
                                    it.setSpan(
                                        ForegroundColorSpan(
                                            ResourcesCompat.getColor(
                                                resources,
                                                R.color.text_blue,
                                                null
                                            )
                                    ), it.length - 2 - regButton.length, it.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)

                            val regIcon = DrawableUtil.getRegisterArrowBitmap(context)
                            // The icon replaces the last of the two trailing spaces, index 14 in
                            // the example, and is aligned to the text bottom.
                            it.setSpan(
                                    ImageSpan(context, regIcon, ImageSpan.ALIGN_BOTTOM),
                                    it.length - 1,
                                    it.length,
                                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                            )

                            // Uses the same range as the color span, so the colored label, the gap
                            // and the arrow share this span.
                            it.setSpan(
                                    RegisterButtonSpan(this, context, this@AuthenticationFragment, regButton),
                                    it.length - 2 - regButton.length,
                                    it.length,
                                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                }
            }
        }

        // Reads the same flag as NavigationFragment. The ?. calls skip toolbar views that the
        // inflated layout does not contain.
        val entry = backStackEntry() as BackStackEntry?
        val showBackButton = entry?.showBackButton ?: false
        requireView().findViewById<ImageButton>(R.id.toolbar_back_button)?.isVisible = showBackButton
        requireView().findViewById<ImageButton>(R.id.toolbar_back_button)?.setOnClickListener {
            // Goes straight to the activity's backAction, while the navigation bar's back button
            // uses handleBackAction.
            mainActivity?.backAction()
        }
        requireView().findViewById<ImageView>(R.id.toolbar_logo)?.isVisible = !showBackButton

        // Repeats the navigation bar's FAQ action: push the FAQ screen without a profile, then
        // record the click.
        requireView().findViewById<Button>(R.id.toolbar_faq_button)?.apply {
            setOnClickListener {
                mainActivity?.push(
                    FaqFragment.BackStackEntry(
                        showProfile = false
                    )
                )

                SupercellId.sharedServices.analytics.trackEvent("Authentication", "click", "FAQ")
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back from FAQ or login records another view.
        SupercellId.sharedServices.analytics.trackView("Authentication")
    }
}
