/*
 * Shows a five-column bottom sheet of share targets for a ShareParams and sends the tapped
 * target's code to the matching ShareHelper call, logging show and click events. Before building a
 * sheet, showShareSheet may bypass it: in meeting mode, types 5 and 6 with text go to the system
 * chooser, and a type 3 or 4 list holding only More shares through the system at once; both cases
 * return null. Otherwise a builder picks items from the type, profile country code, installed apps
 * and flags, and ShareAdapter forwards each cell click, tagged with its ShareItem, to the listener
 * set here.
 */
package com.zenrimex.cyvabex.snsshare;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.share.ShareHelper;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    /**
     * Shows the sheet with no ShareCallback and no ShareClickListener, so taps run the built-in
     * sharing.
     */
    public static BottomSheetDialog showShareSheet(final @NonNull Activity activity, @NonNull final String title, @NonNull final ShareParams params) {
        return showShareSheet(activity, title, params, null);
    }

    /**
     * Adds a ShareCallback but no ShareClickListener; a non-null callback takes over every
     * selection in the full overload.
     */
    public static BottomSheetDialog showShareSheet(final @NonNull Activity activity, @NonNull final String title, @NonNull final ShareParams params, final @Nullable ShareCallback callback) {
        return showShareSheet(activity, title, params, callback, null);
    }

    /**
     * Returns the shown dialog, or null when no sheet is built: the meeting-mode chooser path and
     * the single-More path both return null, so callers must check the result. The activity
     * launches every chooser and share, and params supplies the type that selects the item list
     * and the text reported to tracking and to the callback.
     */
    public static BottomSheetDialog showShareSheet(final @NonNull Activity activity, @NonNull final String title, @NonNull final ShareParams params
            , final @Nullable ShareCallback callback, final @Nullable ShareClickListener clickListener) {
        int type = params.getType();

        // In meeting mode only types 5 and 6 build text here; every other type leaves
        // meetingShareText null and falls through to the sheet.
        if (App.isMeetingMode()) {
            String meetingShareText = null;
            if (type == 5) {
                // The two newlines mean this concatenation is never empty, so type 5 always takes
                // the chooser path in meeting mode.
                meetingShareText = params.getContent().getHeader() + "\n" + params.getContent().getFooter() + "\n" + params.getContent().getSignature();
            } else if (type == 6) {
                // Type 6 uses the signature alone; if it is null or empty, the check below fails
                // and the normal sheet is shown instead.
                meetingShareText = params.getContent().getSignature();
            }
            if (!TextUtils.isEmpty(meetingShareText)) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, meetingShareText);
                sendIntent.setType("text/plain");
                // The chooser uses the sheet title as its prompt, and no callback, click listener
                // or tracking event fires on this path.
                activity.startActivity(Intent.createChooser(sendIntent, title));
                return null;
            }
        }

        // True only when an image is set and marked to be shared as a file; it reaches
        // buildSaveItems, where it adds the Save item (28).
        boolean isAvatarMode = params.getImage() != null && params.getImage().isShareAsFile();
        // These lists serve only the single-More check below, and the adapter builds its own list
        // again later; types other than 3 and 4 leave items null and skip the check.
        List<ShareAdapter.ShareItem> items = null;
        if (type == 3) {
            items = buildSaveItems(activity, isAvatarMode, params.isAvatarShown());
        } else if (type == 4) {
            items = buildShortItems(activity, params.isAvatarShown());
        }

        // Only "More" is available: share through the system chooser right away
        if (items != null && items.size() == 1 && items.get(0).getType() == 16) {
            // Example: type 4 with isAvatarShown false and none of WhatsApp, Facebook or Instagram
            // available gives [More], size 1. A callback then takes the selection alone: it
            // receives code 16 and the method returns before the click listener, system share and
            // tracking run.
            if (callback != null) {
                callback.onItemSelected(16, params.getText());
                return null;
            }
            // Without a callback, the click listener hears of code 16 first, then the system share
            // starts.
            if (clickListener != null) {
                clickListener.onShareClicked(16);
            }
            ShareHelper.shareToSystem(activity, params).subscribe();
            // Logged with the target "moreAuto" instead of "more", which keeps this automatic path
            // apart from a tapped More item in the events.
            EventTracker.trackEventPairs(activity, params.isInvite() ? "inviteClick" : "shareClick", new String[]{"from", params.getText(), "to", "moreAuto"});
            return null;
        }
        BottomSheetDialog mDialog = new BottomSheetDialog(activity);
        // Inflated with no parent so that setContentView can place it inside the dialog's own
        // container.
        View view = LayoutInflater.from(activity).inflate(R.layout.sns_message, null);
        mDialog.setContentView(view);
        // Every dismissal reaches the callback's onDismissed; the click listener has no dismissal
        // event.
        mDialog.setOnDismissListener(d -> notifyDismissed(callback, d));

        // The view's parent is the sheet container only after setContentView, so this lookup must
        // stay after that call.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        // The expand is posted through the handler instead of applied during setup, so the state
        // change runs after this method has built and shown the dialog.
        MtcDelegate.handler.post(() -> expandSheet(behavior));

        // FLAG_TRANSLUCENT_STATUS exists from API 19 on, hence the version guard; getWindow can
        // return null, so that is checked as well.
        if (AndroidVersion.isApi19OrLater()) {
            Window window = mDialog.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_bottom_sheet);
        // Five columns: eight items, for example, fill one row of five and a second row of three.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 5);
        mRecyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes never alter its own size.
        mRecyclerView.setHasFixedSize(true);
        ShareAdapter shareAdapter;
        // Types 1 and 2 share the invite list, 3 gets the save list and 4 the short list; every
        // other type, including 5 and 6, gets the general list, with its web-page items only for
        // type 6.
        if (type == 2) {
            shareAdapter = new ShareAdapter(activity, buildInviteItems(activity, params.isAvatarShown()));
        } else if (type == 1) {
            shareAdapter = new ShareAdapter(activity, buildInviteItems(activity, params.isAvatarShown()));
        } else if (type == 3) {
            shareAdapter = new ShareAdapter(activity, buildSaveItems(activity, isAvatarMode, params.isAvatarShown()));
        } else if (type == 4) {
            shareAdapter = new ShareAdapter(activity, buildShortItems(activity, params.isAvatarShown()));
        } else {
            // The first flag passed is isAvatarShown, which puts the item with code 33 at the head
            // of the list.
            shareAdapter = new ShareAdapter(activity, buildShareItems(activity,  params.isAvatarShown(), type == 6));
        }
        mRecyclerView.setAdapter(shareAdapter);

        // The show event is logged before any tap can happen; params.getText() fills the "from"
        // pair here and in every click event.
        EventTracker.trackEventPairs(activity, params.isInvite() ? "inviteShow" : "shareShow", new String[]{"from", params.getText()});
        // Each cell click arrives here through the adapter, which reads this listener only at
        // click time, so setting it after setAdapter still works.
        shareAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item comes from the row tag set in onBindViewHolder; a view without a tag is
                // ignored.
                ShareAdapter.ShareItem item = (ShareAdapter.ShareItem) v.getTag();
                if (item == null) {
                    return;
                }
                String toCat = "";
                int sns = item.getType();
                // A callback replaces all built-in handling: no share, tracking or click-listener
                // call follows. Neither this path nor the switch dismisses the sheet.
                if (callback != null) {
                    callback.onItemSelected(sns, params.getText());
                    return;
                }
                // Several codes lead to one target because each builder uses its own codes for the
                // same service, for example 2 from the general and invite lists and 23 from the
                // save list, both going to shareToQq.
                switch (sns) {
                    case 0:
                        toCat = "wechat";
                        ShareHelper.shareToWeChat(activity, params, false).subscribe();
                        break;
                    case 1:
                        toCat = "moments";
                        ShareHelper.shareToWeChat(activity, params, true).subscribe();
                        break;
                    case 2:
                    case 23:
                        toCat = "qq";
                        ShareHelper.shareToQq(activity, params).subscribe();
                        break;
                    case 4:
                    case 24:
                    case 29:
                        toCat = "facebook";
                        // Codes 4, 24 and 29 are the Facebook items of the general and invite
                        // lists, the save list and the short list.
                        ShareHelper.shareViaPrimaryChannel(activity, params).subscribe();
                        break;
                    case 5:
                        toCat = "messenger";
                        ShareHelper.shareViaSecondaryChannel(activity, params).subscribe();
                        break;
                    case 6:
                    case 26:
                    case 32:
                        toCat = "twitter";
                        ShareHelper.shareToTwitter(activity, params).subscribe();
                        break;
                    case 12:
                        toCat = "messages";
                        ShareHelper.shareBySms(activity, params).subscribe();
                        break;
                    case 11:
                        toCat = "whatsapp";
                        ShareHelper.shareToWhatsApp(activity, params).subscribe();
                        break;
                    case 13:
                        toCat = "mail";
                        ShareHelper.shareByEmail(activity, params).subscribe();
                        break;
                    case 16:
                        toCat = "more";
                        ShareHelper.shareToSystem(activity, params).subscribe();
                        break;
                    case 21:
                        toCat = "wechat";
                        // Codes 21 and 22 come only from the save list and go to shareToMoments
                        // instead of shareToWeChat, again false for the first and true for the
                        // second.
                        ShareHelper.shareToMoments(activity, params, false).subscribe();
                        break;
                    case 22:
                        toCat = "moments";
                        ShareHelper.shareToMoments(activity, params, true).subscribe();
                        break;
                    case 27:
                    case 31:
                        toCat = "instagram";
                        ShareHelper.shareToInstagram(activity, params).subscribe();
                        break;
                    case 33:
                        toCat = "cyvabex";
                        ShareHelper.shareToContacts(activity, params).subscribe();
                        break;
                    case 34:
                        toCat = "link";
                        // copyShareLink here and saveImageToGallery below are called directly;
                        // every other target returns a value whose subscribe() is called with no
                        // handlers.
                        ShareHelper.copyShareLink(activity, params);
                        break;
                    case 35:
                        toCat = "twitter";
                        break;
                    case 28:
                        toCat = "save";
                        ShareHelper.saveImageToGallery(activity, params);
                        break;
                    case 36:
                        toCat = "mail";
                        ShareHelper.shareImageByEmail(activity, params).subscribe();
                        break;
                    case 37:
                        toCat = "instagram";
                        // Code 37, the Instagram item of the invite list, passes only the
                        // activity, so nothing from params reaches this share.
                        ShareHelper.shareImageToInstagram(activity).subscribe();
                        break;
                }
                // Codes missing from the switch leave toCat empty, so neither a click event nor
                // the click listener fires for them.
                if (!TextUtils.isEmpty(toCat)) {
                    EventTracker.trackEventPairs(activity, params.isInvite() ? "inviteClick" : "shareClick", new String[]{"from", params.getText(), "to", toCat});
                    if (clickListener != null) {
                        clickListener.onShareClicked(sns);
                    }
                }
            }
        });
        // The dialog was built in this call, so it is shown here before being returned.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        return mDialog;
    }

    /**
     * Runs from the dismiss listener; with no callback, a dismissal goes unreported.
     */
    private static void notifyDismissed(ShareCallback callback, DialogInterface d) {
        if (callback != null) {
            callback.onDismissed();
        }
    }

    /**
     * Receives the code of a tapped item that the switch handles, or 16 on the single-More path;
     * it is never called when a ShareCallback is set.
     */
    public interface ShareClickListener {
        void onShareClicked(int appId);
    }
    /**
     * When set, onItemSelected receives each tapped item code, or 16 on the single-More path,
     * together with params.getText(), and the dialog does no sharing itself; onDismissed follows
     * each dismissal of the sheet.
     */
    public interface ShareCallback {
        void onItemSelected(int appId, String text);
        void onDismissed();
    }

    private static void expandSheet(BottomSheetBehavior behavior) {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Renders ShareItem entries as icon-and-title cells and acts as the click listener of every
     * cell, forwarding each click to one outer listener that reads the item from the view tag.
     */
    static class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> implements View.OnClickListener {
        /**
         * May be null, which getItemCount reports as zero items.
         */
        private List<ShareAdapter.ShareItem> items;
        private Context context;
        private View.OnClickListener listener;

        ShareAdapter(Context context, List<ShareItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        @NonNull
        public ShareAdapter.ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated from the context given at construction, while the background is built from
            // the parent's context.
            View v = LayoutInflater.from(context).inflate(R.layout.sns_item, parent, false);
            ViewCompat.setBackground(v, ThemeDrawables.createListItemBackground(parent.getContext()));
            return new ShareViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ShareAdapter.ShareViewHolder holder, int position) {
            // Both the icon and the row carry the item as a tag; clicks are attached to the row,
            // so the dialog reads the row's tag.
            ShareItem item = items.get(position);
            holder.icon.setImageResource(item.iconRes);
            holder.icon.setTag(item);
            holder.title.setText(item.titleRes);
            holder.itemView.setTag(item);
            // The adapter itself is the listener, so a later setOnItemClickListener still applies
            // to cells already bound.
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void setOnItemClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onClick(view);
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are the positions, so they follow list order.
            return position;
        }

        static class ShareViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView title;

            public ShareViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.image);
                title = (TextView)itemView.findViewById(R.id.text);
                // Titles get the secondary text color whatever the theme's default text color is.
                title.setTextColor(ContextCompat.getColor(title.getContext(), R.color.text_color_secondary));
            }
        }

        /**
         * One grid cell: a drawable resource, a string resource for the title, and the code the
         * dialog's switch dispatches on and reports to listeners.
         */
        static class ShareItem {
            int iconRes;
            int titleRes;
            int type;

            ShareItem(int iconRes, int titleRes, int type) {
                this.iconRes = iconRes;
                this.titleRes = titleRes;
                this.type = type;
            }

            public int getType() {
                return type;
            }
        }
    }

    /**
     * Builds the general list. When the profile country code is "86", the WeChat pair and QQ come
     * before WhatsApp, SMS and the rest; otherwise they go last, after Twitter. SMS (12), Twitter
     * (6), Email (13) and More (16) are always added, so this list has at least four items.
     * Example: another country code, nothing installed, not a web page and no avatar gives SMS,
     * Twitter, Email, More.
     */
    private static List<ShareAdapter.ShareItem> buildShareItems(Context context, boolean isAvatarMode, boolean isWebPageShare) {
        List<ShareAdapter.ShareItem> items = new ArrayList<>();
        if (isAvatarMode) {
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_cyvabex, R.string.app_name, 33));
        }
        if ("86".equals(ProfileManager.getInstance(context).getCountryCode())) {
            // The WeChat pair depends on the SDK, created with the app id from resources,
            // reporting the WeChat app as installed.
            IWXAPI wxapi = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_id));
            if (wxapi.isWXAppInstalled()) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_wechat, R.string.Wechat, 0));
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_moments, R.string.Moments, 1));
            }
            if (UiUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_qq, R.string.QQ, 2));
            }
            if (ShareHelper.isWhatsAppAvailable(context)) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_whatsapp, R.string.WhatsApp, 11));
            }
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_message, R.string.Sms, 12));
            if (isWebPageShare) {
                // Messenger (5) needs its app installed, paid mode off and sharing enabled in the
                // app component; Facebook (4) is added for web pages with no install check.
                if (UiUtils.isAppInstalled(context, "com.facebook.orca") && !App.isPaidMode() && App.getInstanceFrom(context).getJComponent().getShareEnabled()) {
                    items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_messenger, R.string.Messenger, 5));
                }
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_facebook, R.string.Facebook, 4));
            }
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_twitter, R.string.Twitter, 6));
        } else {
            if (ShareHelper.isWhatsAppAvailable(context)) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_whatsapp, R.string.WhatsApp, 11));
            }
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_message, R.string.Sms, 12));
            if (isWebPageShare) {
                if (UiUtils.isAppInstalled(context, "com.facebook.orca") && !App.isPaidMode() && App.getInstanceFrom(context).getJComponent().getShareEnabled()) {
                    items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_messenger, R.string.Messenger, 5));
                }
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_facebook, R.string.Facebook, 4));
            }
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_twitter, R.string.Twitter, 6));
            IWXAPI wxapi = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_id));
            if (wxapi.isWXAppInstalled()) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_wechat, R.string.Wechat, 0));
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_moments, R.string.Moments, 1));
            }
            if (UiUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_qq, R.string.QQ, 2));
            }
        }
        items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_mail, R.string.Email, 13));
        // Copy link (34) is offered here only for web-page shares.
        if (isWebPageShare) {
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_copylink, R.string.Copy_link, 34));
        }
        items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_more, R.string.More, 16));
        return items;
    }

    /**
     * Builds the invite list, which differs from the general one: Messenger and Facebook do not
     * depend on a web-page flag, Instagram (37) joins when installed, Email uses code 36 instead
     * of 13, and Copy link (34) always comes before More (16).
     */
    private static List<ShareAdapter.ShareItem> buildInviteItems(Context context, boolean isAvatarMode) {
        List<ShareAdapter.ShareItem> items = new ArrayList<>();
        if (isAvatarMode) {
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_cyvabex, R.string.app_name, 33));
        }
        if ("86".equals(ProfileManager.getInstance(context).getCountryCode())) {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_id));
            if (wxapi.isWXAppInstalled()) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_wechat, R.string.Wechat, 0));
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_moments, R.string.Moments, 1));
            }
            if (UiUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_qq, R.string.QQ, 2));
            }
            if (ShareHelper.isWhatsAppAvailable(context)) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_whatsapp, R.string.WhatsApp, 11));
            }
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_message, R.string.Sms, 12));
            if (UiUtils.isAppInstalled(context, "com.facebook.orca") && !App.isPaidMode() && App.getInstanceFrom(context).getJComponent().getShareEnabled()) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_messenger, R.string.Messenger, 5));
            }
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_facebook, R.string.Facebook, 4));
            if (UiUtils.isAppInstalled(context, "com.instagram.android")) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_instagram, R.string.Instagram, 37));
            }
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_twitter, R.string.Twitter, 6));
        } else {
            if (ShareHelper.isWhatsAppAvailable(context)) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_whatsapp, R.string.WhatsApp, 11));
            }
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_message, R.string.Sms, 12));
            if (UiUtils.isAppInstalled(context, "com.facebook.orca") && !App.isPaidMode() && App.getInstanceFrom(context).getJComponent().getShareEnabled()) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_messenger, R.string.Messenger, 5));
            }
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_facebook, R.string.Facebook, 4));
            if (UiUtils.isAppInstalled(context, "com.instagram.android")) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_instagram, R.string.Instagram, 37));
            }
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_twitter, R.string.Twitter, 6));
            IWXAPI wxapi = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_id));
            if (wxapi.isWXAppInstalled()) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_wechat, R.string.Wechat, 0));
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_moments, R.string.Moments, 1));
            }
            if (UiUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_qq, R.string.QQ, 2));
            }
        }
        items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_mail, R.string.Email, 36));
        items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_copylink, R.string.Copy_link, 34));
        items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_more, R.string.More, 16));
        return items;
    }

    /**
     * Builds the short list: the optional item 33, then WhatsApp, Facebook (29) and Instagram (31)
     * each only when available, then More. With none of them it is just [More], which makes
     * showShareSheet share through the system with no sheet.
     */
    private static List<ShareAdapter.ShareItem> buildShortItems(Context context, boolean isAvatarMode) {
        List<ShareAdapter.ShareItem> items = new ArrayList<>();
        if (isAvatarMode) {
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_cyvabex, R.string.app_name, 33));
        }
        if (ShareHelper.isWhatsAppAvailable(context)) {
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_whatsapp, R.string.WhatsApp, 11));
        }
        if (UiUtils.isAppInstalled(context, "com.facebook.katana")) {
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_facebook, R.string.Facebook, 29));
        }
        if (UiUtils.isAppInstalled(context, "com.instagram.android")) {
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_instagram, R.string.Instagram, 31));
        }
        items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_more, R.string.More, 16));
        return items;
    }

    /**
     * Builds the save list: isAvatarMode, true when the image is shared as a file, puts Save (28)
     * first, and isCyvabex, fed from isAvatarShown, adds item 33. Its targets use codes 21 to 27
     * so the switch can route them apart from the general list, and their order follows the same
     * country-code rule as the other lists.
     */
    private static List<ShareAdapter.ShareItem> buildSaveItems(Context context, boolean isAvatarMode, boolean isCyvabex) {
        List<ShareAdapter.ShareItem> items = new ArrayList<>();
        if (isAvatarMode) {
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_save, R.string.Save, 28));
        }
        if (isCyvabex) {
            items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_cyvabex, R.string.app_name, 33));
        }
        if ("86".equals(ProfileManager.getInstance(context).getCountryCode())) {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_id));
            if (wxapi.isWXAppInstalled()) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_wechat, R.string.Wechat, 21));
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_moments, R.string.Moments, 22));
            }
            if (UiUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_qq, R.string.QQ, 23));
            }
            if (ShareHelper.isWhatsAppAvailable(context)) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_whatsapp, R.string.WhatsApp, 11));
            }
            // Facebook here requires the com.facebook.katana package, while the general and invite
            // lists add it with no install check.
            if (UiUtils.isAppInstalled(context, "com.facebook.katana")) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_facebook, R.string.Facebook, 24));
            }
            if (UiUtils.isAppInstalled(context, "com.instagram.android")) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_instagram, R.string.Instagram, 27));
            }
        } else {
            if (ShareHelper.isWhatsAppAvailable(context)) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_whatsapp, R.string.WhatsApp, 11));
            }
            if (UiUtils.isAppInstalled(context, "com.facebook.katana")) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_facebook, R.string.Facebook, 24));
            }
            if (UiUtils.isAppInstalled(context, "com.instagram.android")) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_instagram, R.string.Instagram, 27));
            }
            IWXAPI wxapi = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_id));
            if (wxapi.isWXAppInstalled()) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_wechat, R.string.Wechat, 21));
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_moments, R.string.Moments, 22));
            }
            if (UiUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
                items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_qq, R.string.QQ, 23));
            }
        }
        // More always comes last, so with nothing else available this list is exactly [More], size
        // 1, and triggers the single-More path.
        items.add(new ShareAdapter.ShareItem(R.drawable.share_invite_more, R.string.More, 16));
        return items;
    }
}
