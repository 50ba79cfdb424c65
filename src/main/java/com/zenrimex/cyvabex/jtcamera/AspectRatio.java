package com.zenrimex.cyvabex.jtcamera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Representation of a width x height aspect ratio, such as 16x9.
 */
public class AspectRatio implements Parcelable, Comparable {

    /**
     * Cache.
     */
    private static final androidx.collection.SparseArrayCompat<androidx.collection.SparseArrayCompat<AspectRatio>> cache = new androidx.collection.SparseArrayCompat<>(16);

    /**
     * Creates an {@code AspectRatio} from width and height values.
     *
     * @param ratioWidth The width
     * @param ratioHeight The height
     * @return An {@code AspectRatio} with the given width and height
     */
    public static AspectRatio create(int ratioWidth, int ratioHeight) {
        // Reduces to lowest terms, so 1920x1080 and 16x9 both become 16:9 (the gcd is 120). Both
        // values 0 give a divisor of 0 and throw ArithmeticException.
        final int divisor = gcd(ratioWidth, ratioHeight);
        ratioWidth /= divisor;
        ratioHeight /= divisor;

        // Instances are cached by reduced width and then reduced height, so equal ratios from
        // create come back as one shared object.
        final androidx.collection.SparseArrayCompat<AspectRatio> ratiosByHeight = cache.get(ratioWidth);
        if (ratiosByHeight == null) {
            // there is no ratio with the given ratioWidth
            final AspectRatio ratio = new AspectRatio(ratioWidth, ratioHeight);
            final androidx.collection.SparseArrayCompat<AspectRatio> sparse = new androidx.collection.SparseArrayCompat<>();
            sparse.put(ratioHeight, ratio);
            cache.put(ratioWidth, sparse);
            return ratio;
        }

        AspectRatio ratio = ratiosByHeight.get(ratioHeight);
        if (ratio == null) {
            // there is no ratio with the given ratioHeight
            ratio = new AspectRatio(ratioWidth, ratioHeight);
            ratiosByHeight.put(ratioHeight, ratio);
        }
        return ratio;
    }


    /**
     * Creates an {@code AspectRatio} from the given size.
     *
     * @param size The size from which to create the aspect ratio
     * @return A new {@code AspectRatio} instance
     */
    public static AspectRatio fromSize(Size size) {
        return create(size.getWidth(), size.getHeight());
    }

    /**
     * Parcel creator.
     */
    public static final Creator<AspectRatio> CREATOR
            = new Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel in) {
            return readRatio(in);
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return newRatioArray(size);
        }

        public AspectRatio readRatio(Parcel in) {
            // Reads width then height, the order writeToParcel writes them. Going through create
            // reduces the values again and reuses the cached instance.
            return create(in.readInt(), in.readInt());
        }

        public AspectRatio[] newRatioArray(int size) {
            return new AspectRatio[size];
        }
    };

    /**
     * The width of this aspect ratio.
     */
    private final int ratioWidth;

    /**
     * The height of this aspect ratio.
     */
    private final int ratioHeight;

    /**
     * Initializes {@code this} with a given width and height.
     *
     * @param width the width
     * @param height the height
     */
    private AspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
    }

    /**
     * Determines whether the specified size conforms to this aspect ratio.
     *
     * @param size The size to be checked
     * @return {@code true} if {@code size} conforms to this aspect ratio
     */
    public boolean matches(Size size) {
        // The size is reduced the same way as in create, so 1280x960 (gcd 320) matches 4:3. A 0x0
        // size throws ArithmeticException.
        int divisor = gcd(size.getWidth(), size.getHeight());
        int width = size.getWidth() / divisor;
        int height = size.getHeight() / divisor;
        return ratioWidth == width && ratioHeight == height;
    }

    /**
     * Compare with another object.
     *
     * @see Object#equals(Object)
     * @param o the other object
     * @return {@code true} if equals
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof AspectRatio) {
            final AspectRatio ratio = (AspectRatio) o;
            return ratioWidth == ratio.ratioWidth && ratioHeight == ratio.ratioHeight;
        }
        return false;
    }

    /**
     * Format to string.
     *
     * @return String format: ratioWidth:ratioHeight
     */
    @Override
    public String toString() {
        return ratioWidth + ":" + ratioHeight;
    }

    /**
     * Return a ratio value as float.
     *
     * @return The ratio value
     */
    public float getRatio() {
        // Float division, so 16:9 gives about 1.78. A height of 0 gives infinity.
        return (float) ratioWidth / ratioHeight;
    }

    /**
     * Compute hash code.
     *
     * @return Hash code value
     */
    @Override
    public int hashCode() {
        // Swaps the 16-bit halves of the width before XOR with the height, so 4:3 and 3:4 hash
        // differently.
        return ratioHeight ^ ((ratioWidth << (Integer.SIZE / 2)) | (ratioWidth >>> (Integer.SIZE / 2)));
    }

    /**
     * Compare this ratio to another ratio.
     *
     * @param another The ratio to be compared to
     * @return -1 if this ratio is less, 0 if equal, 1 if greater
     */
    public int compareRatio(AspectRatio another) {
        // Only identical reduced width and height give 0. Otherwise the float ratios decide, so
        // 16:9 (1.78) is greater than 4:3 (1.33).
        if (equals(another)) {
            return 0;
        } else if (getRatio() - another.getRatio() > 0) {
            return 1;
        }
        return -1;
    }

    /**
     * Use on Comparable interface.
     *
     * @see Comparable#compareTo(Object)
     * @param o Other object need to compare
     * @return {@code this} smaller than {@code o}, return -1,
     * {@code this} greater than {@code o}, return 1, else return 0
     */
    @Override
    public int compareTo(Object o) {
        // Any argument that is not an AspectRatio throws ClassCastException.
        return compareRatio((AspectRatio) o);
    }

    /**
     * Compute GCD (greatest common divisor).
     *
     * @param a Operand a
     * @param b Operand b
     * @return GCD value.
     */
    private static int gcd(int a, int b) {
        // Euclid's algorithm, e.g. (1920, 1080) -> (1080, 840) -> (840, 240) -> (240, 120) ->
        // (120, 0) gives 120. gcd(a, 0) is a.
        while (b != 0) {
            final int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readRatio in CREATOR.
        dest.writeInt(ratioWidth);
        dest.writeInt(ratioHeight);
    }
}
