/*
 * Supplies mode-specific resource ids, view styling and screen launches through one process-wide
 * ProHelper. On the first getInstance call the holder loads the Kids subclass when
 * App.isKidsMode() is true, else the Meeting subclass when App.isMeetingMode() is true. It falls
 * back to this base class if neither applies or the load returns null. Kids- and Meeting-only
 * methods here either throw RuntimeException or return neutral values (true, false, 0, -1, null,
 * empty lists). The throwing ones must therefore be reached only through a subclass that overrides
 * them. Conference ringing is passed through to ConfManager.
 */
package com.zenrimex.cyvabex.helpers;

import com.zenrimex.cyvabex.App;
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
import com.zenrimex.cyvabex.settings.Ringtone2;
import com.zenrimex.cyvabex.ui.login.LoginNavActivity;
import com.zenrimex.cyvabex.ui.signup.SignUpNavActivity;
import com.zenrimex.cyvabex.utils.ColorUtils2;
import com.zenrimex.cyvabex.utils.DeviceUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ColorUtils;
import com.cyvabex.ui.DisplayNames;
import com.cyvabex.ui.ScreenUtils;

import io.reactivex.Observable;

import java.util.List;

public class ProHelper {

    // Loads the Kids or Meeting subclass by reflection, falling back to the default implementation.
    private static class ProHelperHolder {
        /**
         * Set once, on the first getInstance call, by the holder's static block.
         */
        private static final ProHelper instance;

        static {
            ProHelper helper = null;
            // Kids mode is checked first, so it wins if both mode flags are true.
            if (App.isKidsMode()) {
                helper = JusHelper.getInstanceForName("com.zenrimex.cyvabex.KidsProHelper");
            } else if (App.isMeetingMode()) {
                helper = JusHelper.getInstanceForName("com.zenrimex.cyvabex.MeetingProHelper");
            }
            instance = helper != null ? helper : new ProHelper();
        }
    }

    public static ProHelper getInstance() {
        return ProHelperHolder.instance;
    }

    public int getSignUpGraphResId() {
        // The region check runs on every call, with no caching.
        if (DeviceUtils.isChina()) {
            return R.xml.signUpCn;
        }
        return R.xml.signUp;
    }

    public int getLoginGraphResId() {
        if (DeviceUtils.isChina()) {
            return R.xml.loginCn;
        }
        return R.xml.login;
    }

    public int getSetPasswordGraphResId() {
        return R.xml.setPassword;
    }

    public int getOutCallActivityLayoutId(Context c) {
        return R.layout.outCallActivity;
    }

    public OutCallOperationLayer getOutCallOperationLayer(Context c, OutCallInfo outCallInfo) {
        return new OutCallOperationLayer(outCallInfo);
    }

    public int getOutCallErrorMessagePlaceholderStringId() {
        return R.string.outCallErrorMessagePlaceholder;
    }

    public void setOutCallBackground(AppCompatActivity activity) {
        // Reuses an ImageView already at index 0 of the decor view. If none is there, one is
        // inserted at index 0 at full size so it sits behind the other children. Repeated calls
        // therefore refresh a single background view instead of stacking new ones.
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
        // The drawable is fetched and set again on every call.
        iv.setImageDrawable(ColorUtils.getBackgroundDrawable(activity));
    }

    public String getHttpOutCall() {
        return BaseWebViewActivity.OUTCALL_URL;
    }

    public void drawEditTextDialogTopDrawable(Context context, View v, int type) {

    }

    public float getPressColorAlpha(Context c) {
        // 0.2 when the lowPressAlpha bool resource is true, otherwise 0.7.
        return c.getResources().getBoolean(R.bool.lowPressAlpha) ? 0.2f : 0.7f;
    }

    public void drawFillRoundButton(Context c, View b) {
        ViewTintUtils.applyBackground(b, ColorUtils2.getAttrColor(c, R.attr.buttonFillColor));
    }

    public int getPrivacyViewLayoutId() {
        return R.layout.privacyView;
    }

    public void initPrivacyViewsSub(Context c, View contentView, LottieAnimationView flowerIv) {
        TextView titleTv = contentView.findViewById(R.id.privacyTitle);
        String s = DisplayNames.getAppName(c);
        // With app name A and suffix S the title becomes "A S", but usesSuffixAsTitle replaces it
        // with just "S".
        if (DeviceUtils.appendsTitleSuffix()) {
            s += " " + c.getString(R.string.privacyTitleSuffix);
        }
        titleTv.setText(DeviceUtils.usesSuffixAsTitle() ? c.getString(R.string.privacyTitleSuffix) : s);

        TextView tv = contentView.findViewById(R.id.privacyAgree);
        // The agree button gets the same filled round background as other fill buttons.
        drawFillRoundButton(c, tv);
    }

    public void adapterPrivacyAgreeButton(Context context, View rootView, int softHeight) {
        // The layout must contain the id for the current region, and its params must be
        // MarginLayoutParams, or this fails. The bottom margin is the regional dimension plus
        // softHeight only when a soft navigation bar exists. For example, 24 px plus a softHeight
        // of 48 gives 72 px.
        View agreeBtn = rootView.findViewById(DeviceUtils.isChina() ? R.id.privacyAgreeCn : R.id.privacyAgree);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) agreeBtn.getLayoutParams();
        lp.bottomMargin = context.getResources().getDimensionPixelSize(DeviceUtils.isChina() ? R.dimen.privacyAgreeMarginBottomCn : R.dimen.privacyAgreeMarginBottom)
                + (ScreenUtils.hasSoftNavigationBar(context) ? softHeight : 0);
        agreeBtn.setLayoutParams(lp);
    }

    public int getLaunchLayoutId() {
        // Picks the alternate launch layout when DeviceUtils says to, else the default.
        return DeviceUtils.usesAlternateLaunchLayout() ? R.layout.launchAlternate : R.layout.launch;
    }

    public void drawLaunchLoginButton(Context c, View b) {
        ViewUtils.drawStrokeRoundBackground(b, R.color.launchLoginButtonBackground, ColorUtils2.getAttrColor(c, R.attr.buttonFillColor), 2f);
    }

    public void launchSignUp(Activity activity) {
        // Request codes 4 here and 5 for login let the calling activity tell the two results
        // apart.
        BaseActivity.openActivityForResult(activity, SignUpNavActivity.class, 4);
    }

    public void launchLogin(Activity activity) {
        BaseActivity.openActivityForResult(activity, LoginNavActivity.class, 5);
    }

    public void launchAddProfile(Activity activity) {
        // Meeting mode overrides this; in the base class any call throws.
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public void launchUserCenter(Activity activity) {
        UserCenterActivity.launch(activity);
    }

    public BaseTabFragment getKidsTabFragment() {
        // Only the Kids subclass may be asked for this tab.
        throw new RuntimeException("Not Kids Pro should not invoke this method");
    }

    public BaseTabFragment getMeetingTabFragment() {
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public int getEditTextDialogLayoutId() {
        return R.layout.editTextDialog;
    }

    public int getFailToastDrawable(Context c) {
        return R.drawable.failToast;
    }

    public int getAvatarPlaceholderSmallResId() {
        return R.drawable.avatarPlaceholderSmall;
    }

    public int getAvatarPlaceholderMediumResId() {
        return R.drawable.avatarPlaceholderMedium;
    }

    public int getAvatarPlaceholderLargeResId() {
        return R.drawable.avatarPlaceholderLarge;
    }

    public int getIconCyvaBexTeamResId(Context c) {
        return R.drawable.iconCyvaBexTeam;
    }

    public boolean isCuteTheme(Context context) {
        return false;
    }

    public int getCuteThemeResId() {
        // -1 pairs with isCuteTheme returning false, so the base class has no cute theme.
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
        ConfParticipantListFragment.newInstance(activity, confInfo);
    }

    public void launchConfNew(Fragment fragment, boolean fast) {
        ConfNewActivity.start(fragment.requireActivity(), fast);
    }

    public void launchConfJoin(Fragment fragment) {
        ConfJoinActivity.start(fragment.requireActivity(), 1);
    }

    public void ringOutgoing(Context context, int type, Object object) {
        // The type and object are passed to the ConfManager singleton unchanged.
        ConfManager.getInstance().ringOutgoing(context, type, object);
    }

    public void ringOutgoingStop(Context context, int type, boolean force, Object object) {
        ConfManager.getInstance().ringOutgoingStop(context, type, force, object);
    }

    public Observable<ContextRequest<ConfScheduledLog, Boolean, Object>> updateConfScheduleCalendar(FragmentActivity activity, ConfScheduledLog confScheduledLog, boolean canceled) {
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public boolean deleteConfScheduleCalendar(Context context, long id) {
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public ConfIMBean getConfIMIncomingData(String incomingId, String imId, boolean isChatMessage, ConfInfo confInfo) {
        // Null means the base class produces no conference IM entry.
        return null;
    }

    public Observable<Boolean> refreshConfMember(final String confID) {
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public void transferChairman(Fragment fragment, ConfInfo activeConfInfo) {
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public io.reactivex.disposables.Disposable showBecomeNewChairmanDialog(Fragment fragment, FragmentActivity activity, boolean canceledOnTouchOutside, boolean canTransferChairman, boolean checkDialogShowing, boolean selfCheck, String from) {
        throw new RuntimeException("Not Meeting Pro should not invoke this method");
    }

    public Observable<Boolean> checkKidsParentControl(FragmentActivity activity) {
        // Shows the password dialog and reports "others" as the source.
        return checkKidsParentControl(activity, true, "others");
    }

    public Observable<Boolean> checkKidsParentControl(FragmentActivity activity, boolean showPasswordDialog, String from) {
        // Always emits true, so parental control never blocks anything in the base class.
        return Observable.just(true);
    }

    public Observable<Boolean> setKidsParentControl(FragmentActivity activity) {
        return Observable.just(true);
    }

    public Observable<Boolean> launchRxKidsPurchase(Object o, String productId, String purchaseFrom) {
        // The overloads chain with a default progress dialog of true and freeVip of false. The
        // base version emits false, meaning no purchase happened.
        return launchRxKidsPurchase(o, productId, purchaseFrom, true, false);
    }
    public Observable<Boolean> launchRxKidsPurchase(Object o, String productId, String purchaseFrom, boolean showProgressDialog) {
        return launchRxKidsPurchase(o, productId, purchaseFrom, showProgressDialog, false);
    }
    public Observable<Boolean> launchRxKidsPurchase(Object o, String productId, String purchaseFrom, boolean showProgressDialog, boolean freeVip) {
        return Observable.just(false);
    }

    public void launchKidsMembershipActivity(FragmentActivity activity) {

    }

    /**
     * Conference defaults: performance mode off, enter/exit reminders on, link auto-copy off,
     * microphone on, camera off.
     */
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

    /**
     * These default keys are returned even though the base ringtone lists are empty.
     */
    public String getImRingtoneKeyDefault() {
        return "Hi_There";
    }

    public String getCallRingtoneKeyDefault() {
        return "Bell_Wave";
    }

    public List<Ringtone2> getImRingtoneList() {
        // Each call returns a new, empty, mutable list.
        return com.google.common.collect.Lists.newArrayList(new Ringtone2[]{});
    }

    public List<Ringtone2> getCallRingtoneList() {
        return com.google.common.collect.Lists.newArrayList(new Ringtone2[]{});
    }

    public int getParentControlDrawable(Context c) {
        // 0 is never a valid Android resource id, so it signals that no drawable applies.
        return 0;
    }

    public int getRuleAvatarRes(String from) {
        return 0;
    }

    public void launchChooseStyleActivity(Activity activity, int requestCode) {

    }
}
