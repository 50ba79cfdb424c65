package com.zenrimex.cyvabex.face

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * The face-quality settings of the liveness check, read from the asset "face_config.json": a JSON
 * array with one object per quality level, level 0 first.
 */
class FaceConfigManager private constructor() {

    /**
     * The settings of the last loaded level; null before a load, or when the asset or the level is
     * missing or unreadable.
     */
    var config: FaceQualityConfig? = null
        private set

    fun load(context: Context, level: Int) {
        config = try {
            val text = context.assets.open(ASSET).bufferedReader().use { it.readText() }
            val levels = JSONArray(text)
            if (level in 0 until levels.length()) FaceQualityConfig.fromJson(levels.getJSONObject(level)) else null
        } catch (e: IOException) {
            null
        } catch (e: JSONException) {
            null
        }
    }

    /**
     * One quality level. Angles are in degrees; the other thresholds are scores from 0 to 1, except
     * brightness (0-255), the face size (pixels) and the iteration count.
     */
    class FaceQualityConfig(
            val livenessStartValue: Float,
            val soundSwitchValue: Boolean,
            val soundValue: Float,
            val minFaceValue: Int,
            val headPitchValue: Int,
            val headYawValue: Int,
            val headRollValue: Int,
            val occlusionValue: Float,
            val brightnessValue: Float,
            val blurnessValue: Float,
            val edgeValue: Float,
            val iterationValue: Int,
            val occlusionBrightnessValue: Float) {

        companion object {
            fun fromJson(json: JSONObject) = FaceQualityConfig(
                    json.getDouble("livenessStart").toFloat(),
                    json.getBoolean("soundSwitch"),
                    json.getDouble("sound").toFloat(),
                    json.getInt("minFace"),
                    json.getInt("headPitch"),
                    json.getInt("headYaw"),
                    json.getInt("headRoll"),
                    json.getDouble("occlusion").toFloat(),
                    json.getDouble("brightness").toFloat(),
                    json.getDouble("blurness").toFloat(),
                    json.getDouble("edge").toFloat(),
                    json.getInt("iteration"),
                    json.getDouble("occlusionBrightness").toFloat())
        }
    }

    companion object {
        private const val ASSET = "face_config.json"
        private val INSTANCE = FaceConfigManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
