/*
 * The three recording phases: requesting, recording and stopped.
 */
package com.zenrimex.cyvabex.call.bean;

public enum CallRecordingState {
    CallRecordingStateRequesting,
    CallRecordingStateRecording,
    CallRecordingStateStopped
}
