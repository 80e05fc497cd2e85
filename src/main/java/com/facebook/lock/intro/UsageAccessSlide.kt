/*
 * Shows a slide that blocks moving forward until usage-stats access is granted. The intro library
 * asks isPolicyRespected before advancing and calls onUserIllegallyRequestedNextPage when it is
 * false, which shows a toast. The button opens the system usage-access screen. Because the user
 * returns from that other screen, onResume refreshes which of the button and thanks text is
 * visible.
 */
package com.facebook.lock.intro

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.facebook.lock.R
import com.facebook.lock.settings.PermissionChecker
import com.github.paolorotolo.appintro.ISlidePolicy

class UsageAccessSlide : Fragment(), ISlidePolicy {
    private var grantButton: Button? = null
    private var thanksText: TextView? = null

    /**
     * Re-checked on every call and never cached, so access granted in system settings takes effect
     * at once.
     */
    override fun isPolicyRespected() = PermissionChecker.hasUsageStatsPermission(context.applicationContext)


    override fun onUserIllegallyRequestedNextPage() {
        Toast.makeText(context, R.string.intro_access_usage_perm_not_granted, Toast.LENGTH_SHORT).show()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment__accessibility, container, false)
        grantButton = view?.findViewById<Button>(R.id.bt__fr_accessibility__grant)
        thanksText = view?.findViewById<TextView>(R.id.tv__fr_accessibility__thanks)
        grantButton?.setOnClickListener {
            val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            // The view refresh does not use an activity result; onResume re-reads the permission
            // when the user comes back.
            startActivityForResult(intent, 0)
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // Exactly one of the button and thanks text is visible. INVISIBLE keeps their layout space
        // reserved.
        grantButton?.visibility = if (isPolicyRespected()) View.INVISIBLE else View.VISIBLE
        thanksText?.visibility = if (isPolicyRespected()) View.VISIBLE else View.INVISIBLE
    }


}
