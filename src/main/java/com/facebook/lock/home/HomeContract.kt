package com.facebook.lock.home

import com.facebook.lock.ActionListener
import com.facebook.lock.Callback

/**
 * A presenter attaches itself to its view through deliverResult. HomePresenter does this on
 * construction.
 */
interface HomeContract {

    interface View : Callback<Presenter>

    interface Presenter : ActionListener
}
