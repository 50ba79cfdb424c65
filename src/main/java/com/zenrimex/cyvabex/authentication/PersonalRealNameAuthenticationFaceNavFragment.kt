/*
 * Turns a liveness face capture plus two ID card images into a personal real-name certification
 * request. The submit button asks for camera permission and then starts the liveness activity. Its
 * result, handled in onActivityResult, drives one RxJava chain: save the face as a JPEG, copy both
 * card images to local files, upload all three, then post the storage keys together with the name,
 * ID number and phone. The chain shares the path fields between its steps and its cleanup, and the
 * idle flag marks a submission in progress.
 */
package com.zenrimex.cyvabex.authentication

import com.zenrimex.cyvabex.utils.ToastUtils
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import androidx.core.content.ContextCompat
import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.ui.utils.IntentUtils
import com.jakewharton.rxbinding3.view.clicks
import com.zenrimex.cyvabex.PermissionUtils
import com.zenrimex.cyvabex.ali.oss.OssUploader
import com.zenrimex.cyvabex.authentication.bean.PersonCertificationBody
import com.zenrimex.cyvabex.authentication.http.CertificationApiFactory
import com.zenrimex.cyvabex.authentication.manager.CertificationManager
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.dialog.LoadingDialog
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.face.FaceLivenessExpActivity
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.rx.FileCleaner
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.settings.certification.CertificationState
import com.zenrimex.cyvabex.utils.FileNameUtils
import com.zenrimex.cyvabex.utils.FileUtils
import com.zenrimex.cyvabex.utils.ToastUtils2
import com.cyvabex.R as CyvabexR
import com.cyvabex.jusc.R
import com.cyvabex.jusc.databinding.FragmentPersonalRealNameAuthenticationFaceBinding
import com.cyvabex.ui.BitmapUtil
import com.cyvabex.ui.ImageOrientationUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.exceptions.Exceptions
import java.io.File
import java.util.concurrent.TimeUnit

class PersonalRealNameAuthenticationFaceNavFragment :
    BaseBindingFragment<FragmentPersonalRealNameAuthenticationFaceBinding>(R.layout.fragment_personal_real_name_authentication_face) {

    /**
     * Card image sources read from the fragment arguments. They must be non-null when a liveness
     * result arrives, since Observable.just rejects null and the chain would fail at the copy
     * step.
     */
    private var front: Uri? = null
    private var back: Uri? = null
    private var idCard: String? = null
    private var realName: String? = null

    /**
     * Local file paths set inside the chain and read by the upload, request-body and cleanup steps
     * that follow. They are null until the matching step runs.
     */
    private var frontPath: String? = null
    private var backPath: String? = null
    private var facePath: String? = null

    /**
     * False from subscription until the result chain terminates. It is the only state
     * handleBackPressed checks.
     */
    private var idle = true

    /**
     * Returns true while a submission is running, so a back press is reported as handled then.
     */
    override fun handleBackPressed(): Boolean = idle.not()

    override fun getPageName(): String = "personalCertificationFace"

    override fun isCloseable(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.apply {
            front = getParcelable("current_id_card_front_path")
            back = getParcelable("current_id_card_back_path")
            idCard = getString("current_id_card")
            realName = getString("current_real_name")
        }

        binding.setTitle(getString(R.string.real_name_authentication_title))

        // Uploader setup happens here, before any upload in onActivityResult can run.
        OssUploader.setup(requireContext())

        // throttleFirst passes the first tap and drops further taps for 1000 ms. The subscription
        // is bound to the view's destroy event.
        binding.submitButton.clicks()
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .flatMap {
                // requestEach emits one Permission result for the single requested CAMERA
                // permission.
                RxPermissions(this).requestEach(Manifest.permission.CAMERA)
                    .flatMap { permission ->
                        when {
                            // Granted yields true. A denial without a rationale throws, and
                            // onErrorResumeNext turns that into the permission dialog mapped to
                            // false. A plain denial emits nothing, so nothing further happens.
                            permission.granted -> Observable.just(true)
                            // -106: permission denied with "don't ask again"
                            !permission.shouldShowRequestPermissionRationale -> throw Exceptions.propagate(MtcException(-106))
                            //拒绝未选择不再询问
                            else -> Observable.empty<Boolean>()
                        }
                    }
                    .onErrorResumeNext { _: Throwable ->
                        PermissionUtils.showPermissionDialog(
                            context,
                            getString(CyvabexR.string.camera_permission_title),
                            getString(CyvabexR.string.camera_permission_message)
                        )
                            .map { false }
                    }
                    .filter {
                        // Only true passes, so the liveness screen starts only after camera
                        // permission is granted.
                        it
                    }
            }
            .doOnNext {
                // Without SDK initialisation a toast is shown instead of starting the activity.
                // Request code 1 is the code onActivityResult checks.
                if (FaceSDKManager.getInstance().getInitFlag()) {
                    val intent =
                        Intent(context, FaceLivenessExpActivity::class.java)
                    startActivityForResult(
                        intent,
                        1
                    )
                } else {
                    ToastUtils.showToast(context, R.string.face_sdk_not_ready)
                }
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // Step indicator for the flow: of the first three tags only the second is selected, and
        // the text colours mark the fifth label as current.
        binding.clTopTag.personalTag1.isSelected = false
        binding.clTopTag.personalTag2.isSelected = true
        binding.clTopTag.personalTag3.isSelected = false
        binding.clTopTag.personalTag4.setTextColor(ContextCompat.getColor(requireContext(), R.color.personal_tag_text_normal))
        binding.clTopTag.personalTag5.setTextColor(ContextCompat.getColor(requireContext(), R.color.personal_tag_text_selected))
        binding.clTopTag.personalTag6.setTextColor(ContextCompat.getColor(requireContext(), R.color.personal_tag_text_normal))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or a cancelled result is ignored, so no upload starts.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val intentUtils = IntentUtils.getInstance()
            // getBitmap supplies the face image as a Base64 string, decoded with NO_WRAP to raw
            // JPEG/bitmap bytes.
            Observable.just<String>(intentUtils.getBitmap())
                .map {
                    val imgBytes = Base64.decode(it, Base64.NO_WRAP)
                    val bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.size)
                    val uid =
                        JTProfileManager.getInstance().uid
                    val pathSb =
                        FileNameUtils.createFilePath(context, "${uid}_", "${System.currentTimeMillis()}_FACE.jpg")
                    facePath = File(pathSb).absolutePath
                    // Saves the face image at quality 30.
                    BitmapUtil.saveJpeg(bitmap, facePath, 30)
                    true
                }
                .compose(RxTransformers.applySchedulers())
                // copy id card images to local files
                .flatMap {
                    // Both copies run for their side effects on frontPath and backPath.
                    // lastOrError forwards only the last emitted path and fails if neither emits.
                    Observable.merge(
                        Observable.just<Uri>(front)
                            .map { uri: Uri ->
                                val uid =
                                    JTProfileManager.getInstance().uid
                                val pathSb =
                                    FileNameUtils.createFilePath(
                                        requireContext(),
                                        "${uid}_",
                                        "${System.currentTimeMillis()}_FRONT.jpg"
                                    )
                                frontPath = pathSb
                                val file = File(pathSb)
                                // An orientation-aware copy is tried first. If it returns false, a
                                // plain FileUtils.copy is used and its returned file's absolute
                                // path replaces frontPath.
                                val result = ImageOrientationUtil.copyUriWithOrientation(requireContext(), uri, file)
                                if (result.not()) {
                                    frontPath = FileUtils.copy(requireContext(), uri, file).absolutePath
                                }
                                frontPath!!
                            },
                        Observable.just<Uri>(back)
                            .map { uri: Uri ->
                                val uid =
                                    JTProfileManager.getInstance().uid
                                val pathSb =
                                    FileNameUtils.createFilePath(
                                        requireContext(),
                                        "${uid}_",
                                        "${System.currentTimeMillis()}_BACK.jpg"
                                    )
                                // Same steps as the front image, writing backPath.
                                backPath = pathSb
                                val file = File(pathSb)
                                val result = ImageOrientationUtil.copyUriWithOrientation(requireContext(), uri, file)
                                if (result.not()) {
                                    backPath = FileUtils.copy(requireContext(), uri, file).absolutePath
                                }
                                backPath!!
                            }
                    )
                        .lastOrError()
                        .toObservable()
                        .compose(RxTransformers.applySchedulers())
                }
                // upload images to aliCloud
                .flatMap {
                    // Each upload key is a folder plus FileUtils.fileKey of the local path. The
                    // request body recomputes the same keys from the same paths, so they must
                    // still be set here. Only the last upload result is passed on.
                    Observable.merge(
                        OssUploader.upload("idCard/${FileUtils.fileKey(frontPath)}", frontPath!!),
                        OssUploader.upload("idCard/${FileUtils.fileKey(backPath)}", backPath!!),
                        OssUploader.upload("faceRecognition/${FileUtils.fileKey(facePath)}", facePath!!)
                    )
                    .lastOrError()
                    .toObservable()
                    .compose(RxTransformers.applySchedulers())
                }
                // upload idCard and realName
                .flatMap {
                    // The body carries the raw idCard and realName from the arguments, which may
                    // be null, and the phone number from the profile manager.
                    CertificationApiFactory.get()
                        .personalCertification(
                            PersonCertificationBody(
                                idCard = idCard,
                                name = realName,
                                mobile = JTProfileManager.getInstance(requireContext()).phoneNumber,
                                idPhotoFront = "idCard/${FileUtils.fileKey(frontPath)}",
                                idPhotoBack = "idCard/${FileUtils.fileKey(backPath)}",
                                faceRecognition = "faceRecognition/${FileUtils.fileKey(facePath)}",
                            )
                        )
                        .map {
                            // Any non-zero response code becomes an MtcException, which sends the
                            // chain to the error handlers below.
                            if (it.code != 0) {
                                throw Exceptions.propagate(MtcException())
                            }
                            true
                        }
                        .compose(RxTransformers.applySchedulers())
                }
                .doOnNext {
                    // On success the local copies are deleted, the loading dialog is dismissed,
                    // the certification state becomes UnderReview and the fragment navigates to
                    // the under-review screen.
                    FileCleaner.delete(frontPath)
                    FileCleaner.delete(backPath)
                    FileCleaner.delete(facePath)
                    LoadingDialog.dismiss(this)
                    CertificationManager.updateState(
                        requireContext(),
                        CertificationState.UnderReview
                    )
                    navigate(R.id.action_face_to_under_review)
                }
                .doOnError {
                    // on error
                    FileCleaner.delete(frontPath)
                    // The error path deletes the same files, dismisses the dialog and shows a
                    // failure toast. A failure in any step, including decoding, copying, uploading
                    // or the API call, lands here.
                    FileCleaner.delete(backPath)
                    FileCleaner.delete(facePath)
                    LoadingDialog.dismiss(this@PersonalRealNameAuthenticationFaceNavFragment)
                    ToastUtils.showToast(context, R.string.certification_submit_failed)
                }
                .doOnError {
                    // Clears facePath after a failure, so the next attempt starts without a stale
                    // face path.
                    facePath = null
                }
                .onErrorReturnItem(false)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .doOnTerminate {
                    // Runs when the chain completes or errors and re-enables back navigation.
                    // After onErrorReturnItem this also covers failed submissions.
                    binding.submitButton.hideLoading()
                    idle = true
                }
                .doOnSubscribe {
                    // Shows button loading and blocks back navigation as soon as the chain is
                    // subscribed, before any work starts.
                    binding.submitButton.showLoading()
                    idle = false
                }
                .subscribe()
        }
    }

    companion object
}
