/* Stand-in for the Baidu face-liveness SDK: the state a liveness check reports. */
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK,
    DetectRemindCodeTimeout
}
