/*
 * Shows the last screen of personal real-name authentication. It sets the title and marks the
 * third step of the progress header as current. The confirm button and the back key both lead to
 * the same navigation action. The toolbar is hidden, and the page reports a fixed name.
 */
package com.zenrimex.cyvabex.authentication

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.jakewharton.rxbinding3.view.clicks
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.cyvabex.jusc.R
import com.cyvabex.jusc.databinding.PersonalRealNameAuthenticationCompleteBinding
import java.util.concurrent.TimeUnit

class PersonalRealNameAuthenticationCompleteNavFragment : BaseBindingFragment<PersonalRealNameAuthenticationCompleteBinding>(
    R.layout.fragment_personal_real_name_authentication_complete
) {

    /**
     * Returning true marks the back press as handled, so default back handling does not also run.
     */
    override fun onBackPressed(): Boolean {
        navigate(R.id.action_personal_real_name_authentication_back)
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.setTitle(getString(R.string.personal_real_name_authentication_title))
        // Only the first click in each 1000 ms window gets through, so a double tap navigates
        // once. The subscription ends when the view is destroyed.
        binding.confirmButton.clicks()
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext {
                onBackPressed()
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // Mark the last step of the progress header as the current one
        binding.clTopTag.personalTag1.isSelected = false
        binding.clTopTag.personalTag2.isSelected = false
        binding.clTopTag.personalTag3.isSelected = true

        // Text colours match the selection above, and only the third label uses the selected
        // colour.
        binding.clTopTag.packTag4.setTextColor(ContextCompat.getColor(requireContext(), R.color.authentication_step_text_normal))
        binding.clTopTag.packTag5.setTextColor(ContextCompat.getColor(requireContext(), R.color.authentication_step_text_normal))
        binding.clTopTag.packTag6.setTextColor(ContextCompat.getColor(requireContext(), R.color.authentication_step_text_selected))
    }

    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun getPageName(): String {
        return "personalCertificationComplete"
    }
}
