/*
 * Drives the user center screen: it binds a membership record from Realm into the layout, shows
 * the profile name and avatar, and turns clicks on the account, general settings, avatar,
 * new-version and membership rows into navigation. onCreate wires everything in order: the Realm
 * listener, EventBus and VersionManager registration, then throttled click streams that are all
 * disposed on DESTROY. Profile events from EventBus refresh the header and red dots.
 * Support-status events from RxBus invalidate the options menu so onPrepareOptionsMenu re-tints
 * the support icon. onDestroy undoes the listener and bus registrations made in onCreate.
 */
package com.zenrimex.cyvabex

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.jakewharton.rxbinding2.view.RxView
import com.zenrimex.cyvabex.avatar.AvatarPreviewActivity
import com.zenrimex.cyvabex.base.BaseActivity
import com.zenrimex.cyvabex.base.BaseActivityKt
import com.zenrimex.cyvabex.base.BaseWebViewActivity
import com.zenrimex.cyvabex.analytics.EventTracker
import com.zenrimex.cyvabex.conf.member.ConfMemberActivity
import com.zenrimex.cyvabex.conf.member.ConfMemberLog
import com.zenrimex.cyvabex.conf.member.manager.ConfMemberRepository
import com.zenrimex.cyvabex.conf.member.util.ConfMemberFormatter
import com.zenrimex.cyvabex.events.SupportStatusChangedEvent
import com.zenrimex.cyvabex.events.VersionEvent
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.model.SupportStatus
import com.zenrimex.cyvabex.model.VersionManager
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.profile.ProfileManager
import com.zenrimex.cyvabex.rx.RxBus
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent
import com.zenrimex.cyvabex.settings.AccountActivity
import com.zenrimex.cyvabex.settings.GeneralActivity
import com.zenrimex.cyvabex.ui.web.BridgeWebViewActivity
import com.zenrimex.cyvabex.utils.DeviceUtils
import com.zenrimex.cyvabex.utils.DrawableUtils
import com.zenrimex.cyvabex.utils.SocialLauncher
import com.zenrimex.cyvabex.utils.ViewUtils
import com.zenrimex.meeting.BR
import com.cyvabex.R
import com.zenrimex.meeting.databinding.ActivityMeetingUserCenterBinding
import com.cyvabex.ui.ScreenUtils
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Predicate
import io.realm.ObjectChangeSet
import io.realm.RealmObjectChangeListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

/**
 * Implements VersionManager.Listener so version status changes can hide the new-version card; the
 * listener is registered in onCreate and removed in onDestroy.
 */
class MeetingUserCenterActivity : BaseActivityKt<ActivityMeetingUserCenterBinding>(), VersionManager.Listener {

    /**
     * Data-binding model handed to the layout; its confMemberLog is replaced on each Realm change
     * so bound views refresh.
     */
    private val confMemberObservable = ConfMemberObservable()
    /**
     * Async Realm result for the first ConfMemberLog; it is assigned in onCreate and read in
     * onDestroy, so onDestroy assumes onCreate reached that assignment.
     */
    private lateinit var confMemberLog: ConfMemberLog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.setModel(confMemberObservable)

        // findFirstAsync returns at once and fills in later; the change listener below is what
        // delivers the loaded object and every later update.
        confMemberLog = realm.where(ConfMemberLog::class.java).findFirstAsync()
        confMemberLog.addChangeListener(object : RealmObjectChangeListener<ConfMemberLog> {
            override fun onChange(t: ConfMemberLog?, changeSet: ObjectChangeSet?) {
                updateMemberItem(t, changeSet)
            }

            private fun updateMemberItem(t: ConfMemberLog?, changeSet: ObjectChangeSet?) {
                // A deletion change carries no usable object, so the model and the icon keep their
                // last state.
                if (changeSet?.isDeleted == true) return
                confMemberObservable.confMemberLog = t
                // Membership is judged from the field holding the async result, and the outcome
                // picks the active or inactive end icon of the member row.
                val arrowRes = if (ConfMemberFormatter.isConfMember(confMemberLog)) {
                    R.drawable.ic_member_active
                } else {
                    R.drawable.ic_member_inactive
                }
                binding.memberItem.setVectorDrawableEnd(arrowRes)
            }
        })

        ViewUtils.setRoundBorder(binding.header, ContextCompat.getColor(this, R.color.user_center_header_border), 1f, 100)

        // This registration is matched by unregister in onDestroy; the two @Subscribe handlers
        // below receive events only between these calls.
        EventBus.getDefault().register(this)
        ScreenUtils.setupToolbar(this, "", R.drawable.ic_toolbar_navigation)
        ScreenUtils.setToolbarTint(this, ContextCompat.getColor(this, R.color.toolbar_tint))
        // Fills the name and avatar from the cached profile right away; later profile events call
        // this again.
        updateProfileInfo()

        updateUserCenterNewRedDot()

        VersionManager.addListener(this)
        // The tablet flag only seeds the chain: ProfileFetchFunction ignores it and switches to
        // the RxBus SupportStatusChangedEvent stream, so each such event invalidates the menu and
        // onPrepareOptionsMenu re-tints the support icon.
        Observable.just(DeviceUtils.isTablet())
                .flatMap(ProfileFetchFunction)
                .doOnNext { invalidateOptionsMenu() }
                .compose(this.bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
        // throttleFirst passes the first click and drops any others within 1000 ms, so a double
        // tap opens one AccountActivity; the same guard is used on every row below.
        RxView.clicks(binding.accountItem)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext { BaseActivity.openActivity(this, AccountActivity::class.java) }
                .compose(this.bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
        RxView.clicks(binding.generalItem)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext {
                    // The parental-control check emits a Boolean, and TruePredicate keeps only
                    // true. GeneralActivity therefore opens only when the check passes; a false
                    // emission does nothing.
                    ProHelper.getInstance().checkKidsParentControl(this)
                            .filter(TruePredicate)
                            .doOnNext {
                                BaseActivity.openActivity(this, GeneralActivity::class.java)
                            }
                            .compose(this.bindUntilEvent(LifecycleEvent.DESTROY))
                            .subscribe()
                }
                .compose(this.bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
        RxView.clicks(binding.avatar)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext {
                    openAvatarPreview()
                }
                .compose(this.bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
        RxView.clicks(binding.cvNewVersion)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext {
                    EventTracker.trackEvent(this, "me_update_now")
                    // Marking the version read comes before the red-dot refresh so the dot
                    // reflects the read state at once.
                    VersionManager.markVersionRead(VersionManager.getNewVersion(this))
                    updateUserCenterNewRedDot()
                    VersionManager.onUpdateNowClicked(this)
                    SocialLauncher.openAppStore(this)
                    EventBus.getDefault().post(VersionEvent.UpdateNow())
                }
                .compose(this.bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
        RxView.clicks(binding.memberEntry)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext {
                    ConfMemberActivity.launch(this)
                }
                .compose(this.bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()

        // Starts a membership refresh for the current uid; the subscription only runs it, and this
        // method reads nothing from its emissions.
        val uid = JTProfileManager.getInstance(this).uid
        ConfMemberRepository.refresh(uid)
                .compose(this.bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
    }

    override fun onDestroy() {
        // Removes the Realm listener and undoes both registrations from onCreate before the base
        // class tears down.
        confMemberLog.removeAllChangeListeners()
        EventBus.getDefault().unregister(this)
        VersionManager.removeListener(this)
        super.onDestroy()
    }

    override fun getToolbarTitle(): String {
        return ""
    }

    override fun isHomeUpEnabled(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_meeting_user_center
    }

    override fun getPageName(): String {
        return "userCenter"
    }

    override fun finish() {
        super.finish()
        // The exit animation is set after super.finish so it applies to this closing transition;
        // start() sets the matching enter animation.
        overridePendingTransition(0, R.anim.user_center_exit)
    }

    private fun updateProfileInfo() {
        val profileManager = JTProfileManager.getInstance(this)
        val nickName = profileManager.nickName
        // An empty or null nickname falls back to the default name string.
        if (TextUtils.isEmpty(nickName)) {
            binding.navName.setText(R.string.default_nick_name)
        } else {
            binding.navName.text = nickName
        }

        val avatar = profileManager.uid
        val defaultAvatar = profileManager.hdAvatarUrl
        val placeholderColor = ContextCompat.getColor(this, R.color.avatar_placeholder)
        val proHelper = ProHelper.getInstance()
        // Passes, in this order, the uid, the hd avatar URL, the nickname, the placeholder color
        // and the placeholder resource from ProHelper.
        binding.avatar.setAvatar(avatar, defaultAvatar, nickName, placeholderColor, proHelper.avatarPlaceholderMediumResId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserProfileRefreshedEvent(event: ProfileManager.ProfileRefreshEvent) {
        // Only changes to the name, thumbnail or hd avatar redraw the header, and a nickname
        // change also re-evaluates the settings red dot. Other keys in the event are ignored.
        if (event.p.has("Basic.NickName")
                || event.p.has("thumbnailUrl")
                || event.p.has("hdAvatarUrl")) {
            updateProfileInfo()
        }
        if (event.p.has("Basic.NickName")) {
            updateSettingsNewRedDot()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserProfileChangedEvent(event: ProfileManager.ProfileUpdateEvent) {
        // Same key filtering as onUserProfileRefreshedEvent, applied to the update event type.
        if (event.p.has("Basic.NickName")
                || event.p.has("thumbnailUrl")
                || event.p.has("hdAvatarUrl")) {
            updateProfileInfo()
        }
        if (event.p.has("Basic.NickName")) {
            updateSettingsNewRedDot()
        }
    }

    private fun openAvatarPreview() {
        val profileManager = JTProfileManager.getInstance(this)
        var thumbnailUrlStr: String? = null
        // Empty URLs are turned into null, so each local is either a non-empty string or null.
        if (!TextUtils.isEmpty(profileManager.thumbnailUrl)) {
            thumbnailUrlStr = profileManager.thumbnailUrl
        }
        var hdAvatarUrlStr: String? = null
        if (!TextUtils.isEmpty(profileManager.hdAvatarUrl)) {
            hdAvatarUrlStr = profileManager.hdAvatarUrl
        }
        // No preview opens without a thumbnail, and the literal text "null" also counts as
        // missing. The hd URL may stay null.
        if (TextUtils.isEmpty(thumbnailUrlStr) || "null" == thumbnailUrlStr) {
            return
        }

        val avatarWrapper = AvatarPreviewActivity.AvatarWrapper(
                thumbnailUrlStr, hdAvatarUrlStr)
        AvatarPreviewActivity.start(this, binding.avatar,
                avatarWrapper, true)
    }

    private fun updateSettingsNewRedDot() {
        // Shows the dot when RedDotHelper allows it; otherwise it is GONE and takes no layout
        // space.
        binding.ivSettingsNewRed.visibility = if (RedDotHelper.shouldShowSettingsRedDot(this)) View.VISIBLE else View.GONE
    }

    private fun updateUserCenterNewRedDot() {
        binding.ivUserCenterNewRed.visibility = if (RedDotHelper.shouldShowUserCenterRedDot(this)) View.VISIBLE else View.GONE
    }

    override fun onVersionStatusChanged(status: Int) {
        // Only status 1 changes the screen, by hiding the new-version card; every other status
        // leaves the card as it is.
        if (status == 1) {
            binding.cvNewVersion.visibility = View.GONE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Item id 1 is the key shared with onPrepareOptionsMenu and onOptionsItemSelected, so
        // changing it here means changing it in both.
        val item = menu.add(0, 1, 0, R.string.support_us)
        item.icon = DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(this, R.drawable.ic_support_us),
                ContextCompat.getColor(this, R.color.toolbar_tint))
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Runs after each invalidateOptionsMenu, so the icon uses the highlight color once
        // SupportStatus reports support and the toolbar tint otherwise.
        ScreenUtils.setMenuItemIcon(menu, 1, DrawableUtils.tintDrawableCopy(
                AppCompatResources.getDrawable(this, R.drawable.ic_support_us),
                if (SupportStatus.hasSupported(this)) ContextCompat.getColor(this, R.color.support_us_highlight) else ContextCompat.getColor(this, R.color.toolbar_tint)))
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Item 1 opens the support page in the bridge web view; other ids go to the base class.
        if (item.itemId == 1) {
            BridgeWebViewActivity.start(this, BaseWebViewActivity.SUPPORT_US_URL, "support_us")
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getLogTag(): String =
        "MeetingUserCenterActivity"

    /**
     * The setter notifies BR.confMemberLog so bindings on that property re-read it; assigning the
     * same value still notifies.
     */
    class ConfMemberObservable : BaseObservable() {
        @Bindable
        var confMemberLog: ConfMemberLog? = null
            set(value) {
                field = value
                notifyPropertyChanged(BR.confMemberLog)
            }
    }

    companion object {
        fun start(activity: Activity) {
            // The caller gets the enter animation paired with user_center_hold, and finish() later
            // plays the exit animation.
            BaseActivity.openActivity(activity, MeetingUserCenterActivity::class.java)
            activity.overridePendingTransition(R.anim.user_center_enter, R.anim.user_center_hold)
        }
    }

    /**
     * Passes true values and drops false ones.
     */
    private object TruePredicate : Predicate<Boolean> {
        override fun test(t: Boolean): Boolean {
            return t
        }
    }

    /**
     * The input flag is unused; every call returns the RxBus stream of SupportStatusChangedEvent.
     */
    private object ProfileFetchFunction : io.reactivex.functions.Function<Boolean, ObservableSource<out SupportStatusChangedEvent>> {
        override fun apply(enabled: Boolean): ObservableSource<out SupportStatusChangedEvent> {
            return RxBus.getInstance().observeType(SupportStatusChangedEvent::class.java)
        }
    }
}
