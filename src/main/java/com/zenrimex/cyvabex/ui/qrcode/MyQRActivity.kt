/*
 * Shows a QR code tinted with a theme gradient, encoding either the user's own invite text or,
 * when a group id is passed, a group link fetched from the server. onCreate reads the optional id,
 * loads the group from Realm, sets hasGroupId and starts loadQrCode. The group branch stores the
 * fetched link in groupUrl, which shareQr later requires. The single toolbar item opens a bottom
 * sheet whose options save a snapshot of the card, share through a dialog, or open the scanner
 * after the camera permission request.
 */
package com.zenrimex.cyvabex.ui.qrcode

import com.zenrimex.cyvabex.utils.MediaUtils
import com.zenrimex.cyvabex.utils.AndroidVersion
import com.zenrimex.cyvabex.utils.ToastUtils
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.base.BaseActivity
import com.zenrimex.cyvabex.base.BaseActivityKt
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.db.ServerGroupHelpers
import com.zenrimex.cyvabex.dialog.rx.RxDialog
import com.zenrimex.cyvabex.dialog.rx.RxSingleChoiceDialog
import com.zenrimex.cyvabex.dialog.rx.SingleChoiceGetAdapterFunction
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.helpers.ApiClientHelper
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.realm.RealmProvider
import com.zenrimex.cyvabex.rx.FileObservables
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent
import com.zenrimex.cyvabex.snsshare.ShareMessage
import com.zenrimex.cyvabex.snsshare.ShareParams
import com.zenrimex.cyvabex.ui.camera.ScanQRActivity
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.utils.FileNameUtils
import com.zenrimex.cyvabex.utils.LayoutDirectionUtils
import com.zenrimex.cyvabex.utils.MediaFiles
import com.zenrimex.cyvabex.utils.NotificationTextHelper
import com.zenrimex.cyvabex.utils.RxPermissions
import com.zenrimex.cyvabex.utils.ToastUtils2
import com.zenrimex.cyvabex.zxing.encoding.QrCodeUtils
import com.cyvabex.R
import com.cyvabex.databinding.ActivityMyQrBinding
import com.zenrimex.cyvabex.utils.FileUtil
import com.cyvabex.ui.BitmapUtil
import io.reactivex.Observable
import io.reactivex.exceptions.Exceptions
import java.io.File

class MyQRActivity : BaseActivityKt<ActivityMyQrBinding>() {

    override fun getLayoutId(): Int =
        R.layout.activity_my_qr

    /**
     * Rebuilt on every read. Positions 0 and 1 map to save and share in showMoreMenu, and any
     * other position maps to scan, so reordering this list changes which action runs.
     */
    private val shareOptions: ArrayList<String>
        get() = arrayListOf(
                getString(R.string.Save_image),
                getString(R.string.Share),
                getString(R.string.Scan_QR_code)
        )

    companion object {
        // Lets Java callers use start(context) without an id; a null extra means the screen shows
        // the personal invite code.
        @JvmOverloads
        fun start(context: Context, groupId: String? = null) {
            val intent = Intent(context, MyQRActivity::class.java)
            intent.putExtra("arg_group_id", groupId)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned only when the intent carries a non-null group id, so reading it in any other case
     * throws; every read sits behind hasGroupId being true.
     */
    private lateinit var serverGroup: ServerGroup

    private var hasGroupId: Boolean = false

    /**
     * Null until the group link request in loadQrCode emits; shareQr refuses to share the group
     * while this is null or blank.
     */
    private var groupUrl : String? = null

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val groupId = intent.getStringExtra("arg_group_id")
        groupId?.let { checkGroupId ->
            RealmProvider.getRealm(this).use {
                serverGroup = ServerGroupHelpers.findGroup(it, checkGroupId)
                binding.serverGroup = serverGroup
            }
        }
        // A blank id counts as no group, so the screen falls back to the invite text even if a
        // lookup was attempted.
        hasGroupId = !groupId.isNullOrBlank()
        loadQrCode()
    }

    @SuppressLint("CheckResult")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, 1, 0, "").setIcon(R.drawable.ic_more).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            1 -> {
                showMoreMenu()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    @SuppressLint("CheckResult")
    private fun loadQrCode() {
        // A true flag means there is no group. The invite branch emits immediately, while the
        // group branch builds a request body, asks the server for a link and remembers it before
        // encoding; the schedulers transformer is applied only to that inner group branch.
        Observable.just(!hasGroupId)
            .flatMap { flag ->
                if (flag) {
                    Observable.just(ShareMessage.inviteText())
                } else {
                    Observable.just(NotificationTextHelper.buildQrCodeBody(this, serverGroup.groupId))
                        .flatMap { body ->
                            ApiClientHelper.getInstance().getQRCodeLink(body)
                        }
                        .doOnNext { groupUrl = it }
                        .compose(RxTransformers.applySchedulers())
                }
            }
            .map {
                val size = resources.getDimensionPixelOffset(R.dimen.qr_code_size)
                // A null encoder result becomes an error, so it takes the same toast-and-finish
                // path as a failed network call.
                QrCodeUtils.createQrCode(this, it, size, Color.TRANSPARENT, Color.BLACK)
                        ?: throw Exceptions.propagate(MtcException())
            }
            .map { applyGradient(it) }
            .doOnNext { binding.ivQrCode.setImageBitmap(it) }
            .doOnError {
                // Any failure in loading, encoding or tinting closes the screen; onErrorResumeNext
                // then completes quietly, so subscribe() without an error handler never sees the
                // error.
                ToastUtils.showToast(this, R.string.Load_failed)
                finish()
            }
            .onErrorResumeNext(Observable.empty())
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe()
    }

    // bitmap add gradient
    private fun applyGradient(bitmap: Bitmap): Bitmap {
        // The plain code is drawn first, then a gradient rectangle with SRC_IN keeps gradient
        // colour only where the code's pixels are opaque: black modules take the gradient and the
        // transparent background stays transparent. The gradient runs diagonally from (0,0) to
        // (height,height), so for a 600x600 code it spans top-left to bottom-right, and CLAMP
        // holds the end colour past that point.
        val width = bitmap.width
        val height = bitmap.height
        val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        val paint = Paint()
        val shader = LinearGradient(
            0f, 0f, height.toFloat(), height.toFloat(),
            ColorUtils2.getColor(this, R.attr.qr_gradient_start),
            ColorUtils2.getColor(this, R.attr.qr_gradient_end),
            Shader.TileMode.CLAMP
        )
        paint.shader = shader
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        return resultBitmap
    }

    @SuppressLint("CheckResult")
    private fun showMoreMenu() {
        RxSingleChoiceDialog.BottomSheet.Builder(this)
                .setAdapter(SingleChoiceGetAdapterFunction { dialog ->
                    val adapter = OptionAdapter(shareOptions)
                    adapter.setOnItemClickListener { _, _, position -> dialog.onItemSelected(position) }
                    return@SingleChoiceGetAdapterFunction adapter
                })
                .build()
                .show()
                .flatMap {
                    // Save and share return empty observables that run their action on
                    // subscription and emit nothing downstream; the scan option opens the scanner
                    // for each item the permission request emits.
                    when (it) {
                        0 -> Observable.empty<Any>().doOnSubscribe { saveQrImage() }
                        1 -> Observable.empty<Any>().doOnSubscribe { shareQr() }
                        else -> RxPermissions.requestCameraPermission(this).doOnNext { BaseActivity.openActivity(this,
                            ScanQRActivity::class.java) }
                    }
                }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
    }

    @SuppressLint("CheckResult")
    private fun saveQrImage() {
        RxPermissions.requestStoragePermission(this)
                .map {
                    // The snapshot is written into the cache first; both branches below then work
                    // from this path.
                    val filePath = MediaUtils.getCachePngPath(this)
                    val bitmap = captureQrBitmap()
                    BitmapUtil.saveJpeg(bitmap, filePath, 100)
                    return@map filePath
                }
                .flatMap { filePath: String ->
                    if (AndroidVersion.isApi29OrLater()) {
                        MediaFiles.insertImage(this, File(filePath))
                    } else {
                        val file = File(filePath)
                        val destPath = FileNameUtils.getSaveFilePath(this, filePath, true)
                        FileObservables.copyFile(file, File(destPath)).map { Uri.fromFile(it) }
                    }
                }
                .doOnNext { ToastUtils2.show(this, R.string.Saved, R.drawable.ic_toast_success) }
                .filter { it.toString().startsWith("file://") }
                .doOnNext { FileUtil.deleteRecursively(File(it.path!!)) }
                .doOnError { ToastUtils.showToast(this, R.string.Save_failed) }
                .onErrorResumeNext(Observable.empty())
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
    }

    private fun captureQrBitmap(): Bitmap {
        // The cute theme captures the whole root layout, other themes only the card. The bitmap
        // takes the view's laid-out size, so the view must already be measured, because a zero
        // width or height makes createBitmap throw.
        val bitmap = if (ProHelper.getInstance().isCuteTheme(this)) {
            Bitmap.createBitmap(binding.clRoot.width, binding.clRoot.height, Bitmap.Config.ARGB_8888)
        } else {
            Bitmap.createBitmap(binding.clCard.width, binding.clCard.height, Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(bitmap)
        // The ARGB bitmap starts fully transparent and the image is saved as JPEG, which has no
        // alpha, so the theme background is painted before the view draws itself.
        canvas.drawColor(ColorUtils2.getColor(this, R.attr.qr_background))

        if (ProHelper.getInstance().isCuteTheme(this)) {
            binding.clRoot
        } else {
            binding.clCard
        }.draw(canvas)
        return bitmap
    }

    @SuppressLint("CheckResult")
    private fun shareQr() {
        Observable.just(true)
                .flatMap {
                    // Without a group, the share dialog offers the add-me and invite texts; with a
                    // group, it offers the fetched link and a message naming the group.
                    if (!hasGroupId) {
                        val title = getString(R.string.Invite)
                        val subTitle = ShareMessage.addMeText()
                        val url = ShareMessage.inviteText()
                        val shareTextsBuilder = ShareMessage.Builder(subTitle, url)
                        val snsShareConfig = ShareParams.Builder(2, "meItem", shareTextsBuilder.build()).build()
                        RxDialog.Builder(this, title, snsShareConfig).build().show()
                    } else {
                        if (groupUrl != null && groupUrl!!.isNotBlank()) {
                            val title = getString(R.string.Share_to)
                            val subTitle = getString(R.string.Group_invite_title)
                            val target = groupUrl!!
                            val inviteText = getString(R.string.Group_invite_message, serverGroup.groupName)
                            val shareTextsBuilder = ShareMessage.Builder(subTitle, inviteText, target)
                            val snsShareConfig = ShareParams.Builder(1, "groupInvite", shareTextsBuilder.build()).build()
                            RxDialog.Builder(this, title, snsShareConfig).build().show()
                        } else {
                            // When the group link never loaded, the error is swallowed by
                            // onErrorResumeNext below, so tapping share has no visible effect.
                            throw Exceptions.propagate(MtcException())
                        }
                    }
                }
                .onErrorResumeNext(Observable.empty())
                .compose(RxDialog.bindTo(this))
                .subscribe()
    }

    /**
     * Binds each option string to the single text view of the option row layout.
     */
    private class OptionAdapter(data: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_more_option, data) {

        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.tv_option, item)
        }

    }

    override fun getPageName(): String = "MyQRActivity"

    fun getPageId(): String = "myQR"

    /**
     * Returns false, so the up button is not enabled on this screen.
     */
    override fun isHomeUpEnabled() = false

    override fun getSubtitle(): String = ""

}
