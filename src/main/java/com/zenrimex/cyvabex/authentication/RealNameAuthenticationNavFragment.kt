/*
 * Shows the user's real-name certification state and offers a way into personal certification. In
 * onCreate it subscribes to the certification status stream, which lives until the fragment is
 * destroyed. Each emission caches its error reason, and redraws the UI only when a view exists.
 * Once the view is built, it sets the title and ripple backgrounds, and wires a throttled click on
 * the personal button. onViewStateRestored then redraws from the current status and the cached
 * reason, so a recreated view is never left blank.
 */
package com.zenrimex.cyvabex.authentication

import android.os.Bundle
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import com.zenrimex.cyvabex.authentication.manager.CertificationManager
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.rx.ContextRequest
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.settings.certification.CertificationState
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.utils.DensityUtils
import com.cyvabex.jusc.R
import com.cyvabex.jusc.databinding.RealNameAuthenticationNavBinding
import com.cyvabex.ui.ColorUtils
import java.util.concurrent.TimeUnit

class RealNameAuthenticationNavFragment : BaseBindingFragment<RealNameAuthenticationNavBinding>(R.layout.real_name_authentication_nav) {
    /**
     * Starts empty and is overwritten by every emission, so a restored view shows the latest
     * reason even if it arrived while no view existed.
     */
    private var errorReason = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribed in onCreate and disposed on DESTROY rather than DESTROY_VIEW, so the stream
        // survives view recreation across back-stack navigation.
        CertificationManager.observeStatus(requireActivity())
            .compose(RxTransformers.applySchedulers())
            .doOnNext {
                errorReason = it.second
                // Only refresh the UI while the view binding exists
                if (bindingOrNull != null)
                    showStatus(it)
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.title = getString(R.string.real_name_authentication_title)
        ViewCompat.setBackground(
            binding.btnPersonal,
            ColorUtils.createRippleBackground(
                context,
                DensityUtils.dpToPx(context, 8f),
                ColorUtils2.getColor(context, R.color.nav_item_background),
                ColorUtils.getPressedColor(context)
            )
        )
        ViewCompat.setBackground(
            binding.btnEnterprise,
            ColorUtils.createRippleBackground(
                context,
                DensityUtils.dpToPx(context, 8f),
                ColorUtils2.getColor(context, R.color.nav_item_background),
                ColorUtils.getPressedColor(context)
            )
        )
        // throttleFirst lets the first tap through and drops others for 1000 ms, so taps at 0 ms
        // and 400 ms navigate once; it is bound to DESTROY_VIEW because each new view needs its
        // own subscription.
        com.jakewharton.rxbinding2.view.RxView.clicks(binding.btnPersonal)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext {
                navigate(R.id.action_personal_authentication)
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The status is read fresh from CertificationManager here, while the reason comes from the
        // cache, since currentStatus supplies no reason.
        showStatus(ContextRequest(CertificationManager.currentStatus(requireContext()), errorReason))
    }

    private fun showStatus(it: ContextRequest<CertificationState, String, Void?>) {
        binding.status = it.first
        // Only CertificationState.Verified gets the verified icon; every other state, including
        // any new one, falls through to the unverified drawable.
        binding.ivStatus.setImageDrawable(
            AppCompatResources.getDrawable(
                requireContext(),
                if (binding.status == CertificationState.Verified) R.drawable.ic_certification_verified else R.drawable.ic_certification_unverified
            )
        )
        binding.tvErrorReason.text = it.second
    }

    override fun getPageName(): String {
        return "certification"
    }

    override fun isBackEnabled(): Boolean {
        return false
    }

}
