/*
 * Builds a tutorial image page fragment given only the image tutorial_2.png.
 */
package com.sellerex.id.ui.tutorial

internal object TutorialImagePageTwoFactory : () -> TutorialImagePageFragment {
    override fun invoke(): TutorialImagePageFragment {
        return TutorialImagePageFragment.newInstance("tutorial_2.png")
    }
}
