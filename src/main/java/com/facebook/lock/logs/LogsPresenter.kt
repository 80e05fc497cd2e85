/*
 * Drives the logs screen: it registers with the view when built, and reloads the repository's
 * newest-first list each time the view starts. After clearing it reloads, so the view shows the
 * emptied list and its empty text; stop only logs.
 */
package com.facebook.lock.logs

import util.log.Logger

/**
 * Building one wires it to the view. The logs are loaded on every start (onSuccess); onComplete
 * clears them.
 */
class LogsPresenter(private val view: LogsContract.View, private val repository: LogsRepository) : LogsContract.Presenter {

    init {
        view.deliverResult(this)
    }

    override fun onSuccess() {
        Logger.d("start")
        view.onListReceived(repository.getLogs())
    }

    override fun onFailure() {
        Logger.d("stop")
    }

    override fun onComplete() {
        repository.clearLogs()
        view.onListReceived(repository.getLogs())
    }
}
