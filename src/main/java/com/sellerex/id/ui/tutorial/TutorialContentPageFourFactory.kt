/*
 * Builds the fourth tutorial content page from tutorial_4.png, the page_3 title, content and
 * action-button keys, and "Intro 4".
 */
package com.sellerex.id.ui.tutorial

internal object TutorialContentPageFourFactory : () -> TutorialContentPageFragment {
    override fun invoke(): TutorialContentPageFragment {
        return TutorialContentPageFragment.newInstance(
                "tutorial_4.png",
                "tutorial_title_page_3",
                "tutorial_content_page_3",
                "tutorial_action_btn_page_3",
                "Intro 4")
    }
}
