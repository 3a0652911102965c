/*
 * Builds the fifth tutorial content page from tutorial_5.png, the page_4 title, content and
 * action-button keys, and "Intro 5".
 */
package com.sellerex.id.ui.tutorial

internal object TutorialContentPageFiveFactory : () -> TutorialContentPageFragment {
    override fun invoke(): TutorialContentPageFragment {
        return TutorialContentPageFragment.newInstance(
                "tutorial_5.png",
                "tutorial_title_page_4",
                "tutorial_content_page_4",
                "tutorial_action_btn_page_4",
                "Intro 5")
    }
}
