/*
 * Shows a static welcome slide that only inflates its layout, returning null when no inflater is
 * passed in.
 */
package com.facebook.lock.intro

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.facebook.lock.R

class WelcomeSlide : Fragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment__welcome, container, false)
    }
}
