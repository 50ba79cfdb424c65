/*
 * Shows the info card for a Person. The companion launchers put the person and some flags into an
 * Intent under "arg_*" keys. On first creation, loadData reads those same keys back and passes the
 * values to InfoCardNavigator.start. The group helpers tag the person with group data only when
 * the group id passes StringUtils.isNotEmpty, and then delegate to the plain launchers.
 */
package com.zenrimex.cyvabex.ui.infocard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zenrimex.cyvabex.base.BaseActivityKt
import com.zenrimex.cyvabex.base.BaseFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.utils.KeyboardUtils
import com.zenrimex.cyvabex.utils.StringUtils
import com.cyvabex.R
import com.cyvabex.databinding.ActivityInfoBinding

class InfoActivity: BaseActivityKt<ActivityInfoBinding>() {
    override fun isToolbarVisible() = true
    val isLoadingVisible = false
    val isNavigationHidden = false
    override fun getPageName() = "InfoActivity"
    val analyticsPageId = "personInfo"
    override fun getLayoutId() = R.layout.activity_info
    override fun getToolbarTitle() = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // loadData runs only on a fresh launch. When the activity is recreated with saved state,
        // it is skipped, so InfoCardNavigator.start does not run a second time.
        if (savedInstanceState == null) {
            loadData()
        }
    }

    private fun loadData() {
        // The !! throws if "arg_person" is missing. Every launcher in the companion puts it.
        val person = intent.getParcelableExtra<Person>("arg_person")!!

        // A missing flag falls back to its default. showDeleteChat becomes true only through
        // startFromFragment.
        val showDeleteChat = intent.getBooleanExtra("arg_show_delete_chat", false)
        val isFriendRequest = intent.getBooleanExtra("arg_is_friend_request", false)
        val groupId = intent.getStringExtra("arg_group_id")
        // No launcher shown here writes "arg_from_path", so fromPage is null when the activity is
        // started through them.
        val fromPage = intent.getStringExtra("arg_from_path")
        // This defaults to true. Only startWithoutFriendFunctions writes false here.
        val showFriendFunctions = intent.getBooleanExtra("arg_show_friend_functions", true)

        InfoCardNavigator.start(this, person, showDeleteChat, isFriendRequest, groupId, fromPage, showFriendFunctions)
    }
    /**
     * 用于启动InfoActivity的工具类
     * 提供多种启动方式和便捷方法
     */
    companion object Companion {

        /**
         * 统一的Activity启动方法
         *
         * @param context 应用上下文
         * @param person 要显示信息的Person对象
         * @param groupId 群组ID，可选
         * @param isFriendRequest 是否为好友请求
         */
        @JvmOverloads
        fun start(
            context: Context,
            person: Person,
            groupId: String? = null,
            isFriendRequest: Boolean = false
        ) {
            // The keyboard is hidden before the new activity is launched.
            KeyboardUtils.hideKeyboard(context)
            context.startActivity(Intent(context, InfoActivity::class.java).apply {
                putExtra("arg_person", person)
                putExtra("arg_group_id", groupId)
                putExtra("arg_is_friend_request", isFriendRequest)
            })
        }

        /**
         * 从Fragment启动Activity
         * 自动隐藏键盘
         *
         * @param fragment 发起启动的Fragment
         * @param person 要显示信息的Person对象
         * @param showDeleteChat 是否显示删除聊天按钮
         * @param groupId 群组ID，可选
         * @param isFriendRequest 是否为好友请求
         */
        @JvmOverloads
        fun startFromFragment(
            fragment: BaseFragment,
            person: Person,
            showDeleteChat: Boolean = false,
            groupId: String? = null,
            isFriendRequest: Boolean = false
        ) {
            KeyboardUtils.hideKeyboard(fragment.requireContext())
            fragment.startActivity(Intent(fragment.requireContext(), InfoActivity::class.java).apply {
                putExtra("arg_person", person)
                putExtra("arg_show_delete_chat", showDeleteChat)
                putExtra("arg_group_id", groupId)
                putExtra("arg_is_friend_request", isFriendRequest)
            })
        }

        // ========== 便捷方法 - 群组场景 ==========

        /**
         * 从群组场景启动
         */
        @JvmOverloads
        fun startWithGroup(
            context: Context,
            person: Person,
            groupId: String?,
            groupName: String? = null,
            groupDesc: String? = null
        ) {
            // The group id is kept only if StringUtils.isNotEmpty accepts it. For example, "g1"
            // stays "g1", and a rejected id becomes null, so the launch proceeds as if no group
            // were given.
            val finalGroupId = groupId.takeIf { StringUtils.isNotEmpty(it) }

            // 当 finalGroupId 有效时，设置群组相关的数据
            finalGroupId?.let {
                // This is called on the caller's own person object before it is put in the Intent.
                // The group nickname and description therefore go along with the person.
                person.setSource("Group")
                    .nickname(groupName)
                    .desc(groupDesc)
            }

            start(context, person, finalGroupId)
        }

        /**
         * 从Fragment的群组场景启动
         */
        @JvmOverloads
        fun startFromFragmentWithGroup(
            fragment: BaseFragment,
            person: Person,
            groupId: String?,
            groupName: String? = null,
            groupDesc: String? = null
        ) {
            val finalGroupId = groupId.takeIf { StringUtils.isNotEmpty(it) }

            // 当 finalGroupId 有效时，设置群组相关的数据
            finalGroupId?.let {
                person.setSource("Group")
                    .nickname(groupName)
                    .desc(groupDesc)
            }

            // showDeleteChat is passed as false explicitly so that the group id lands in the right
            // positional parameter.
            startFromFragment(fragment, person, false, finalGroupId)
        }

        // ========== 便捷方法 - 简单场景 ==========

        /**
         * 从Fragment启动 - 不显示好友功能
         */
        fun startWithoutFriendFunctions(fragment: BaseFragment, person: Person) {
            // Unlike the other launchers, this one does not hide the keyboard. It also leaves out
            // the group and friend-request extras, so loadData uses null and false for them.
            fragment.startActivity(Intent(fragment.requireContext(), InfoActivity::class.java).apply {
                putExtra("arg_person", person)
                putExtra("arg_show_friend_functions", false)
            })
        }
    }
}
