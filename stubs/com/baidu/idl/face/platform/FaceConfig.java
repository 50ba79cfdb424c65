/* Stand-in for the Baidu face-liveness SDK: the face quality and liveness settings. The stand-in has
   no detector, so it only accepts them. */
package com.baidu.idl.face.platform;

import java.util.List;

/**
 * Every setter here has an empty body and there are no getters, so no setting is kept; the SDK's
 * FaceConfig stores each value for its detector to read.
 */
public class FaceConfig {

    public void setBrightnessValue(float value) {
    }

    public void setBrightnessMaxValue(float value) {
    }

    public void setBlurnessValue(float value) {
    }

    public void setOcclusionLeftEyeValue(float value) {
    }

    public void setOcclusionRightEyeValue(float value) {
    }

    public void setOcclusionNoseValue(float value) {
    }

    public void setOcclusionMouthValue(float value) {
    }

    public void setOcclusionLeftContourValue(float value) {
    }

    public void setOcclusionRightContourValue(float value) {
    }

    public void setOcclusionChinValue(float value) {
    }

    public void setHeadPitchValue(int value) {
    }

    public void setHeadYawValue(int value) {
    }

    public void setHeadRollValue(int value) {
    }

    public void setMinFaceSize(int size) {
    }

    public void setNotFaceValue(float value) {
    }

    public void setEyeClosedValue(float value) {
    }

    public void setCacheImageNum(int num) {
    }

    public void setLivenessTypeList(List<LivenessTypeEnum> list) {
    }

    public void setLivenessRandom(boolean random) {
    }

    public void setSound(boolean sound) {
    }

    public void setScale(float scale) {
    }

    public void setCropHeight(int height) {
    }

    public void setCropWidth(int width) {
    }

    public void setEnlargeRatio(float ratio) {
    }

    public void setSecType(int secType) {
    }

    public void setTimeDetectModule(long millis) {
    }

    public void setFaceFarRatio(float ratio) {
    }

    public void setFaceClosedRatio(float ratio) {
    }
    public void setLivenessStartValue(float value) {
    }

    public void setSoundValue(float value) {
    }

    public void setOcclusionValue(float value) {
    }

    public void setEdgeValue(float value) {
    }

    public void setIterationValue(int value) {
    }

    public void setOcclusionBrightnessValue(float value) {
    }
}
