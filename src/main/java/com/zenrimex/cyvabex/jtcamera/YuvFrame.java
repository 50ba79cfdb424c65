/*
 * Packs the three planes of a camera YUV image into one reusable direct buffer. The constructor
 * runs detectFormat on the planes' lengths and strides to pick a layout code: 1 for I420, 13 for
 * NV21, 14 for NV12. Flags are stored in the top bits. update() then copies each frame's planes
 * according to that stored layout. width and height are only set by update(), so the getters
 * reflect the last frame copied.
 */
package com.zenrimex.cyvabex.jtcamera;

import android.annotation.SuppressLint;
import android.graphics.Rect;

import com.zenrimex.cyvabex.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

@SuppressLint("NewApi")
public class YuvFrame {

    /**
     * The flags occupy the top four bits covered by FLAG_MASK, and the format code keeps the lower
     * bits.
     */
    private static int FLAG_STD = 0x10000000;
    private static int FLAG_GAP = 0x20000000;
    private static int FLAG_MASK = 0xf0000000;

    private ByteBuffer data;
    private int width;
    private int height;
    private int format;
    private int flags;
    private Rect cropRect;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFormat() {
        return format;
    }

    public ByteBuffer getBuffer() {
        return data;
    }

    public YuvFrame(ByteBuffer ybuf, ByteBuffer ubuf, ByteBuffer vbuf, int yrs, int yps, int urs, int ups, int vrs, int vps) throws Exception {
        flags = detectFormat(ybuf, ubuf, vbuf, yrs, yps, urs, ups, vrs, vps);
        format = flags & ~FLAG_MASK;
    }

    public void update(ByteBuffer ybuf, ByteBuffer ubuf, ByteBuffer vbuf, int yrs, int yps, int urs, int ups, int vrs, int vps, Rect cropRect) {

        int yLen = ybuf.remaining();
        int uLen = ubuf.remaining();
        int vLen = vbuf.remaining();

        this.width = yrs;
        // The row stride is used as the width, so a 307200-byte Y plane with a 640 stride gives a
        // height of 480.
        this.height = yLen / yrs;
        this.cropRect = cropRect;

        // The buffer holds Y plus two quarter-size chroma planes, so 307200 bytes of Y need
        // 460800. It is reallocated only when a frame needs more room than the current capacity.
        int dataLen = (yLen * 3)>>1;
        if (data == null || dataLen > data.capacity()) {
            data = ByteBuffer.allocateDirect(dataLen).order(ByteOrder.nativeOrder());
        }

        data.position(0);
        data.put(ybuf);

        // In both interleaved cases the second plane's buffer stops one byte short of the full
        // chroma run, so the last byte of the other plane is appended to complete it.
        if (format == 13) {
            // NV21: interleaved VU starting at the v plane
            data.put(vbuf).put(ubuf.get(uLen - 1));
        } else if (format == 14) {
            // NV12: interleaved UV starting at the u plane
            data.put(ubuf).put(vbuf.get(vLen - 1));
        } else if (format == 1) {
            // I420: copy the planes, dropping pixel and row gaps
            if ((flags & FLAG_STD) != 0) {
                // FLAG_STD means both planes are tightly packed, so each can be copied whole.
                data.put(ubuf).put(vbuf);
            } else if ((flags & FLAG_GAP) == 0) {
                // There are no row gaps, only a pixel stride, so every ups-th byte is taken. With
                // ups 2 that is bytes 0, 2, 4 and so on.
                for (int i=0; i< uLen; i+= ups) {
                    data.put(ubuf.get(i));
                }
                for (int i=0; i< vLen; i+= vps) {
                    data.put(vbuf.get(i));
                }
            } else {
                // Rows have padding, so each sample is addressed as row i times the row stride
                // plus column j times the pixel stride, giving width/2 by height/2 samples per
                // plane.
                for (int i = 0; i < height/2 ; i++) {

                    for (int j = 0; j < width/2; j++) {
                        data.put(ubuf.get(j * ups + i * urs));
                    }
                }
                for (int i = 0; i < height/2; i++) {

                    for(int j = 0; j< width/2; j++) {
                        data.put(vbuf.get(j * vps + i * vrs));
                    }
                }
            }
        }
    }

    // Checks whether v starts one byte after u in the same memory, by writing through u and reading back through v
    private static Boolean isInterleaved(ByteBuffer u, ByteBuffer v) {
        boolean result = false;
        // The 8-byte comparison must match before anything is written. Writing two different
        // values and seeing both through v rules out equal content by coincidence. The original
        // byte is restored afterward so the image stays intact.
        if(v.getLong(0)== u.getLong(1)){
            byte over = u.get(1);
            u.put(1, (byte)0);
            if(v.get(0) ==  0){
                u.put(1, (byte)0xff);
                if (v.get(0) == 255)
                    result = true;
            }
            u.put(1, over);
        }
        return result;
    }

    private static int detectFormat(ByteBuffer y, ByteBuffer u, ByteBuffer v, int yrs, int yps, int urs, int ups, int vrs, int vps) throws Exception {
        int yLen = -1;
        int uLen = -1;
        int vLen = -1;
        try {
            yLen = y.remaining();
            // Only a Y plane with a pixel stride of 1 is accepted.
            if (yps != 1)
                throw new Exception("Image format fail:Illegal y plane pixelstride");
            uLen = u.remaining();
            vLen = v.remaining();
            int yRowN = yLen/yrs;
            // Each chroma row must hold half as many samples as the Y row stride. For example, a
            // 640 stride needs urs/ups of 320, as with 640/2.
            if (urs/ups == yrs/2 && vrs/vps == yrs/2) {
                // The row count rounds up to allow for a last row without trailing padding, and it
                // must equal half the Y rows.
                if ((uLen + ups-1)/urs != yRowN/2)
                    throw new Exception("Image format fail: unknown");
                if ((vLen + vps-1)/vrs != yRowN/2)
                    throw new Exception("Image format fail: unknown");

                // The sample count per plane, rounded up, is compared to a quarter of the Y bytes,
                // which is 76800 for 307200. A mismatch means rows carry padding, so the gap-aware
                // copy is chosen.
                int uRowLen = (uLen + ups-1)/ups;
                if (uRowLen != yLen/4) {
                    Logger.info("JtCamera2", "Image format:PIXEL_I420 | FLAG_GAP");
                    return FLAG_GAP | 1;
                }
                int vRowLen = (vLen + vps-1)/vps;
                if (vRowLen != yLen/4) {
                    Logger.info("JtCamera2", "Image format:PIXEL_I420 | FLAG_GAP");
                    return FLAG_GAP | 1;
                }
            } else {
                throw new Exception("Image format fail: unknown");
            }

            // Unequal pixel strides fall back to plain I420, which update() copies stride by
            // stride.
            if (ups != vps) {
                Logger.info("JtCamera2", "Image format:PIXEL_I420");
                return 1;
            }
            if (ups == 1) {
                Logger.info("JtCamera2", "Image format:PIXEL_I420 | FLAG_STD");
                return FLAG_STD | 1;
            }
            if (ups == 2) {
                // isInterleaved(v, u) passes when u starts one byte after v, which is VU order and
                // so NV21. The reversed check gives UV order, which is NV12.
                if (isInterleaved(v, u)) {
                    Logger.info("JtCamera2", "Image format:PIXEL_NV21");
                    return 13;
                }
                if (isInterleaved(u, v)) {
                    Logger.info("JtCamera2", "Image format:PIXEL_NV12");
                    return 14;
                }
            }
            Logger.info("JtCamera2", "Image format:PIXEL_I420");
            return 1;
        } catch (Throwable t) {
            throw t;
        } finally {
            // The logging runs on success and on failure alike. A length still at -1 shows that
            // the failure came before that plane was read.
            Logger.info("JtCamera2",String.format(Locale.getDefault(), "yuv:\nySize=%d,yRow=%d,yPixel=%d;\nuSize=%d,uRow=%d,uPixel=%d;\nvSize=%d,vRow=%d,vPixel=%d;\n", yLen, yrs, yps, uLen, urs,ups,vLen,vrs,vps));
        }
    }
}
