/*
 * Shows a bottom-sheet list of options and returns the id of the one tapped. The static start
 * method puts a title, two optional lines and an ArrayList of Parcelable ItemData into the Intent.
 * onCreate shows the non-empty texts and fills the RecyclerView through ItemAdapter, with a 12dp
 * header space and an optional cancel footer. It then slides the container in. Every way out
 * except an item tap goes through onBackPressed, which slides the container out and finishes only
 * when that animation ends.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.utils.BottomSlideAnimations;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import java.util.ArrayList;
import java.util.List;

public class BasicSingleSelectActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvLine1)
    TextView tvLine1;
    @BindView(R.id.tvLine2)
    TextView tvLine2;
    @BindView(R.id.view_line)
    View mLine;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.view_dialog_root_view)
    View container;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_basic_single_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BottomSlideAnimations.slideIn(this, container);

        String title = getIntent().getStringExtra("extra_title");
        // An empty title also hides the divider view mLine.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }

        String line1 = getIntent().getStringExtra("extra_line1");
        // Each extra line is shown only when its text is non-empty. Otherwise it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(line1)) {
            tvLine1.setText(line1);
            tvLine1.setVisibility(View.VISIBLE);
        }

        String line2 = getIntent().getStringExtra("extra_line2");
        if (!TextUtils.isEmpty(line2)) {
            tvLine2.setText(line2);
            tvLine2.setVisibility(View.VISIBLE);
        }

        // Defaults to true, and start never sets it, so launches through start always get the
        // cancel footer.
        boolean hasShowCancel = getIntent().getBooleanExtra("extra_has_show_cancel", true);
        List<ItemData> items = getIntent().getParcelableArrayListExtra("extra_data");

        ItemAdapter adapter = new ItemAdapter(items);
        adapter.addHeaderView(createHeaderSpace());
        if (hasShowCancel) {
            adapter.addFooterView(createFooterView());
        } else {
            // Without the footer, a bottom margin from jcconference_dialog_margin_bottom_offset
            // keeps space below the list. The cast requires the RecyclerView's parent to be a
            // LinearLayout.
            LinearLayout.LayoutParams recyclerParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            recyclerParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.jcconference_dialog_margin_bottom_offset);
            recyclerView.setLayoutParams(recyclerParams);
        }
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // finish is deferred to onAnimationEnd so the slide-out can play. No result is set on this
        // path, so the caller gets RESULT_CANCELED.
        BottomSlideAnimations.slideOut(this, container, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the footer's cancel button, whose listener is set in createFooterView.
        onBackPressed();
    }

    @OnClick(R.id.layout_dismiss)
    void dismiss() {
        onBackPressed();
    }

    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "BasicSingleSelectActivity";
    }

    @Override
    protected boolean isDismissLayoutEnabled() {
        return true;
    }

    private View createHeaderSpace() {
        Space space = new Space(this);
        space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 12f)));
        return space;
    }

    private View createFooterView() {
        View view = View.inflate(this, R.layout.footer_info_settings, null);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item means there is no data at this position, so the tap is ignored.
        ItemData item = (ItemData) adapter.getItem(position);
        if (item == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("extra_select_id", item.id);
        // The result carries only the item's id, which the caller reads back with getSelectedId.
        setResult(RESULT_OK, intent);
        // Finishes directly, skipping the slide-out animation that the other exits play.
        finish();
    }

    class ItemAdapter extends BaseQuickAdapter<ItemData, BaseViewHolder> {

        ItemAdapter(List<ItemData> dataList) {
            super(R.layout.row_item_basic_single_select, dataList);
        }

        @Override
        protected void convert(BaseViewHolder helper, ItemData item) {
            bindItem(helper, item);
        }

        /**
         * Each bind sets the row text to the theme color and gives the row a theme circle drawable
         * as its background.
         */
        protected void bindItem(BaseViewHolder helper, ItemData data) {
            helper.setText(R.id.tvItem, data.text)
                    .setTextColor(R.id.tvItem, ThemeDrawables.getThemeColor(mContext));

            View itemView = helper.itemView;
            ViewCompat.setBackground(itemView, ThemeDrawables.createThemeCircleDrawable(mContext));
        }
    }

    public static int getSelectedId(Intent data) {
        // Returns -1 when extra_select_id is absent, so an item whose id is -1 looks the same as
        // no selection.
        return data.getIntExtra("extra_select_id", -1);
    }

    /**
     * userData may be a Fragment, an Activity or another Context. The first two start for a
     * result. A plain Context starts without one, so requestCode and the selected id are not
     * returned. dataList must really be an ArrayList because of the cast below.
     */
    public static void start(Object userData, String title, String line1, String line2, List<ItemData> dataList, int requestCode) {
        Context context;
        boolean inFragment = userData instanceof Fragment;
        if (inFragment) {
            context = ((Fragment) userData).getContext();
        } else if (userData instanceof Activity) {
            context = (Context) userData;
        } else {
            context = (Context) userData;
        }
        Intent intent = new Intent()
                .setClass(context, BasicSingleSelectActivity.class)
                .putExtra("extra_title", title)
                .putExtra("extra_line1", line1)
                .putExtra("extra_line2", line2)
                .putParcelableArrayListExtra("extra_data", (ArrayList<? extends Parcelable>) dataList);

        if (inFragment) {
            ((Fragment) userData).startActivityForResult(intent, requestCode);
        } else if (userData instanceof Activity) {
            ((Activity) userData).startActivityForResult(intent, requestCode);
        } else {
            ((Context) userData).startActivity(intent);
        }
    }

    /**
     * One option passed through the Intent. id is what a selection returns, and text is what the
     * row shows.
     */
    public static class ItemData implements Parcelable {
        private int id;
        private String text;

        public ItemData(int id, String text) {
            this.id = id;
            this.text = text;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order, int id then String text, must match the read order in the Parcel
            // constructor.
            dest.writeInt(id);
            dest.writeString(text);
        }

        public static final Creator<ItemData> CREATOR = new Creator<ItemData>() {
            @Override
            public ItemData createFromParcel(Parcel in) {
                return new ItemData(in);
            }

            @Override
            public ItemData[] newArray(int size) {
                return new ItemData[size];
            }
        };

        ItemData(Parcel in) {
            id = in.readInt();
            text = in.readString();
        }
    }

}
