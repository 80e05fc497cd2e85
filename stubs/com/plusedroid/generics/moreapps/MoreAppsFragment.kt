// Stand-in for the maker's "more apps" screen (its list comes from the maker's server, not
// rebuilt): a plain text.
package com.plusedroid.generics.moreapps

import android.app.Fragment
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

class MoreAppsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            TextView(activity).apply {
                text = "More apps"
                gravity = Gravity.CENTER
            }
}
