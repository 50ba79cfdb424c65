// Stand-in for androidx.emoji:emoji (EmojiCompat v1, not served here):
// androidx.emoji.text.FontRequestEmojiCompatConfig, as the app calls it.
package androidx.emoji.text;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.provider.FontRequest;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {

    private final Context mContext;
    private final FontRequest mRequest;

    public FontRequestEmojiCompatConfig(@NonNull Context context, @NonNull FontRequest request) {
        mContext = context.getApplicationContext();
        mRequest = request;
    }
}
