/*
 * Builds a tutorial image page fragment given only the image tutorial_4.png.
 */
package com.sellerex.id.ui.tutorial

internal object TutorialImagePageFourFactory : () -> TutorialImagePageFragment {
    override fun invoke(): TutorialImagePageFragment {
        return TutorialImagePageFragment.newInstance("tutorial_4.png")
    }
}
