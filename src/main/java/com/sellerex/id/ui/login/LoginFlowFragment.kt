/*
 * Runs the login as a five-page pager flow and holds the state its pages share: the login details,
 * PIN, bound flag and connected system. Each page fragment reaches this parent and reads or writes
 * those fields instead of keeping its own copies. BackStackEntry carries the starting login
 * details and the forcedLogin flag. newBodyFragment puts the details into the fragment arguments,
 * onCreate loads them (preferring saved state), and on a fresh start onActivityCreated can move
 * the pager straight to the email or PIN page. loginDetails, pin and bound are written in
 * onSaveInstanceState and read back in onCreate; system is not saved here.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.util.KParcelable

internal class LoginFlowFragment : FlowFragment() {
  companion object {
    private const val LOGIN_DETAILS = "loginDetails"
    private const val PIN = "pin"
    private const val BOUND = "bound"
  }

  /**
   * Each page factory is a private singleton so the fragments array holds one fixed no-argument
   * creator per page, and every call still returns a new fragment.
   */
  private class IntroPageFactory private constructor() : () -> LoginIntroPageFragment {
    companion object {
      val instance = IntroPageFactory()
    }

    override operator fun invoke(): LoginIntroPageFragment {
      return LoginIntroPageFragment()
    }
  }

  private class EnterEmailPageFactory private constructor() : () -> LoginEnterEmailPageFragment {
    companion object {
      val instance = EnterEmailPageFactory()
    }

    override operator fun invoke(): LoginEnterEmailPageFragment {
      return LoginEnterEmailPageFragment()
    }
  }

  private class EnterPinPageFactory private constructor() : () -> LoginEnterPinPageFragment {
    companion object {
      val instance = EnterPinPageFactory()
    }

    override operator fun invoke(): LoginEnterPinPageFragment {
      return LoginEnterPinPageFragment()
    }
  }

  private class ConfirmPageFactory private constructor() : () -> LoginConfirmPageFragment {
    companion object {
      val instance = ConfirmPageFactory()
    }

    override operator fun invoke(): LoginConfirmPageFragment {
      return LoginConfirmPageFragment()
    }
  }

  private class GameConnectedPageFactory private constructor() : () -> LoginGameConnectedPageFragment {
    companion object {
      val instance = GameConnectedPageFactory()
    }

    override operator fun invoke(): LoginGameConnectedPageFragment {
      return LoginGameConnectedPageFragment()
    }
  }

  /**
   * Back-stack record for this flow; writeToParcel writes loginDetails then forcedLogin, and the
   * Parcel constructor must read them in that order.
   */
  data class BackStackEntry(val loginDetails: IdLoginDetails?, val forcedLogin: Boolean) : FlowFragment.BackStackEntry(), KParcelable {
    override val bodyFragmentClass: Class<out BaseFragment> = LoginFlowFragment::class.java

    override val slideOnEnter: Boolean = false

    override fun newHeadFragment(mainActivity: MainActivity): BaseFragment {
      return FlowFragment.HeadFragment.newInstance("log_in_progress_step_1", "log_in_progress_step_2", "log_in_progress_step_3")
    }

    override fun newBodyFragment(mainActivity: MainActivity): BaseFragment {
      // The fragment built by super keeps any arguments it already has; LOGIN_DETAILS is added on
      // top and may be null.
      val fragment = super.newBodyFragment(mainActivity)
      val arguments = fragment.arguments ?: Bundle()
      arguments.putParcelable(LOGIN_DETAILS, loginDetails)
      fragment.arguments = arguments
      return fragment
    }

    override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean {
      return true
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeParcelable(loginDetails, flags)
      ParcelCompat.writeBoolean(parcel, forcedLogin)
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; changing one side alone would
     * misread the parcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<IdLoginDetails>(IdLoginDetails::class.java.classLoader),
        ParcelCompat.readBoolean(parcel))

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
        override fun createFromParcel(source: Parcel): BackStackEntry {
          return BackStackEntry(source)
        }

        override fun newArray(size: Int): Array<BackStackEntry?> {
          return arrayOfNulls(size)
        }
      }
    }
  }

  /**
   * Array order sets the page indices: 0 intro, 1 email, 2 PIN, 3 confirm, 4 game connected;
   * onActivityCreated hard-codes 1 and 2.
   */
  override val fragments: Array<() -> FlowPageFragment> = arrayOf(
      IntroPageFactory.instance,
      EnterEmailPageFactory.instance,
      EnterPinPageFactory.instance,
      ConfirmPageFactory.instance,
      GameConnectedPageFactory.instance)

  /**
   * Default value, kept only if onCreate finds no details in saved state or arguments.
   */
  var loginDetails = IdLoginDetails(null, true, false)
  var pin: String? = null
  var bound: Boolean = false
  var system: IdConnectedSystem? = null

  val forcedLogin: Boolean
    get() = forcedLoginDelegate

  /**
   * Looked up once, on first read, from this fragment's back-stack entry and then cached; false
   * when there is no entry of this type.
   */
  private val forcedLoginDelegate: Boolean by lazy(ForcedLoginSupplier())

  private inner class ForcedLoginSupplier: () -> Boolean {
    override operator fun invoke(): Boolean {
      return this@LoginFlowFragment.backStackEntry<BackStackEntry>()?.forcedLogin ?: false
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // After recreation the pager restores its own position, so the jump below happens only on a
    // fresh start.
    if (savedInstanceState != null) {
      return
    }

    val loginDetails = arguments?.getParcelable<IdLoginDetails>(LOGIN_DETAILS) as? IdLoginDetails
    // Example: email set and loginRequestSent true opens page 2 (PIN); email set but not sent
    // opens page 1; a null or empty email leaves the intro page.
    if (loginDetails != null && !loginDetails.email.isNullOrEmpty()) {
      val flowPager = requireView().findViewById<FlowPager>(R.id.flowPager)
      val enterEmailPageIndex = 1
      val enterPinPageIndex = 2
      flowPager.currentItem = if (loginDetails.loginRequestSent) enterPinPageIndex else enterEmailPageIndex
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    (savedInstanceState ?: arguments)?.apply {
      getParcelable<IdLoginDetails>(LOGIN_DETAILS)?.let {
        loginDetails = it
      }
    }
    // On a fresh start there is no saved state, so pin becomes null and bound false.
    pin = savedInstanceState?.getString(PIN)
    bound = savedInstanceState?.getBoolean(BOUND) ?: false
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putParcelable(LOGIN_DETAILS, loginDetails)
    // The PIN is written only when non-null, and onCreate then reads back null.
    pin?.let { outState.putString(PIN, it) }
    outState.putBoolean(BOUND, bound)
    super.onSaveInstanceState(outState)
  }
}
