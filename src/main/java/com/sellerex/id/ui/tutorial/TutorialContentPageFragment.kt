/*
 * Shows one tutorial step. newInstance stores an image key, title key, description key, action key
 * and analytics label in the arguments, and onViewCreated reads them back to fill the image,
 * title, description and button label through setSrcKey and setTextKey. Button clicks and view
 * tracking come from TutorialPageFragment, whose onViewCreated runs first through super.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey

internal class TutorialContentPageFragment : TutorialPageFragment() {
    companion object {
        private const val IMAGE_KEY = "imageKey"
        private const val TITLE_KEY = "titleKey"
        private const val DESCRIPTION_KEY = "descriptionKey"
        private const val ACTION_KEY = "actionKey"
        @JvmStatic
        fun newInstance(imageKey: String, titleKey: String, contentKey: String, actionKey: String, analyticsLabel: String): TutorialContentPageFragment {
            return TutorialContentPageFragment().apply {
                // A new fragment has no arguments yet, so this normally creates a fresh Bundle;
                // the content key is stored under DESCRIPTION_KEY.
                arguments = (arguments ?: Bundle()).apply {
                    putString(IMAGE_KEY, imageKey)
                    putString(TITLE_KEY, titleKey)
                    putString(DESCRIPTION_KEY, contentKey)
                    putString(ACTION_KEY, actionKey)
                    putString(ANALYTICS_LABEL, analyticsLabel)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tutorial_content_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each key is read with !!, so the fragment must be built through newInstance; a missing
        // image view is tolerated here, but missing title, description or button views would
        // throw.
        this.view!!.findViewById<ImageView>(R.id.image)?.apply {
            this.setSrcKey(arguments!!.getString(IMAGE_KEY)!!)
        }
        this.view!!.findViewById<TextView>(R.id.title).apply {
            this.setTextKey(arguments!!.getString(TITLE_KEY)!!)
        }
        this.view!!.findViewById<TextView>(R.id.description).apply {
            this.setTextKey(arguments!!.getString(DESCRIPTION_KEY)!!)
        }
        this.view!!.findViewById<Button>(R.id.button).apply {
            this.setTextKey(arguments!!.getString(ACTION_KEY)!!)
        }
    }
}
