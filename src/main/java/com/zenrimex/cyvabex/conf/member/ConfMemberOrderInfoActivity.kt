/*
 * Shows the details of one order. Launcher.start puts a ConfMemberOrderData into the intent, and
 * onCreate reads it back into the data binding. A copy icon is tinted with a theme attribute color
 * and copies the order-number text to the clipboard when tapped. Taps are throttled, and the
 * subscription ends at the DESTROY lifecycle event.
 */
package com.zenrimex.cyvabex.conf.member

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zenrimex.cyvabex.base.BaseActivityKt
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberOrderData
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent
import com.zenrimex.cyvabex.utils.ClipboardUtils
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.utils.DrawableUtils
import com.cyvabex.R
import com.zenrimex.meeting.databinding.ConfMemberOrderInfoBinding
import java.util.concurrent.TimeUnit

/**
 * * 订单信息
 */
class ConfMemberOrderInfoActivity : BaseActivityKt<ConfMemberOrderInfoBinding>() {

    companion object Launcher {
        /**
         * The bean travels under the key "extra_info_bean", and onCreate must read it with that
         * same key. getParcelableExtra reads it back, so the type has to be Parcelable.
         */
        fun start(fragment: Fragment, bean: ConfMemberOrderData) {
            fragment.startActivity(Intent(fragment.context, ConfMemberOrderInfoActivity::class.java)
                    .putExtra("extra_info_bean", bean))
        }
    }

    override fun getLayoutId(): Int = R.layout.d

    override fun getToolbarTitle(): String {
        return getString(R.string.bU)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.bean = intent.getParcelableExtra("extra_info_bean")
        binding.ivCopy.setImageDrawable(DrawableUtils.tintDrawableCopy(
            ContextCompat.getDrawable(this, R.drawable.A), ColorUtils2.getAttrColor(this, R.attr.a)
        ))
        // throttleFirst lets through the first click in each 500 ms window and drops the rest, so
        // a quick double tap copies only once. bindUntilEvent ends the stream when the activity is
        // destroyed.
        com.jakewharton.rxbinding2.view.RxView.clicks(binding.ivCopy)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .doOnNext { ClipboardUtils.copyToClipboard(this, binding.tvOrderNumber.text as String) }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
    }

    override fun getLogTag(): String {
        return "ConfMemberOrderInfoActivity"
    }

    override fun getPageName(): String {
        return "confMemberOrderInfo"
    }

    override fun isHomeUpEnabled(): Boolean {
        return false
    }
}
