package com.zenrimex.cyvabex.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.zenrimex.cyvabex.UserCenterActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.BaseTabFragment;
import com.zenrimex.cyvabex.base.BaseWebViewActivity;
import com.zenrimex.cyvabex.conf.ConfManager;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.dialog.ConfParticipantListFragment;
import com.zenrimex.cyvabex.conf.im.bean.ConfIMBean;
import com.zenrimex.cyvabex.conf.quick.ConfJoinActivity;
import com.zenrimex.cyvabex.conf.quick.ConfNewActivity;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.outcall.OutCallInfo;
import com.zenrimex.cyvabex.outcall.OutCallOperationLayer;
import com.zenrimex.cyvabex.rx.ContextRequest;
import com.zenrimex.cyvabex.settings.Ringtone;
import com.zenrimex.cyvabex.ui.login.LoginNavActivity;
import com.zenrimex.cyvabex.ui.signup.SignUpNavActivity;
import com.zenrimex.cyvabex.utils.ColorUtils2;
import com.zenrimex.cyvabex.utils.DeviceUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.cyvabex.AppRes.AttrIds;
import com.cyvabex.AppRes.BoolIds;
import com.cyvabex.AppRes.ColorIds;
import com.cyvabex.AppRes.DimenIds;
import com.cyvabex.AppRes.DrawableIds;
import com.cyvabex.AppRes.LayoutIds;
import com.cyvabex.AppRes.NavGraphIds;
import com.cyvabex.AppRes.StringIds;
import com.cyvabex.AppRes.ViewIds;
import com.cyvabex.ui.ColorUtils;
import com.cyvabex.ui.DisplayNames;
import com.cyvabex.ui.ScreenUtils;

import io.a.l;

import java.util.List;

public class ProHelper {

    // Loads the Kids or Meeting subclass by reflection, falling back to the default implementation.
    private static class ProHelperHolder {
        private static final ProHelper instance;

        static {
            ProHelper helper = null;
            if (DeviceUtils.isKids()) {
                helper = JusHelper.getInstanceForName("com.zenrimex.cyvabex.KidsProHelper");
            } else if (DeviceUtils.isMeeting()) {
                helper = JusHelper.getInstanceForName("com.zenrimex.cyvabex.MeetingProHelper");
            }
            instance = helper != null ? helper : new ProHelper();
        }
    }

    public static ProHelper getInstance() {
        return ProHelperHolder.instance;
    }

    public int getSignUpGraphResId() {
        if (DeviceUtils.isCn()) {
            return NavGraphIds.signUpCn;
        }
        return NavGraphIds.signUp;
    }

    public int getLoginGraphResId() {
        if (DeviceUtils.isCn()) {
            return NavGraphIds.loginCn;
        }
        return NavGraphIds.login;
    }

    public int getSetPasswordGraphResId() {
        return NavGraphIds.setPassword;
    }

    public int getOutCallActivityLayoutId(Context c) {
        return LayoutIds.outCallActivity;
    }

    public OutCallOperationLayer getOutCallOperationLayer(Context c, OutCallInfo outCallInfo) {
        return new OutCallOperationLayer(outCallInfo);
    }

    public int getOutCallErrorMessagePlaceholderStringId() {
        return StringIds.outCallErrorMessagePlaceholder;
    }

    public void setOutCallBackground(AppCompatActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View child = decor.getChildAt(0);
        ImageView iv;
        if (!(child instanceof ImageView)) {
            iv = new ImageView(activity);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            decor.addView(iv, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            iv = (ImageView) child;
        }
        iv.setImageDrawable(ColorUtils.getBackgroundDrawable(activity));
    }

    public String getHttpOutCall() {
        return BaseWebViewActivity.getHttpOutCallUrl();
    }

    public void drawEditTextDialogTopDrawable(Context context, View v, int type) {

    }

    public float getPressColorAlpha(Context c) {
        return c.getResources().getBoolean(BoolIds.lowPressAlpha) ? 0.2f : 0.7f;
    }

    public void drawFillRoundButton(Context c, View b) {
        ViewUtils.drawFillRoundBackground(b, ColorUtils2.resolveAttrColor(c, AttrIds.buttonFillColor));
    }

    public int getPrivacyViewLayoutId() {
        return LayoutIds.privacyView;
    }

    public void initPrivacyViewsSub(Context c, View contentView, LottieAnimationView flowerIv) {
        TextView titleTv = contentView.findViewById(ViewIds.privacyTitle);
        String s = DisplayNames.getDisplayName(c);
        if (DeviceUtils.appendsTitleSuffix()) {
            s += " " + c.getString(StringIds.privacyTitleSuffix);
        }
        titleTv.setText(DeviceUtils.usesSuffixAsTitle() ? c.getString(StringIds.privacyTitleSuffix) : s);

        TextView tv = contentView.findViewById(ViewIds.privacyAgree);
        drawFillRoundButton(c, tv);
    }

    public void adapterPrivacyAgreeButton(Context context, View rootView, int softHeight) {
        View agreeBtn = rootView.findViewById(DeviceUtils.isCn() ? ViewIds.privacyAgreeCn : ViewIds.privacyAgree);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) agreeBtn.getLayoutParams();
        lp.bottomMargin = context.getResources().getDimensionPixelSize(DeviceUtils.isCn() ? DimenIds.privacyAgreeMarginBottomCn : DimenIds.privacyAgreeMarginBottom)
                + (ScreenUtils.hasSoftNavigationBar(context) ? softHeight : 0);
        agreeBtn.setLayoutParams(lp);
    }

    public int getLaunchLayoutId() {
        return DeviceUtils.usesAlternateLaunchLayout() ? LayoutIds.launchAlternate : LayoutIds.launch;
    }

    public void drawLaunchLoginButton(Context c, View b) {
        ViewUtils.drawStrokeRoundBackground(b, ColorIds.launchLoginButtonBackground, ColorUtils2.resolveAttrColor(c, AttrIds.buttonFillColor), 2f);
    }

    public void launchSignUp(Activity activity) {
        BaseActivity.launchForResult(activity, SignUpNavActivity.class, 4);
    }

    public void launchLogin(Activity activity) {
        BaseActivity.launchForResult(activity, LoginNavActivity.class, 5);
    }

    public void launchAddProfile(Activity activity) {
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public void launchUserCenter(Activity activity) {
        UserCenterActivity.launch(activity);
    }

    public BaseTabFragment getKidsTabFragment() {
        throw new RuntimeException("Not Kids Pro should not invoke this method");
    }

    public BaseTabFragment getMeetingTabFragment() {
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public int getEditTextDialogLayoutId() {
        return LayoutIds.editTextDialog;
    }

    public int getFailToastDrawable(Context c) {
        return DrawableIds.failToast;
    }

    public int getAvatarPlaceholderSmallResId() {
        return DrawableIds.avatarPlaceholderSmall;
    }

    public int getAvatarPlaceholderMediumResId() {
        return DrawableIds.avatarPlaceholderMedium;
    }

    public int getAvatarPlaceholderLargeResId() {
        return DrawableIds.avatarPlaceholderLarge;
    }

    public int getIconCyvaBexTeamResId(Context c) {
        return DrawableIds.iconCyvaBexTeam;
    }

    public boolean isCuteTheme(Context context) {
        return false;
    }

    public int getCuteThemeResId() {
        return -1;
    }

    public void launchConfMoreView(Context context, ConfInfo activeConfInfo, int type) {
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public void launchConfIMCheckPermission(Context context, ConfInfo activeConfInfo, ConfParticipant selfConfParticipant) {
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public void launchConfMorePendingIntent(Context context, ConfInfo activeConfInfo) {
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public void launchSettingsConf(Context context) {
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public void showConfParticipantListFragment(FragmentActivity activity, ConfInfo confInfo) {
        ConfParticipantListFragment.show(activity, confInfo);
    }

    public void launchConfNew(Fragment fragment, boolean fast) {
        ConfNewActivity.launch(fragment, fast);
    }

    public void launchConfJoin(Fragment fragment) {
        ConfJoinActivity.launch(fragment);
    }

    public void ringOutgoing(Context context, int type, Object object) {
        ConfManager.getInstance().ringOutgoing(context, type, object);
    }

    public void ringOutgoingStop(Context context, int type, boolean force, Object object) {
        ConfManager.getInstance().ringOutgoingStop(context, type, force, object);
    }

    public l<ContextRequest<ConfScheduledLog, Boolean, Object>> updateConfScheduleCalendar(FragmentActivity activity, ConfScheduledLog confScheduledLog, boolean canceled) {
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public boolean deleteConfScheduleCalendar(Context context, long id) {
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public ConfIMBean getConfIMIncomingData(String incomingId, String imId, boolean isChatMessage, ConfInfo confInfo) {
        return null;
    }

    public l<Boolean> refreshConfMember(final String confID) {
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public void transferChairman(Fragment fragment, ConfInfo activeConfInfo) {
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public io.a.b.b_2 showBecomeNewChairmanDialog(Fragment fragment, FragmentActivity activity, boolean canceledOnTouchOutside, boolean canTransferChairman, boolean checkDialogShowing, boolean selfCheck, String from) {
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public l<Boolean> checkKidsParentControl(FragmentActivity activity) {
        return checkKidsParentControl(activity, true, "others");
    }

    public l<Boolean> checkKidsParentControl(FragmentActivity activity, boolean showPasswordDialog, String from) {
        return l.just(true);
    }

    public l<Boolean> setKidsParentControl(FragmentActivity activity) {
        return l.just(true);
    }

    public l<Boolean> launchRxKidsPurchase(Object o, String productId, String purchaseFrom) {
        return launchRxKidsPurchase(o, productId, purchaseFrom, true, false);
    }
    public l<Boolean> launchRxKidsPurchase(Object o, String productId, String purchaseFrom, boolean showProgressDialog) {
        return launchRxKidsPurchase(o, productId, purchaseFrom, showProgressDialog, false);
    }
    public l<Boolean> launchRxKidsPurchase(Object o, String productId, String purchaseFrom, boolean showProgressDialog, boolean freeVip) {
        return l.just(false);
    }

    public void launchKidsMembershipActivity(FragmentActivity activity) {

    }

    public boolean isConfLowPerformance() {
        return false;
    }

    public boolean isConfEnterExitRemind() {
        return true;
    }

    public boolean isConfAutoCopyLink() {
        return false;
    }

    public boolean isConfOpenMicrophone() {
        return true;
    }

    public boolean isConfOpenCamera() {
        return false;
    }

    public String getFromPhoneType() {
        return "outCall";
    }

    public String getImRingtoneKeyDefault() {
        return "Hi_There";
    }

    public String getCallRingtoneKeyDefault() {
        return "Bell_Wave";
    }

    public List<Ringtone> getImRingtoneList() {
        return com.google.common.collect.Lists.newArrayList(new Ringtone[]{});
    }

    public List<Ringtone> getCallRingtoneList() {
        return com.google.common.collect.Lists.newArrayList(new Ringtone[]{});
    }

    public int getParentControlDrawable(Context c) {
        return 0;
    }

    public int getRuleAvatarRes(String from) {
        return 0;
    }

    public void launchChooseStyleActivity(Activity activity, int requestCode) {

    }
}
