/*
 * Shows a bottom menu of actions for a contact, chosen by the type_from extra, and returns the
 * user's choice to the caller through setResult. Types 3, 4 and 5 return the picked item's string
 * id directly. Types 1 and 6 offer phone calls: an out call returns a call_type of 1, while a
 * regular call first requests the phone permission and then runs startCallFlow, which returns
 * call_type 3 with the number. The list is a BaseQuickAdapter with a 12dp spacer header and a
 * footer holding the cancel button. The invite share sheet opens only after a result with request
 * code 9000 comes back as RESULT_OK.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.contact.PhoneNumbers;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.ui.out.OutCountryManager;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.cyvabex.R;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.ThemeDrawables;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * @see com.cyvabex.AppResources.LayoutIds#activity_info_settings
 */
public class InfoSettingsActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * name, phoneNumber, typeFrom and themeColor are filled once by readIntentExtras and read by
     * the list, the click handlers and the call flow.
     */
    private String name;
    private String phoneNumber;
    private int typeFrom;
    private int themeColor;

    @BindView(R.id.tv_name) TextView tvName;
    @BindView(R.id.tv_phone_number) TextView tvPhoneNumber;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;

    /**
     * Passes phone_number but no theme_color, so the theme color falls back to
     * ThemeDrawables.getThemeColor.
     */
    public static void start(Activity activity, int requestCode, String name, String phoneNumber, int typeFrom) {
        Intent intent = new Intent(activity, InfoSettingsActivity.class)
                .putExtra("name", name)
                .putExtra("phone_number", phoneNumber)
                .putExtra("type_from", typeFrom);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWithDefaultTheme(Activity activity, int requestCode, String name, int typeFrom) {
        startWithTheme(activity, requestCode, name, typeFrom, ThemeDrawables.getThemeColor(activity));
    }

    /**
     * Passes no phone_number, so phoneNumber is null, the number row is hidden and the out-call
     * check receives null.
     */
    public static void startWithTheme(Activity activity, int requestCode, String name, int typeFrom, int themeColor) {
        Intent intent = new Intent(activity, InfoSettingsActivity.class)
                .putExtra("name", name)
                .putExtra("type_from", typeFrom)
                .putExtra("theme_color", themeColor);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_info_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must be read before setupList, because the item set and the colors depend on
        // typeFrom and themeColor.
        readIntentExtras();
        setupList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9000) {
            if (resultCode == RESULT_OK) {
                showInviteShareSheet();
            }
        }
    }

    private void showInviteShareSheet() {
        String normalizedNumber = PhoneNumbers.normalizeNumber(this, phoneNumber);
        // A null normalized number becomes an empty string, so with no number the action reads as
        // the Invite label followed by one space and the title is empty.
        if (normalizedNumber == null) {
            normalizedNumber = "";
        }
        String action = getString(R.string.Invite) + " " + normalizedNumber;
        ShareParams params = new ShareParams.Builder(2,
                "cyvabexOutUnavailable",
                new ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText()).build())
                .setTitle(normalizedNumber)
                .build();
        ShareDialog.showShareSheet(this,
                action,
                params,
                null,
                null);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        phoneNumber = intent.getStringExtra("phone_number");
        // -1 when absent, which matches no case, so the list shows only the header and the footer.
        typeFrom = intent.getIntExtra("type_from", -1);
        themeColor = intent.getIntExtra("theme_color", ThemeDrawables.getThemeColor(this));
    }

    private void setupList() {
        List<Item> list = com.google.common.collect.Lists.newArrayList();
        switch (typeFrom) {
            case 1:
            case 6:
                // Out call is listed first, and only in CyvaBex mode, when not paid, and for an
                // out number. Regular call is always added for types 1 and 6.
                if (isOutCallAvailable()) {
                    // For types 1 and 6 the out call, when available, comes before the regular
                    // call; for example, with both present a tap on position 0 returns call_type
                    // 1.
                    list.add(new Item(R.string.Out_call, R.string.Lower_price));
                }
                list.add(new Item(R.string.Regular_phone_call, R.string.Normal_price));
                break;
            case 3:
            case 4:
                // Types 3 and 4 show one item, and types 1 and 6 show up to two.
                list.add(new Item(R.string.Invite_friends));
                break;
            case 5:
                list.add(new Item(R.string.Share));
                list.add(new Item(R.string.preview));
                list.add(new Item(R.string.edit));
                list.add(new Item(R.string.Remove));
                break;
            default:
                break;
        }
        ItemAdapter adapter = new ItemAdapter(list);
        // The header and footer sit outside the data list, so item clicks do not reach them; the
        // cancel button is handled by onClick instead.
        adapter.addHeaderView(createHeaderView());
        adapter.addFooterView(createFooterView());
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        tvName.setText(name);
        // The number row is hidden for a null or empty number instead of showing blank text.
        if (TextUtils.isEmpty(phoneNumber)) {
            tvPhoneNumber.setVisibility(View.GONE);
        } else {
            tvPhoneNumber.setText(phoneNumber);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The cancel button is the only view given this listener, through createFooterView, and
        // cancel on types 3 and 4 records a result of 0 under a different event name for each.
        if (id == R.id.tv_cancel) {
            switch (typeFrom) {
                case 3:
                    EventTracker.trackEventPairs(this, "contactsNotAllowResult", new String[]{"result", "0"});
                    break;
                case 4:
                    EventTracker.trackEventPairs(this, "contactsNoAccessResult", new String[]{"result", "0"});
                    break;
            }
        }
        // Every click that reaches this method, tracked or not, closes the screen through
        // onBackPressed.
        onBackPressed();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Item item = (Item) adapter.getItem(position);
        // Returns early when the adapter has no item at the clicked position.
        if (item == null) {
            return;
        }
        int actionRes = item.titleRes;
        switch (typeFrom) {
            case 3:
            case 4:
            case 5:
                Intent intent = new Intent();
                // The item's title string id goes back to the caller under Intent.EXTRA_KEY_EVENT,
                // so the caller matches on ids such as R.string.Share or R.string.Remove.
                intent.putExtra(Intent.EXTRA_KEY_EVENT, actionRes);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case 1:
            case 6:
                if (actionRes == R.string.Regular_phone_call) {
                    EventTracker.trackEventPairs(this, "callphone", new String[]{"action", "regularcall"});
                    // The regular call does not finish here; the call flow or the rationale is
                    // reached through the permission result.
                    InfoSettingsPermissions.requestCallPhone(this);
                } else if (actionRes == R.string.Out_call) {
                    EventTracker.trackEventPairs(this, "callphone", new String[]{"action", "justalkout"});
                    Intent intent1 = new Intent();
                    intent1.putExtra("call_type", 1);
                    setResult(RESULT_OK, intent1);
                    finish();
                }
                break;
            default:
                break;
        }

    }

    @OnClick(R.id.layout_dismiss) void dismiss() {
        onBackPressed();
    }

    private View createHeaderView() {
        Space space = new Space(this);
        // The spacer height is 12dp converted to pixels, for example 24px on a display with
        // density 2.0.
        space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 12.0f)));
        return space;
    }

    private View createFooterView() {
        View footer = View.inflate(this, R.layout.footer_info_settings, null);
        TextView tvCancel = footer.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        return footer;
    }

    private boolean isOutCallAvailable() {
        // All three conditions must hold: CyvaBex mode on, paid mode off, and OutCountryManager
        // reporting the number as an out number.
        return App.isCyvaBexMode()
                && !App.isPaidMode()
                && OutCountryManager.getInstance().isOutNumber(phoneNumber);
    }

    @Override
    protected boolean isDismissLayoutEnabled() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result is forwarded so InfoSettingsPermissions can choose between calling
        // and showing the rationale.
        InfoSettingsPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void startCallFlow() {
        // isContacts is false only for type 6, and in that case checkNewCallPhone throws,
        // onErrorResumeNext replaces the error with an empty stream and no number is dialed.
        boolean isContacts = typeFrom != 6;
        // doOnSubscribe runs when subscribe is called, before the 100ms delay, so the call_type 3
        // result is set and finish is called before dialNumber runs.
        Observable.just(isContacts)
                .map(fromNewCall -> checkNewCallPhone(fromNewCall))
                .onErrorResumeNext(Observable.empty())
                .delay(100, TimeUnit.MILLISECONDS)
                .zipWith(Observable.just(phoneNumber), (fromNewCall, number) -> selectPhoneNumber(fromNewCall, number))
                .zipWith(Observable.just(this), (number, activity) -> dialNumber(number, activity))
                .doOnSubscribe(disposable -> onCallSubscribed(disposable))
                .subscribe();
    }

    private static Boolean checkNewCallPhone(Boolean fromNewCall) throws Exception {
        if (!fromNewCall) {
            // Exceptions.propagate wraps the checked CodedException so it can travel as the
            // stream's error.
            throw Exceptions.propagate(new CodedException("It's not from new call phone"));
        }
        return true;
    }

    /**
     * Returns the number unchanged; the flag only pairs the zip with the phone number.
     */
    private static String selectPhoneNumber(Boolean fromNewCall, String number) throws Exception {
        return number;
    }

    private static Boolean dialNumber(String number, InfoSettingsActivity activity) throws Exception {
        CallLauncher.dialNumber(activity, number);
        return true;
    }

    /**
     * The result carries call_type 3 and the raw phone number, not the normalized form.
     */
    private void onCallSubscribed(Disposable disposable) throws Exception {
        Intent intent = new Intent();
        intent.putExtra("call_type", 3);
        intent.putExtra("phone_number", phoneNumber);
        setResult(RESULT_OK, intent);
        finish();
    }

    void showCallRationale() {
        Permissions.showCallRationale(this);
    }

    @Override
    public String getLogTag() {
        return "InfoSettingsActivity";
    }

    /**
     * priceRes stays 0 when the single-argument constructor is used, and the adapter reads 0 as no
     * price to show.
     */
    private class Item {
        private int titleRes;
        private int priceRes;

        Item(int titleRes, int priceRes) {
            this.titleRes = titleRes;
            this.priceRes = priceRes;
        }

        Item(int titleRes) {
            this.titleRes = titleRes;
        }
    }

    /**
     * An inner class so convert can read the activity's typeFrom and themeColor.
     */
    class ItemAdapter extends BaseQuickAdapter<Item, BaseViewHolder> {

        ItemAdapter(List<Item> data) {
            super(R.layout.row_item_info_settings, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Item item) {
            helper.setText(R.id.tv_item, item.titleRes)
                    .setTextColor(R.id.tv_item, themeColor);
            switch (typeFrom) {
                case 1:
                case 6:
                    // BaseQuickAdapter's setGone with false sets the price view to GONE, so a
                    // one-argument Item shows no price line.
                    if (item.priceRes == 0) {
                        helper.setGone(R.id.tv_price, false);
                    } else {
                        helper.setVisible(R.id.tv_price, true);
                        helper.setText(R.id.tv_price, item.priceRes)
                                .setTextColor(R.id.tv_price, ThemeDrawables.withAlpha(themeColor, 0.8f));
                    }
                    // For types other than 1 and 6 the price view is left as the row layout
                    // defines it.
                    break;
            }
            // Each row gets its own circle background in the theme color, built from the adapter's
            // context.
            ViewCompat.setBackground(helper.getView(R.id.ll_item), ThemeDrawables.createCircleDrawable(mContext, themeColor));
        }
    }
}
