/* Stand-in for the Baidu face-liveness SDK: one captured face image, Base64-encoded. */
package com.baidu.idl.face.platform.model;

public class ImageInfo {

    private String base64;

    public String getBase64() {
        return base64;
    }

    /** Also the test hook for making the images a test hands to onLivenessCompletion. */
    public void setBase64(String base64) {
        this.base64 = base64;
    }
}
