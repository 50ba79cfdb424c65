/*
 * Shows an id passed in through the arguments and lets the user either create the account with it
 * or go to the pick-id page to choose another. Both buttons ignore repeat taps within one second
 * and stop listening when the view is destroyed.
 */
package com.zenrimex.cyvabex.ui.signup

import android.os.Bundle
import android.view.View
import com.jakewharton.rxbinding3.view.clicks
import com.zenrimex.cyvabex.analytics.Analytics
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.cyvabex.R
import com.cyvabex.databinding.FragmentCyvaBexIdSignUpSetIdBinding
import java.util.concurrent.TimeUnit

class CyvaBexIdSignUpSetIdNavFragment : BackHandler<FragmentCyvaBexIdSignUpSetIdBinding>(R.layout.fragment_cyvabex_id_sign_up_set_id) {
    override fun onBackPressed() = binding().tvContinue.isLoading()

    override fun showLoading() {
        // Disables the change-id link while the request runs, so the user cannot leave the page
        // mid-request.
        binding().tvContinue.showLoading()
        binding().tvChangeId.setEnabled(false)
    }

    override fun hideLoading() {
        binding().tvContinue.hideLoading()
        binding().tvChangeId.setEnabled(true)
    }

    override fun getPageName() = "signUpSetId"

    override fun hasCyvaBexId() = true

    override fun getNavigationId() = R.id.cyvaBexIdSignUpSetIdNavFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.trackCyvaBexIdPage(context, true)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        binding().tvCyvaBexId.setText(requireArguments().getString("arg_cyvabex_id"))
        binding().tvChangeId.clicks()
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .doOnNext { goNext() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        binding().tvContinue.clicks()
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .doOnNext { createAccount(requireArguments().getString("arg_cyvabex_id")!!) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    // 点击事件
    private fun goNext() {
        // Records the change before navigating to the pick-id page.
        Analytics.trackChangeCyvaBexId(context)
        // Forwards the same arguments, so the pick-id page receives "arg_cyvabex_id" too.
        navigate(R.id.action_set_id_to_pick_id, requireArguments())
    }
}
