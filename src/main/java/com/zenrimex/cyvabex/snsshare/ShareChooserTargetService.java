/*
 * Supplies the system share sheet with direct-share targets on API 23 and later, one per non-group
 * conversation read from Realm, up to eight. Each target's icon is the downloaded small avatar
 * when one can be loaded, or else an avatar bitmap drawn from the display name. Every target opens
 * the intermediate jump activity and carries the conversation's uid, uri, display name and avatar
 * URLs in its extras. The Realm instance is opened and closed within the one call.
 */
package com.zenrimex.cyvabex.snsshare;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.chooser.ChooserTarget;
import android.service.chooser.ChooserTargetService;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.IntermediateJumpEmptyActivity;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.SystemUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

import io.realm.RealmResults;
import io.realm.Realm;

import java.util.List;

@TargetApi(Build.VERSION_CODES.M)
public class ShareChooserTargetService extends ChooserTargetService {
    @Override
    public List<ChooserTarget> onGetChooserTargets(ComponentName targetActivityName, IntentFilter matchedFilter) {
        List<ChooserTarget> targets = Lists.newArrayList();
        // All targets share this one component, so they differ only in their extras bundle.
        ComponentName intermediateJumpComponentName = new ComponentName(this.getPackageName(), IntermediateJumpEmptyActivity.class.getCanonicalName());
        // try-with-resources closes the Realm on return, so the results and conversations are read
        // only inside this block, and their values end up in strings and the bundle.
        try (Realm realm = RealmHelper.getRealm(this)) {
            RealmResults<Conversation> results = ConversationManager.queryNonGroupConversations(realm);
            // Capped at eight targets: with three conversations the loop stops at i == 3, and with
            // twenty it stops at i == 8.
            for (int i = 0; i < results.size() && i < 8; i++) {
                Conversation conversation = results.get(i);
                String name = ConversationManager.getDisplayName(this, conversation);
                // The small avatar URL comes from getAvatarSmall and the large one from
                // getAvatarLarge. Either may be empty.
                String photoUrl = ImageLoader2.normalizeUrl(conversation.getAvatarSmall());
                String photoMediumUrl = ImageLoader2.normalizeUrl(conversation.getAvatarLarge());
                Icon icon = null;
                // A load is attempted only when a URL exists and the call is not on the main
                // thread; otherwise icon stays null and the drawn fallback below is used.
                if (!TextUtils.isEmpty(photoUrl) && !SystemUtils.isMainThread()) {
                    try {
                        icon = Icon.createWithBitmap(ImageLoader2.getResizedBitmap(ImageLoader.with(this).load(photoUrl)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (icon == null) {
                    // The fallback is drawn from the display name using the
                    // share_chooser_text_size dimension, Color.WHITE and App.toolbarHeightPx.
                    icon = Icon.createWithBitmap(
                            AvatarView.createAvatarBitmap(this, name, getResources().getDimensionPixelOffset(R.dimen.share_chooser_text_size), Color.WHITE, App.toolbarHeightPx));
                }
                Bundle bundle = new Bundle();
                bundle.putString("extra_uid", conversation.getUid());
                bundle.putString("extra_uri", conversation.getUri());
                // This display name comes from the overload that takes no Context, unlike the
                // target title above, so the two values may differ.
                bundle.putString("extra_display_name", ConversationManager.getDisplayName(conversation));
                bundle.putString("extra_avatar_small", photoUrl);
                bundle.putString("extra_avatar_large", photoMediumUrl);
                // Every target gets the same 1.0 score.
                ChooserTarget target = new ChooserTarget(name, icon, 1.0f, intermediateJumpComponentName, bundle);
                targets.add(target);
            }
        }
        return targets;
    }
}
