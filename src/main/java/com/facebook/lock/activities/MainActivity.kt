/*
 * Hosts a bottom navigation bar that swaps fragments in one container, and owns the AdsManager
 * whose lifecycle follows the activity's. Setup happens in initSafeguard: it adds a HomeFragment
 * with its presenter, wires the navigation listener, then builds and loads the ads. Selecting a
 * tab first asks the ads manager to go fully opaque, and only its completion callback picks the
 * fragment and replaces the container. onResume and onPause forward to the ads manager, and
 * releaseSafeguard destroys it. Fragments dim the ads through setAdsOpacity.
 */
package com.facebook.lock.activities

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AppCompatDelegate
import android.view.Menu
import android.view.MenuItem
import com.facebook.lock.R
import com.facebook.lock.logs.LogsContract
import com.facebook.lock.logs.LogsFragment
import com.facebook.lock.logs.LogsPresenter
import com.facebook.lock.logs.LogsRepository
import com.facebook.lock.home.HomeContract
import com.facebook.lock.home.HomeFragment
import com.facebook.lock.home.HomePresenter
import com.plusedroid.ads.AdsManager
import com.plusedroid.generics.rating.AppRating
import com.plusedroid.generics.moreapps.MoreAppsFragment
import com.plusedroid.safeguard.SafeguardActivity
import util.log.Logger

internal class MainActivity : SafeguardActivity(), AdsActivity {

    /**
     * Null until initSafeguard builds it, so every use goes through a safe call.
     */
    private var adsManager: AdsManager? = null
    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        var fragment: Fragment? = null
        var fragmentTag = ""

        // The swap sits inside onComplete, so it waits for the opacity change to finish. While
        // adsManager is still null, no fragment is swapped, yet the item is still reported as
        // selected.
        adsManager?.setOpacity(1.0, true, object : AdsManager.Listener {
            override fun onComplete() {
                when (item.itemId) {
                    R.id.navigationItem_home -> {
                        Logger.d("onHomeClicked")
                        fragmentTag = HomeFragment.fragmentTag
                        // Looking the fragment up by tag reuses an existing instance instead of
                        // stacking a second one, but a fresh presenter is built on each selection
                        // and replaces the old one through deliverResult.
                        fragment = fragmentManager.findFragmentByTag(fragmentTag)
                            ?: HomeFragment()
                        HomePresenter(fragment as HomeContract.View)
                    }
                    R.id.navigationItem_logs -> {
                        Logger.d("onLockClicked")
                        fragmentTag = LogsFragment.fragmentTag
                        fragment = fragmentManager.findFragmentByTag(fragmentTag)
                            ?: LogsFragment()
                        // The repository gets the activity as its context.
                        LogsPresenter(fragment as LogsContract.View, LogsRepository(this@MainActivity))
                    }
                    R.id.navigationItem_more -> {
                        Logger.d("onMoreAppsClicked")
                        // The more-apps screen gets no presenter.
                        fragmentTag = "MoreApps"
                        fragment = fragmentManager.findFragmentByTag(fragmentTag)
                            ?: MoreAppsFragment()
                    }
                }
                Logger.i("Transaction!!!!")
                // commitAllowingStateLoss lets the replace run even if the callback arrives after
                // the activity saved its state, at the cost of that change being lost on restore.
                fragmentManager.beginTransaction()
                    .replace(R.id.frameLayout_activityHome_fragContainer, fragment, fragmentTag)
                    .commitAllowingStateLoss()
            }

        })
        // Returning true highlights the tapped item at once, before the deferred swap happens.
        true
    }

    override fun onResume() {
        super.onResume()
        Logger.i("onResume!!!!")
        adsManager?.resume()
    }

    /**
     * Unlike tab selection, this passes no completion listener.
     */
    override fun setAdsOpacity(opacity: Double) {
        adsManager?.setOpacity(opacity)
    }

    override fun onPause() {
        super.onPause()
        Logger.i("onPause!!!!")
        adsManager?.pause()
    }

    override fun initSafeguard(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity__home)

        val bottomNavigationView = findViewById(R.id.bottomNavView_home_navigation) as BottomNavigationView
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationListener)

        val homeFragment = HomeFragment()
        fragmentManager.beginTransaction()
            .add(R.id.frameLayout_activityHome_fragContainer, homeFragment, HomeFragment.fragmentTag)
            .commit()
        // The presenter attaches itself to the fragment through deliverResult, so no reference to
        // it is kept here.
        HomePresenter(homeFragment)

        // Ad unit ids come from string resources, and the native ad goes into the dedicated ads
        // frame. load() runs right after build.
        adsManager = AdsManager.Builder(this)
            .setInterstitialUnitId(R.string.INTERSTITIAL_UNIT_ID)
            .setNativeAd(R.id.frameLayout__activityHome__ads, R.string.NATIVE_SMALL_UNIT_ID)
            .build()
            .apply { load() }
    }

    override fun releaseSafeguard() {
        adsManager?.destroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.home_activity, menu)
        return true
    }

    /**
     * Returning false for unknown items leaves them to the default menu handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuItem_homeActivity_rate -> AppRating.rate(this)
            R.id.menuItem_homeActivity_share -> shareApp()
            else -> return false
        }
        return true
    }

    private fun shareApp() {
        // Built from packageName, so the link always names this app's own store listing.
        val url = "https://play.google.com/store/apps/details?id=" + packageName
        val subject = getString(R.string.share_app_formatted, getString(R.string.app_name))
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, url)
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        // The subject doubles as the chooser's title.
        startActivity(Intent.createChooser(sendIntent, subject))
    }

    companion object {
        /**
         * Runs once when the class is initialised, before any instance inflates layouts, so
         * AppCompat can load vector drawables from resources.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
}
