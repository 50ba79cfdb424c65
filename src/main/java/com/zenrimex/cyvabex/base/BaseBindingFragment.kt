package com.zenrimex.cyvabex.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.navigation.fragment.NavHostFragment
import com.cyvabex.R
import com.zenrimex.cyvabex.analytics.Analytics

/**
 * A fragment whose layout is inflated with data binding. The hooks below describe the page to
 * its host: toolbar, back and close behaviour, and the page name for analytics.
 */
abstract class BaseBindingFragment<T : ViewDataBinding>(private val layoutId: Int) : BaseFragment() {

    /**
     * Set in onCreateView; reading it earlier throws.
     */
    lateinit var binding: T

    /**
     * The binding while the view exists, else null.
     */
    val bindingOrNull: T?
        get() = if (::binding.isInitialized && view != null) binding else null

    private var argumentsLoaded = false

    final override fun getLayoutId(): Int = layoutId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isLazyLoad()) {
            loadArguments()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        if (isFullScreen()) {
            binding.root.isClickable = true
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isEmbedded()) {
            return
        }
        val actionBar = (activity as? AppCompatActivity)?.supportActionBar ?: return
        if (isToolbarVisible()) {
            actionBar.show()
        } else {
            actionBar.hide()
        }
        actionBar.setDisplayHomeAsUpEnabled(isBackEnabled())
        if (isCloseable()) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_dark)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isLazyLoad()) {
            loadArguments()
        }
        trackingName()?.let { Analytics.startPage(context, it) }
    }

    override fun onPause() {
        trackingName()?.let { Analytics.endPage(context, it) }
        super.onPause()
    }

    private fun loadArguments() {
        if (!argumentsLoaded) {
            argumentsLoaded = true
            onLoadArguments(arguments)
        }
    }

    private fun trackingName(): String? {
        if (!isTrackable()) {
            return null
        }
        return if (isNavEnabled()) getNavRoute() else pageName
    }

    /**
     * Back is refused while isBackEnabled is false; a skippable page leaves its whole flow.
     */
    override fun onBackPressed(): Boolean {
        if (!isBackEnabled()) {
            return true
        }
        if (super.onBackPressed()) {
            return true
        }
        if (isSkippable()) {
            requireActivity().finish()
            return true
        }
        return false
    }

    /**
     * Moves to another destination of the navigation graph.
     */
    fun navigate(destinationId: Int, args: Bundle? = null) {
        NavHostFragment.findNavController(this).navigate(destinationId, args)
    }

    fun setResult(resultCode: Int, data: Intent?) {
        activity?.setResult(resultCode, data)
    }

    /**
     * Closes the activity that hosts the flow.
     */
    fun finish() {
        activity?.finish()
    }

    /**
     * The last step of a guide: the flow ends with RESULT_OK.
     */
    fun completeFlow() {
        setResult(Activity.RESULT_OK, null)
        finish()
    }

    /**
     * Where the user came from, as passed in the "arg_from" argument.
     */
    fun getTrackFrom(): String = arguments?.getString("arg_from") ?: ""

    /**
     * The screens the user came through, as the host activity was started with.
     */
    fun getTrackFromPath(): String = activity?.intent?.getStringExtra("arg_from_path") ?: ""

    /**
     * Reads the fragment arguments: in onCreate, or on the first resume for a lazy page.
     */
    open fun onLoadArguments(arguments: Bundle?) {
    }

    open fun isLazyLoad(): Boolean = false

    /**
     * An embedded page lives inside another screen and leaves the host's toolbar alone.
     */
    open fun isEmbedded(): Boolean = false

    open fun isToolbarVisible(): Boolean = true

    open fun isBackEnabled(): Boolean = true

    /**
     * Shows a close icon in place of the back arrow.
     */
    open fun isCloseable(): Boolean = false

    open fun isSkippable(): Boolean = false

    open fun isTrackable(): Boolean = true

    /**
     * A navigation page is tracked by its route rather than by its page name.
     */
    open fun isNavEnabled(): Boolean = false

    open fun getNavRoute(): String? = null
}
