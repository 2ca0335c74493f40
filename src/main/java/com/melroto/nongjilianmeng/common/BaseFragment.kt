package com.melroto.nongjilianmeng.common

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.melroto.nongjilianmeng.util.net.ApiClient
import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment() {

    private var viewCreated = false

    /**
     * This is set on pause so that onLazyResume skips the first resume and runs only on resumes
     * after a pause.
     */
    private var paused = false

    val disposables = ArrayList<Disposable>()

    /**
     * Reloads the saved token and attaches the API client to the activity
     */
    open fun refreshToken() {
        // This needs an attached activity, because activity!! throws otherwise.
        val token = activity!!.getSharedPreferences("application", Context.MODE_PRIVATE)
            .getString("token", "")
        TokenStore.setToken(token)
        ApiClient.getInstance().attach(activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!disposables.isEmpty()) {
            disposables.forEach { disposable ->
                disposable.dispose()
            }
            disposables.clear()
        }
    }

    /**
     * onLazyShow runs only for show/hide changes, not for the first display.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            onLazyShow()
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        if (paused) {
            paused = false
            onLazyResume()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        // A clickable root consumes touches, so they don't reach views underneath it.
        view.setClickable(true)
        initViews()
        initListeners()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before the view exists. The token is refreshed only once
        // onViewCreated has run.
        if (userVisibleHint && viewCreated) {
            refreshToken()
        }
    }

    /**
     * Initializes views. Called when the Fragment views are created
     */
    abstract fun initViews()

    /**
     * Initializes event listeners. Called after initViews
     * Optionally overriden by child fragments
     */
    open fun initListeners() {}

    /**
     * Handles logic when the Fragment is shown again after being hidden
     * Optionally overriden by child fragments
     */
    open fun onLazyShow() {}

    /**
     * Handles logic when the Fragment resumes after being paused
     * Optionally overriden by child fragments
     */
    open fun onLazyResume() {}
}
