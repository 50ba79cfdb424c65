/*
 * Shows the user's conference membership card, product benefits and a purchase panel, and runs the
 * order and payment flow for a chosen SKU. onCreate watches the first ConfMemberLog in Realm,
 * posts a placeholder content view that fetches the product list, and starts a repository refresh.
 * Membership, product and selected SKU are held in the shared ConfMemberState, which the bound
 * layouts observe. Whenever a product is loaded, or the membership record changes after one is
 * loaded, refreshPurchase rebuilds the SKU and purchase sections. The purchase button creates an
 * order, pays through ConfMemberManager and then refreshes membership data.
 */
package com.zenrimex.cyvabex.conf.member

import com.cyvabex.ui.ThemeDrawables
import com.cyvabex.ui.UiUtils
import com.zenrimex.cyvabex.utils.ToastUtils
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Spannable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.view.RxView
import com.zenrimex.cyvabex.WebViewActivity
import com.zenrimex.cyvabex.base.BaseActivity
import com.zenrimex.cyvabex.base.BaseActivityKt
import com.zenrimex.cyvabex.conf.member.adapter.ProductBenefitsAdapter
import com.zenrimex.cyvabex.conf.member.adapter.ProductPersonLimitAdapter
import com.zenrimex.cyvabex.conf.member.adapter.ProductPersonTimeAdapter
import com.zenrimex.cyvabex.conf.member.bean.ConfCreateOrderBody
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberProductBean
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberProductBody
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberProductData
import com.zenrimex.cyvabex.conf.member.bean.ConfPurchaseOrderBody
import com.zenrimex.cyvabex.conf.member.bean.ProductSkuEntity
import com.zenrimex.cyvabex.conf.member.http.ConfMemberApiFactory
import com.zenrimex.cyvabex.conf.member.manager.ConfMemberManager
import com.zenrimex.cyvabex.conf.member.manager.ConfMemberRepository
import com.zenrimex.cyvabex.conf.member.util.ConfMemberFormatter
import com.zenrimex.cyvabex.dialog.LoadingDialog
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager
import com.zenrimex.cyvabex.fix.SafeSpannableString
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.utils.DensityUtils
import com.zenrimex.cyvabex.utils.DrawableUtils
import com.zenrimex.cyvabex.utils.ListDialogUtils
import com.zenrimex.cyvabex.utils.ToastUtils2
import com.zenrimex.meeting.BR
import com.zenrimex.meeting.R
import com.zenrimex.meeting.databinding.ConfMemberActivityBinding
import com.zenrimex.meeting.databinding.ConfMemberContentBinding
import com.zenrimex.meeting.databinding.ConfMemberPurchaseBinding
import com.zenrimex.meeting.databinding.ProductSkuBinding
import com.cyvabex.cloud.lemon.MtcUeDb
import com.cyvabex.ui.DisplayNames
import io.reactivex.Observable
import io.reactivex.exceptions.Exceptions
import io.realm.RealmObjectChangeListener
import java.util.concurrent.TimeUnit

class ConfMemberActivity : BaseActivityKt<ConfMemberActivityBinding>() {
    /**
     * Observable holder shared by the activity layout and every inflated section; each setter
     * calls notifyPropertyChanged so bound views redraw as soon as a value is assigned.
     */
    class ConfMemberState: BaseObservable() {
        @get:Bindable
        var confMember: ConfMemberLog? = null
            set(value) {
                field = value
                notifyPropertyChanged(BR.confMember)
            }
        @get:Bindable
        var product: ConfMemberProductData? = null
            set(value) {
                field = value
                notifyPropertyChanged(BR.product)
            }
        @get:Bindable
        var sku: ProductSkuEntity? = null
            set(value) {
                field = value
                notifyPropertyChanged(BR.sku)
            }
        @get:Bindable
        var loaded = false
            set(value) {
                field = value
                notifyPropertyChanged(BR.loaded)
            }
    }

    /**
     * Assigned in onCreate from an async Realm query; onDestroy relies on it being set to remove
     * listeners.
     */
    private lateinit var confMemberLog: ConfMemberLog
    private val state = ConfMemberState()

    override fun getLayoutId() = R.layout.conf_member_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyActionBarStyle()
        binding.state = state

        // findFirstAsync returns at once with an unloaded object, so the member fields are only
        // read inside the change listener, which fires once the query has loaded and again on each
        // change.
        confMemberLog = realm.where(ConfMemberLog::class.java).findFirstAsync()
        confMemberLog.addChangeListener(RealmObjectChangeListener<ConfMemberLog> { t, changeSet ->
            if (changeSet != null && changeSet.isDeleted) return@RealmObjectChangeListener
            state.confMember = t
            // The card is raised only for members; for non-members its elevation is 0.
            binding.cvCard.cardElevation = if (ConfMemberFormatter.isConfMember(t)) {
                resources.getDimensionPixelSize(R.dimen.conf_member_card_elevation).toFloat()
            } else 0f
            binding.vBenefits.setMemberInfo(ConfMemberFormatter.getMemberInfo(this, t))

            // Before products arrive there is nothing to rebuild; afterwards a membership change
            // reorders the sections and updates the renew text and SKU preselection.
            if (state.product != null) {
                refreshPurchase()
            }
        })

        val profile = JTProfileManager.getInstance(this)
        // The view's person is built from the current profile's uid, name and avatar URLs, with an
        // empty string as the first argument.
        binding.person = Person.fromIdsAndAvatars("", profile.uid, profile.displayName, profile.hdAvatarUrl, JTProfileManager.getInstance(this).thumbnailUrl)

        reloadContent()

        // Fades the status bar background from transparent to the primary color as the page
        // scrolls and flips the toolbar between dark and light tinting.
        binding.scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY <= 0) {
                binding.statusBg.setBackgroundColor(Color.TRANSPARENT)
                // At the top the toolbar uses dark icons and title, which must be reapplied
                // because a scroll may have switched them off.
                darkIcon = true
                applyActionBarStyle()
            } else {
                // The style is reapplied only on the transition, since applyActionBarStyle also
                // invalidates the options menu and would otherwise run on every scroll event.
                if (darkIcon) {
                    darkIcon = false
                    applyActionBarStyle()
                }
                // The fade runs over 180dp, or over 16dp when the content is less than 180dp
                // taller than the screen. For example, with end = 540px, scrollY = 270 gives alpha
                // 0.5; any scrollY above 540 draws the solid color.
                var end = DensityUtils.dpToPx(this, 180f)
                if (binding.clContent.height - UiUtils.getScreenHeight(this) < end) {
                    end = DensityUtils.dpToPx(this, 16f)
                }
                val start = 1
                if (scrollY in start..end) {
                    val alpha = scrollY.toFloat() / end
                    binding.statusBg.setBackgroundColor(ThemeDrawables.withAlpha(ContextCompat.getColor(this, R.color.jt_primary), alpha))
                } else {
                    binding.statusBg.setBackgroundColor(ContextCompat.getColor(this, R.color.jt_primary))
                }
            }
        })

        // The manager is initialised here and released in onDestroy, pairing its lifetime with
        // this screen.
        ConfMemberManager.init(this)
        val ueUid = JTProfileManager.getInstance(this).uid
        // Refreshes membership for the current uid; the result reaches the UI through the Realm
        // listener above, not through this subscription.
        ConfMemberRepository.refresh(ueUid).compose(bindUntilEvent(LifecycleEvent.DESTROY)).subscribe()
    }

    /**
     * Stops Realm callbacks and drops a content runnable that may still be pending, so neither
     * touches views after the activity is gone.
     */
    override fun onDestroy() {
        confMemberLog.removeAllChangeListeners()
        DisplayNames.handler.removeCallbacks(addContentRunnable)
        ConfMemberManager.release()
        super.onDestroy()
    }

    override fun getToolbarTitle()  = getString(R.string.my_member)
    override fun getLogTag() = "ConfMemberActivity"
    override fun getPageName() = "confMember"

    /**
     * Read by both applyActionBarStyle and onCreateOptionsMenu so the back arrow, title and order
     * icon share one tint.
     */
    private var darkIcon = true

    /**
     * Tints the back arrow and title for the current darkIcon value, then invalidates the menu so
     * onCreateOptionsMenu re-tints the order icon.
     */
    private fun applyActionBarStyle() {
        supportActionBar?.setHomeAsUpIndicator(DrawableUtils.tintDrawableCopy(ContextCompat.getDrawable(this, R.drawable.ic_back),
                if (darkIcon) ContextCompat.getColor(this, R.color.jt_text_1) else ColorUtils2.getAttrColor(this, R.attr.colorControlNormal)))
        binding.toolbar.setTitleTextColor(ContextCompat.getColor(this,
                if (darkIcon) R.color.jt_text_1 else R.color.jt_text_on_primary))
        invalidateOptionsMenu()
    }

    /**
     * Clears the content container and posts the placeholder builder rather than running it
     * inline, so it reads the container's top position later than onCreate.
     */
    private fun reloadContent() {
        binding.llConfMemContent.removeAllViews()
        DisplayNames.handler.post(addContentRunnable)
    }

    // Fills the space below the content container until products are loaded
    private val addContentRunnable = Runnable {
            val screenHeight = UiUtils.getScreenHeight(this)
            // The placeholder fills from the container's top to the screen bottom; with a 2000px
            // screen and a top at 600px it is 1400px tall.
            val contentHeight = screenHeight - binding.llConfMemContent.top
            val contentBinding = DataBindingUtil.inflate<ConfMemberContentBinding>(layoutInflater, R.layout.conf_member_content, binding.llConfMemContent, true)
            contentBinding.clContent.layoutParams.height = contentHeight
            contentBinding.state = state

            // Each click, throttled to one per 500ms, starts a new product request;
            // requestProducts swallows its own errors, so a failed fetch does not end this click
            // stream.
            RxView.clicks(contentBinding.btnFetch).throttleFirst(500, TimeUnit.MILLISECONDS)
                    .flatMap {
                        requestProducts()
                    }
                    .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                    .subscribe()

            // Initial automatic fetch; the button above is a retry path that the bound state can
            // expose once loaded is true.
            requestProducts().compose(bindUntilEvent(LifecycleEvent.DESTROY)).subscribe()
    }

    /**
     * Fetches the product list, stores the first product and rebuilds the sections. A non-zero
     * code or an empty list is turned into an error, which onErrorResumeNext converts into empty
     * completion. Because that step comes before doOnTerminate, loaded becomes true after success
     * and after failure alike; doOnSubscribe resets it to false at the start of each attempt.
     */
    private fun requestProducts(): Observable<ConfMemberProductBean> {
        return ConfMemberApiFactory.getApi()
                .getProduct(ConfMemberProductBody("common"))
                .compose(RxTransformers.applySchedulers())
                .map {
                    if (it.code != 0 || it.data.isEmpty()) {
                        throw Exceptions.propagate(MtcException())
                    }
                    it
                }
                .doOnNext {
                    state.product = it.data[0]
                }
                .doOnNext {
                    refreshPurchase()
                }
                .onErrorResumeNext(Observable.empty())
                .doOnTerminate {
                    state.loaded = true
                }
                .doOnSubscribe {
                    state.loaded = false
                }
    }

    /**
     * Replaces everything in the container, including the placeholder. Members see benefits first
     * with a 90dp top margin and then the purchase panel; non-members see the purchase panel first
     * with a 30dp margin, then the benefits.
     */
    private fun refreshPurchase() {
        binding.llConfMemContent.removeAllViews()
        if (ConfMemberFormatter.isConfMember(state.confMember)) {
            addSkuSection(DensityUtils.dpToPx(this, 90f))
            addPurchaseSection(0)
        } else {
            addPurchaseSection(DensityUtils.dpToPx(this, 30f))
            addSkuSection(0)
        }
    }

    /**
     * Inflates the benefits section straight into the container, titled with the formatted product
     * name, and lists the product's rights entries.
     */
    private fun addSkuSection(marginTop: Int) {
        val skuBinding = DataBindingUtil.inflate<ProductSkuBinding>(layoutInflater, R.layout.product_sku, binding.llConfMemContent, true)
        (skuBinding.llContent.layoutParams as LinearLayout.LayoutParams).topMargin = marginTop
        skuBinding.tvSku.text = getString(R.string.conf_member_product_benefits, ConfMemberFormatter.formatProductName(state.product?.productName))
        skuBinding.rclProductSku.apply {
            layoutManager = FixLinearLayoutManager(this@ConfMemberActivity)
            adapter = ProductBenefitsAdapter(state.product?.rightsInfoEntities)
        }
    }

    /**
     * Builds the purchase panel: the button label, the reminder text with two links, the
     * person-limit and duration pickers, and the purchase click handling.
     */
    private fun addPurchaseSection(marginTop: Int) {
        val purchaseBinding = DataBindingUtil.inflate<ConfMemberPurchaseBinding>(layoutInflater, R.layout.conf_member_purchase, binding.llConfMemContent, true)
        purchaseBinding.state = state
        (purchaseBinding.llContent.layoutParams as LinearLayout.LayoutParams).topMargin = marginTop
        
        // Members get the renew label and others the purchase label; the same label is also
        // inserted into the reminder text below.
        val purchaseText = getString(if (ConfMemberFormatter.isConfMember(purchaseBinding.state?.confMember))
            R.string.conf_member_purchase_btn_renew
        else R.string.conf_member_purchase_btn
        )
        purchaseBinding.tvPurchase.text = purchaseText

        val autoRenewText = getString(R.string.conf_member_product_auto_renew)
        val autoRenewProtocol = getString(R.string.conf_member_product_auto_renew_protocol)
        val text = getString(R.string.conf_member_product_remind, purchaseText, autoRenewText, autoRenewProtocol)
        val spannable = SafeSpannableString(text, "ConfMemberProduct")
        // Each link covers the first place its string occurs in the formatted reminder text.
        var start = text.indexOf(autoRenewText)
        var end = start + autoRenewText.length
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(this@ConfMemberActivity, getString(R.string.conf_member_product_auto_renew_protocol_url), getString(R.string.conf_member_product_auto_renew))
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#7684A7")
                ds.isUnderlineText = false
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        start = text.indexOf(autoRenewProtocol)
        end = start + autoRenewProtocol.length
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(this@ConfMemberActivity, getString(R.string.conf_member_product_user_protocol_url), getString(R.string.conf_member_product_auto_renew_protocol))
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#7684A7")
                ds.isUnderlineText = false
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        purchaseBinding.tvRemind.text = spannable
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        purchaseBinding.tvRemind.movementMethod = LinkMovementMethod.getInstance()

        val product = state.product
        // Groups consecutive SKUs by skuLevel: a new group starts whenever the level changes, and
        // personLimits takes the personLimit of each group's first entity. Levels [1, 1, 2] give
        // pairs [[a, b], [c]] and personLimits [a.personLimit, c.personLimit]; a level that comes
        // back later starts a separate group. With no product or no SKUs, the pickers are not set
        // up and state.sku is left unchanged.
        if (product != null && !product.productSkuEntities.isEmpty()) {
            var personLimitIndex = 0
            var personTimeIndex = 0
            var skuLevel = -1
            val personLimits = arrayListOf<Int>()
            val pairs = arrayListOf<ArrayList<ProductSkuEntity>>()
            var skuList = arrayListOf<ProductSkuEntity>()
            var cyclePersonLimitIndex = -1
            var cyclePersonTimeIndex = -1
            for (entity in product.productSkuEntities) {
                if (entity.skuLevel == skuLevel) {
                    skuList.add(entity)
                } else {
                    skuList = arrayListOf()
                    skuLevel = entity.skuLevel
                    skuList.add(entity)
                    pairs.add(skuList)
                    personLimits.add(entity.personLimit)
                }
                // For members, the selection is computed as a group index and a position within
                // that group's list.
                if (ConfMemberFormatter.isConfMember(state.confMember)) {
                    val member = state.confMember!!
                    // An exact match on level, time and cycle flag selects that SKU; if several
                    // match, the last one wins.
                    if (entity.skuLevel == member.skuLevel
                            && entity.skuTime == member.skuTime
                            && entity.hasCycle() == member.isCycle) {
                        personLimitIndex = personLimits.size - 1
                        personTimeIndex = skuList.size - 1
                    }

                    // The first recurring SKU with the same level and time is remembered when the
                    // membership itself is not recurring.
                    if (cyclePersonLimitIndex == -1 && entity.hasCycle()
                            && entity.skuTime == member.skuTime
                            && !member.isCycle && entity.skuLevel == member.skuLevel) {
                        cyclePersonLimitIndex =  personLimits.size - 1
                        cyclePersonTimeIndex =  skuList.size - 1
                    }

                    // The first recurring SKU with the same time at a higher level is remembered;
                    // together with the check above, whichever candidate comes first in list order
                    // is kept.
                    if (cyclePersonLimitIndex == -1 && entity.hasCycle()
                            && entity.skuTime == member.skuTime
                            && entity.skuLevel > member.skuLevel) {
                        cyclePersonLimitIndex =  personLimits.size - 1
                        cyclePersonTimeIndex =  skuList.size - 1
                    }
                }

            }
            // A recurring candidate, when found, takes precedence over the exact match.
            if (cyclePersonLimitIndex != -1) {
                personLimitIndex = cyclePersonLimitIndex
                personTimeIndex = cyclePersonTimeIndex
            }

            val personLimitAdapter = ProductPersonLimitAdapter(personLimits, personLimitIndex)
            val personTimeAdapter = ProductPersonTimeAdapter(pairs[personLimitIndex], personTimeIndex)
            // The initial SKU is read back through the duration adapter's selected position, so
            // state and picker start in agreement.
            state.sku = pairs[personLimitIndex][personTimeAdapter.getSelectedPosition()]
            setupHorizontalList(purchaseBinding.rclProductPersonLimit)
            purchaseBinding.rclProductPersonLimit.adapter = personLimitAdapter
            // Choosing a person limit swaps the duration list to that group and sets the SKU from
            // the duration adapter's current selected position.
            personLimitAdapter.setOnItemClickListener { adapter, view, position ->
                personLimitAdapter.setSelectedIndex(position)

                personTimeAdapter.setNewData(pairs[position])
                state.sku = pairs[position][personTimeAdapter.getSelectedPosition()]
            }

            setupHorizontalList(purchaseBinding.rclProductPersonTime)
            purchaseBinding.rclProductPersonTime.adapter = personTimeAdapter
            // Choosing a duration updates the selection and stores the SKU at that position of the
            // current list.
            personTimeAdapter.setOnItemClickListener { adapter, view, position ->
                personTimeAdapter.setSelectedPosition(position)
                state.sku = personTimeAdapter.data[personTimeAdapter.getSelectedPosition()] as ProductSkuEntity
            }
        }

        // On a throttled tap with a SKU selected: if the SKU is not recurring and auto-renewal is
        // available, the user chooses between auto-renewal (item 0) and manual; otherwise a manual
        // order is created at once. With no SKU the tap does nothing.
        RxView.clicks(purchaseBinding.tvPurchase).throttleFirst(500, TimeUnit.MILLISECONDS)
                .doOnNext {
                    val sku = state.sku
                    if (sku != null) {
                        if (!sku.hasCycle() && ConfMemberManager.isAutoRenewAvailable()) {
                            val autoRenewItems = ArrayList<ListDialogUtils.ListDialogItem>().apply {
                                add(ListDialogUtils.ListDialogItem(R.drawable.ic_auto_renewal, getString(com.cyvabex.R.string.auto_renewal), R.color.jt_success))
                                add(ListDialogUtils.ListDialogItem(R.drawable.ic_manual_renewal, getString(R.string.conf_member_manual), R.color.jt_warning))
                            }
                            ListDialogUtils.show(this, R.string.conf_member_renewal_choose, autoRenewItems, object : ListDialogUtils.ListDialogListener {
                                override fun onCancel() {
                                }

                                override fun onItemClick(position: Int) {
                                    createOrder(if (position == 0) ConfMemberManager.ConfPurchaseMode.autoRenewal() else
                                        ConfMemberManager.ConfPurchaseMode.manual())
                                }
                            })
                        } else {
                            createOrder(ConfMemberManager.ConfPurchaseMode.manual())
                        }
                    }
                }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
    }

    /**
     * Creates an order for state.sku, so callers must invoke it only when a SKU is selected. The
     * chain posts the order, sends the returned order data to purchase, hands the payment data to
     * ConfMemberManager.purchase and finally refreshes membership, which updates the UI through
     * the Realm listener. A non-zero code at either API step aborts the chain; any error shows a
     * toast and ends it empty. The loading dialog is shown on subscribe and dismissed when the
     * chain terminates.
     */
    private fun createOrder(autoRenewal: String) {
        ConfMemberApiFactory.getApi()
                .createOrder(ConfCreateOrderBody(JTProfileManager.getInstance(this).phoneNumber, autoRenewal, state.sku!!.productCode, state.sku!!.skuId,
                        JTProfileManager.getInstance(this).uid, MtcUeDb.Mtc_UeDbGetPublicHost()))
                .map {
                    if (it.code != 0) {
                        throw Exceptions.propagate(MtcException())
                    }
                    it
                }
                .flatMap { confOrder ->
                    return@flatMap ConfMemberApiFactory.getApi().purchase(ConfPurchaseOrderBody(confOrder.data, autoRenewal)).map { brainTreeBean ->
                        if (brainTreeBean.code != 0) {
                            throw Exceptions.propagate(MtcException())
                        }
                        brainTreeBean
                    }
                }
                .compose(RxTransformers.applySchedulers())
                .flatMap {
                   return@flatMap ConfMemberManager.purchase(this, autoRenewal, it.data)
                }
                .flatMap {
                    val ueUid = JTProfileManager.getInstance().uid
                    return@flatMap ConfMemberRepository.refresh(ueUid)
                }
                .doOnError {
                    ToastUtils.showToast(this, R.string.conf_member_order_error)
                }
                .onErrorResumeNext(Observable.empty())
                .doOnSubscribe {
                    LoadingDialog.show(this)
                }
                .doOnTerminate {
                    LoadingDialog.dismiss(this)
                }
                .subscribe()
    }

    /**
     * Configures a horizontal picker list and spaces its items: 16dp before the first item, 8dp
     * between items and 16dp after the last.
     */
    private fun setupHorizontalList(recycleList: RecyclerView) {
        recycleList.layoutManager = FixLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycleList.itemAnimator = DefaultItemAnimator().apply {
            // Turning off change animations makes selection updates redraw items in place instead
            // of cross-fading.
            supportsChangeAnimations = false
        }
        recycleList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                // In a one-item list the first-item branch wins, so only the 16dp left inset is
                // applied.
                if (position == 0) {
                    outRect.set(DensityUtils.dpToPx(this@ConfMemberActivity, 16F), 0, 0, 0)
                } else {
                    // The cast requires that every list set up here uses a BaseQuickAdapter, as
                    // both picker adapters are expected to be.
                    val adapter = parent.adapter as BaseQuickAdapter<*, *>
                    if (position == adapter.data.size - 1) {
                        outRect.set(DensityUtils.dpToPx(this@ConfMemberActivity, 8F), 0, DensityUtils.dpToPx(this@ConfMemberActivity, 16F), 0)
                    } else if (position in 0..Int.MAX_VALUE) {
                        outRect.set(DensityUtils.dpToPx(this@ConfMemberActivity, 8F), 0, 0, 0)
                    }
                }
            }
        })
    }

    /**
     * Adds the orders action with id Menu.FIRST, tinted by darkIcon; applyActionBarStyle calls
     * invalidateOptionsMenu so this runs again whenever the tint flips.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(0, Menu.FIRST, 0, R.string.conf_member_orders)?.setIcon(DrawableUtils
                .tintDrawableCopy(AppCompatResources.getDrawable(this, R.drawable.ic_order),
                        if (darkIcon) ContextCompat.getColor(this, R.color.jt_text_1) else ColorUtils2.getAttrColor(this, R.attr.colorControlNormal)))?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The orders action opens the order list screen; other items fall through to the base
        // handling.
        if (item.itemId == Menu.FIRST) {
            BaseActivity.openActivity(this, ConfMemberOderListActivity::class.java)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Starts this screen from any Context without extras; all of its data comes from Realm, the
     * profile and the product API.
     */
    companion object ConfMemberLauncher {
        fun launch(context: Context) {
            val intent = Intent(context, ConfMemberActivity::class.java)
            context.startActivity(intent)
        }
    }
}
