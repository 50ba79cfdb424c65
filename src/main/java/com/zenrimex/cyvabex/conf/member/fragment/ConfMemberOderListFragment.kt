/*
 * Shows the current profile's conference member orders in a list, loading them once when the
 * activity is created. The fragment first sets up the adapter, row spacing, layout manager and
 * empty view. It then asks the member API for the order list using the profile's uid, and each
 * response replaces the adapter's data on the schedulers chosen by RxTransformers. Tapping a row
 * opens that order's detail screen.
 */
package com.zenrimex.cyvabex.conf.member.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.conf.member.ConfMemberOrderInfoActivity
import com.zenrimex.cyvabex.conf.member.adapter.MemberOrderAdapter
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberOrderBean
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberOrderBody
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberOrderData
import com.zenrimex.cyvabex.conf.member.http.ConfMemberApiFactory
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.utils.DensityUtils
import com.cyvabex.R
import com.zenrimex.meeting.databinding.FragmentConfMemberOrderListBinding
import com.zenrimex.meeting.databinding.LayoutConfMemberOrderEmptyBinding
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class ConfMemberOderListFragment : BaseBindingFragment<FragmentConfMemberOrderListBinding>(R.layout.fragment_conf_member_order_list) {
    override fun getPageName(): String {
        return "confMemberOrderList"
    }

    override fun isLazyLoad(): Boolean {
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val adapter = MemberOrderAdapter()
        // The tapped item is cast to ConfMemberOrderData, so an item of any other type would throw
        // ClassCastException.
        adapter.setOnItemClickListener { _, _, position ->
            ConfMemberOrderInfoActivity.start(this, adapter.data[position] as ConfMemberOrderData)
        }
        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                // Every row except the first gets a 4 dp top gap; position 0, and a view no longer
                // in the adapter (position -1), get none.
                if (position > 0) {
                    outRect.set(0, DensityUtils.dpToPx(context, 4f), 0, 0)
                }
            }
        })
        binding.recyclerView.layoutManager = FixLinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        adapter.setEmptyView(DataBindingUtil.inflate<LayoutConfMemberOrderEmptyBinding>(layoutInflater, R.layout.layout_conf_member_order_empty, null, false).root)
        val confMemberApi = ConfMemberApiFactory.getApi()
        val uid = JTProfileManager.getInstance(requireContext()).uid
        // Asks for page 1 with a page size of 10000, so one request covers up to 10000 orders.
        // Errors are swallowed into an empty stream, which leaves the empty view showing, and the
        // request is dropped when the fragment's view is destroyed.
        confMemberApi.getOrderList(ConfMemberOrderBody(pageNum = 1, pageSize = 10000, uid = uid))
            .compose(RxTransformers.applySchedulers())
            .doOnNext(OrderDataConsumer(adapter))
            .onErrorResumeNext(Observable.empty())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }


    /**
     * Replaces the adapter's whole list with the data of each response.
     */
    private class OrderDataConsumer(private val adapter: MemberOrderAdapter) : Consumer<ConfMemberOrderBean> {
        @Throws(Exception::class)
        override fun accept(bean: ConfMemberOrderBean) {
            adapter.setNewData(bean.data)
        }
    }
}
