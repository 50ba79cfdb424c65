/*
 * Shows one recommended contact as a card. The constructor inflates the card layout into this
 * frame and binds the child views through ButterKnife. setRecommendContact then fills the avatar,
 * name and reason line, and sets the action button and result label from the contact's server
 * flags. The close button gets the contact as its tag, so whoever handles its clicks can tell
 * which card was dismissed.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.realm.RecommendContact;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

public class RecommendCardView extends FrameLayout {

    @BindView(R.id.avatarView)
    AvatarView avatarView;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.reason)
    TextView reason;
    @BindView(R.id.action)
    TextView action;
    @BindView(R.id.result)
    TextView result;
    @BindView(R.id.close)
    ImageView close;
    @BindView(R.id.bvUnread)
    BadgeView bvUnread;

    public RecommendCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bound fields are null until init runs, so setRecommendContact works only after
        // construction has finished.
        init(context);
    }

    public void setRecommendContact(RecommendContact recommendContact) {
        avatarView.setFromRecommendContact(recommendContact);
        // Gives the avatar a transition name derived from the conversation key, for shared-element
        // transitions.
        ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(recommendContact));
        name.setText(recommendContact.getDisplayName());
        bvUnread.setVisibility(recommendContact.isRead() ? GONE : VISIBLE);

        ServerFriend friend = recommendContact.getServerContact();

        boolean isValid = recommendContact.isUidValid();
        boolean isFriend = recommendContact.isFriendOnServer();
        boolean isBlocked = recommendContact.isServerBlocked();
        // The reason line is chosen in order: the new-recommend source first, then fewer than two
        // mutual friends, then the mutual count.
        if ("from_new_recommend".equals(recommendContact.getSource())) {
            reason.setText(R.string.You_are_in_his_contacts);
        } else if (recommendContact.getMutualNumber() < 2) {
            // friend is dereferenced only when isFriend is true. Then it shows the server name if
            // it differs from the local name, for example "Anna" against a local "Ann". Otherwise
            // the user id from the uri is shown.
            reason.setText(isFriend && !TextUtils.equals(recommendContact.getDisplayName(), friend.getDisplayName()) ?
                    friend.getDisplayName() : UserIdUtils.getUserId(recommendContact.getUri()));
        } else {
            reason.setText(getContext().getString(R.string.mutual_friends_format, String.valueOf(recommendContact.getMutualNumber())));
        }

        action.setText(isValid ? getContext().getString(R.string.Add) : getContext().getString(R.string.Invite));
        action.setTextColor(ThemeDrawables.getThemeColor(getContext()));
        // The action hides under exactly the condition that shows the result at the next
        // visibility call, so only one of the two is visible.
        action.setVisibility(isBlocked || (isValid && isFriend) ? GONE : VISIBLE);

        String resultText = "";
        // isFriend is checked first, so a contact that is both a friend and blocked gets the
        // "Added" text.
        if (isFriend) {
            resultText = getContext().getString(R.string.Added);
        } else if (isBlocked) {
            resultText = getContext().getString(R.string.blocked);
        }
        result.setText(resultText);
        result.setVisibility(isBlocked || (isValid && isFriend) ? VISIBLE : GONE);
        close.setTag(recommendContact);
    }

    public void setCloseVisible(boolean visible) {
        // INVISIBLE keeps the button's space, so hiding it does not shift the card's layout.
        close.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    private void init(Context context) {
        inflate(context, R.layout.item_recommend_friend, this);
        ButterKnife.bind(this);
        ViewCompat.setBackground(action, ThemeDrawables.createThemeCircleDrawable(context));
    }
}
