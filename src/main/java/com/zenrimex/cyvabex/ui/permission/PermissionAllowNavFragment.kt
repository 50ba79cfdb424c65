/*
 * Walks the user through device-specific settings the app needs, one ViewPager2 page per setting,
 * for four ROM families. buildPermissionItems picks the pages from the ROM type, the layout
 * variant and the flags stored in JTProfileManager, and the same list backs both the pager adapter
 * and the denied-name lookup. Tapping a page's button records that flag as allowed, then opens a
 * settings screen or shows an animated image. The next button re-reads the flags and either calls
 * completeFlow or offers to jump back to the first page still denied.
 */
package com.zenrimex.cyvabex.ui.permission

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.common.collect.Lists
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.rom.ManufacturerIntents
import com.zenrimex.cyvabex.rom.AppSettingsIntents
import com.zenrimex.cyvabex.rom.AutoStartIntents
import com.zenrimex.cyvabex.rom.SystemIntents
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.loader.ImageLoader2
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.settings.NotificationSettings
import com.zenrimex.cyvabex.utils.DeviceUtils
import com.zenrimex.cyvabex.utils.IntentUtils
import com.zenrimex.cyvabex.utils.LayoutDirectionUtils
import com.zenrimex.cyvabex.utils.RomUtils
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.cyvabex.R
import com.cyvabex.databinding.PermissionAllowNavBinding
import com.cyvabex.ui.UiUtils
import java.util.concurrent.TimeUnit

/**
 * 权限引导：按 ROM 类型列出需要用户手动开启的权限项，可由 "extra_is_manual_launch" 参数标记为手动拉起。
 */
class PermissionAllowNavFragment :
    BaseBindingFragment<PermissionAllowNavBinding>(R.layout.permission_allow_nav),
    BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Static helpers that read and write the same JTProfileManager flags as the pages, so other
     * code can check or update them without creating the fragment.
     */
    companion object {
        fun isSupported(): Boolean {
            // True only on a supported device and OS whose ROM is one of the four types that
            // buildPermissionItems has pages for.
            return DeviceUtils.isSupportedDevice() && DeviceUtils.isSupportedOs() &&
                (RomUtils.isRomType1() || RomUtils.isRomType2() || RomUtils.isRomType3() || RomUtils.isRomType4())
        }

        /**
         * Checks, per ROM type, exactly the flags whose pages buildPermissionItems can list for
         * that ROM. For example, type 1 checks notifications, auto-start and lock in recents, but
         * not background or lock screen.
         */
        fun isAllPermissionsGranted(context: Context): Boolean {
            if (RomUtils.isRomType1()) {
                return JTProfileManager.getInstance(context).isNotificationAllowed &&
                    JTProfileManager.getInstance(context).isAutoStartAllowed &&
                    JTProfileManager.getInstance(context).isRecentLockAllowed
            }
            if (RomUtils.isRomType2()) {
                // On ROM type 2 with variant A, auto-start is not required, matching the page skip
                // in buildPermissionItems.
                return JTProfileManager.getInstance(context).isNotificationAllowed &&
                    (LayoutDirectionUtils.isVariantA() || JTProfileManager.getInstance(context).isAutoStartAllowed)
            }
            if (RomUtils.isRomType3()) {
                return JTProfileManager.getInstance(context).isNotificationAllowed &&
                    JTProfileManager.getInstance(context).isAutoStartAllowed &&
                    JTProfileManager.getInstance(context).isRecentLockAllowed &&
                    JTProfileManager.getInstance(context).isBackgroundAllowed &&
                    JTProfileManager.getInstance(context).isLockScreenAllowed
            }
            if (RomUtils.isRomType4()) {
                return JTProfileManager.getInstance(context).isNotificationAllowed &&
                    JTProfileManager.getInstance(context).isAutoStartAllowed &&
                    JTProfileManager.getInstance(context).isBackgroundAllowed &&
                    JTProfileManager.getInstance(context).isLockScreenAllowed
            }
            // A ROM that matches none of the four types has no pages, so it counts as fully
            // granted.
            return true
        }

        fun needsExtraSetup(): Boolean {
            // All three parts must hold: the extra-setup layout, a known ROM type, and
            // NotificationSettings still asking for the extra step.
            return LayoutDirectionUtils.hasExtraSetup() &&
                (
                    RomUtils.isRomType1() || RomUtils.isRomType2() ||
                        RomUtils.isRomType3() || RomUtils.isRomType4()
                    ) &&
                NotificationSettings.isExtraSetupNeeded()
        }

        /**
         * Copies the system notification state into the stored flag, but stores false while the
         * extra setup is still pending. For example, notifications enabled with needsExtraSetup
         * true stores false, so the notification page is listed again.
         */
        fun applyNotificationSetting(context: Context) {
            var whether = NotificationSettings.isEnabled(context)
            if (whether && needsExtraSetup()) {
                whether = false
            }
            JTProfileManager.getInstance(context).setNotificationAllowed(whether)
        }
    }

    /**
     * Built once per view in onViewCreated and shared with the adapter, so a pager index and an
     * index here refer to the same item.
     */
    private lateinit var permissionDataList: List<PermissionItemData>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // manual_launch 来源：保存态优先，否则读 arguments
        binding.manualLaunch = savedInstanceState?.getBoolean("extra_is_manual_launch")
            ?: requireArguments().getBoolean("extra_is_manual_launch")
        // manualLaunch must already be set here, because buildPermissionItems reads it to decide
        // which pages to include.
        permissionDataList = buildPermissionItems()
        val adapter = PermissionAdapter(permissionDataList)
        adapter.setOnItemChildClickListener(this)
        binding.vpPermission.adapter = adapter
        // Keeps binding.isLastPage in step with the pager; the callback is removed again in
        // onDestroyView.
        binding.vpPermission.registerOnPageChangeCallback(pageChangeListener)
        // The indicator starts on page 0, the same page the pager opens on.
        binding.indicator.attachToViewPager(binding.vpPermission, 0)

        // 下一步按钮点击，1 秒内只响应一次
        com.jakewharton.rxbinding2.view.RxView.clicks(binding.btnNext)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext { showMissingPermissionsDialog() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Saves the flag so a recreated fragment rebuilds the same set of pages instead of re-reading
     * the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("extra_is_manual_launch", binding.manualLaunch)
    }

    override fun onDestroyView() {
        // Undoes the registration made in onViewCreated, before the base class runs its own
        // teardown.
        binding.vpPermission.unregisterOnPageChangeCallback(pageChangeListener)
        super.onDestroyView()
    }

    /**
     * During a manual launch, back is disabled, so the user leaves through the next button and the
     * dialog.
     */
    override fun isBackEnabled(): Boolean = !binding.manualLaunch

    override fun isToolbarVisible(): Boolean = false

    override fun getPageName(): String = "permission"

    /**
     * Page order follows the order of the adds below. Type codes: 1 notifications, 2 auto-start, 4
     * lock in recents, 5 start in background, 6 lock screen. In a manual launch every item for the
     * ROM is listed; otherwise only items whose flag is still false. The list can be empty. The
     * next button then goes straight to completeFlow, because no names are denied.
     */
    private fun buildPermissionItems(): MutableList<PermissionItemData> {
        // The variable named resources holds a Context; it is only passed to
        // UiUtils.canResolveIntent.
        val list = Lists.newArrayList<PermissionItemData>()
        val resources = requireContext()
        if (RomUtils.isRomType1()) {
            if (binding.manualLaunch || !isPermissionGranted(1)) {
                // With the extra-setup layout, the notification text also carries the three
                // extra-setup steps.
                val message = if (LayoutDirectionUtils.hasExtraSetup()) {
                    getString(
                        R.string.notification_guide_rom1_extra,
                        getString(R.string.app_name),
                        getString(R.string.notification_extra_setup_first_step),
                        getString(R.string.notification_extra_setup_second_step),
                        getString(R.string.notification_extra_setup_third_step)
                    )
                } else {
                    getString(R.string.notification_guide_rom1, getString(R.string.app_name))
                }
                list.add(
                    PermissionItemData(
                        1,
                        getString(R.string.Settings_notifications),
                        message,
                        intent = NotificationSettings.intent(requireContext())
                    )
                )
            }
            // The auto-start page gets a separate detail string, which the adapter appends below
            // the message.
            if (binding.manualLaunch || !isPermissionGranted(2)) {
                val name = getString(R.string.Auto_start)
                val message = getString(R.string.auto_start_guide_rom1, getString(R.string.app_name))
                val detail = getString(R.string.auto_start_detail_rom1, getString(R.string.app_name))
                list.add(
                    PermissionItemData(
                        2,
                        name,
                        message,
                        detail,
                        intent = AppSettingsIntents.intent(requireContext())
                    )
                )
            }
            // This page has no settings intent. Its image switches the page to a show-image
            // button, and 600 by 1191 becomes the aspect ratio "600:1191".
            if (binding.manualLaunch || !isPermissionGranted(4)) {
                val name = getString(R.string.Lock_app_in_recents)
                val message = getString(R.string.lock_app_in_recents_guide, getString(R.string.app_name))
                val image = PermissionImage(
                    "https://media.example/ueditor/php/upload/image/20190920/1568965235593937.gif",
                    600,
                    1191
                )
                list.add(PermissionItemData(4, name, message, image = image))
            }
        } else if (RomUtils.isRomType2()) {
            if (binding.manualLaunch || !isPermissionGranted(1)) {
                val message = if (LayoutDirectionUtils.hasExtraSetup()) {
                    getString(
                        R.string.notification_guide_rom2_extra,
                        getString(R.string.app_name),
                        getString(R.string.notification_extra_setup_first_step),
                        getString(R.string.notification_extra_setup_second_step),
                        getString(R.string.notification_extra_setup_third_step)
                    )
                } else {
                    getString(R.string.notification_guide_rom2, getString(R.string.app_name))
                }
                list.add(
                    PermissionItemData(
                        1,
                        getString(R.string.Settings_notifications),
                        message,
                        intent = NotificationSettings.intent(requireContext())
                    )
                )
            }
            // Outside a manual launch, auto-start is skipped on variant A even when its flag is
            // false, matching isAllPermissionsGranted.
            if (binding.manualLaunch || (!LayoutDirectionUtils.isVariantA() && !isPermissionGranted(2))) {
                // Only the message resource changes with extra setup; the detail string stays the
                // same.
                val resId = if (LayoutDirectionUtils.hasExtraSetup()) R.string.auto_start_guide_rom2_extra else R.string.auto_start_guide_rom2
                val name = getString(R.string.Auto_start)
                val message = getString(resId, getString(R.string.app_name))
                val detail = getString(R.string.auto_start_detail_rom2, getString(R.string.app_name))
                list.add(
                    PermissionItemData(
                        2,
                        name,
                        message,
                        detail,
                        intent = AutoStartIntents.intent()
                    )
                )
            }
        } else if (RomUtils.isRomType3()) {
            if (binding.manualLaunch || !isPermissionGranted(1)) {
                val message = if (LayoutDirectionUtils.hasExtraSetup()) {
                    getString(
                        R.string.notification_guide_rom3_extra,
                        getString(R.string.app_name),
                        getString(R.string.notification_extra_setup_first_step),
                        getString(R.string.notification_extra_setup_second_step),
                        getString(R.string.notification_extra_setup_third_step)
                    )
                } else {
                    getString(R.string.notification_guide_rom3, getString(R.string.app_name))
                }
                list.add(
                    PermissionItemData(
                        1,
                        getString(R.string.Settings_notifications),
                        message,
                        intent = NotificationSettings.intent(requireContext())
                    )
                )
            }
            if (binding.manualLaunch || !isPermissionGranted(2)) {
                // The extra text is used only when the extra-setup layout applies and
                // ManufacturerIntents.intent() resolves on this device; otherwise variant B is
                // tried next, then the default text.
                val message = if (LayoutDirectionUtils.hasExtraSetup() && UiUtils.canResolveIntent(resources, ManufacturerIntents.intent())) {
                    getString(R.string.auto_start_guide_rom3_extra, getString(R.string.app_name))
                } else if (LayoutDirectionUtils.isVariantB()) {
                    getString(R.string.auto_start_guide_rom3_variant_b, getString(R.string.app_name))
                } else {
                    getString(R.string.auto_start_guide_rom3, getString(R.string.app_name))
                }
                list.add(
                    PermissionItemData(
                        2,
                        getString(R.string.Auto_start),
                        message,
                        intent = ManufacturerIntents.autoStartIntent(requireContext())
                    )
                )
            }
            if (binding.manualLaunch || !isPermissionGranted(4)) {
                // Variant B is checked before extra setup, and each image carries its own height,
                // so the page ratio follows the chosen image.
                val image = if (LayoutDirectionUtils.isVariantB()) {
                    PermissionImage(
                        "https://media.example/ueditor/php/upload/image/20190920/1568962969502531.gif",
                        600,
                        1287
                    )
                } else if (LayoutDirectionUtils.hasExtraSetup()) {
                    PermissionImage(
                        "https://media.example/ueditor/php/upload/image/20190920/1568962920252577.gif",
                        600,
                        1267
                    )
                } else {
                    PermissionImage(
                        "https://media.example/ueditor/php/upload/image/20190920/1568962945647290.gif",
                        600,
                        1067
                    )
                }
                list.add(
                    PermissionItemData(
                        4,
                        getString(R.string.Lock_app_in_recents),
                        getString(R.string.lock_app_in_recents_guide, getString(R.string.app_name)),
                        image = image
                    )
                )
            }
            if (binding.manualLaunch || !isPermissionGranted(5)) {
                // Uses the same resolve check as the auto-start page above.
                val message = if (LayoutDirectionUtils.hasExtraSetup() && UiUtils.canResolveIntent(resources, ManufacturerIntents.intent())) {
                    getString(R.string.start_in_background_guide_rom3_extra, getString(R.string.app_name))
                } else {
                    getString(R.string.start_in_background_guide_rom3, getString(R.string.app_name))
                }
                list.add(
                    PermissionItemData(
                        5,
                        getString(R.string.Start_in_background),
                        message,
                        intent = ManufacturerIntents.backgroundIntent(requireContext())
                    )
                )
            }
            if (binding.manualLaunch || !isPermissionGranted(6)) {
                val message = if (LayoutDirectionUtils.hasExtraSetup() && UiUtils.canResolveIntent(resources, ManufacturerIntents.intent())) {
                    getString(R.string.lock_screen_guide_rom3_extra, getString(R.string.app_name))
                } else {
                    getString(R.string.lock_screen_guide_rom3, getString(R.string.app_name))
                }
                list.add(
                    PermissionItemData(
                        6,
                        getString(R.string.Display_on_lock_screen),
                        message,
                        intent = ManufacturerIntents.backgroundIntent(requireContext())
                    )
                )
            }
        } else if (RomUtils.isRomType4()) {
            if (binding.manualLaunch || !isPermissionGranted(1)) {
                // On ROM type 4, variant A takes precedence over extra setup; both texts include
                // the three extra-setup steps.
                val message = if (LayoutDirectionUtils.isVariantA()) {
                    getString(
                        R.string.notification_guide_rom4_variant_a,
                        getString(R.string.app_name),
                        getString(R.string.notification_extra_setup_first_step),
                        getString(R.string.notification_extra_setup_second_step),
                        getString(R.string.notification_extra_setup_third_step)
                    )
                } else if (LayoutDirectionUtils.hasExtraSetup()) {
                    getString(
                        R.string.notification_guide_rom4_extra,
                        getString(R.string.app_name),
                        getString(R.string.notification_extra_setup_first_step),
                        getString(R.string.notification_extra_setup_second_step),
                        getString(R.string.notification_extra_setup_third_step)
                    )
                } else {
                    getString(R.string.notification_guide_rom4, getString(R.string.app_name))
                }
                list.add(
                    PermissionItemData(
                        1,
                        getString(R.string.Settings_notifications),
                        message,
                        intent = NotificationSettings.intent(requireContext())
                    )
                )
            }
            if (binding.manualLaunch || !isPermissionGranted(2)) {
                // The fifth positional argument is the intent; the detail string fills the fourth.
                list.add(
                    PermissionItemData(
                        2,
                        getString(R.string.Auto_start),
                        getString(R.string.auto_start_guide_rom4, getString(R.string.app_name)),
                        getString(R.string.auto_start_detail_rom4, getString(R.string.app_name)),
                        SystemIntents.intent()
                    )
                )
            }
            if (binding.manualLaunch || !isPermissionGranted(5)) {
                val message = if (LayoutDirectionUtils.isVariantA()) {
                    getString(R.string.start_in_background_guide_rom4_variant_a, getString(R.string.app_name))
                } else {
                    getString(R.string.start_in_background_guide_rom4, getString(R.string.app_name))
                }
                list.add(
                    PermissionItemData(
                        5,
                        getString(R.string.Start_in_background),
                        message,
                        intent = SystemIntents.backgroundIntent(requireContext())
                    )
                )
            }
            if (binding.manualLaunch || !isPermissionGranted(6)) {
                val message = if (LayoutDirectionUtils.isVariantA()) {
                    getString(R.string.lock_screen_guide_rom4_variant_a, getString(R.string.app_name))
                } else {
                    getString(R.string.lock_screen_guide_rom4, getString(R.string.app_name))
                }
                list.add(
                    PermissionItemData(
                        6,
                        getString(R.string.Display_on_lock_screen),
                        message,
                        intent = SystemIntents.backgroundIntent(requireContext())
                    )
                )
            }
        }
        return list
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, BaseViewHolder>,
        view: View,
        position: Int
    ) {
        // The adapter holds permissionDataList itself, so position indexes that list directly.
        val item = adapter.data[position] as PermissionItemData
        if (view.id == R.id.btn_show_image && item.image != null) {
            // The flag is recorded as allowed on the tap itself; nothing here checks the system
            // setting afterwards.
            grantPermission(item.type)
            view.visibility = View.GONE
            // iv_image is looked up in the button's parent, so both views must stay siblings in
            // item_permission.
            val parent = view.parent as ViewGroup
            val imageView = parent.findViewById<AppCompatImageView>(R.id.iv_image)
            ImageLoader2.loadUrl(view.context, item.image.url, imageView)
        } else {
            // Settings-button pages are marked allowed before the settings screen opens. The later
            // denied check then no longer lists them.
            grantPermission(item.type)
            IntentUtils.startActivitySafely(requireContext(), item.intent)
        }
    }

    private fun showMissingPermissionsDialog() {
        // Names are collected fresh, so pages tapped since the list was built no longer appear.
        val deniedList = collectDeniedNames()
        if (deniedList.isEmpty()) {
            completeFlow()
            return
        }
        // Each denied name is followed by a newline. For example, two denied names give
        // "message\nA\nB\n" plus the hint.
        val sb = StringBuilder()
        deniedList.forEach { name ->
            sb.append(name).append("\n")
        }
        // Not cancelable, so the user must choose. The positive choice returns to the pager, and
        // the negative choice finishes the flow with permissions still missing.
        RxDialogs.Builder(this)
            .setMessage(
                getString(R.string.permission_missing_message, getString(R.string.app_name))
                    + "\n" + sb.toString() + getString(R.string.permission_missing_hint)
            )
            .setPositiveText(getString(R.string.permission_dialog_positive))
            .setNegativeText(getString(R.string.permission_dialog_negative))
            .setCancelable(false)
            .build()
            .show()
            .doOnNext { confirmed ->
                if (confirmed) {
                    // Finds the first denied page by matching its name. collectDeniedNames keeps
                    // page order, so this is the earliest denied page.
                    permissionDataList.forEachIndexed { index, data ->
                        if (deniedList[0] == data.name) {
                            binding.vpPermission.setCurrentItem(index)
                            return@doOnNext
                        }
                    }
                } else {
                    completeFlow()
                }
            }
            .subscribe()
    }

    /**
     * Goes through the listed pages in order and keeps the name of each one whose flag is still
     * false.
     */
    private fun collectDeniedNames(): MutableList<String> {
        val result = Lists.newArrayList<String>()
        permissionDataList.forEach {
            if (!isPermissionGranted(it.type)) {
                result.add(it.name)
            }
        }
        return result
    }

    /**
     * Maps a page type code to the matching JTProfileManager setter; unknown codes do nothing.
     */
    private fun grantPermission(type: Int) {
        when (type) {
            1 -> {
                JTProfileManager.getInstance(context).setNotificationAllowed(true)
                // The notification page also clears the pending extra setup, but only while
                // needsExtraSetup reports it as needed.
                if (needsExtraSetup()) {
                    NotificationSettings.markSetupDone()
                }
            }
            2 -> JTProfileManager.getInstance(context).setAutoStartAllowed(true)
            3 -> JTProfileManager.getInstance(context).setPermission3Allowed(true)
            4 -> JTProfileManager.getInstance(context).setRecentLockAllowed(true)
            5 -> JTProfileManager.getInstance(context).setBackgroundAllowed(true)
            6 -> JTProfileManager.getInstance(context).setLockScreenAllowed(true)
            else -> {}
        }
    }

    /**
     * Reads the flag for a type code. Unknown codes count as granted, so they are never listed as
     * pages or reported as denied.
     */
    private fun isPermissionGranted(type: Int): Boolean {
        return when (type) {
            1 -> JTProfileManager.getInstance(context).isNotificationAllowed
            2 -> JTProfileManager.getInstance(context).isAutoStartAllowed
            3 -> JTProfileManager.getInstance(context).isPermission3Allowed
            4 -> JTProfileManager.getInstance(context).isRecentLockAllowed
            5 -> JTProfileManager.getInstance(context).isBackgroundAllowed
            6 -> JTProfileManager.getInstance(context).isLockScreenAllowed
            else -> true
        }
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // With three pages, only position 2 sets isLastPage to true.
            binding.isLastPage = position == permissionDataList.size - 1
        }
    }

    /**
     * Binds each PermissionItemData to item_permission. A page shows either an image with a
     * show-image button or a go-to-settings button, depending on whether the item has an image.
     */
    private class PermissionAdapter(data: List<PermissionItemData>) :
        BaseQuickAdapter<PermissionItemData, BaseViewHolder>(R.layout.item_permission, data) {

        protected override fun convert(helper: BaseViewHolder, item: PermissionItemData) {
            bindItem(helper, item)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val holder = super.onCreateViewHolder(parent!!, viewType)
            // The rounded fill style is applied once when the holder is created, not on every
            // bind.
            ProHelper.getInstance().drawFillRoundButton(mContext, holder.getView(R.id.btn_go_setting))
            return holder
        }

        protected fun bindItem(helper: BaseViewHolder, item: PermissionItemData) {
            // The title template combines the app name with the item's name.
            val name = helper.itemView.context.getString(
                R.string.permission_item_title,
                helper.itemView.context.getString(R.string.app_name),
                item.name
            )
            // The detail is appended on its own line only when it is present and not empty.
            val message = if (!item.detail.isNullOrEmpty()) {
                item.message + "\n" + item.detail
            } else {
                item.message
            }
            helper.setText(R.id.tv_title, name)
                .setText(R.id.tv_message, message)
                .setGone(R.id.iv_image, item.image != null)
                .setVisible(R.id.btn_show_image, item.image != null)
                .setGone(R.id.btn_go_setting, item.image == null)
                .addOnClickListener(R.id.btn_show_image)
                .addOnClickListener(R.id.btn_go_setting)
            if (item.image != null) {
                val imageView = helper.getView<AppCompatImageView>(R.id.iv_image)
                // Width and height only set the aspect ratio. For example, 600 and 1067 give
                // "600:1067" for the ConstraintLayout ratio.
                val ratio = item.image.width.toString() + ":" + item.image.height.toString()
                val lp = imageView.layoutParams as ConstraintLayout.LayoutParams
                // Layout params are reassigned only when the ratio changes, which avoids a layout
                // request on every bind of a reused holder.
                if (lp.dimensionRatio != ratio) {
                    val layoutParams = imageView.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.dimensionRatio = ratio
                    imageView.layoutParams = layoutParams
                }
                ImageLoader2.loadUrl(imageView.context, item.image.url, imageView)
            }
        }
    }

    /**
     * type is one of the codes handled by grantPermission and isPermissionGranted. A non-null
     * image puts the page in image mode; otherwise intent is what the settings button opens.
     */
    private class PermissionItemData(
        val type: Int,
        val name: String,
        val message: String?,
        val detail: String? = null,
        val intent: Intent? = null,
        val image: PermissionImage? = null
    )

    /**
     * width and height are used only together, as the image's aspect ratio in bindItem.
     */
    private class PermissionImage(
        val url: String,
        val width: Int,
        val height: Int
    )
}
