/*
 * Sets up the real-name verification tools. It loads a face-detection config, pushes it into the
 * face SDK, then initializes that SDK and the OCR access token. Status refreshes and checks go to
 * CertificationManager, and opening the flow starts the navigation activity. realNameSDKInit
 * depends on setFaceConfig succeeding; when no config loads, neither SDK is initialized.
 */
package com.zenrimex.cyvabex

import com.zenrimex.cyvabex.utils.Logger
import android.content.Context
import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.LivenessTypeEnum
import com.zenrimex.cyvabex.authentication.RealNameAuthenticationNavActivity
import com.zenrimex.cyvabex.authentication.manager.CertificationManager
import com.zenrimex.cyvabex.face.FaceConfigManager
import com.zenrimex.cyvabex.helpers.RealNameHelper
import com.zenrimex.cyvabex.rx.ContextRequest
import com.zenrimex.cyvabex.settings.certification.CertificationState
import io.reactivex.Observable
import java.util.ArrayList

class RealNameCHelper : RealNameHelper() {

    override fun realNameSDKInit(context: Context) {
        // Stops before any SDK init when setFaceConfig finds no loaded config.
        if (!setFaceConfig(context)) {
            return
        }
        FaceSDKManager.getInstance().initialize(
                context,
                "YOUR_FACE_LICENSE_ID",
                "idl-license.faceexample-face-android-1",
                object : com.baidu.idl.face.platform.listener.IInitCallback {
                    // Both callbacks only log; the failure code and message are not passed on, and
                    // the caller of this method gets no result.
                    override fun initSuccess() {
                        Logger.info("FaceSDKManager", "initSuccess")
                    }

                    override fun initFailure(errCode: Int, errMsg: String) {
                        Logger.info("FaceSDKManager", "initFailure")
                    }
                })
        // The OCR token request gets the application context, and both outcomes are only logged.
        com.baidu.ocr.sdk.OCR.getInstance(context).initAccessToken(object : com.baidu.ocr.sdk.OnResultListener<com.baidu.ocr.sdk.model.AccessToken> {
            override fun onResult(accessToken: com.baidu.ocr.sdk.model.AccessToken) {
                Logger.info("OCRMessage", "licence方式获取token成功")
            }

            override fun onError(ocrError: com.baidu.ocr.sdk.exception.OCRError) {
                ocrError.printStackTrace()
                Logger.info("OCRMessage", "licence方式获取token失败:" + ocrError.message)
            }
        }, context.applicationContext)

    }

    override fun refreshCertificationStatus(context: Context): Observable<ContextRequest<CertificationState, String, Void>> {
        return CertificationManager.refreshStatus(context)
    }

    override fun isRealName(context: Context): Boolean {
        // Only Verified counts; any other state reads as not real-named.
        return CertificationManager.getStatus(context) == CertificationState.Verified
    }

    override fun openRealName(context: Context) {
        RealNameAuthenticationNavActivity.start(context)
    }

    /**
     * Copies the loaded values into the SDK's config, then applies fixed settings that override
     * them: min face size ends as 200 and sound ends as true, whatever was loaded. Returns false
     * without touching the SDK when no config loads.
     */
    private fun setFaceConfig(context: Context): Boolean {
        val status = FaceSDKManager.getInstance()
        val config = status.getFaceConfig()

        val manager = FaceConfigManager.getInstance()
        manager.load(context, 0)
        val faceConfig = manager.config
        if (faceConfig != null) {
            config.setLivenessStartValue(faceConfig.livenessStartValue)
            config.setSound(faceConfig.soundSwitchValue)
            config.setSoundValue(faceConfig.soundValue)
            config.setMinFaceSize(faceConfig.minFaceValue)
            config.setHeadPitchValue(faceConfig.headPitchValue)
            config.setHeadYawValue(faceConfig.headYawValue)
            config.setHeadRollValue(faceConfig.headRollValue)
            config.setOcclusionValue(faceConfig.occlusionValue)
            config.setBrightnessValue(faceConfig.brightnessValue)
            config.setBlurnessValue(faceConfig.blurnessValue)
            config.setEdgeValue(faceConfig.edgeValue)
            config.setIterationValue(faceConfig.iterationValue)
            config.setOcclusionBrightnessValue(faceConfig.occlusionBrightnessValue)

            config.setMinFaceSize(200)
            config.setNotFaceValue(0.6f)
            config.setEyeClosedValue(0.7f)
            config.setCacheImageNum(3)
            // The liveness checks are eye, mouth and head-right, and the random flag is set
            // alongside the list.
            val type = ArrayList<LivenessTypeEnum>()
            type.add(LivenessTypeEnum.Eye)
            type.add(LivenessTypeEnum.Mouth)
            type.add(LivenessTypeEnum.HeadRight)
            config.setLivenessTypeList(type)
            config.setSound(true)

            config.setLivenessRandom(true)

            config.setScale(1.0f)

            // The crop is 480 wide by 640 high, a portrait frame.
            config.setCropHeight(640)
            config.setCropWidth(480)
            config.setEnlargeRatio(1.5f)
            config.setSecType(0)
            // 15 * 1000L gives 15000 ms.
            config.setTimeDetectModule(15 * 1000L)
            config.setFaceFarRatio(0.4f)
            config.setFaceClosedRatio(1.0f)
            // The edited config is set back on the SDK instance before returning true.
            FaceSDKManager.getInstance().setFaceConfig(config)
            return true
        }
        return false
    }
}
