/*
 * Collects both sides of an ID card from a media picker, runs OCR on the front image to prefill
 * the name and ID number, and navigates to a result destination with both Uris and the entered
 * text. Picker results arrive in onActivityResult, which uses the side field to decide which Uri
 * and preview to update. side, frontUri, backUri and frontPath survive recreation through the
 * saved-state Bundle. For the front side, the image is copied to a local file, any previous copy
 * is deleted first, and the new file is sent to recognizeIdCard; loading is true while this runs
 * and blocks further front clicks. The local front copy is deleted when the view is destroyed.
 */
package com.zenrimex.cyvabex.authentication

import com.zenrimex.cyvabex.utils.ToastUtils
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.model.IDCardParams
import com.jakewharton.rxbinding2.view.RxView
import com.zenrimex.cyvabex.authentication.manager.CertificationManager
import com.zenrimex.cyvabex.avatar.MediaPickActivity
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.loader.ImageLoader
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.realm.media.MediaFile
import com.zenrimex.cyvabex.rx.FileCleaner
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.utils.FileNameUtils
import com.zenrimex.cyvabex.utils.FileUtils
import com.zenrimex.cyvabex.utils.ToastUtils2
import com.zenrimex.cyvabex.utils.ViewTintUtils
import com.cyvabex.jusc.R
import com.cyvabex.jusc.databinding.FragmentNavRealNameAuthenticationBinding
import com.cyvabex.ui.ImageOrientationUtil
import io.reactivex.Observable
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 个人实名认证
 */
class PersonalRealNameAuthenticationNavFragment : BaseBindingFragment<FragmentNavRealNameAuthenticationBinding>(R.layout.fragment_nav_real_name_authentication) {

    override fun isToolbarVisible(): Boolean
        = false

    /**
     * Which card side the next picker result belongs to; it is set just before each picker launch
     * and read in onActivityResult and as the OCR side.
     */
    private var side = ID_SIDE_FRONT

    /**
     * Absolute path of the local copy of the front image made for OCR; it is deleted before a new
     * copy is written and again in onDestroyView.
     */
    private var frontPath: String? = null

    /**
     * Picked image Uris; both must be non-null for submit, and these Uris, not frontPath, are what
     * is passed on navigation.
     */
    private var frontUri: Uri? = null

    private var backUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing side key falls back to front; the path and Uris stay null if they were never
        // saved.
        savedInstanceState?.let {
            side = it.getString(STATE_SIDE) ?: ID_SIDE_FRONT
            frontPath = it.getString(STATE_FRONT_PATH)
            frontUri = it.getParcelable(STATE_FRONT_URI)
            backUri = it.getParcelable(STATE_BACK_URI)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_SIDE, side)
        outState.putString(STATE_FRONT_PATH, frontPath)
        outState.putParcelable(STATE_FRONT_URI, frontUri)
        outState.putParcelable(STATE_BACK_URI, backUri)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.title = getString(R.string.kyc_id_card_certification)
        // Submit stays off until updateSubmitEnabled finds both fields valid and both images
        // picked.
        binding.submitEnabled = false
        // throttleFirst passes the first click and drops others within 1000 ms, so a double tap
        // navigates once.
        RxView.clicks(binding.btnSubmit)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext {
                val realName = binding.etRealName.text.toString()
                val idNumber = binding.etIDNumber.text.toString()
                // KEY_FRONT_PATH and KEY_BACK_PATH carry the picked Uris as Parcelables, not file
                // path strings.
                navigate(
                    R.id.action_to_isIvResult,
                    bundleOf(
                        KEY_FRONT_PATH to frontUri,
                        KEY_BACK_PATH to backUri,
                        KEY_REAL_NAME to realName,
                        KEY_ID_NUMBER to idNumber,
                    )
                )
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        ViewTintUtils.applyTextFieldBackground(binding.etRealName)
        ViewTintUtils.applyTextFieldBackground(binding.etIDNumber)
        // Starting with loading false lets front clicks pass the filter below.
        binding.loading = false

        // Marks the first of three step tags as current: it is selected and coloured blue_3, and
        // the other two are unselected and coloured blue_4.
        binding.clTopTag.personalTag1.isSelected = true
        binding.clTopTag.personalTag2.isSelected = false
        binding.clTopTag.personalTag3.isSelected = false
        binding.clTopTag.tagText1.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_3))
        binding.clTopTag.tagText2.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_4))
        binding.clTopTag.tagText3.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_4))

        binding.etRealName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSubmitEnabled()
            }
        })
        binding.etIDNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // An ID number that fails isValidCitizen shows an error; a valid one hides it by
                // disabling the error slot.
                if (!CertificationManager.isValidCitizen(s?.toString())) {
                    binding.textInputIDNumber.error = getString(R.string.kyc_front_id_info_not_clear)
                } else {
                    binding.textInputIDNumber.isErrorEnabled = false
                }
                updateSubmitEnabled()
            }
        })
        RxView.clicks(binding.ivFront)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .filter {
                // Clicks are dropped while OCR is running, and a null loading value is treated as
                // loading.
                !(binding.loading ?: true)
            }
            .doOnNext {
                // Without a usable OCR token the picker is not opened and side stays unchanged,
                // because the front image could not be recognized anyway.
                if (OCR.getInstance(context).getAccessToken() == null || OCR.getInstance(context).getAccessToken().hasExpired()) {
                    ToastUtils.showToast(context, R.string.authentication_unsupported_device)
                    return@doOnNext
                }
                side = ID_SIDE_FRONT
                // The result comes back to onActivityResult under request code MEDIA_PICK.
                MediaPickActivity.launchWithOptions(this, MEDIA_PICK, 1, true, false, false, false, null, 1, false)
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        // The back side has no loading filter and no token check, since only the front image is
        // sent to OCR.
        RxView.clicks(binding.ivBack)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext {
                side = ID_SIDE_BACK
                MediaPickActivity.launchWithOptions(this, MEDIA_PICK, 1, true, false, false, false, null, 1, false)
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Previews are reloaded from the saved Uris after recreation.
        frontUri?.let {
            ImageLoader.with(this).load(it).apply(ImageLoader.defaultOptions()).into(binding.ivFront)
        }
        backUri?.let {
            ImageLoader.with(this).load(it).apply(ImageLoader.defaultOptions()).into(binding.ivBack)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // frontPath is cleared only when the file still existed at this point.
        frontPath?.let {
            if (File(it).exists()) {
                FileCleaner.delete(it)
                frontPath = null
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the earlier Uris, previews and side unchanged.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            MEDIA_PICK -> {
                // The intent and its out_media extra are assumed present; the !! operators throw
                // if either is missing.
                val uri = (data!!.getParcelableExtra<MediaFile>("out_media")!!.playUri)
                if (side == ID_SIDE_FRONT) {
                    frontUri = uri
                    ImageLoader.with(this).load(uri).apply(ImageLoader.defaultOptions()).into(binding.ivFront)
                } else {
                    backUri = uri
                    ImageLoader.with(this).load(uri).apply(ImageLoader.defaultOptions()).into(binding.ivBack)
                }
                // Re-checks submit now that one of the two Uris may have become non-null.
                updateSubmitEnabled()
                if (side == ID_SIDE_FRONT) {
                    // Runs in order: delete the old copy, copy the new image, build the OCR
                    // request, recognize it, then fill the text fields.
                    Observable
                        .just(uri)
                        .flatMap { uri2 ->
                            // Delete the previously saved front image before saving the new one
                            frontPath?.let {
                                if (File(it).exists()) {
                                    // The delete runs on the schedulers from applySchedulers, and
                                    // ConstantUri replaces its Boolean with uri2, so the Uri moves
                                    // downstream whether or not the delete succeeded.
                                    return@flatMap Observable.just(it)
                                        .map(FileDeleter)
                                        .compose(RxTransformers.applySchedulers())
                                        .map(ConstantUri(uri2))
                                }
                            }
                            // With no earlier copy on disk, the Uri passes straight through.
                            Observable.just(uri2)
                        }
                        .map {
                            // The file name is built from the uid plus "_" and the current millis
                            // plus "_FRONT.jpg"; a uid of 42 gives the prefix "42_".
                            frontPath = FileNameUtils.createFilePath(
                                requireContext(),
                                JTProfileManager.getInstance().getUid() + "_",
                                System.currentTimeMillis().toString() + "_FRONT" + ".jpg"
                            )
                            var frontSaveFile = File(frontPath!!)
                            // First tries a copy that applies the image orientation; if that
                            // returns false, it falls back to a plain copy and takes the path of
                            // the returned file.
                            if (!ImageOrientationUtil.copyUriWithOrientation(requireContext(), uri, frontSaveFile)) {
                                frontSaveFile = FileUtils.copy(requireContext(), uri, frontSaveFile)
                                frontPath = frontSaveFile.absolutePath
                            }
                            return@map frontPath!!
                        }
                        .map {
                            // Builds the OCR request from the copied file; side is front on this
                            // branch, direction detection is on and quality is 100.
                            return@map IDCardParams().also { ocrRequest ->
                                ocrRequest.setImageFile(File(it))
                                ocrRequest.setIdCardSide(side)
                                ocrRequest.setDetectDirection(true)
                                ocrRequest.setImageQuality(100)
                            }
                        }
                        .flatMap {
                            CertificationManager.recognizeIdCard(requireContext(), it)
                        }
                        .compose(RxTransformers.applySchedulers())
                        .doOnNext {
                            // setText fires the text watchers, so the ID error state and the
                            // submit button update from the recognized values.
                            binding.etRealName.setText(it.name?.words)
                            binding.etIDNumber.setText(it.idNumber?.words)
                        }
                        .doOnError {
                            // On failure both fields are emptied, and onErrorResumeNext turns the
                            // error into completion, so the bare subscribe() never gets an error.
                            binding.etRealName.setText(null)
                            binding.etIDNumber.setText(null)
                        }
                        .onErrorResumeNext(Observable.empty())
                        .doOnTerminate {
                            // Clears loading when the stream completes, including after a
                            // swallowed error, so front clicks work again.
                            binding.loading = false
                        }
                        .doOnSubscribe {
                            // Set on subscribe, so the front click filter blocks new picks while
                            // this chain runs.
                            binding.loading = true
                        }
                        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .subscribe()
                }
            }
        }
    }

    private fun updateSubmitEnabled() {
        // For example, a name and a valid ID number with only the front picked still gives false,
        // because backUri is null.
        binding.submitEnabled = (!TextUtils.isEmpty(binding.etRealName.text)) &&
            (!TextUtils.isEmpty(binding.etIDNumber.text)) &&
            (CertificationManager.isValidCitizen(binding.etIDNumber.text.toString())) &&
            (frontUri != null) && (backUri != null)
    }

    override fun getPageName(): String = "personalCertification"

    companion object {

        /**
         * Request code that onActivityResult matches for picker results.
         */
        private const val MEDIA_PICK = 1

        /**
         * These side values are also passed directly to setIdCardSide.
         */
        private const val ID_SIDE_FRONT = "front"

        private const val ID_SIDE_BACK = "back"

        /**
         * Argument keys for the navigation bundle.
         */
        private const val KEY_FRONT_PATH = "current_id_card_front_path"

        private const val KEY_BACK_PATH = "current_id_card_back_path"

        private const val KEY_REAL_NAME = "current_real_name"

        private const val KEY_ID_NUMBER = "current_id_card"

        /**
         * Keys for saving and restoring the fragment's fields across recreation.
         */
        private const val STATE_SIDE = "state_id_side"

        private const val STATE_FRONT_PATH = "state_front_path"

        private const val STATE_FRONT_URI = "state_front_uri"

        private const val STATE_BACK_URI = "state_back_uri"

    }

}
