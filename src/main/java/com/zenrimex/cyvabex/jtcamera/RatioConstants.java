package com.zenrimex.cyvabex.jtcamera;

/**
 * Built through create, so ratio43 is the cached 4:3 instance, equal to create(640, 480).
 */
public interface RatioConstants {
    /**
     * Standard aspect ratio: 4 x 3
     */
    AspectRatio ratio43 = AspectRatio.create(4, 3);
}
