/*
 * Shows and edits the user's marketing subscriptions: a general email-marketing switch plus one
 * consent checkbox row per scope. Settings are fetched from ingameSettingsApi and stored in
 * subscriptions or error, and updateSettings draws from these. The ViewAnimator shows the list if
 * subscriptions are cached, the error text if only an error is cached, and the loading container
 * otherwise. Clicks are sent through SwitchMapper.delayedNext. The first callback of each mapper
 * updates the cache and views, and the second restores the views from the cache and shows the
 * error popup. Each scope row carries its Scope as the view tag, so rows can be found by scope id.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.model.IdSubscriptions.Scope
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.Switch
import com.sellerex.id.view.ViewAnimator

class SettingsSubscriptionsTabFragment : ViewPagerPageFragment() {
    /**
     * A null value means nothing is loaded yet. It is internal so the subscribeUiWith callbacks
     * can write it through the fragment argument.
     */
    internal var subscriptions: IdSubscriptions? = null
    internal var error: NormalizedError? = null
    /**
     * Mapper for the general switch. The returned IdSubscriptions replaces the whole cache before
     * redrawing. On failure the switch and the rows' enabled state go back to the cached value.
     */
    private val setSettingsSwitchMapper = SwitchMapper<IdSubscriptions>({
        subscriptions = it
        updateSettings()
    }) {
        rollbackSettings()
        mainActivity?.showErrorMessagePopup(it)
    }
    private val setScopeSettingsSwitchMappers = mutableMapOf<String, SwitchMapper<Scope>>()
    /**
     * One mapper per scope id, created on first use by getOrPut. Repeated clicks on the same scope
     * share a mapper, while different scopes are handled separately.
     */
    private fun getSetScopeSettingsSwitchMapper(id: String) = setScopeSettingsSwitchMappers.getOrPut(id) {
        SwitchMapper<Scope>(::updateScopeSettings) {
            id.let(::rollbackScopeSettings)
            mainActivity?.showErrorMessagePopup(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_subscriptions_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stops the parent from restoring this animator's saved state, so the shown child depends
        // only on updateSettings.
        requireView().findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator).isSaveFromParentEnabled =
            false

        requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).setOnClickListener {
            // Read inside the handler, so the value sent and logged (1 or 0) is the switch state
            // at click time.
            val hasPermission = requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).isChecked
            SupercellId.sharedServices.analytics.trackEvent(
                "Subscriptions",
                "click",
                "Accept marketing",
                if (hasPermission) 1L else 0L
            )
            setSettings(hasPermission)
        }

        // Draws whatever is cached first. Fetching only when nothing is cached means a recreated
        // view reuses data loaded earlier.
        updateSettings()
        if (subscriptions == null) {
            getSettings()
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Subscriptions")
    }

    /**
     * Only children tagged with a Scope count as rows. Any other child of the container is
     * ignored.
     */
    private fun findScopeViews(): List<View> {
        val container = requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer)
        return (0 until container.childCount).map { container.getChildAt(it) }
            .filter { it.tag is Scope }
    }

    private fun getSettings() {
        // Clearing the error lets updateSettings show the loading container again while a retry is
        // pending and nothing is cached.
        error = null
        // The callbacks take the fragment as f instead of capturing this. They store the result or
        // normalized error, and updateSettings is passed to redraw.
        SupercellId.sharedServices.ingameSettingsApi.getSettings().subscribeUiWith(
            this,
            { f, r -> f.subscriptions = r },
            { f, e -> f.error = NormalizedError.from(e) },
            SettingsSubscriptionsTabFragment::updateSettings,
        )
    }

    internal fun setScopeSettings(id: String, hasConsent: Boolean) {
        getSetScopeSettingsSwitchMapper(id).delayedNext(DEBOUNCE_DELAY) {
            SupercellId.sharedServices.ingameSettingsApi.setScopeSettings(id, hasConsent)
        }
    }

    private fun newScopeView(): View {
        // The container is passed only for layout params, with attachToRoot false. The row is then
        // added explicitly below.
        val view = LayoutInflater.from(context).inflate(
            R.layout.fragment_settings_list_item_subscription,
            requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer),
            false
        )
        requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer).addView(view)
        return view
    }

    private fun rollbackScopeSettings(id: String) {
        // Does nothing if the view is gone or nothing is cached. Otherwise it resets only the row
        // whose tag id matches, using the cached scope.
        val s = view?.let { subscriptions } ?: return
        val scope = s.marketingScopeConsents.firstOrNull { it.id == id } ?: return
        findScopeViews().filter { (it.tag as? Scope)?.id == id }.firstOrNull()?.updateScopeView(scope)
    }

    private fun rollbackSettings() {
        // Puts the switch back to the cached permission and matches each row's enabled state to
        // it.
        val s = view?.let { subscriptions } ?: return
        requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).isChecked = s.hasEmailMarketingPermission

        findScopeViews().forEach {
            it.findViewById<TextView>(R.id.titleTextView).isEnabled = s.hasEmailMarketingPermission
            it.findViewById<Checkbox>(R.id.consentCheckBox).isEnabled = s.hasEmailMarketingPermission
        }
    }

    private fun setSettings(hasPermission: Boolean) {
        view ?: return

        // Rows are enabled or disabled at once, before the request is scheduled. rollbackSettings
        // undoes this if the request fails.
        findScopeViews().forEach {
            it.findViewById<TextView>(R.id.titleTextView).isEnabled = hasPermission
            it.findViewById<Checkbox>(R.id.consentCheckBox).isEnabled = hasPermission
        }

        setSettingsSwitchMapper.delayedNext(DEBOUNCE_DELAY) {
            SupercellId.sharedServices.ingameSettingsApi.setSettings(hasPermission)
        }
    }

    private fun updateScopeSettings(scope: Scope) {
        // The cache is updated even when the view is gone, so the next updateSettings shows the
        // new consent. If nothing is cached it stays null.
        subscriptions = subscriptions?.let { s ->
            s.copy(
                marketingScopeConsents = s.marketingScopeConsents.map {
                    if (it.id == scope.id) it.copy(hasConsent = scope.hasConsent) else it
                }
            )
        }

        view ?: return

        findScopeViews().filter { (it.tag as? Scope)?.id == scope.id }
            .firstOrNull()?.updateScopeView(scope)
    }

    private fun View.updateScopeView(scope: Scope): View {
        // This tag is what findScopeViews and the rollback lookups rely on. The click listener is
        // replaced on every update so it holds the current scope.
        tag = scope
        findViewById<TextView>(R.id.titleTextView).text = scope.localizedName
        findViewById<Checkbox>(R.id.consentCheckBox).isChecked = scope.hasConsent
        findViewById<Checkbox>(R.id.consentCheckBox).setOnClickListener(
            ScopeClickListener(this, this@SettingsSubscriptionsTabFragment, scope)
        )
        return this
    }

    /**
     * Reads the checkbox state when clicked and forwards it with the scope id to setScopeSettings.
     */
    private fun ScopeClickListener(subscriptionScopeView: View, f: SettingsSubscriptionsTabFragment, scope: Scope): (View) -> Unit = {
        val hasConsent = subscriptionScopeView.findViewById<Checkbox>(R.id.consentCheckBox).isChecked
        f.setScopeSettings(scope.id, hasConsent)
        hasConsent
    }

    internal fun updateSettings() {
        view ?: return
        val s = subscriptions
        val e = error

        // Cached subscriptions take priority over a cached error, and the loading view is shown
        // only when neither exists.
        if (s != null) {
            // Update subscription scope views.
            requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).isChecked = s.hasEmailMarketingPermission

            val subscriptionScopeViews = findScopeViews()
            // Rows are reused by position. For example, with 3 existing rows and 5 scopes, rows 0
            // to 2 are updated and two new rows are inflated. With 2 scopes, drop(2) removes the
            // third row.
            s.marketingScopeConsents.forEachIndexed { i, scope ->
                with(subscriptionScopeViews.getOrElse(i) { newScopeView() }) {
                    updateScopeView(scope)
                    findViewById<TextView>(R.id.titleTextView).isEnabled = s.hasEmailMarketingPermission
                    findViewById<Checkbox>(R.id.consentCheckBox).isEnabled = s.hasEmailMarketingPermission
                }
            }

            subscriptionScopeViews.drop(s.marketingScopeConsents.size).forEach {
                requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer).removeView(it)
            }

            requireView().findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator).apply {
                setCurrentView(requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer))
            }
        } else if (e != null) {
            requireView().findViewById<TextView>(R.id.profileSubscriptionsErrorTextView).setTextKey(e.textKey)

            requireView().findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator).apply {
                setCurrentView(requireView().findViewById<TextView>(R.id.profileSubscriptionsErrorTextView))
            }
        } else {
            requireView().findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator).apply {
                setCurrentView(requireView().findViewById<FrameLayout>(R.id.profileSubscriptionsLoadingContainer))
            }
        }
    }

    companion object {
        /**
         * Delay used in every delayedNext call, both for the general switch and for each scope.
         */
        private const val DEBOUNCE_DELAY = 500L
    }
}
