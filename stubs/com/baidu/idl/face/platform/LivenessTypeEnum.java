/* Stand-in for the Baidu face-liveness SDK: the liveness actions a user may be asked for. */
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye,
    Mouth,
    HeadRight
}
