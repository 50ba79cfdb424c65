/*
 * Runs a full-screen QR scanner that reads codes from the live camera or from a picked gallery
 * image, then acts on the decoded text. CallCameraManager capture is started in onStart and
 * released in onStop, and a screen on/off receiver defers or resumes that start. Live frames reach
 * handleDecode through CaptureActivityHandler, and gallery images reach it through
 * onActivityResult and decodeQrCode. handleDecode opens a profile for recognized profile links,
 * opens network or "market" URLs, and otherwise restarts decoding. A beep and a vibration mark
 * each decode.
 */
package com.zenrimex.cyvabex.ui.camera

import com.cyvabex.ui.UiUtils
import com.zenrimex.cyvabex.utils.AndroidVersion
import com.zenrimex.cyvabex.utils.Logger
import com.zenrimex.cyvabex.utils.ToastUtils
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.view.Menu
import android.view.MenuItem
import android.webkit.URLUtil
import androidx.appcompat.content.res.AppCompatResources
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.zxing.BinaryBitmap
import com.google.zxing.ChecksumException
import com.google.zxing.DecodeHintType
import com.google.zxing.FormatException
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.qrcode.QRCodeReader
import com.zenrimex.cyvabex.WebViewActivity
import com.zenrimex.cyvabex.avatar.MediaPickActivity
import com.zenrimex.cyvabex.base.BaseActivityKt
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.dialog.LoadingDialog
import com.zenrimex.cyvabex.loader.ImageLoader
import com.zenrimex.cyvabex.loader.ImageLoader2
import com.zenrimex.cyvabex.manager.CallCameraManager
import com.zenrimex.cyvabex.manager.GlobalManager
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.avatar.MediaBean
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent
import com.zenrimex.cyvabex.ui.infocard.InfoActivity
import com.zenrimex.cyvabex.ui.qrcode.MyQRActivity
import com.zenrimex.cyvabex.ui.search.SearchApi
import com.zenrimex.cyvabex.utils.LayoutDirectionUtils
import com.zenrimex.cyvabex.utils.DisplayUtils
import com.zenrimex.cyvabex.utils.ToastUtils2
import com.zenrimex.cyvabex.utils.SystemUtils
import com.zenrimex.cyvabex.utils.ToastUtils3
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.zxing.capture.CaptureCallback
import com.zenrimex.cyvabex.zxing.decoding.CaptureActivityHandler
import com.zenrimex.cyvabex.zxing.decoding.DecodeFormats
import com.zenrimex.cyvabex.zxing.decoding.InactivityTimer
import com.zenrimex.cyvabex.zxing.view.ViewfinderView
import com.cyvabex.R
import com.cyvabex.databinding.ScanQrBinding
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.io.IOException
import java.util.Hashtable
import java.util.Vector
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

/**
 * 扫描二维码
 *
 */
class ScanQRActivity : BaseActivityKt<ScanQrBinding>(),
        MediaPlayer.OnCompletionListener, CaptureCallback {

    companion object {
        /**
         * Obtained once when the companion is initialized, so every instance of this activity
         * starts and releases capture under the same id.
         */
        private val captureId = GlobalManager.getInstance().nextId()
    }

    private lateinit var inactivityTimer: InactivityTimer
    private lateinit var handler: CaptureActivityHandler
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set between onStart and onStop; the screen receiver restarts capture only while this is
     * true.
     */
    private var started = false
    /**
     * Set by screenReceiver; while true, onStart skips starting the camera and leaves that to the
     * next screen-on broadcast.
     */
    private var screenOff = false
    private var quality by Delegates.notNull<Int>()

    override fun getLayoutId(): Int =
        R.layout.scan_qr

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DisplayUtils.applyWindowStyle(this, 85, 2)
        // 分辨率至少720P
        val displaySize = UiUtils.getDisplayMetrics(this)
        val size = Math.max(displaySize.widthPixels, displaySize.heightPixels)
        // Chooses the capture quality passed to CallCameraManager. For example, 1080x1920 gives
        // size 1920, so quality is 1 on API 21 or later. 720x1280 gives exactly 1280 and still
        // gets 1, while 480x854 gets 0.
        quality = if (AndroidVersion.isApi21OrLater() && size >= 1280) 1 else 0
        // Clicks are throttled to one per second so a double tap opens MyQRActivity once. The
        // screen receiver's lifetime is tied to this subscription: it is registered on subscribe
        // and unregistered when DESTROY ends the stream.
        com.jakewharton.rxbinding2.view.RxView.clicks(binding.myQr)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .doOnNext { MyQRActivity.start(this) }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .doOnSubscribe { registerScreenReceiver() }
                .doFinally { unregisterScreenReceiver() }
                .subscribe()
        inactivityTimer = InactivityTimer(this)
        handler = CaptureActivityHandler(this)
        initBeepSound()
    }

    override fun onStart() {
        super.onStart()
        started = true
        if (screenOff) return
        // When the screen was off at start, capture begins later from screenReceiver instead.
        CallCameraManager.getInstance().start(this, captureId, quality, 0)
    }

    override fun onStop() {
        super.onStop()
        started = false
        // Capture is released on every stop, so onStart or the receiver must start it again.
        CallCameraManager.getInstance().release(captureId)
    }

    override fun onDestroy() {
        inactivityTimer.shutdown()
        handler.quit()
        mediaPlayer?.run {
            stop()
            reset()
            release()
        }
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Item id 1 is the value onOptionsItemSelected matches to open the gallery picker.
        val item = menu.add(0, 1, Menu.NONE, null)
        item.setIcon(AppCompatResources.getDrawable(this, ColorUtils2.getResourceId(this, R.attr.galleryIcon)))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> {
                // The picked media comes back through onActivityResult.
                MediaPickActivity.launch(this, 0, false, false, null)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only resultCode is checked, so any RESULT_OK result is read for an "out_media" extra.
        when (resultCode) {
            Activity.RESULT_OK -> {
                // The picked image is loaded no larger than a square of the screen's longer side,
                // with memory and disk caching skipped. It is then decoded and passed to
                // handleDecode with no barcode bitmap.
                Observable.just(intent!!.getParcelableExtra<MediaBean>("out_media"))
                        .map { mediaFile ->
                            val displaySize = UiUtils.getDisplayMetrics(this)
                            val size = Math.max(displaySize.widthPixels, displaySize.heightPixels)
                            ImageLoader2.getBitmap(
                                    ImageLoader.with(this).asBitmap()
                                            .load(mediaFile.getUri())
                                            .override(size, size)
                                            .centerInside()
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)) ?: throw MtcException("null bitmap")
                        }
                        .compose(RxTransformers.applySchedulers())
                        .map { decodeQrCode(it) }
                        .doOnNext { handleDecode(it, null) }
                        .doOnError {
                            // Any failure, whether a null bitmap, a decode miss or a load error,
                            // is logged and shown as one toast, then swallowed by the empty
                            // fallback.
                            Logger.error(logTag, it.message ?: it.javaClass.name)
                            ToastUtils.showToast(this, getString(R.string.qr_decode_failed))
                        }
                        .onErrorResumeNext(Observable.empty<Result>())
                        .doOnSubscribe { LoadingDialog.show(this) }
                        .doOnSubscribe { handler.setDecodeEnabled(false) }
                        .doFinally { handler.setDecodeEnabled(true) }
                        .doFinally { LoadingDialog.dismiss(this) }
                        .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                        .subscribe()
            }
            else -> {
            }
        }
    }

    private val screenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // screenOff is true only for SCREEN_OFF; both SCREEN_ON and USER_PRESENT clear it.
            screenOff = Intent.ACTION_SCREEN_OFF == intent.action
            if (!screenOff && started) {
                // Both SCREEN_ON and USER_PRESENT can arrive after one unlock, so start may be
                // called more than once for the same captureId.
                CallCameraManager.getInstance().start(context, captureId, quality, 0)
            }
        }
    }

    private fun registerScreenReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(Intent.ACTION_USER_PRESENT)
        registerReceiver(screenReceiver, intentFilter)
    }

    private fun unregisterScreenReceiver() {
        SystemUtils.unregisterReceiverSafely(this, screenReceiver)
    }

    override fun getLogTag(): String =
        "ScanQRActivity"

    override fun getPageName(): String =
        "QR"

    override fun getContext(): Context {
        return this
    }

    override fun getViewfinderView(): ViewfinderView {
        return binding.viewfinderView
    }

    override fun drawViewfinder() {
        binding.viewfinderView.drawViewfinder()
    }

    override fun getCaptureHandler(): Handler {
        return handler
    }

    /**
     * Every result, even a blank one, resets the inactivity timer and beeps before the text is
     * checked.
     */
    override fun handleDecode(result: Result, barcode: Bitmap?) {
        inactivityTimer.onActivity()
        playBeepAndVibrate()
        val qr = result.text
        Logger.info("JusQR", "handleDecode:$qr")
        if (qr.isNullOrBlank()) {
            // Live decoding stops after each result until restartDecode is called, so every path
            // that does not leave the screen must call it.
            handler.restartDecode()
            return
        }
        // Only links with one of these two prefixes are checked for a profile id. If the "u"
        // parameter is missing or blank, the text falls through to the general URL handling below.
        if (qr.startsWith("https://chat.example/")
                || qr.startsWith("https://www.chat.example/")) {
            val uri = Uri.parse(qr)
            if (uri != null) {
                // Profile links carry the user id in the "u" parameter
                val id = uri.getQueryParameter("u")
                if (!id.isNullOrBlank()) {
                    // Searches for the id and opens InfoActivity for the found user, then closes
                    // the scanner without a transition. A failed search shows a toast, hides the
                    // loading dialog and resumes scanning.
                    Observable.just(id)
                            .flatMap { SearchApi.search(id, false) as ObservableSource<ServerFriend> }
                            .doOnNext {
                                val person = Person.create(it).setSource("QR Code")
                                InfoActivity.start(this, person)
                            }
                            .doOnNext { finish() }
                            .doOnNext { overridePendingTransition(0, 0) }
                            .doOnError { ToastUtils.showToast(this, R.string.user_not_found) }
                            .doOnError { LoadingDialog.dismiss(this) }
                            .doOnError { handler.restartDecode() }
                            .onErrorResumeNext(Observable.empty<ServerFriend>())
                            .doOnSubscribe { LoadingDialog.show(this) }
                            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                            .subscribe()
                    return
                }
            }
        }
        // Text that is neither an http(s) URL nor starts with "market" is ignored, and scanning
        // resumes.
        if (!URLUtil.isNetworkUrl(qr) && !qr.startsWith("market")) {
            handler.restartDecode()
            return
        }
        // openUrl emits a Boolean. When it is false, the URL opens in WebViewActivity and the
        // close animation is suppressed. The scanner finishes in both cases.
        ToastUtils3.openUrl(this, qr)
                .doOnNext { if (!it) WebViewActivity.start(this, qr) }
                .doOnNext { finish() }
                .doOnNext { if (!it) overridePendingTransition(0, 0) }
                .doOnSubscribe { LoadingDialog.show(this) }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
    }

    override fun getSubtitle(): String {
        return ""
    }

    override fun isHomeUpEnabled(): Boolean =
        false

    private fun initBeepSound() {
        val audioService = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The beep is prepared only in normal ringer mode. In silent or vibrate mode mediaPlayer
        // stays null and only the vibration happens.
        if (audioService.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            // Lets the hardware volume keys control the music stream that plays the beep.
            volumeControlStream = AudioManager.STREAM_MUSIC
            mediaPlayer = MediaPlayer()
            mediaPlayer?.run {
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                setOnCompletionListener(this@ScanQRActivity)
                val file = resources.openRawResourceFd(R.raw.beep)
                file.use {
                    try {
                        setDataSource(file.fileDescriptor, file.startOffset,
                                file.length)
                        setVolume(0.1f, 0.1f)
                        prepare()
                    } catch (ioe: IOException) {
                        // A setup failure drops the player, so playBeepAndVibrate quietly skips
                        // the sound.
                        mediaPlayer = null
                    }
                }
            }
        }
    }

    private fun playBeepAndVibrate() {
        mediaPlayer?.start()
        // Vibration runs for 200 ms on every decode, whatever the ringer mode.
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200L)
    }

    override fun onCompletion(mp: MediaPlayer) {
        // Rewinds the beep after playback so the next start plays it from the beginning.
        mp.seekTo(0)
    }

    private fun decodeQrCode(bitmap: Bitmap): Result {
        val width = bitmap.width
        val height = bitmap.height
        // One ARGB int per pixel. For example, a 1920x1080 bitmap needs 2,073,600 ints.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val source = RGBLuminanceSource(width, height, pixels)
        val binaryBitmap = BinaryBitmap(com.google.zxing.common.HybridBinarizer(source))
        // Hints restrict the reader to the QR formats and read byte content as UTF-8.
        val hints = Hashtable<DecodeHintType, Any>(2)
        hints[DecodeHintType.CHARACTER_SET] = "UTF-8"
        val decodeFormats = Vector<Any>()
        decodeFormats.addAll(DecodeFormats.QR_CODE_FORMATS)
        hints[DecodeHintType.POSSIBLE_FORMATS] = decodeFormats
        return try {
            // The three ZXing failures are rethrown as MtcException with a short reason, so the
            // caller's stream reports every decode miss through one error path.
            QRCodeReader().decode(binaryBitmap, hints)
        } catch (nfe: NotFoundException) {
            throw MtcException("decode fail: not found")
        } catch (cse: ChecksumException) {
            throw MtcException("decode fail: checksum error")
        } catch (fe: FormatException) {
            throw MtcException("decode fail: format error")
        }
    }

}
