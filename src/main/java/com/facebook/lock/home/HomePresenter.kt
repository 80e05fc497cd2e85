/*
 * Handles the home view's start and stop signals, which it only logs.
 */
package com.facebook.lock.home

import util.log.Logger

class HomePresenter(private val view: HomeContract.View) : HomeContract.Presenter {

    init {
        view.deliverResult(this)
    }

    override fun onSuccess() {
        Logger.d("start")
    }

    override fun onFailure() {
        Logger.d("stop")
    }
}
