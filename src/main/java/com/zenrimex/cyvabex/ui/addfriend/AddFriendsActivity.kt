/*
 * Screen that offers six routes to new friends: search, the user's own QR code, contacts, QR
 * scanning, Facebook and an invite share dialog. Callers open it through createIntent or start,
 * which put their source string in the "arg_from" extra. onCreate reads that extra into from
 * before wiring any button, and the search route passes it on. Every button runs the same chain:
 * clicks throttled to one per second, a handler that records the click through TrackHelper and
 * then navigates, and disposal at DESTROY. QR scanning first goes through a camera permission
 * request.
 */
package com.zenrimex.cyvabex.ui.addfriend

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jakewharton.rxbinding3.view.clicks
import com.cyvabex.R
import com.cyvabex.databinding.AddFriendsBinding
import com.zenrimex.cyvabex.base.BaseActivity
import com.zenrimex.cyvabex.base.BaseActivityKt
import com.zenrimex.cyvabex.callbacks.TrackHelper
import com.zenrimex.cyvabex.dialog.rx.RxDialog
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent
import com.zenrimex.cyvabex.snsshare.ShareMessage
import com.zenrimex.cyvabex.snsshare.ShareParams
import com.zenrimex.cyvabex.ui.camera.ScanQRActivity
import com.zenrimex.cyvabex.ui.qrcode.MyQRActivity
import com.zenrimex.cyvabex.ui.search.SearchFriendsActivity
import com.zenrimex.cyvabex.utils.RxPermissions
import java.util.concurrent.TimeUnit

class AddFriendsActivity : BaseActivityKt<AddFriendsBinding>() {
    companion object {
        fun createIntent(context: Context, from: String): Intent {
            // The "arg_from" key must match the one onCreate reads; from is non-null here, so
            // intents built this way always carry it.
            val intent = Intent(context, AddFriendsActivity::class.java)
            intent.putExtra("arg_from", from)
            return intent
        }

        fun start(context: Context, from: String) {
            context.startActivity(createIntent(context, from))
        }
    }

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var from: String

    override fun getPageName(): String {
        return "AddFriendActivity"
    }

    fun getTrackTag(): String {
        return "addFriends"
    }

    override fun getLayoutId(): Int {
        return R.layout.add_friends
    }

    override fun getToolbarTitle(): String {
        return ""
    }

    override fun isHomeUpEnabled(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TrackHelper.trackPage(this, getTrackFromPath())

        // The !! throws NullPointerException when the launching intent lacks "arg_from", as one
        // not built by createIntent may.
        from = intent.getStringExtra("arg_from")!!

        // throttleFirst lets the first click through and drops any more for the next 1000 ms, so
        // taps at 0, 400 and 1100 ms open the screen at 0 and 1100 only. bindUntilEvent comes
        // after doOnNext, so the handler stops with the stream at DESTROY.
        binding.search.clicks()
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext { openSearchFriends() }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
        binding.myQr.clicks()
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext { openMyQr() }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
        binding.contacts.clicks()
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext { openContacts() }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
        binding.qrCode.clicks()
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext { scanQrCode() }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
        binding.facebook.clicks()
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext { openFacebook() }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
        binding.invite.clicks()
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext { inviteFriends() }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
    }

    private fun openSearchFriends() {
        TrackHelper.trackClick(this, getTrackFromPath(), "search")
        // Forwards the source string this screen was started with.
        SearchFriendsActivity.start(this, from)
    }

    private fun openMyQr() {
        TrackHelper.trackClick(this, getTrackFromPath(), "myQrCode")
        MyQRActivity.start(this)
    }

    private fun openContacts() {
        TrackHelper.trackClick(this, getTrackFromPath(), "contacts")
        BaseActivity.openActivity(this, FindContactsActivity::class.java)
    }

    private fun openFacebook() {
        TrackHelper.trackClick(this, getTrackFromPath(), "facebook")
        BaseActivity.openActivity(this, FindFacebookFriendsActivity::class.java)
    }

    private fun scanQrCode() {
        TrackHelper.trackClick(this, getTrackFromPath(), "qrCode")
        // ScanQRActivity opens once for each item the permission request emits; since the chain
        // ends at DESTROY, an emission after that opens nothing.
        RxPermissions.requestCameraPermission(this)
                .doOnNext { BaseActivity.openActivity(this, ScanQRActivity::class.java) }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
    }

    private fun inviteFriends() {
        TrackHelper.trackClick(this, getTrackFromPath(), "invite")
        // The share dialog is titled with the Invite string; its ShareParams hold 2, the tag
        // "addFriendsItem" and a message from ShareMessage's add-me and invite texts.
        val dialog = RxDialog.Builder(
                this,
                getString(R.string.Invite),
                ShareParams.Builder(
                        2,
                        "addFriendsItem",
                        ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText()).build()
                ).build()
        ).build()
        // The dialog's Observable is composed with RxDialog.bindTo(this) and subscribed without a
        // handler for its items.
        dialog.show()
                .compose(RxDialog.bindTo(this))
                .subscribe()
    }
}
