/*
 * Keeps an ordered list of screen entries and turns each push, pop, replace or reset into one
 * fragment transaction that fills three containers with the top entry's navigation, head and body
 * fragments. Each entry names its fragment classes, and tags derived from those class names let
 * entries share fragments: fragments of entries still lower on the stack are detached, and those
 * of dropped entries are removed. A transition coordinator sequences each animated change: the
 * default one starts once every new fragment has laid out and finishes when both animate-in and
 * animate-out are done, and after that the previous entry's fragments are detached or removed.
 * Every mutator only logs and does nothing once the fragment manager has saved its state.
 */
package com.sellerex.id.ui

import android.os.Parcelable
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sellerex.id.R
import com.sellerex.id.ui.BaseFragment.EnterTransition
import com.sellerex.id.ui.BaseFragment.ExitTransition
import com.sellerex.id.util.addArgument
import com.sellerex.id.util.all
import com.sellerex.id.util.always
import com.sellerex.id.util.both
import com.sellerex.id.util.dp
import com.sellerex.id.util.dropLast
import com.sellerex.id.util.plus
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.success
import com.sellerex.id.util.successUiWith
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class BackStack(
        private val mainActivity: MainActivity,
        private val supportFragmentManager: FragmentManager,
        val animateChangeCallback: () -> Unit,
        vararg entries: Entry
) {
    companion object {
        const val KEY = "backstack"
    }

    /**
     * Holds the coordinator of the last animated change. It is cancelled and cleared as soon as
     * the next change starts.
     */
    private var transitionCoordinator: TransitionCoordinator? = null
    /**
     * Each change assigns a new list instead of mutating this one, so the old reference can be
     * passed to handleBackStackStateChange as the previous state.
     */
    internal var entries = ArrayList(entries.toList())
        private set

    /**
     * True only while a coordinator is stored and its transitionDone is still pending. It is false
     * after an unanimated change.
     */
    val transitionInProgress
        get() = transitionCoordinator?.inProgress ?: false

    /**
     * Removes fragments in the navigation, head or body containers whose tag belongs to none of
     * the given entries. Fragments in other containers are never touched.
     */
    private fun cleanUpInvalidFragments(entries: ArrayList<Entry>) {
        val supportedRootViews = setOf(R.id.navigation, R.id.head, R.id.body)
        val supportedFragmentTags = entries.flatMap { setOf(it.navigationFragmentTag(mainActivity), it.headFragmentTag(mainActivity), it.bodyFragmentTag) }.toSet()
        val fragmentsToDelete = supportFragmentManager.fragments.filter { supportedRootViews.contains(it.id) && !supportedFragmentTags.contains(it.tag) }
        if (fragmentsToDelete.isNotEmpty()) {
            val removeFragmentsTransaction = supportFragmentManager.beginTransaction().setReorderingAllowed(true)
            fragmentsToDelete.forEach { removeFragmentsTransaction.remove(it) }
            removeFragmentsTransaction.commit()
        }
    }

    /**
     * Every new fragment carries its entry as an argument under BACK_STACK_ENTRY.
     */
    private fun createBodyFragment(entry: Entry) =
            entry.newBodyFragment(mainActivity).addArgument(Entry.BACK_STACK_ENTRY, entry)

    private fun createHeadFragment(entry: Entry) =
            entry.newHeadFragment(mainActivity).addArgument(Entry.BACK_STACK_ENTRY, entry)

    private fun createNavigationFragment(entry: Entry) =
            entry.newNavigationFragment(mainActivity).addArgument(Entry.BACK_STACK_ENTRY, entry)

    private fun getFragmentTags(entry: Entry): Set<String> {
        return setOf(entry.navigationFragmentTag(mainActivity), entry.headFragmentTag(mainActivity), entry.bodyFragmentTag)
    }

    private fun getHeadSharedElements(entry: Entry): Set<Int> {
        return entry.headFragmentClass(mainActivity).sharedElements
    }

    private fun getHeadTag(entry: Entry): String {
        return entry.headFragmentTag(mainActivity)
    }

    private fun getNavigationSharedElements(entry: Entry): Set<Int> {
        return entry.navigationFragmentClass(mainActivity).sharedElements
    }

    private fun getNavigationTag(entry: Entry): String {
        return entry.navigationFragmentTag(mainActivity)
    }

    /**
     * from and to are the old and new entry lists, and forward sets the animation direction. With
     * isUserTriggered false, nothing animates and both halves of the transition are marked done at
     * once.
     */
    private fun handleBackStackStateChange(from: List<Entry>, to: List<Entry>, forward: Boolean, isUserTriggered: Boolean, transitionCoordinator: TransitionCoordinator) {
        val previousEntry: Entry? = from.lastOrNull()
        val toEntry = to.last()

        // Nothing happens when the new top entry equals the old one, for example when an entry is
        // replaced by an equal entry.
        if (toEntry == previousEntry) {
            return
        }

        // This compares against the bottom entry of the old list, not the one below the top.
        // Popping [A, B] to [A] while B's startTransition is still active gives true, but popping
        // [A, B, C] to [A, B] gives false.
        val canceledAnimationsDuringAnimateIn = !forward && from.take(2).firstOrNull() == toEntry && this.transitionCoordinator?.startTransition?.isActive == true

        // Cancelling fails every deferred of the old coordinator. Its transitionDone then fails
        // with a CancellationException, which is not a NoViewException, so that transition never
        // hides its previous fragments: those that neither the old nor the new entries use are
        // removed here.
        if (transitionInProgress) cleanUpInvalidFragments(ArrayList(from + to))
        // Cancelling fails the old coordinator's deferreds, so its success handlers
        // (animateChangeCallback and hidePreviousFragments) do not run for the abandoned change.
        this.transitionCoordinator?.cancel()
        this.transitionCoordinator = null

        // the previous entry is only animated out on a user-triggered change that doesn't interrupt an animation in progress
        val fromEntry = if (isUserTriggered && !canceledAnimationsDuringAnimateIn) previousEntry else null

        // slide only when pushing an entry that slides in, or when going back from one
        val slideOnEnter = if (forward) toEntry.slideOnEnter else (fromEntry?.slideOnEnter
                ?: false) && from.size > 1

        // the navigation fragment is only faded in and out when the entries use different ones
        val disappearingNavigation = getNavigationTag(toEntry) != fromEntry?.let { getNavigationTag(it) }
        // Only ids found in both the old and new navigation classes animate as shared elements.
        // With no previous entry the set is empty.
        val navigationSharedElements = getNavigationSharedElements(toEntry).intersect(fromEntry?.let { getNavigationSharedElements(it) }
                ?: emptySet())

        // the head fragment is only faded in and out when the entries use different ones
        val disappearingHeader = getHeadTag(toEntry) != fromEntry?.let { getHeadTag(it) }
        val headSharedElements = getHeadSharedElements(toEntry).intersect(fromEntry?.let { getHeadSharedElements(it) }
                ?: emptySet())

        // One transaction holds every remove, detach, attach and add, so the three containers
        // change together on commit.
        val transaction = supportFragmentManager.beginTransaction().setReorderingAllowed(true)

        // we remove any other fragments that should not exist
        val otherEntries = from.minus(to)
        // This collects tags of entries dropped from the stack, minus those the new or previous
        // entry still uses. The previous entry's fragments stay so they can animate out, and
        // hidePreviousFragments deals with them later. When popping [A, B], for example, this set
        // is empty.
        val supportedFragmentTags = otherEntries.flatMap { getFragmentTags(it) }.minus(getFragmentTags(toEntry))
                .minus(fromEntry?.let { getFragmentTags(it) } ?: emptySet<String>())
        supportedFragmentTags.forEach { tag ->
            supportFragmentManager.findFragmentByTag(tag)?.let {
                transaction.remove(it)
            }
        }

        // fragments of the entries still on the stack, other than the new and the previous one, are detached
        val detachByDefaultFragmentTags = to.flatMap { getFragmentTags(it) }.minus(getFragmentTags(toEntry)).minus(fromEntry?.let { getFragmentTags(it) } ?: emptySet())
        // Fragments that are already detached are skipped, so no redundant detach is queued.
        detachByDefaultFragmentTags.forEach { tag ->
            supportFragmentManager.findFragmentByTag(tag)?.let {
                if (!it.isDetached)
                    transaction.detach(it)
            }
        }

        // prepare background
        val backgroundFragment = supportFragmentManager.findFragmentByTag(getNavigationTag(toEntry))?.also {
            // A fragment that already exists under the tag is reused and reattached if an earlier
            // change detached it; otherwise a new one is added under that tag. This is how entries
            // with the same navigation class share one fragment.
            if (it.isDetached)
                transaction.attach(it)
        } ?: createNavigationFragment(toEntry).also {
            transaction.add(R.id.navigation, it, getNavigationTag(toEntry))
        }

        // prepare header
        val headerFragment = supportFragmentManager.findFragmentByTag(getHeadTag(toEntry))?.also {
            if (it.isDetached)
                transaction.attach(it)
        } ?: createHeadFragment(toEntry).also {
            transaction.add(R.id.head, it, getHeadTag(toEntry))
        }

        // prepare body
        val panelFragment = supportFragmentManager.findFragmentByTag(toEntry.bodyFragmentTag)?.also {
            if (it.isDetached)
                transaction.attach(it)
        } ?: createBodyFragment(toEntry).also {
            transaction.add(R.id.body, it, toEntry.bodyFragmentTag)
        }

        // Only the items that are BaseFragment instances reach onCreate, and the default
        // coordinator waits for their viewLaidOut before it starts.
        val it = listOf(backgroundFragment, headerFragment, panelFragment)
        // the new fragments are animated in only on a user-triggered change that doesn't interrupt an animation in progress
        if (isUserTriggered && !canceledAnimationsDuringAnimateIn) {
            // The coordinator is stored only on this path, so after an unanimated change
            // transitionInProgress stays false.
            transitionCoordinator.onCreate(it.mapNotNull { it as? BaseFragment })
            this.transitionCoordinator = transitionCoordinator

            val list = listOfNotNull(
                    backgroundFragment.animateIn(if (disappearingNavigation) EnterTransition.FADE_IN else EnterTransition.PAGE_CHANGED, forward, transitionCoordinator, navigationSharedElements),
                    headerFragment.animateIn(if (disappearingHeader) EnterTransition.FADE_IN else EnterTransition.PAGE_CHANGED, forward, transitionCoordinator, headSharedElements),
                    panelFragment.animateIn(if (slideOnEnter) EnterTransition.SLIDE_IN else EnterTransition.FADE_IN, forward, transitionCoordinator)
            )
            // Animate-in counts as done when every started animation has finished, whether it
            // succeeded or not. listOfNotNull drops fragments whose animateIn returned null.
            all(list).always(transitionCoordinator::onAnimateInDone)
        } else {
            // With no animation, animate-in is marked done at once, so transitionDone depends only
            // on animate-out.
            transitionCoordinator.onAnimateInDone()
        }

        // commit only schedules the transaction, so new fragments are added on a later main-loop
        // pass, after animateIn has been called on them.
        transaction.commit()

        // There is a previous entry to animate out only on a user-triggered change that did not
        // interrupt an animate-in. Otherwise animate-out is marked done at once in the else
        // branch, as during initialize.
        if (fromEntry != null) {
            // only the navigation and head fragments that change are animated out
            val backgroundToDelete = if (disappearingNavigation) supportFragmentManager.findFragmentByTag(getNavigationTag(fromEntry)) else null

            val list2 = listOfNotNull(
                    backgroundToDelete?.let { backgroundToDelete ->
                        backgroundToDelete.animateOut(ExitTransition.FADE_OUT, forward, transitionCoordinator, navigationSharedElements)
                    },

                    (if (disappearingHeader) supportFragmentManager.findFragmentByTag(getHeadTag(fromEntry)) else null)?.let { headerToDelete ->
                        headerToDelete.animateOut(ExitTransition.FADE_OUT, forward, transitionCoordinator, headSharedElements)
                    },

                    supportFragmentManager.findFragmentByTag(fromEntry.bodyFragmentTag)?.let { panelToDelete ->
                        panelToDelete.animateOut(if (slideOnEnter) ExitTransition.SLIDE_OUT else ExitTransition.FADE_OUT, forward, transitionCoordinator)
                    }
            )

            // Animate-out counts as done once all started exit animations have settled.
            all(list2).always(transitionCoordinator::onAnimateOutDone)

            // The previous entry is cleaned up after both halves finish, or on a NoViewException.
            // Any other failure, including cancellation, leaves its fragments in place.
            transitionCoordinator.transitionDone.subscribeUiWith(this, { _, _ ->
                hidePreviousFragments(to, fromEntry, disappearingNavigation, disappearingHeader)
            }, { _, it ->
                if (it is BaseFragment.NoViewException) {
                    hidePreviousFragments(to, fromEntry, disappearingNavigation, disappearingHeader)
                }
            })
        } else {
            transitionCoordinator.onAnimateOutDone()
        }

        if (isUserTriggered) {
            // animateChangeCallback runs only after startTransition succeeds, which for the
            // default coordinator means every new fragment has laid out.
            transitionCoordinator.startTransition.successUiWith(this) { _, _ -> animateChangeCallback() }
        }
    }

    /**
     * Called when a transition ends, with newEntry holding the entry that was on top before. If
     * that entry is still in the stack (after a push), its fragments are detached so they can be
     * reattached later; otherwise (after a pop) they are removed. Navigation and head fragments
     * are touched only when they changed, because a shared one is the fragment now on screen.
     */
    fun hidePreviousFragments(entries: List<Entry>, newEntry: Entry, navigationChanged: Boolean, headChanged: Boolean) {
        val transaction = supportFragmentManager.beginTransaction().setReorderingAllowed(true)

        if (entries.contains(newEntry)) {
            if (navigationChanged) {
                supportFragmentManager.findFragmentByTag(getNavigationTag(newEntry))?.let {
                    if (!it.isDetached) {
                        transaction.detach(it)
                    }
                }
            }
            if (headChanged) {
                supportFragmentManager.findFragmentByTag(getHeadTag(newEntry))?.let {
                    if (!it.isDetached) {
                        transaction.detach(it)
                    }
                }
            }
            supportFragmentManager.findFragmentByTag(newEntry.bodyFragmentTag)?.let {
                if (!it.isDetached) {
                    transaction.detach(it)
                }
            }
        } else {
            if (navigationChanged) {
                supportFragmentManager.findFragmentByTag(getNavigationTag(newEntry))?.let {
                    transaction.remove(it)
                }
            }
            if (headChanged) {
                supportFragmentManager.findFragmentByTag(getHeadTag(newEntry))?.let {
                    transaction.remove(it)
                }
            }
            supportFragmentManager.findFragmentByTag(newEntry.bodyFragmentTag)?.let {
                transaction.remove(it)
            }
        }
        // commitNow applies the change synchronously, so later lookups by tag no longer find these
        // fragments. It throws if the fragment manager has already saved state.
        transaction.commitNow()
    }

    /**
     * Plays ENTER on the top entry's fragments, starting once all their views have laid out. On an
     * empty stack it does nothing.
     */
    fun animateEnter() {
        val it = peek()
        if (it != null) {
            val list = listOf(
                    supportFragmentManager.findFragmentByTag(getNavigationTag(it)),
                    supportFragmentManager.findFragmentByTag(getHeadTag(it)),
                    supportFragmentManager.findFragmentByTag(it.bodyFragmentTag)
            ).mapNotNull { it as? BaseFragment }

            val transitionCoordinator = object : BaseFragment.TransitionCoordinator {
                override val startTransition = all(list.map { it.viewLaidOut })
            }

            list.forEach {
                it.animateIn(EnterTransition.ENTER, true, transitionCoordinator)
            }
        }
    }

    /**
     * Plays EXIT on the top entry's fragments at once, because the start deferred is already
     * complete. Fragments not found by their tag are skipped.
     */
    fun animateExit() {
        val it = peek()
        if (it != null) {
            val list = listOf(
                    supportFragmentManager.findFragmentByTag(getNavigationTag(it)),
                    supportFragmentManager.findFragmentByTag(getHeadTag(it)),
                    supportFragmentManager.findFragmentByTag(it.bodyFragmentTag)
            )

            val transitionCoordinator = object : BaseFragment.TransitionCoordinator {
                override val startTransition = CompletableDeferred(Unit)
            }

            list.forEach { fragment ->
                fragment?.animateOut(ExitTransition.EXIT, false, transitionCoordinator)
            }
        }
    }

    /**
     * Peeks the last entry without removing it.
     */
    fun peek(): Entry? {
        return entries.lastOrNull()
    }

    /**
     * Attempts to change fragments backwards.
     *
     * @return true if handled
     * @return false if this BackStack should not handle the event
     */
    fun pop(): Boolean {
        // The last remaining entry is never popped, and false lets the caller handle back itself.
        // When state is saved, the pop is skipped but still reported as handled.
        if (entries.size > 1) {
            if (supportFragmentManager.isStateSaved) {
                Log.w(BackStack::class.java.canonicalName, "Cannot pop because state is already saved")
            } else {
                val old = entries
                entries = old.dropLast(1)
                handleBackStackStateChange(old, entries, false, true, DefaultTransitionCoordinator())
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Push a new entry onto the stack.
     */
    fun push(entry: Entry, transitionCoordinator: TransitionCoordinator? = null) {
        // A caller-supplied coordinator decides when the transition starts. Without one, the
        // default coordinator waits for the new fragments to lay out.
        if (supportFragmentManager.isStateSaved) {
            Log.w(BackStack::class.java.canonicalName, "Cannot push because state is already saved")
        } else {
            val old = entries
            entries = entries + entry
            handleBackStackStateChange(old, entries, true, true, transitionCoordinator
                    ?: DefaultTransitionCoordinator())
        }
    }

    /**
     * If the stack is not empty, replaces the top entry with a new one.
     */
    fun replace(entry: Entry): Boolean {
        // Replacing animates forward like a push. When state is saved it returns true without
        // replacing anything.
        return if (entries.size > 0) {
            if (supportFragmentManager.isStateSaved) {
                Log.w(BackStack::class.java.canonicalName, "Cannot replace because state is already saved")
            } else {
                val old = entries
                entries = entries.dropLast(1) + entry
                handleBackStackStateChange(old, entries, true, true, DefaultTransitionCoordinator())
            }
            true
        } else {
            false
        }
    }

    /**
     * Resets the current BackStack entries and transitions backwards to the provided ones.
     */
    fun resetTo(vararg stack: Entry) {
        if (supportFragmentManager.isStateSaved) {
            Log.w(BackStack::class.java.canonicalName, "Cannot reset because state is already saved")
        } else {
            val old = entries
            // The whole stack is swapped and the transition runs backwards. Fragments of old
            // entries are removed unless the new top entry, the previous top entry or an entry
            // still on the stack uses them.
            entries = arrayListOf(*stack)
            handleBackStackStateChange(old, entries, false, true, DefaultTransitionCoordinator())
        }
    }

    /**
     * Builds fragments for the current entries without animation. Stray fragments in the
     * containers are removed first, and the empty old list means there is no previous entry to
     * animate out.
     */
    fun initialize() {
        cleanUpInvalidFragments(entries)
        handleBackStackStateChange(emptyList(), entries, true, false, DefaultTransitionCoordinator())
    }

    override fun toString(): String {
        return entries.joinToString(", ")
    }

    abstract class Entry: Parcelable {
        companion object {
            const val BACK_STACK_ENTRY = "backStackEntry"

            /**
             * Uses 45% of the width between the margins, at least 180dp and leaving at least 300dp of that width
             */
            fun defaultHeadWidth(width: Int, marginLeft: Int, marginRight: Int): Int {
                // Taking one dp as one pixel: width 1000 with margins 50 gives an ideal width of
                // 405, between the minimum of 180 and the maximum of 600, so the result is 455.
                // Width 500 with no margins gives an ideal of 225 but a maximum of 200, so the
                // result is 200. When the minimum exceeds the maximum, the minimum wins because it
                // is checked first.
                val idealHeadWidth = (width - marginLeft - marginRight) * 0.45f
                val maxHeadWidth = (width - marginLeft - marginRight) - 300.dp
                val minHeadWidth = 180.dp
                val headWidth = if (idealHeadWidth.compareTo(minHeadWidth) < 0) minHeadWidth else if (idealHeadWidth.compareTo(maxHeadWidth) > 0) maxHeadWidth else idealHeadWidth

                // The left margin is added back, so the result is an x position, not a width.
                return marginLeft + headWidth.roundToInt()
            }
        }

        open val shouldDelayBodyAnimation = false

        /**
         * Read when this entry is pushed, or when going back from it with at least two old
         * entries. It chooses slide over fade for the body.
         */
        abstract val slideOnEnter: Boolean

        open val isFullWidthOnTablet = false

        open val isShownOnMaintenanceMode = false

        abstract val bodyFragmentClass: Class<out BaseFragment>

        /**
         * Tags default to class names, so entries with the same fragment class share one fragment
         * under one tag.
         */
        open val bodyFragmentTag: String get() = bodyFragmentClass.name

        abstract fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment>
        open fun headFragmentTag(mainActivity: MainActivity): String = headFragmentClass(mainActivity).name

        open fun headBackgroundImageSrcKey(mainActivity: MainActivity): String? = null
        open fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean = false
        open fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean = true

        abstract fun headHeight(mainActivity: MainActivity, availableHeight: Int, headTopMargin: Int, headBottomMargin: Int): Int
        open fun headWidth(mainActivity: MainActivity, width: Int, marginLeft: Int, marginRight: Int): Int = defaultHeadWidth(width, marginLeft, marginRight)
        open fun panelLeftMargin(mainActivity: MainActivity, width: Int, panelInsetWidth: Int, panelPadding: Int): Int = 0
        open fun panelTopMargin(mainActivity: MainActivity, height: Int, headTopMargin: Int, headBottomMargin: Int): Int = 0

        open fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> = NavigationFragment::class.java
        /**
         * This is not open, so the tag always follows navigationFragmentClass.
         */
        fun navigationFragmentTag(mainActivity: MainActivity): String = navigationFragmentClass(mainActivity).name

        /**
         * Fragment.instantiate creates the fragment by class name through its no-argument
         * constructor. The cast fails if the class is not a BaseFragment.
         */
        open fun newBodyFragment(mainActivity: MainActivity): BaseFragment = Fragment.instantiate(mainActivity, bodyFragmentClass.name) as BaseFragment
        open fun newHeadFragment(mainActivity: MainActivity): BaseFragment = Fragment.instantiate(mainActivity, headFragmentClass(mainActivity).name) as BaseFragment
        fun newNavigationFragment(mainActivity: MainActivity): NavigationBaseFragment = Fragment.instantiate(mainActivity, navigationFragmentClass(mainActivity).name) as NavigationBaseFragment
    }

    /**
     * Adds the hooks that BackStack drives to the fragment-facing coordinator: onCreate with the
     * new fragments, completion of animate-in and animate-out, and cancel when a newer change
     * interrupts.
     */
    interface TransitionCoordinator: BaseFragment.TransitionCoordinator {
        fun onAnimateInDone()
        fun onAnimateOutDone()
        fun onCreate(newFragments: List<BaseFragment>)
        fun cancel()
        val transitionDone: Deferred<*>
        val inProgress: Boolean
    }

    private class DefaultTransitionCoordinator: TransitionCoordinator {
        override val startTransition = CompletableDeferred<Unit>()

        private val animateInDone = CompletableDeferred<Unit>()
        private val animateOutDone = CompletableDeferred<Unit>()
        /**
         * transitionDone combines the two halves, and inProgress counts it as running while it is
         * still active.
         */
        override val transitionDone = both(animateInDone, animateOutDone)

        override fun onAnimateInDone() {
            animateInDone.complete(Unit)
        }

        override fun onAnimateOutDone() {
            animateOutDone.complete(Unit)
        }

        override fun onCreate(newFragments: List<BaseFragment>) {
            // startTransition completes once all the new fragments' viewLaidOut deferreds succeed.
            all(newFragments.map { it.viewLaidOut }).success {
                startTransition.complete(Unit)
            }
        }

        override fun cancel() {
            // Any complete call after these has no effect, so a late onAnimateInDone cannot turn a
            // cancelled transition into a finished one.
            startTransition.completeExceptionally(CancellationException())
            animateInDone.completeExceptionally(CancellationException())
            animateOutDone.completeExceptionally(CancellationException())
        }

        override val inProgress: Boolean
            get() = transitionDone.isActive
    }
}
