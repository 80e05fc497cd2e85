/*
 * Shows the logged attempts in a list, one row per attempt with its time and picture, plus a text
 * when the list is empty. The presenter arrives through deliverResult and is told of start and
 * stop through onSuccess and onFailure. The clear button sends it onComplete, and it sends rows
 * back through onListReceived. onCreateView must run before onListReceived, because that method
 * fills the adapter and text set up there.
 */
package com.facebook.lock.logs

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.facebook.lock.R
import java.text.DateFormat
import java.util.Date

/**
 * Lists the failed unlock attempts with their pictures; the clear button empties the list.
 */
class LogsFragment : Fragment(), LogsContract.View {
    /**
     * Stays null until deliverResult, and every call on it is null-safe, so without one the list
     * is never loaded and the clear button does nothing.
     */
    private var presenter: LogsContract.Presenter? = null
    private lateinit var adapter: ArrayAdapter<String>
    private lateinit var emptyText: TextView

    override fun deliverResult(presenter: LogsContract.Presenter?) {
        this.presenter = presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment__logs, container, false)
        emptyText = view.findViewById(R.id.tv__fr_logs__empty)
        adapter = object : ArrayAdapter<String>(activity, R.layout.item__log) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = convertView ?: inflater.inflate(R.layout.item__log, parent, false)
                // Each item is an attempt's time in milliseconds as a string and must parse as a
                // Long; for example, "42" shows as the date and time 42 ms after the epoch.
                val log = getItem(position)
                row.findViewById<TextView>(R.id.tv__item_log__time).text =
                        DateFormat.getDateTimeInstance().format(Date(log.toLong()))
                val picture = LogsRepository.pictureFile(context, log)
                val image = row.findViewById<ImageView>(R.id.iv__item_log__picture)
                Glide.with(context).load(picture).into(image)
                // Glide is given the file even when it is missing; the image is hidden then, so
                // rows without a picture show only the time.
                image.visibility = if (picture.exists()) View.VISIBLE else View.GONE
                return row
            }
        }
        view.findViewById<ListView>(R.id.lv__fr_logs__list).adapter = adapter
        view.findViewById<View>(R.id.bt__fr_logs__clear).setOnClickListener { presenter?.onComplete() }
        return view
    }

    override fun onListReceived(items: List<String>) {
        adapter.clear()
        adapter.addAll(items)
        emptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onStart() {
        super.onStart()
        presenter?.onSuccess()
    }

    override fun onStop() {
        super.onStop()
        presenter?.onFailure()
    }

    companion object {
        val fragmentTag = "LOGS_FRAGMENT"
    }
}
