package com.zenrimex.cyvabex.jtcamera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable width and height pair. It is ordered by area, while equality needs the same width and
 * height.
 */
public class Size implements Parcelable, Comparable {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof Size) {
            final Size size = (Size) o;
            return width == size.width && height == size.height;
        }
        return false;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    @Override
    public int hashCode() {
        // Same half-swapping hash as AspectRatio, so 640x480 and 480x640 differ.
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(Object o) {
        return compareArea((Size) o);
    }

    /**
     * Compare the area of {@code this} to the other Size object.
     *
     * @param another Other size object
     * @return If {@code this} area is less than another one, return number less than 0,
     * {@code this} area is greater than another one, return number greater than 0,
     * else return 0
     */
    public int compareArea(Size another) {
        // Difference of areas, e.g. 640x480 vs 1280x720 gives 307200 - 921600 < 0. Sizes with
        // equal area compare as 0 even when not equal, e.g. 640x480 and 480x640.
        return width * height - another.width * another.height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<Size> CREATOR = new Creator<Size>() {
        @Override
        public Size createFromParcel(Parcel in) {
            return readSize(in);
        }

        @Override
        public Size[] newArray(int size) {
            return newSizeArray(size);
        }

        public Size readSize(Parcel in) {
            // Width first, the order writeToParcel writes them.
            final int width = in.readInt();
            final int height = in.readInt();
            return new Size(width, height);
        }

        public Size[] newSizeArray(int size) {
            return new Size[size];
        }
    };
}
