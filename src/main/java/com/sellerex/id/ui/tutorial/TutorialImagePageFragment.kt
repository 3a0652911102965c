/*
 * Shows one tutorial image: newInstance stores the image key in the arguments and onViewCreated
 * loads it into the image view through setSrcKey. It extends ViewPagerPageFragment directly rather
 * than TutorialPageFragment, so it has no button wiring or analytics label.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.sellerex.id.R
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.remoteassets.setSrcKey

internal class TutorialImagePageFragment : ViewPagerPageFragment() {
    companion object {
        private const val IMAGE_KEY = "imageKey"
        @JvmStatic
        fun newInstance(imageKey: String): TutorialImagePageFragment {
            return TutorialImagePageFragment().apply {
                // A fresh fragment has no arguments, so a new Bundle is created; the key is read
                // back with !!, so creating the fragment without newInstance would throw in
                // onViewCreated.
                arguments = (arguments ?: Bundle()).apply {
                    putString(IMAGE_KEY, imageKey)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tutorial_image_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<ImageView>(R.id.image)?.apply {
            this.setSrcKey(arguments!!.getString(IMAGE_KEY)!!)
        }
    }
}
