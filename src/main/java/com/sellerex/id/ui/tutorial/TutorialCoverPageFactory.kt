/*
 * Builds the tutorial cover page fragment, passing only the string "Intro 1".
 */
package com.sellerex.id.ui.tutorial

internal object TutorialCoverPageFactory : () -> TutorialCoverPageFragment {
    override fun invoke(): TutorialCoverPageFragment {
        return TutorialCoverPageFragment.newInstance("Intro 1")
    }
}
