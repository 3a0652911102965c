/*
 * Builds the second tutorial content page from tutorial_2.png, the page_1 title, content and
 * action-button keys, and "Intro 2".
 */
package com.sellerex.id.ui.tutorial

internal object TutorialContentPageTwoFactory : () -> TutorialContentPageFragment {
    override fun invoke(): TutorialContentPageFragment {
        return TutorialContentPageFragment.newInstance(
                "tutorial_2.png",
                "tutorial_title_page_1",
                "tutorial_content_page_1",
                "tutorial_action_btn_page_1",
                "Intro 2")
    }
}
