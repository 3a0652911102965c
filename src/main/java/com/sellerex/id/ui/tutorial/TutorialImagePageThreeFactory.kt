/*
 * Builds a tutorial image page fragment given only the image tutorial_3.png.
 */
package com.sellerex.id.ui.tutorial

internal object TutorialImagePageThreeFactory : () -> TutorialImagePageFragment {
    override fun invoke(): TutorialImagePageFragment {
        return TutorialImagePageFragment.newInstance("tutorial_3.png")
    }
}
