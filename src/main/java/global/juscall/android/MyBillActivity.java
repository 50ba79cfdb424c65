/*
 * Shows the account's payment and call records as one list sorted by time, and can filter it to a
 * single month. onCreate creates the adapter over the shared bills list, builds the views, then
 * starts two fetches through PaymentApi. Each success converts its records to BillItem values,
 * appends them to bills, re-sorts the whole list newest first and refreshes the adapter, so the
 * two results can arrive in either order. The month and year spinners set selectedMonth and
 * selectedYear. The show-bill button then copies the matching items into a new list that replaces
 * the adapter's data.
 */
package global.juscall.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.calllog.CallLogUtils;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import global.juscall.android.listener.CallHistoryListener;
import global.juscall.android.listener.PaymentHistoryListener;
import global.juscall.android.api.PaymentApi;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class MyBillActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Full list of loaded items. The adapter holds this same reference until a month filter in
     * onClick gives it a new list, so items added here appear after notifyDataSetChanged only
     * until that happens.
     */
    private ArrayList<BillItem> bills = new ArrayList<>();
    private BillAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Two-digit month such as "03", set by the month spinner. While it is null the filter key ends
     * in "null", which matches no item.
     */
    private String selectedMonth;
    /**
     * Year part of the "yyyy/MM" key that onClick compares against each item's time.
     */
    private String selectedYear = "2017";

    /**
     * One row of the list: a payment record, a call record, or a header row whose title fills the
     * year view. isCall is true for items built from payment history, and type and subType carry
     * the record's platform and product id for the label choice.
     */
    private static class BillItem implements Comparable {
        boolean isCall;
        String number;
        double credits;
        double leftCredits;
        long time;
        long duration;
        String title;
        boolean isHeader;
        String type;
        String subType;

        BillItem(boolean isCall, long time, String number, long duration, double credits, double leftCredits, String type, String subType) {
            this.isCall = isCall;
            this.time = time;
            this.number = number;
            this.duration = duration;
            this.credits = credits;
            this.leftCredits = leftCredits;
            isHeader = false;
            this.type = type;
            this.subType = subType;
        }

        String formatTime() {
            // Month/day and 12-hour time with an AM/PM marker in the default locale, with no year.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd hh:mm a", Locale.getDefault());
            return dateFormat.format(time);
        }

        String formatCredits() {
            // Three decimals: 1.5 becomes "1.500" and 2 becomes "2.000".
            DecimalFormat decimalFormat = new DecimalFormat("0.000");
            return decimalFormat.format(credits);
        }

        String formatLeftCredits() {
            DecimalFormat decimalFormat = new DecimalFormat("0.000");
            String left = "";
            // If formatting throws, the empty string is returned and the view shows blank text.
            try {
                left = decimalFormat.format(leftCredits);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return left;
        }

        @Override
        public int compareTo(Object o) {
            return compareByTime((BillItem) o);
        }

        // Newest first
        public int compareByTime(BillItem item) {
            // Equal times return 0, and Collections.sort is stable, so such items keep their
            // insertion order. Otherwise a later time gives -1: 200 against 100 gives -1, so 200
            // sorts first.
            if (time == item.time) {
                return 0;
            }
            if (time >= item.time) {
                return -1;
            }
            return 1;
        }
    }

    /**
     * Fills the views for one view type only: type 0 sets only yearView, type 1 sets the record
     * fields and leaves yearView null. A holder must therefore be bound with the type it was
     * created for.
     */
    private static class BillViewHolder extends RecyclerView.ViewHolder {
        private TextView yearView;
        private TextView dateView;
        private TextView numberView;
        private TextView durationView;
        private TextView consumeView;
        private TextView leftView;
        private View dividerView;

        public BillViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case 0:
                    yearView = (TextView) itemView.findViewById(R.id.bill_year);
                    break;
                case 1:
                    ViewCompat.setBackground(itemView, ThemeDrawables.createListItemBackground(itemView.getContext()));
                    dateView = (TextView) itemView.findViewById(R.id.bill_date);
                    numberView = (TextView) itemView.findViewById(R.id.bill_number);
                    durationView = (TextView) itemView.findViewById(R.id.bill_duration);
                    consumeView = (TextView) itemView.findViewById(R.id.bill_consume_credits);
                    leftView = (TextView) itemView.findViewById(R.id.bill_left_credits);
                    dividerView = itemView.findViewById(R.id.list_divider);
                    break;
            }
        }
    }

    /**
     * getItemViewType returns 0 for header items and 1 for the rest, and onCreateViewHolder and
     * onBindViewHolder both switch on that same value.
     */
    private class BillAdapter extends RecyclerView.Adapter {
        private Context context;
        private ArrayList<BillItem> bills;

        public BillAdapter(Context context, ArrayList<BillItem> bills) {
            this.context = context;
            this.bills = bills;
        }

        /**
         * Replaces the list reference rather than copying items, then redraws every row.
         */
        public void setBills(ArrayList<BillItem> bills) {
            this.bills = bills;
            this.notifyDataSetChanged();
        }

        @Override
        public BillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType only ever returns 0 or 1, so layoutRes is set by one of the two
            // cases before inflation.
            int layoutRes = 0;
            switch (viewType) {
                case 0:
                    layoutRes = R.layout.item_bill_year;
                    break;
                case 1:
                    layoutRes = R.layout.item_bill_info;
                    break;
            }
            View convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            return new BillViewHolder(convertView, viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            BillViewHolder viewHolder = (BillViewHolder) holder;
            BillItem item = bills.get(position);
            boolean isCall = item.isCall;
            int type = getItemViewType(position);
            if (type == 0) {
                viewHolder.yearView.setText(item.title);
            } else {
                viewHolder.dateView.setText(item.formatTime());
                if (item.leftCredits != -1) {
                    viewHolder.leftView.setText(item.formatLeftCredits());
                }
                viewHolder.consumeView.setText(item.formatCredits());
                viewHolder.durationView.setText(CallLogUtils.formatDuration(context, item.duration));
                // Payment-history items (isCall true) hide the duration but keep its space with
                // INVISIBLE, while call records show it.
                viewHolder.durationView.setVisibility(isCall ? View.INVISIBLE : View.VISIBLE);
                int textPrimaryColor = ContextCompat.getColor(context, R.color.text_color_primary);
                int creditsTextColor = ContextCompat.getColor(context, R.color.bills_buy_credits_text_color);
                boolean isAward = "award".equals(item.type);
                boolean isCyvabexPoint = "cyvabexPoint".equals(item.type);
                // Payment-history amounts use the buy-credits color, and call costs use the
                // primary text color.
                viewHolder.consumeView.setTextColor(isCall ? creditsTextColor : textPrimaryColor);
                // Label precedence: award, then cyvabexPoint (type is the platform, subType the
                // product id), then isCall, and only then the phone number.
                if (isAward) {
                    viewHolder.numberView.setText(R.string.Free_credits);
                } else if (isCyvabexPoint) {
                    // Only this one-time product gets Big_prize. Every other cyvabexPoint item,
                    // including one with a null subType, reads Redeem_credits.
                    boolean isOneTime = "cyvabexOutCreditOneTime".equals(item.subType);
                    viewHolder.numberView.setText(isOneTime ? R.string.Big_prize : R.string.Redeem_credits);
                } else if (isCall) {
                    viewHolder.numberView.setText(R.string.Buy_credits);
                } else {
                    viewHolder.numberView.setText(item.number);
                }
                // The divider is hidden under the last row only: with 5 items, only position 4 has
                // none.
                viewHolder.dividerView.setVisibility(isLastItem(position) ? View.GONE : View.VISIBLE);
            }
        }

        private boolean isLastItem(int position) {
            return position == bills.size() - 1;
        }

        @Override
        public int getItemCount() {
            return bills.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (bills.get(position).isHeader) {
                return 0;
            }
            return 1;
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bill;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Account_activity);
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "MyBillActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupViews: setupViews attaches the adapter to the RecyclerView, and the
        // adapter is only created here.
        createAdapter();
        setupViews();
        // Items are appended to bills rather than replacing it, which keeps whatever the
        // call-history fetch has already added. The sort after each batch then merges both sources
        // by time.
        PaymentApi.fetchPaymentHistory(this, new PaymentHistoryListener() {
            @Override
            public void onSuccess(ArrayList<PaymentApi.PaymentRecord> records) {
                for (int i = 0; i < records.size(); i++) {
                    PaymentApi.PaymentRecord record = records.get(i);
                    bills.add(toCallBillItem(record));
                }
                Collections.sort(bills);
                showBills(bills);
            }

            @Override
            public void onError(String reason) {
                // A failed payment fetch stops the refresh indicator but leaves the list as it is.
                showError(reason);
            }
        });
        // Call records become items with isCall false, carrying the dialed number and the
        // duration.
        PaymentApi.fetchCallHistory(this, new CallHistoryListener() {
            @Override
            public void onSuccess(ArrayList<PaymentApi.PaymentRecord> records) {
                for (int i = 0; i < records.size(); i++) {
                    PaymentApi.PaymentRecord record = records.get(i);
                    bills.add(toCreditBillItem(record));
                }
                Collections.sort(bills);
                showBills(bills);
            }

            @Override
            public void onError(String reason) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_show_bill) {
            // 获取当前选中日期的对应的消费记录
            ArrayList<BillItem> itemList = new ArrayList<>();
            // Key compared against each item's time formatted as yyyy/MM. For year "2017" and the
            // third month it is "2017/03".
            String selected = selectedYear + "/" + selectedMonth;
            for (int i = 0; i < bills.size(); i++) {
                // The time is formatted in the default time zone, so an item near a month boundary
                // is filed by local time.
                String item = new SimpleDateFormat("yyyy/MM").format(bills.get(i).time);
                if (TextUtils.equals(item, selected)) {
                    itemList.add(bills.get(i));
                }
            }
            // The adapter now shows the filtered copy. bills itself keeps every item, so choosing
            // another month filters the full list again.
            adapter.setBills(itemList);
        }
    }

    private void createAdapter() {
        adapter = new BillAdapter(this, bills);
    }

    private BillItem toCallBillItem(PaymentApi.PaymentRecord record) {
        // Payment-history shape: no number and zero duration. platform becomes type and productId
        // becomes subType for the label choice in onBindViewHolder.
        return new BillItem(true, record.orderTime, null, 0, record.credit, record.curCredit, record.platform, record.productId);
    }

    private BillItem toCreditBillItem(PaymentApi.PaymentRecord record) {
        // Call-history shape: the number and the duration in seconds are kept. The call-history
        // PaymentRecord constructor never fills productId, so subType is null.
        return new BillItem(false, record.orderTime, record.toPhoneNo, record.duration, record.credit, record.curCredit, record.platform, record.productId);
    }

    private void setupViews() {
        // Month Spinner
        Spinner monthSpinner = (Spinner) findViewById(R.id.spinner_month);
        // Sets the drop-down height to 500 dp through the Spinner's private popup field. If the
        // field is missing or the popup is not a ListPopupWindow, the exception is swallowed and
        // the default height stays.
        try {
            // 获取SPINNER对象对应的字节码
            Class<?> spinnerClass = Spinner.class;
            // 获取mPopup字段
            Field popup = spinnerClass.getDeclaredField("mPopup");
            // 设置访问权限
            popup.setAccessible(true);
            // 获取mPopup对应的字段属性
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(monthSpinner);
            // 设置弹出框的高度
            popupWindow.setHeight(DensityUtils.dpToPx(this, 500.0F));
        } catch (Exception e) {
            // ignore
        }

        ArrayAdapter<CharSequence> monthAdapter = ArrayAdapter.createFromResource(
                this, R.array.bill_months,
                R.layout.simple_spinner_item);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions start at 0, so position 0 becomes "01" and 11 becomes "12".
                // Single digits get a leading zero to match the yyyy/MM format used in onClick.
                position += 1;
                if (String.valueOf(position).length() == 1) {
                    selectedMonth = "0" + position;
                } else {
                    selectedMonth = String.valueOf(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Spinner yearSpinner = (Spinner) findViewById(R.id.spinner_year);
        ArrayAdapter<CharSequence> yearAdapter = ArrayAdapter.createFromResource(
                this, R.array.bill_years,
                R.layout.simple_spinner_item);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        TextView showBillView = (TextView) findViewById(R.id.tv_show_bill);
        showBillView.setTextColor(ThemeDrawables.createTintStateList(this));
        showBillView.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_bill_refresh_layout);
        // The refresh indicator runs from here until showBills or showError stops it.
        refreshLayout.setRefreshing(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_bills);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Redraws from whatever list the adapter holds. After the first successful result,
     * pull-to-refresh is disabled, and nothing shown here enables it again.
     */
    private void showBills(ArrayList<BillItem> bills) {
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        onBillsShown();
    }

    private void onBillsShown() {
    }

    /**
     * The payment history could not be fetched: the refresh stops and the reason is shown.
     */
    private void showError(String reason) {
        refreshLayout.setRefreshing(false);
        // A null or empty reason falls back to the network_error string.
        ToastUtils.showToast(this, TextUtils.isEmpty(reason) ? getString(R.string.network_error) : reason);
    }

}
