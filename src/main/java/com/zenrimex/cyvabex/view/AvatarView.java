package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.calllog.CallConversation;
import com.zenrimex.cyvabex.calllog.CallConversationHelper;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ContactProfile;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.facebook.FacebookFriend;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.plus.VipManager;
import com.zenrimex.cyvabex.realm.RecommendContact;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;
import com.cyvabex.ui.BitmapLoader;
import com.cyvabex.view.AvatarHelper;

import io.realm.Sort;

import java.util.Collections;
import java.util.List;

public class AvatarView extends FrameLayout {

    @BindView(R.id.imageAvatarView)
    MultipleImageView imageAvatarView;
    @BindView(R.id.imageVip)
    ImageView imageVip;
    private int characterSize;
    private int characterColor;
    private List<MultipleImageTarget> avatarHolders;
    private int avatarSize;
    private boolean vipShown;
    private String avatarKey;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.layout_avatar_view, this);
        ButterKnife.bind(this, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleAvatarView);
        characterSize = ta.getDimensionPixelSize(R.styleable.CircleAvatarView_cav_character_size, 96);
        characterColor = ta.getColor(R.styleable.CircleAvatarView_cav_character_color, Color.WHITE);
        avatarSize = ta.getDimensionPixelSize(R.styleable.CircleAvatarView_cav_size, App.toolbarHeightPx);
        vipShown = ta.getBoolean(R.styleable.CircleAvatarView_cav_vip_show, false);
        int textSize = ta.getDimensionPixelSize(R.styleable.CircleAvatarView_cav_bottom_text_size, DensityUtils.dpToPx(context, 11.0F));
        boolean bottomTextShow = ta.getBoolean(R.styleable.CircleAvatarView_cav_bottom_text_show, false);
        int vipSize = ta.getDimensionPixelSize(R.styleable.CircleAvatarView_cav_vip_size, DensityUtils.dpToPx(context, 16.0F));
        ta.recycle();
        avatarHolders = com.google.common.collect.Lists.newArrayList();
        for (int i = 0; i < 2; i++) {
            MultipleImageTarget target = new MultipleImageTarget(imageAvatarView, i);
            avatarHolders.add(target);
        }
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        imageAvatarView.setImageSize(avatarSize).setBottomTextSize(textSize).setBottomTextVisible(bottomTextShow).apply();
        ViewGroup.LayoutParams vipLp = imageVip.getLayoutParams();
        vipLp.width = vipSize;
        vipLp.height = vipSize;
        imageVip.setLayoutParams(vipLp);
    }

    public void updateVip(Object model) {
        long plusExpireTime = VipManager.getPlusExpireTime(model);
        long premiumExpireTime = VipManager.getPremiumExpireTime(model);
        long expireTime = Math.max(plusExpireTime, premiumExpireTime);
        long now = System.currentTimeMillis();

        if (vipShown && !App.isKidsMode() && expireTime > now) {
            imageVip.setImageResource(R.drawable.ic_vip_avatar_premium);
            imageVip.setVisibility(VISIBLE);
        } else {
            imageVip.setVisibility(GONE);
        }
    }

    public void setFromServerFriend(ServerFriend serverFriend) {
        setAvatar(serverFriend.getUid(), serverFriend.getThumbnailUrl(), serverFriend.getAvatarUrl(), serverFriend.getDisplayName());
        updateVip(serverFriend);
    }

    public void setFromFriend(FacebookFriend friend) {
        setAvatar(friend.getFacebookId(), friend.getServerDisplay(), friend.getServerAvatar(), friend.getDisplayName());
        updateVip(friend);
    }

    /**
     * An address-book contact: its server friend's avatar when it has one, else the first letter
     * of its name.
     */
    public void setContact(com.zenrimex.cyvabex.contact.Contact contact) {
        if (contact.getServerFriend() != null) {
            bind(contact.getServerFriend());
        } else {
            setAvatar(contact.getValue(), null, null, contact.getName());
            updateVip(contact);
        }
    }

    public void setFromServerMember(ServerMember member) {
        setAvatar(member.getMemberId(), member.getAvatarUrl(), member.getHdAvatarUrl(), member.getDisplayName());
        updateVip(member);
    }

    public void bind(com.zenrimex.cyvabex.friend.ServerFriend friend) {
        setAvatar(friend.getUid(), friend.getThumbnailUrl(), friend.getAvatarUrl(), friend.getDisplayName());
        updateVip(friend);
    }

    public void bind(com.zenrimex.cyvabex.calllog.CallLogRelation relation) {
        if (relation.getServerFriend() != null) {
            bind(relation.getServerFriend());
        } else {
            setAvatar(relation.getUid(), null, null,
                    com.zenrimex.cyvabex.calllog.CallLogUtils.getDisplayName(relation));
            updateVip(relation);
        }
    }

    public void setFromDbContact(ContactProfile contactProfile) {
        setAvatar(contactProfile.getId(), contactProfile.getAvatarUrl(), contactProfile.getHdAvatarUrl(), contactProfile.getDisplayName());
        updateVip(contactProfile);
    }

    public void setFromRecommendContact(RecommendContact recommendContact) {
        setAvatar(recommendContact.getUid(), recommendContact.getAvatarSmallUrl(), recommendContact.getAvatarLargeUrl(), recommendContact.getDisplayName());
        updateVip(recommendContact);
    }

    public void setFromCallLogItem(CallConversation callConversation) {
        setAvatar(callConversation.getUid(), callConversation.getContactThumbnailUrl(), callConversation.getContactAvatarUrl(), CallConversationHelper.getDisplayName(callConversation));
        updateVip(callConversation);
    }

    public void setFromCallLog(Conversation callLog) {
        if (UserIdUtils.isGroupId(callLog.getUid())) {
            setGroup(callLog.getServerGroup());
        } else if (UserIdUtils.isSystemUid(callLog.getUid())) {
            setAvatarResource(callLog.getUid(), R.drawable.cyvabex_team);
        } else {
            setAvatar(callLog.getUid(),
                    callLog.getAvatarSmall(),
                    callLog.getAvatarLarge(),
                    ConversationManager.getDisplayName(getContext(), callLog));
        }
        updateVip(callLog);
    }

    public void setFromParticipant(ConfParticipant participant) {
        setAvatar(participant.getUid(), participant.getThumbnailUrl(), participant.getAvatarUrl(), participant.getDisplayName());
        updateVip(participant);
    }

    public void setFromPerson(Person person) {
        if (UserIdUtils.isSystemUid(person.getUid())) {
            setAvatarResource(person.getUid(), R.drawable.cyvabex_team);
        } else {
            setAvatar(person.getUid(), person.getAvatarSmall(), person.getAvatarLarge(), person.getDisplayName());
        }
        updateVip(person);
    }


    public void setAvatarResource(String key, int resId) {
        this.avatarKey = key;
        clearExtraDrawables();
        ImageLoader2.loadResourceId(getContext(), resId, avatarHolders.get(0));
    }

    public void setAvatar(String key, String thumbnailUrl, String fileUrl, String name) {
        Drawable defaultAvatar;
        if (TextUtils.isEmpty(key) || !key.equals(avatarKey) || (TextUtils.isEmpty(thumbnailUrl) && TextUtils.isEmpty(fileUrl))) {
            defaultAvatar = createAvatarDrawable(getContext(), name, characterSize, characterColor, avatarSize);
        } else {
            defaultAvatar = imageAvatarView.getDrawable();
        }
        this.avatarKey = key;
        loadAvatar(thumbnailUrl, null, defaultAvatar, fileUrl, null, App.toolbarHeightPx, App.toolbarHeightPx);
    }

    /**
     * One avatar URL, with a placeholder of color and defaultIcon while it loads or when it is
     * missing.
     */
    public void setAvatar(String key, String url, String name, int color, int defaultIcon) {
        setAvatarWithSize(key, url, null, null, null, name, color, defaultIcon);
    }

    public void setAvatarWithDetails(String key, String thumbnailUrl, String thumbnailPath, String fileUrl, String filePath, String name) {
        Drawable defaultAvatar = !TextUtils.isEmpty(key) && key.equals(avatarKey) ?
                imageAvatarView.getDrawable() :
                createAvatarDrawable(getContext(), name, characterSize, characterColor, avatarSize);
        this.avatarKey = key;
        loadAvatar(thumbnailUrl, thumbnailPath, defaultAvatar, fileUrl, filePath,
                App.toolbarHeightPx, App.toolbarHeightPx);
    }

    public void setAvatarWithSize(String key, String thumbnailUrl, String thumbnailPath, String fileUrl, String filePath, String name,
                                  int size, int defaultIcon) {
        Drawable defaultAvatar = !TextUtils.isEmpty(key) && key.equals(avatarKey) ?
                imageAvatarView.getDrawable() :
                createPlaceholderDrawable(getContext(), name, avatarSize, size, defaultIcon);
        this.avatarKey = key;
        loadAvatar(thumbnailUrl, thumbnailPath, defaultAvatar, fileUrl,
                filePath, avatarSize, avatarSize);
    }

    private void loadAvatar(String thumbnailUrl, String thumbnailPath, Drawable defaultAvatar, String fileUrl, String filePath, int width, int height) {
        clearExtraDrawables();
        ImageLoader2.loadWithPlaceholders(getContext(),
                width, height,
                ImageLoader2.normalizeUrl(thumbnailUrl),
                thumbnailPath,
                ImageLoader2.normalizeUrl(fileUrl),
                filePath,
                defaultAvatar,
                avatarHolders.get(0));
    }

    private boolean allHaveAvatarUrls(List<ServerMember> serverMemberList) {
        boolean allHaveAvatarUrls = true;
        for (ServerMember member : serverMemberList) {
            if (TextUtils.isEmpty(member.getAvatarUrl())) {
                allHaveAvatarUrls = false;
                break;
            }
        }
        return allHaveAvatarUrls;
    }

    private void clearExtraDrawables() {
        for (int i = imageAvatarView.getNumberOfDrawables() - 1; i >= 1; i--) {
            imageAvatarView.removeDrawable(i);
        }
    }

    public void setGroup(ServerGroup serverGroup) {
        avatarKey = serverGroup == null ? null : serverGroup.getGroupId();
        List<ServerMember> serverMembers = null;
        if (serverGroup != null) {
            if (serverGroup.isManaged() && serverGroup.getMembers() != null) {
                serverMembers = serverGroup.getMembers().sort("relationType", Sort.ASCENDING);
            } else if (!serverGroup.isManaged() && serverGroup.getMemberList() != null) {
                serverMembers = serverGroup.getMemberList();
            }
        }
        List<ServerMember> fillList = com.google.common.collect.Lists.newArrayList();
        for (int i = 0; serverMembers != null && i < serverMembers.size(); i++) {
            ServerMember member = serverMembers.get(i);
            if (fillList.size() < 2) {
                fillList.add(member);
                if (fillList.size() == 2 && allHaveAvatarUrls(fillList)) {
                    break;
                }
            } else {
                if (!TextUtils.isEmpty(member.getAvatarUrl())) {
                    //replace first item without url
                    for (int t = 0; t < fillList.size(); t++) {
                        if (TextUtils.isEmpty(fillList.get(t).getAvatarUrl())) {
                            fillList.remove(t);
                            fillList.add(member);
                            break;
                        }
                    }
                    //stop once every picked member has an avatar url
                    if (allHaveAvatarUrls(fillList)) {
                        break;
                    }
                }
            }
        }
        int fillSize = fillList.size();
        if (fillSize > 1) {
            Collections.sort(fillList, (o1, o2) -> compareMembers(o1, o2));
        }

        int diff = 2 - fillSize;
        for (int i = 0; i < 2; i++) {
            ServerMember member = i >= diff ?
                    fillList.get(i - diff)
                    : null;
            if (member != null) {
                ImageLoader2.applyDefaultSize(ImageLoader.with(getContext())
                        .load(ImageLoader2.normalizeUrl(member.getAvatarUrl()))
                        .placeholder(createAvatarDrawable(getContext(), member.getDisplayName(), characterSize, characterColor, avatarSize)))
                        .into(avatarHolders.get(i));
            } else {
                ImageLoader.with(getContext())
                        .load(ImageLoader2.normalizeUrl((String) null))
                        .placeholder(createPlaceholderDrawable(getContext(), "", avatarSize,
                                ContextCompat.getColor(getContext(), R.color.avatar_background_color),
                                R.drawable.ic_avatar_placeholder_small))
                        .into(avatarHolders.get(i));
            }
        }
    }


    public static Drawable createAvatarDrawable(Context context, String name, int textSize, int textColor, int size) {
        Bitmap bitmap = createAvatarBitmap(context, name, textSize, textColor, size);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap createAvatarBitmap(Context context, String name, int textSize, int textColor, int size) {
        int color = ContextCompat.getColor(context, R.color.avatar_background_color_default);
        String letter = AvatarHelper.getInitial(name);
        if (!TextUtils.isEmpty(letter)) {
            color = AvatarHelper.getAvatarColor(context.getResources(), letter);
        }

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setAntiAlias(true);
        Bitmap bitmap = ImageLoader2.getPooledBitmap(context, size, size, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        float letterWidth = paint.measureText(letter);
        paint.setColor(textColor);
        canvas.drawText(letter, canvas.getWidth() / 2 - letterWidth / 2, canvas.getHeight() / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    private Drawable createPlaceholderDrawable(Context context, String name, int size, int color, int defaultIcon) {
        if (color == -1) {
            color = ContextCompat.getColor(context, R.color.avatar_background_color_default);
            String letter = AvatarHelper.getInitial(name);
            if (!TextUtils.isEmpty(letter)) {
                color = AvatarHelper.getAvatarColor(context.getResources(), letter);
            }
        }

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        Bitmap bitmap = ImageLoader2.getPooledBitmap(context, size, size, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

        Bitmap defaultIconBitmap = BitmapLoader.decodeResource(getContext(), getResources(), defaultIcon);
        canvas.drawBitmap(defaultIconBitmap, (size - defaultIconBitmap.getWidth()) / 2f, (size - defaultIconBitmap.getHeight()) / 2f, null);
        return new BitmapDrawable(context.getResources(), bitmap);
    }


    public void setBottomText(int pos) {
        imageAvatarView.setBottomText(pos);
    }

    public int getSize() {
        return avatarSize;
    }

    private static int compareMembers(ServerMember m1, ServerMember m2) {
        if (m1 == null && m2 == null) {
            return 0;
        }
        if (m1 == null) {
            return 1;
        }
        return -1;
    }
}
