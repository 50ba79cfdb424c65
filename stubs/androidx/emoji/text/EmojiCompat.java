// Stand-in for androidx.emoji:emoji (EmojiCompat v1, not served here): androidx.emoji.text.EmojiCompat, as the
// app calls it. No emoji font can be fetched here (no font provider), so loading ends as failed and text is
// passed through unchanged.
package androidx.emoji.text;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class EmojiCompat {

    public static final int LOAD_STATE_LOADING = 0;
    public static final int LOAD_STATE_SUCCEEDED = 1;
    public static final int LOAD_STATE_FAILED = 2;

    private static final Object sInstanceLock = new Object();
    private static volatile EmojiCompat sInstance;

    private final Config mConfig;
    private int mLoadState = LOAD_STATE_LOADING;

    private EmojiCompat(@NonNull Config config) {
        mConfig = config;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoadState = LOAD_STATE_FAILED;
            }
        });
    }

    public static EmojiCompat init(@NonNull Config config) {
        synchronized (sInstanceLock) {
            sInstance = new EmojiCompat(config);
            return sInstance;
        }
    }

    public static EmojiCompat get() {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() to initialize the singleton instance.");
            }
            return sInstance;
        }
    }

    public int getLoadState() {
        return mLoadState;
    }

    public abstract static class Config {
        boolean mReplaceAll;

        protected Config() {
        }

        public Config setReplaceAll(boolean replaceAll) {
            mReplaceAll = replaceAll;
            return this;
        }
    }
}
