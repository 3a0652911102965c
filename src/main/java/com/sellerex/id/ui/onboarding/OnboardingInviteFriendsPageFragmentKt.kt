/*
 * Exposes a View's layout params typed as ConstraintLayout params.
 */
@file:JvmName("OnboardingInviteFriendsPageFragmentKt")

package com.sellerex.id.ui.onboarding

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The safe cast yields null when the params are missing or of another type.
 */
internal fun View.getConstraintLayoutParams() = layoutParams as? ConstraintLayout.LayoutParams
