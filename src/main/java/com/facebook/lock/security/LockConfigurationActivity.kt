/*
 * Hosts the lock setup screen. It installs the layout's toolbar as the action bar with an up
 * arrow, then puts a pattern-type configuration fragment into the container.
 */
package com.facebook.lock.security

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

import com.facebook.lock.R

internal class LockConfigurationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity__lock_configuration)
        val toolbar = findViewById(R.id.my_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        // The lock type is fixed to PATTERN here, whatever the intent carries.
        val lockFragment = LockConfigurationFragment.newInstance(type = LockType.PATTERN)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        // replace rather than add, so on recreation the fragment the container already holds is
        // swapped out instead of a second one being stacked on it.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.ll__activityLockConfiguration__frContainer, lockFragment)
            .commit()
    }

}
