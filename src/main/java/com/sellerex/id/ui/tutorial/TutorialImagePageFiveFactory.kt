/*
 * Builds a tutorial image page fragment given only the image tutorial_5.png.
 */
package com.sellerex.id.ui.tutorial

internal object TutorialImagePageFiveFactory : () -> TutorialImagePageFragment {
    override fun invoke(): TutorialImagePageFragment {
        return TutorialImagePageFragment.newInstance("tutorial_5.png")
    }
}
