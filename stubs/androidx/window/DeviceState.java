// Stand-in for androidx.window:window 1.0.0-alpha01 (its DeviceState API is in no served version):
// androidx.window.DeviceState, as the app calls it.
package androidx.window;

public final class DeviceState {

    public static final int POSTURE_UNKNOWN = 0;
    public static final int POSTURE_CLOSED = 1;
    public static final int POSTURE_HALF_OPENED = 2;
    public static final int POSTURE_OPENED = 3;
    public static final int POSTURE_FLIPPED = 4;

    private final int mPosture;

    DeviceState(int posture) {
        mPosture = posture;
    }

    public int getPosture() {
        return mPosture;
    }
}
