/*
 * Shows the account phone number, or the parent's number in kids mode, and lets the user change
 * it, with the change gated behind membership. onCreate formats and shows the stored number, then
 * decides asynchronously, through updatePhoneState, whether the purchase prompt or the already-set
 * label appears. Tapping the update row runs a membership check, may route through a purchase, and
 * then opens VerifyPhoneActivity. onActivityResult rereads and redisplays the number when that
 * screen returns OK. Every Rx chain here is bound to the DESTROY lifecycle event, so it is
 * disposed with the activity.
 */
package com.zenrimex.cyvabex.settings;

import com.cyvabex.ui.ThemeDrawables;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.utils.ToastUtils;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.callbacks.PurchaseSourceHelper;
import com.zenrimex.cyvabex.contact.PhoneNumberFormatter;
import com.zenrimex.cyvabex.dialog.rx.RxDialogs;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.fix.SafeSpannableString;
import com.zenrimex.cyvabex.helpers.ApiClientHelper;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.login.newlogin.VerifyPhoneActivity;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.plus.MembershipHelper;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.plus.PremiumDialogLauncher;
import com.zenrimex.cyvabex.plus.kids.KidsVipChecker;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent;
import com.zenrimex.cyvabex.utils.DeviceUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.LayoutDirectionUtils;
import com.zenrimex.cyvabex.utils.ToastUtils2;
import com.cyvabex.R;
import com.cyvabex.ui.DisplayNames;

import io.reactivex.Observable;

public class EditPhoneActivity extends BaseActivity {

    @BindView(R.id.tv_update_phone)
    TextView tvUpdatePhone;
    @BindView(R.id.pb_update_phone)
    ProgressBar pbUpdatePhone;
    @BindView(R.id.cl_update_phone)
    ConstraintLayout clUpdatePhone;
    @BindView(R.id.tv_extra)
    TextView tvExtra;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_phone_already_set)
    TextView tvPhoneAlreadySet;
    @BindView(R.id.ll_phone)
    LinearLayout llPhone;
    @BindView(R.id.iv_remind)
    ImageView ivRemind;

    public boolean loading = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_phone;
    }

    @Override
    protected String getTitleText() {
        return getString(App.isKidsMode() ? R.string.parent_phone_title : R.string.phone_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kids mode shows the parent's number instead of the user's own. onActivityResult repeats
        // the same choice, so the refreshed value matches what is shown here.
        String number = App.isKidsMode() ? JTProfileManager.getInstance(this).getParentPhone() : JTProfileManager.getInstance(this).getPhoneNumber();
        // The country name is looked up from the calling code taken out of the number itself, and
        // the formatter uses that country to lay out the digits.
        String formattedPhone = PhoneNumberFormatter.format(CountryManager.getCountryNameByCode(this, CountryManager.getCallingCodeOf(number)), number);
        // The formatter's result may lack a leading plus, so one is prepended; a result that
        // begins with the calling-code digits ends up as '+' followed by those digits.
        if (!formattedPhone.startsWith("+")) {
            formattedPhone = "+" + formattedPhone;
        }

        tvPhone.setText(formattedPhone);
        loading = false;

        // Kids mode on a free-for-kids device, or a locally known membership, counts as valid
        // without any network call.
        boolean membershipValid = (App.isKidsMode() && DeviceUtils.isFreeForKids())
                || MembershipHelper.isMember(this);
        Observable.just(membershipValid)
                .flatMap(a -> {
                    if (a) return Observable.just(true);
                    // Otherwise the server membership check runs for the current uid.
                    // onErrorReturnItem turns any failure into false, so the screen shows the
                    // purchase prompt instead of the chain ending in an error.
                    return ApiClientHelper.getInstance().checkMembership(this, JTProfileManager.getInstance(this).getUid(), 5).onErrorReturnItem(false);
                })
                .doOnNext(this::updatePhoneState)
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();

        tvUpdatePhone.setText(getString(App.isKidsMode() ?
                R.string.update_parent_phone :
                R.string.update_phone));
        tvUpdatePhone.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tvUpdatePhone.setVisibility(DeviceUtils.isPhoneUpdateEnabled() ? View.VISIBLE : View.GONE);

        // A custom tinted progress drawable is set only for left-to-right layouts; right-to-left
        // layouts keep the default indeterminate drawable.
        if (!LayoutDirectionUtils.isRtl()) {
            pbUpdatePhone.setIndeterminateDrawable(DrawableUtils.createProgressDrawable(this, new int[] {ContextCompat.getColor(this, R.color.update_phone_progress)}));
        }
    }

    /**
     * Fires only while llPhone is clickable, and updatePhoneState makes it clickable only in the
     * not-set state.
     */
    @OnClick(R.id.ll_phone)
    void onGoPurchase() {
        // Kids mode opens the kids purchase flow at the bind-parent-phone path; otherwise the
        // premium dialog is shown. Only a true emission passes the filter and switches the screen
        // to the already-set state.
        Observable.just(PurchaseSourceHelper.buildSource("phone", "settings"))
                .flatMap(a -> {
                    if (App.isKidsMode()) {
                        return ProHelper.getInstance().launchRxKidsPurchase(this, a, "/welcome/bindParentPhone");
                    } else {
                        return new PremiumDialogLauncher<>(this, PremiumDialog.class, getSupportFragmentManager(), PremiumDialog.createArguments(6, a)).show();
                    }
                })
                .filter(a -> a)
                .doOnNext(a -> {
                    updatePhoneState(true);
                })
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
    }

    @OnClick(R.id.cl_update_phone)
    void onUpdatePhone() {
        // When MembershipHelper already allows the update, true goes straight to startVerifyPhone
        // and no server call is made.
        Observable.just(MembershipHelper.canUpdatePhone(this))
                .flatMap(a -> {
                    if (a) return Observable.just(true);
                    // doOnSubscribe is attached to the whole inner chain, so the progress bar
                    // appears as soon as the server check is subscribed. It is hidden on the first
                    // result or on an error, whichever comes first.
                    return ApiClientHelper.getInstance().checkMembership(this, JTProfileManager.getInstance(this).getUid(), 4)
                            .doOnNext((b) -> hideProgress())
                            .doOnError((e) -> hideProgress())
                            .onErrorResumeNext((Throwable e) -> Observable.just(((MtcException) e).getCode())
                                    .flatMap(val -> {
                                        // The failure is read as an MtcException code. Codes 3004
                                        // and 3005 continue into the purchase flow below. Any
                                        // other code shows a failure dialog and then completes
                                        // empty, so verification is never started.
                                        if (val == 3004 || val == 3005) {
                                            return Observable.just(true);
                                        }
                                        return new RxDialogs.Builder(this)
                                                .setMessage(getString(DeviceUtils.isChina() ? R.string.check_membership_failed_alt : R.string.check_membership_failed))
                                                .setPositiveText(getString(R.string.ok))
                                                .build()
                                                .show()
                                                .flatMap(confirm -> {
                                                    return Observable.empty();
                                                });
                                    })
                                    .flatMap(a1 ->
                                            Observable.just(PurchaseSourceHelper.buildSource("phone", "settings"))
                                                    .flatMap(b1 -> {
                                                        // After a 3004 or 3005 code, verification proceeds
                                                        // only if the purchase flow emits true. That same
                                                        // emission also flips the screen to the already-set
                                                        // state.
                                                        if (App.isKidsMode()) {
                                                            return ProHelper.getInstance().launchRxKidsPurchase(this, b1, "/welcome/bindParentPhone");
                                                        } else {
                                                            return new PremiumDialogLauncher<>(this, PremiumDialog.class, getSupportFragmentManager(), PremiumDialog.createArguments(6, b1)).show();
                                                        }
                                                    })
                                                    .filter(b2 -> b2)
                                                    .doOnNext(b2 -> {
                                                        updatePhoneState(true);
                                                    })
                                    ))
                            .doOnSubscribe((a1) -> showProgress());
                })
                .doOnNext((a) -> {
                    // The value that arrives here is not inspected; any emission that reaches this
                    // point opens the verification screen.
                    startVerifyPhone(a);
                })
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();

    }

    private void startVerifyPhone(Boolean a) {
        // Request code 1 is the value onActivityResult checks before refreshing the displayed
        // number.
        VerifyPhoneActivity.start(this, "editPhone", 1);
    }

    /**
     * Disabling the row while progress is visible keeps a second tap from starting a parallel
     * check. hideProgress re-enables it on both result and error.
     */
    public void showProgress() {
        pbUpdatePhone.setVisibility(View.VISIBLE);
        clUpdatePhone.setEnabled(false);
    }

    public void hideProgress() {
        pbUpdatePhone.setVisibility(View.GONE);
        clUpdatePhone.setEnabled(true);
    }

    /**
     * When isSet is false, shows the reminder icon and the explanatory text with its purchase
     * link, and makes llPhone tappable. When true, shows the already-set label, hides both of
     * those, and stops llPhone from triggering onGoPurchase.
     */
    void updatePhoneState(boolean isSet) {
        if (!isSet) {
            tvPhoneAlreadySet.setVisibility(View.GONE);
            ivRemind.setVisibility(View.VISIBLE);
            tvExtra.setVisibility(View.VISIBLE);
            updateLinkText();
            // A transparent highlight stops the TextView from painting a coloured block behind the
            // link when it is tapped.
            tvExtra. setHighlightColor(getResources().getColor(android.R.color.transparent));
            llPhone.setClickable(true);
        } else {
            tvPhoneAlreadySet.setVisibility(View.VISIBLE);
            ivRemind.setVisibility(View.GONE);
            tvExtra.setVisibility(View.GONE);
            llPhone.setClickable(false);
        }
    }

    /**
     * Both the link word and the sentence around it depend on kids mode and on VIP or premium
     * status, and they are re-evaluated on each call.
     */
    private void updateLinkText() {
        final String link;
        if (App.isKidsMode()) {
            link = getString(KidsVipChecker.isVip(this) ? R.string.premium_link_member : R.string.premium_link_non_member);
        } else {
            link = getString(MembershipHelper.isPremium(this) ? R.string.premium_link_member : R.string.premium_link_non_member);
        }

        final String text;
        if (App.isKidsMode()) {
            // The link is passed as a format argument, so each of these string resources must
            // contain a placeholder for it; the span below locates the link by searching the
            // formatted text.
            text = getString(KidsVipChecker.isVip(this) ? R.string.phone_extra_kids_member : R.string.phone_extra_kids_non_member, link);
        } else {
            text = getString(MembershipHelper.isPremium(this) ? R.string.phone_extra_member : R.string.phone_extra_non_member, link);
        }
        SafeSpannableString ss = new SafeSpannableString(text, getPageName());
        ClickableSpan linkSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Observable.just(PurchaseSourceHelper.buildSource("phone", "settings"))
                        .flatMap(a -> {
                            if (App.isKidsMode()) {
                                return ProHelper.getInstance().launchRxKidsPurchase(EditPhoneActivity.this, a, "/welcome/bindParentPhone");
                            } else {
                                return new PremiumDialogLauncher<>(EditPhoneActivity.this, PremiumDialog.class, getSupportFragmentManager(), PremiumDialog.createArguments(6, a)).show();
                            }
                        })
                        .filter(a -> a)
                        .doOnNext(a -> {
                            updatePhoneState(true);
                        })
                        .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                        .subscribe();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the theme accent colour with no underline.
                ds.setColor(ThemeDrawables.getAccentColor(EditPhoneActivity.this));
                ds.setUnderlineText(false);
            }
        };
        // The span covers the first occurrence of link in text, with the end index exclusive. For
        // example, a 7-character link found at index 20 spans indices 20 to 27.
        ss.setSpan(linkSpan, text.indexOf(link), text.indexOf(link) + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvExtra.setText(ss);
        // LinkMovementMethod routes touches on the TextView to the ClickableSpan; without it,
        // onClick never fires.
        tvExtra.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches the request code 1 sent by startVerifyPhone. Only a successful verification
        // refreshes the number, using the same formatting steps as onCreate.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String number = App.isKidsMode() ? JTProfileManager.getInstance(this).getParentPhone() : JTProfileManager.getInstance(this).getPhoneNumber();
            String formattedPhone = PhoneNumberFormatter.format(CountryManager.getCountryNameByCode(this, CountryManager.getCallingCodeOf(number)), number);
            if (!formattedPhone.startsWith("+")) {
                formattedPhone = "+" + formattedPhone;
            }

            tvPhone.setText(formattedPhone);
            if (App.isKidsMode()) {
                // Only kids mode confirms the change with a toast.
                ToastUtils.showToast(this, R.string.parent_phone_updated);
            }
        }
    }

    @Override
    public String getLogTag() {
        return "EditPhoneActivity";
    }

    @Override
    public String getPageName() {
        return "editPhone";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }
}
