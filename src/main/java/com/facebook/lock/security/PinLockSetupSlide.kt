package com.facebook.lock.security

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.orhanobut.hawk.Hawk
import com.facebook.lock.R
import com.github.paolorotolo.appintro.ISlidePolicy

/**
 * Has no arguments, so the parent shows the PIN pad.
 */
class PinLockSetupSlide : LockConfigurationFragment(), ISlidePolicy {

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view?.setBackgroundResource(R.drawable.bg__facebook_gradient)
    }

    override fun onUserIllegallyRequestedNextPage() {
        Toast.makeText(activity,
                getString(R.string.fr_pinlock_setup__on_illegally_requested_next_page),
                Toast.LENGTH_SHORT).show()

    }

    /**
     * Advancing is allowed only when Hawk reports a value under "key_pin", the key used on a
     * confirmed PIN.
     */
    override fun isPolicyRespected() = Hawk.contains("key_pin")
}
