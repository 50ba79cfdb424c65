/*
 * Dialog that shows the out-call rate for one phone number and offers a top-up. The number comes
 * from arguments built by createArguments; onViewCreated derives the country from its calling
 * code, then fills in the flag, the country name and the formatted per-number rate. Top-up opens
 * the wallet web page and posts an OutCallTopUpEvent, while the close icon dismisses the dialog.
 */
package com.zenrimex.cyvabex.plus;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.event.OutCallTopUpEvent;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.ui.out.CreditManager;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import org.greenrobot.eventbus.EventBus;

public class OutCallCreditDialog extends BaseDialogFragment {

    @BindView(R.id.iv_close) ImageView mIvClose;
    @BindView(R.id.iv_flag) ImageView mIvFlag;
    @BindView(R.id.tv_out_call_credit) TextView mTvCallCredit;
    @BindView(R.id.btn_top_up) Button mBtnTopup;

    /**
     * Callers must set this bundle as the fragment's arguments; bindCallCreditInfo reads the same
     * "number" key and calls getString on getArguments() without a null check.
     */
    public static Bundle createArguments(String number) {
        Bundle args = new Bundle();
        args.putString("number", number);
        return args;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_out_call_credit;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindCallCreditInfo();
    }

    @OnClick(R.id.iv_close)
    void onDismiss() {
        dismissDialog();
    }

    @OnClick(R.id.btn_top_up)
    void onTopup() {
        MembershipActivity.openWalletWeb(getContext(), this);
        // The event goes out after the wallet page start is requested; this method itself does not
        // dismiss the dialog.
        EventBus.getDefault().post(new OutCallTopUpEvent());
    }

    private void bindCallCreditInfo() {
        Bundle args = getArguments();
        String number = args.getString("number");
        String countryAbbr = CountryManager.getCountryNameByCode(getContext(),
                CountryManager.getCallingCodeOf(number));

        ViewCompat.setBackground(mIvClose, ThemeDrawables.createDefaultButtonBackground(getContext()));

        mIvFlag.setImageResource(CountryManager.getFlagResId(getContext(), countryAbbr));
        mTvCallCredit.setText(getString(R.string.Call_credit_with_out_call_format,
                CountryManager.getCountryDisplayName(getContext(), countryAbbr),
                CreditManager.formatCredit(CreditManager.getRateForNumber(getContext(), number))));

        ViewTintUtils.applyDefaultBackground(mBtnTopup);
    }
}
