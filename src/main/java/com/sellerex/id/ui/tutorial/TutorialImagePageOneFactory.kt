/*
 * Builds a tutorial image page fragment given only the image tutorial_1.png.
 */
package com.sellerex.id.ui.tutorial

internal object TutorialImagePageOneFactory : () -> TutorialImagePageFragment {
    override fun invoke(): TutorialImagePageFragment {
        return TutorialImagePageFragment.newInstance("tutorial_1.png")
    }
}
