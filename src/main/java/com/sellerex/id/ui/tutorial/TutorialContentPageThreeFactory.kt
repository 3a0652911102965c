/*
 * Builds the third tutorial content page from tutorial_3.png, the page_2 title, content and
 * action-button keys, and "Intro 3".
 */
package com.sellerex.id.ui.tutorial

internal object TutorialContentPageThreeFactory : () -> TutorialContentPageFragment {
    override fun invoke(): TutorialContentPageFragment {
        return TutorialContentPageFragment.newInstance(
                "tutorial_3.png",
                "tutorial_title_page_2",
                "tutorial_content_page_2",
                "tutorial_action_btn_page_2",
                "Intro 3")
    }
}
