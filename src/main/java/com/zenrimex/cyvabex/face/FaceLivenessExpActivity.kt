/*
 * Runs the face liveness check from the base FaceLivenessActivity in the app's colours and turns
 * its completion into an activity result. After the base setup, onCreate recolours the detection
 * frame, icons and tip text. When the base reports completion, a successful check stores the
 * top-scoring image's base64 through IntentUtils and finishes with RESULT_OK. A timeout instead
 * calls onPause and shows a retry dialog.
 */
package com.zenrimex.cyvabex.face

import com.cyvabex.ui.ThemeDrawables
import android.app.Activity
import android.os.Bundle
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.baidu.idl.face.platform.FaceStatusNewEnum
import com.baidu.idl.face.platform.model.ImageInfo
import com.baidu.idl.face.platform.ui.FaceLivenessActivity
import com.baidu.idl.face.platform.ui.utils.IntentUtils
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.utils.DrawableUtils
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

class FaceLivenessExpActivity : FaceLivenessActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The third colour comes from the current theme; the other four come from fixed
        // face_detect colour resources.
        mFaceDetectRoundView.setColors(
            ContextCompat.getColor(this, com.cyvabex.jusc.R.color.face_detect_background),
            ContextCompat.getColor(this, com.cyvabex.jusc.R.color.face_detect_border),
            ThemeDrawables.getThemeColor(this),
            ContextCompat.getColor(this, com.cyvabex.jusc.R.color.face_detect_tip),
            ContextCompat.getColor(this, com.cyvabex.jusc.R.color.face_detect_accent)
        )
        // Both icons are tinted with the same theme colour used for the detection frame.
        mCloseView.setImageDrawable(
            DrawableUtils.tintDrawableCopy(
                AppCompatResources.getDrawable(this, com.cyvabex.jusc.R.drawable.ic_face_close), ThemeDrawables.getThemeColor(
                    this
                )
            )
        )
        mSoundView.setImageDrawable(
            DrawableUtils.tintDrawableCopy(
                AppCompatResources.getDrawable(this, com.cyvabex.jusc.R.drawable.ic_face_sound), ThemeDrawables.getThemeColor(
                    this
                )
            )
        )
        mTipsTopView.setTextColor(ContextCompat.getColor(this, com.cyvabex.jusc.R.color.face_detect_tip))
    }

    override fun onLivenessCompletion(faceStatusEnum: FaceStatusNewEnum, msg: String?, bestMap: HashMap<String, ImageInfo>?,
                   imageMap: HashMap<String, ImageInfo>?, estimatedTime: Int) {
        // The base handling runs first, and only then does this class react to the two cases
        // below.
        super.onLivenessCompletion(faceStatusEnum, msg, bestMap, imageMap, estimatedTime)
        // OK counts as success only when mIsCompletion is also true. Any other status except the timeout is
        // left to the base class.
        if (faceStatusEnum === FaceStatusNewEnum.OK && mIsCompletion) {
            // 活体检测成功
            finishWithResult(bestMap, imageMap)
        } else if (faceStatusEnum === FaceStatusNewEnum.DetectRemindCodeTimeout) {
            //检测超时
            showTimeoutDialog()
        }
    }

    private fun finishWithResult(bestMap: HashMap<String, ImageInfo>?, imageMap: HashMap<String, ImageInfo>?) {
        var bdFaceImageBase64: String? = null
        if (bestMap != null && bestMap.size > 0) {
            val sortedList = ArrayList(bestMap.entries)
            Collections.sort(sortedList, FaceScoreComparator)
        }
        // With no images the stored base64 stays null, but the activity still finishes with
        // RESULT_OK.
        if (imageMap != null && imageMap.size > 0) {
            val sortedList1 = ArrayList(imageMap.entries)
            // Sorting puts the highest score first, so index 0 is the best image; for keys
            // x_y_0.91 and x_y_0.85, the 0.91 entry wins.
            Collections.sort(sortedList1, FaceScoreComparatorAlt)
            bdFaceImageBase64 = sortedList1[0].value.base64
        }

        val util = IntentUtils.getInstance()
        util.setBitmap(bdFaceImageBase64)
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun showTimeoutDialog() {
        // onPause is called when the dialog's stream is subscribed, before any answer arrives.
        RxDialogs.Builder(this)
            .setTitle(getString(com.cyvabex.jusc.R.string.face_timeout_title))
            .setMessage(getString(com.cyvabex.jusc.R.string.face_timeout_message))
            .setPositiveText(getString(com.cyvabex.jusc.R.string.face_timeout_retry))
            .build()
            .show()
            .doOnNext { retry: Boolean ->
                if (retry) {
                    onResume()
                } else {
                    finish()
                }
            }
            .doOnSubscribe { onPause() }
            .subscribe()
    }

    /**
     * Orders entries by the number after the second underscore in the key, highest first. A key
     * with fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric third
     * part throws NumberFormatException.
     */
    private object FaceScoreComparator : Comparator<Map.Entry<String, ImageInfo>> {
        override fun compare(o1: Map.Entry<String, ImageInfo>, o2: Map.Entry<String, ImageInfo>): Int {
            return compareScores(o1, o2)
        }

        private fun compareScores(o1: Map.Entry<String, ImageInfo>, o2: Map.Entry<String, ImageInfo>): Int {
            val score1 = o1.key.split("_").toTypedArray()[2].toFloat()
            val score2 = o2.key.split("_").toTypedArray()[2].toFloat()
            return score2.compareTo(score1)
        }
    }

    /**
     * Same ordering as FaceScoreComparator; this one is used for imageMap.
     */
    private object FaceScoreComparatorAlt : Comparator<Map.Entry<String, ImageInfo>> {
        override fun compare(o1: Map.Entry<String, ImageInfo>, o2: Map.Entry<String, ImageInfo>): Int {
            return compareScores(o1, o2)
        }

        private fun compareScores(o1: Map.Entry<String, ImageInfo>, o2: Map.Entry<String, ImageInfo>): Int {
            val score1 = o1.key.split("_").toTypedArray()[2].toFloat()
            val score2 = o2.key.split("_").toTypedArray()[2].toFloat()
            return score2.compareTo(score1)
        }
    }
}
