/*
 * A single-choice list dialog: createArguments supplies an optional title, two optional text
 * lines, a list of ItemData pairs (code and label) and whether a Cancel footer appears. initViews
 * builds a BaseQuickAdapter over the items with a 12dp spacer header and either the Cancel footer
 * or an extra bottom margin, and the fragment itself handles both item clicks and the footer
 * click. show stores the SelectListener on the fragment that DialogFragmentShower returns. Tapping
 * an item dismisses the dialog and reports its code, Cancel or back reports onCancelled, and each
 * dismissal reports onDismissed.
 */
package com.zenrimex.cyvabex.call.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.call.dialog.factory.DialogFragmentShower;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import java.util.ArrayList;
import java.util.List;

public class BasicSingleSelectDialogFragment extends DialogFragment implements View.OnClickListener,
        BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvLine1)
    TextView tvLine1;
    @BindView(R.id.tvLine2)
    TextView tvLine2;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.view_line)
    View mLine;

    /**
     * Set only by show, so it is null on a fragment the framework recreates; every call checks for
     * that.
     */
    private SelectListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_basic_single_select, null);
        ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    private void initViews() {
        // An empty or missing title hides both the title and the divider line under it.
        String title = getArguments().getString("extra_title");
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }

        // Each extra line becomes visible only when it has text.
        String line1 = getArguments().getString("extra_line1");
        if (!TextUtils.isEmpty(line1)) {
            tvLine1.setText(line1);
            tvLine1.setVisibility(View.VISIBLE);
        }

        String line2 = getArguments().getString("extra_line2");
        if (!TextUtils.isEmpty(line2)) {
            tvLine2.setText(line2);
            tvLine2.setVisibility(View.VISIBLE);
        }

        // Defaults to true, so a Bundle without this key shows the Cancel footer.
        boolean hasShowCancel = getArguments().getBoolean("extra_has_show_cancel", true);
        ArrayList<ItemData> itemList = getArguments().getParcelableArrayList("extra_data");
        ItemAdapter adapter = new ItemAdapter(itemList);
        // A 12dp spacer sits above the first row.
        adapter.addHeaderView(createHeaderSpace());
        if (hasShowCancel) {
            adapter.addFooterView(createFooterView());
        } else {
            // With no footer, the list gets a bottom margin from the dimension resource instead.
            // The cast requires the RecyclerView's parent to be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.jcconference_dialog_margin_bottom_offset);
            recyclerView.setLayoutParams(lp);
        }
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelled();
        }
    }

    /**
     * The spacer fills the width and is 12dp tall, converted to pixels for the current density.
     */
    private View createHeaderSpace() {
        Space view = new Space(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(getContext(), 12.0F)));
        return view;
    }

    private View createFooterView() {
        // Only the footer's tv_cancel gets this fragment as its click listener, which is why
        // onClick treats every click as Cancel.
        View view = View.inflate(getContext(), R.layout.footer_info_settings, null);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ItemData data = (ItemData) adapter.getItem(position);
        // A null item is ignored: the dialog stays open and nothing is reported.
        if (data == null) {
            return;
        }
        // Dismissing rather than cancelling means onCancelled is not reported here, only
        // onDismissed.
        dismiss();
        if (listener != null) {
            // Reports the item's code, not its position or label.
            listener.onItemSelected(data.code);
        }
    }

    /**
     * Any click here is the footer Cancel. It takes the same path as back: onCancelled, then
     * onDismissed.
     */
    @Override
    public void onClick(View v) {
        dismissWithCancel();
    }

    private void dismissWithCancel() {
        if (getDialog() != null) {
            getDialog().cancel();
        }
    }

    /**
     * A non-static inner class. It inflates each row from row_item_basic_single_select and draws
     * it with the theme color.
     */
    class ItemAdapter extends BaseQuickAdapter<ItemData, BaseViewHolder> {
        ItemAdapter(List<ItemData> data) {
            super(R.layout.row_item_basic_single_select, data);
        }

        /**
         * Each bind sets the label in the theme color and gives the row a newly created theme
         * circle background.
         */
        protected void convert(BaseViewHolder helper, ItemData item) {
            helper.setText(R.id.tvItem, item.label)
                    .setTextColor(R.id.tvItem, ThemeDrawables.getThemeColor(mContext));
            ViewCompat.setBackground(helper.itemView, ThemeDrawables.createThemeCircleDrawable(mContext));
        }
    }

    /**
     * Uses the showDialog overload without a tag and returns nothing, so callers cannot keep a
     * handle on the fragment.
     */
    public static void show(FragmentActivity activity, Bundle bundle, SelectListener listener) {
        BasicSingleSelectDialogFragment fragment = (BasicSingleSelectDialogFragment) DialogFragmentShower.showDialog(
                activity, BasicSingleSelectDialogFragment.class, activity.getSupportFragmentManager(), bundle);
        fragment.listener = listener;
    }

    public static Bundle createArguments(String title, String line1, String line2,
                                         ArrayList<ItemData> data, boolean hasShowCancel) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_title", title);
        bundle.putString("extra_line1", line1);
        bundle.putString("extra_line2", line2);
        bundle.putBoolean("extra_has_show_cancel", hasShowCancel);
        // The items are stored as Parcelables, so they travel through ItemData.writeToParcel and
        // CREATOR.
        bundle.putParcelableArrayList("extra_data", data);
        return bundle;
    }


    public interface SelectListener {
        /**
         * Receives the code of the tapped ItemData.
         */
        void onItemSelected(int selectCode);

        /**
         * 点击取消或者back键dismiss
         */
        void onCancelled();

        void onDismissed();
    }

    /**
     * Pairs the code reported to onItemSelected with the label shown in its row.
     */
    public static class ItemData implements Parcelable {
        private int code;
        private String label;

        public ItemData(int code, String label) {
            this.code = code;
            this.label = label;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes code first, then label; the Parcel constructor must read them back in the
            // same order.
            dest.writeInt(this.code);
            dest.writeString(this.label);
        }

        ItemData(Parcel in) {
            this.code = in.readInt();
            this.label = in.readString();
        }

        /**
         * createFromParcel and newArray only delegate to readItem and createItemArray.
         */
        public static final Parcelable.Creator<ItemData> CREATOR = new Parcelable.Creator<ItemData>() {
            public ItemData readItem(Parcel source) {
                return new ItemData(source);
            }

            public ItemData[] createItemArray(int size) {
                return new ItemData[size];
            }

            @Override
            public ItemData createFromParcel(Parcel source) {
                return this.readItem(source);
            }

            @Override
            public ItemData[] newArray(int size) {
                return this.createItemArray(size);
            }
        };

        public int describeContents() {
            return 0;
        }
    }
}
