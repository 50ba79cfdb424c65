/*
 * A popup menu fragment, laid over the activity content, that shows a card of items with an arrow
 * aimed at an icon and reports the picked position through a PublishSubject. onActivityCreated
 * reads the icon's location and size, the items, the menu type and the alignment from the
 * arguments. It then picks a layout manager and padding, binds the adapter and positions the card
 * and arrow. Tapping an item sets itemClicked, emits its position and removes the fragment. A
 * backdrop tap or back press only removes it, and onDestroyView then signals an error; the subject
 * must be set before the menu closes for either signal to reach anyone.
 */
package com.zenrimex.cyvabex.doodle.dialog;

import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.cyvabex.ui.UiUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.dialog.InterceptKeyLinearLayout;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.fix.FixGridLayoutManager;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.utils.ColorUtils2;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.LayoutDirectionUtils;
import com.cyvabex.R;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class DoodleMenuDialogFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.doodle_menu_content)
    InterceptKeyLinearLayout mContent;
    @BindView(R.id.doodle_menu_content_view)
    CardView mContentView;
    @BindView(R.id.doodle_menu_rcl)
    RecyclerView mDoodleMenuRcl;
    @BindView(R.id.doodle_menu_arrow)
    ImageView mDoodleArrow;

    /**
     * Index 0 is the icon's x and index 1 its y, in the same coordinates as the screen width and
     * display height they are subtracted from.
     */
    private int[] iconLocation;
    /**
     * Only index 0, the width, is read, to find the icon's horizontal centre.
     */
    private int[] iconSize;
    /**
     * Gets one position or one error per showing; while it is null, both signals are skipped.
     */
    private PublishSubject<Integer> selectSubject;
    /**
     * Lets onDestroyView tell a selection apart from a plain dismissal.
     */
    private boolean itemClicked;
    /**
     * True anchors the card at the bottom end with the arrow measured from the right; false
     * anchors it at the bottom start.
     */
    private boolean alignRight;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_doodle_menu;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // requireArguments throws if no arguments were set, so the caller must always supply them.
        Bundle arguments = requireArguments();
        iconLocation = arguments.getIntArray("extra_icon_view_loc");
        iconSize = arguments.getIntArray("extra_icon_view_size");
        List<DoodleMenuBean> list = arguments.getParcelableArrayList("extra_item");
        alignRight = arguments.getBoolean("extra_right", false);
        // Type 1, the default, gives a horizontal row, 2 a five-column grid and any other value a
        // vertical list.
        int menuType = arguments.getInt("extra_type", 1);
        if (menuType == 1) {
            mDoodleMenuRcl.setLayoutManager(new FixLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        } else if (menuType == 2) {
            mDoodleMenuRcl.setLayoutManager(new FixGridLayoutManager(getContext(), 5));
        } else {
            mDoodleMenuRcl.setLayoutManager(new FixLinearLayoutManager(getContext()));
        }
        // Type 3 gets 8dp of vertical padding only; every other type gets 10dp on all sides.
        if (menuType == 3) {
            mDoodleMenuRcl.setPadding(0, DensityUtils.dpToPx(getContext(), 8.0F), 0, DensityUtils.dpToPx(getContext(), 8.0F));
        } else {
            int padding = DensityUtils.dpToPx(getContext(), 10.0F);
            mDoodleMenuRcl.setPadding(padding, padding, padding, padding);
        }
        DoodleMenuAdapter adapter = new DoodleMenuAdapter(list);
        mDoodleMenuRcl.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // Must run after the arguments are read, since it uses iconLocation, iconSize and
        // alignRight.
        updateArrowLayout();
        // InterceptKeyLinearLayout only gets onKeyPreIme while focused, so focus is what lets back
        // reach onLayoutDismiss.
        mContent.setFocusableInTouchMode(true);
        mContent.requestFocus();
        mContent.setOnBackListener(this::onLayoutDismiss);
    }

    @Override
    public void onDestroyView() {
        // Any removal not caused by an item click, such as back or a backdrop tap, reports
        // cancellation before the view is torn down.
        if (!itemClicked) {
            notifyCancelled();
        }
        super.onDestroyView();
    }

    @OnClick(R.id.doodle_menu_content)
    void onLayoutDismiss() {
        // Removes whatever fragment in the parent manager has this fragment's tag.
        dismiss(getParentFragmentManager(), getTag());
    }

    protected boolean isDimmed() {
        return false;
    }

    // Places the menu card and the arrow so that the arrow points at the icon that opened the menu.
    private void updateArrowLayout() {
        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        LinearLayout.LayoutParams arrowLayoutParams = (LinearLayout.LayoutParams) mDoodleArrow.getLayoutParams();
        int dp16 = DensityUtils.dpToPx(getContext(), 16.0F);
        if (alignRight) {
            mContent.setGravity(Gravity.BOTTOM | Gravity.END);
            contentLayoutParams.rightMargin = dp16;
            // Both the absolute and the relative margin are set; relative margins only exist from
            // API 17, and older releases read rightMargin alone.
            if (AndroidVersion.isApi17OrLater()) {
                contentLayoutParams.setMarginEnd(dp16);
            }
            // The margin runs from the screen's right edge to 8dp short of the icon centre.
            // Example: screen 1080, icon x 900, width 96, 8dp = 24px gives 1080 - 900 - 48 - 24 =
            // 108px. In RTL the end is the left edge, so the distance is measured from x = 0
            // instead.
            int arrowMargin = UiUtils.getScreenWidth(getContext()) - iconLocation[0] - iconSize[0] / 2 - DensityUtils.dpToPx(getContext(), 8.0F);
            if (UiUtils.isRtl(getContext())) {
                arrowMargin = iconLocation[0] + iconSize[0] / 2 - DensityUtils.dpToPx(getContext(), 8.0F);
            }
            arrowLayoutParams.rightMargin = arrowMargin;
            if (AndroidVersion.isApi17OrLater()) {
                arrowLayoutParams.setMarginEnd(arrowMargin);
            }
        } else {
            mContent.setGravity(Gravity.BOTTOM);
            contentLayoutParams.leftMargin = dp16;
            if (AndroidVersion.isApi17OrLater()) {
                contentLayoutParams.setMarginStart(dp16);
            }
            // The margin puts the arrow 8dp before the icon centre. Example: x 100, width 96, 8dp
            // = 24px gives 100 + 48 - 24 = 124px. In RTL the start is the right edge, so the
            // mirrored distance is used.
            int arrowMargin = iconLocation[0] + iconSize[0] / 2 - DensityUtils.dpToPx(getContext(), 8.0F);
            if (UiUtils.isRtl(getContext())) {
                arrowMargin = UiUtils.getScreenWidth(getContext()) - iconLocation[0] - iconSize[0] / 2 - DensityUtils.dpToPx(getContext(), 8.0F);
            }
            arrowLayoutParams.leftMargin = arrowMargin;
            if (AndroidVersion.isApi17OrLater()) {
                arrowLayoutParams.setMarginStart(arrowMargin);
            }
        }
        mContentView.setLayoutParams(contentLayoutParams);
        // With the content bottom-anchored, this is the distance from the display bottom to the
        // icon's top plus 10dp. Example: height 2400, icon y 2200, 10dp = 30px gives 230px.
        arrowLayoutParams.bottomMargin = UiUtils.getDisplayMetrics(getContext()).heightPixels - iconLocation[1] + DensityUtils.dpToPx(getContext(), 10.0F);
        mDoodleArrow.setLayoutParams(arrowLayoutParams);
    }

    public PublishSubject<Integer> getSelectSubject() {
        return selectSubject;
    }

    public void setSelectSubject(PublishSubject<Integer> selectSubject) {
        this.selectSubject = selectSubject;
    }

    private void emitSelection(Integer selection) {
        if (selectSubject != null) {
            // Emits the position and then completes, ending the stream for its subscribers.
            selectSubject.onNext(selection);
            selectSubject.onComplete();
        }
    }

    // Signals that the menu was closed without a selection.
    private void notifyCancelled() {
        if (selectSubject != null) {
            // Subscribers get an MtcException error instead of a position.
            selectSubject.onError(new MtcException());
            selectSubject.onComplete();
        }
    }

    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Adds the menu on top of the activity's content view instead of in a dialog window;
        // commitAllowingStateLoss lets this run after state was saved, though the addition can
        // then be lost on restore.
        ft.add(android.R.id.content, this, tag);
        ft.commitAllowingStateLoss();
    }

    private static void dismiss(FragmentManager fragmentManager, String tag) {
        // Static and tag-based, so it removes whichever fragment is registered under the tag; if
        // none is found, nothing happens.
        Fragment prev = fragmentManager.findFragmentByTag(tag);
        if (prev == null) return;
        fragmentManager.beginTransaction().remove(prev).commitAllowingStateLoss();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Set before dismissing, so onDestroyView does not also report cancellation.
        itemClicked = true;
        emitSelection(position);
        onLayoutDismiss();
    }

    public String getMenuTag() {
        return "doodleMenu";
    }

    /**
     * Maps each bean's item type to a layout: 1 is an icon, 2 a colour swatch and 3 an icon with a
     * label.
     */
    private static class DoodleMenuAdapter extends BaseMultiItemQuickAdapter<DoodleMenuBean, BaseViewHolder> {

        public DoodleMenuAdapter(List<DoodleMenuBean> data) {
            super(data);
            addItemType(1, R.layout.item_doodle_menu_icon);
            addItemType(2, R.layout.item_doodle_menu_color);
            addItemType(3, R.layout.item_doodle_menu_text);
        }

        @Override
        protected void convert(BaseViewHolder helper, DoodleMenuBean item) {
            // Icon items also copy the bean's selected flag onto the item view's selected state.
            if (helper.getItemViewType() == 1) {
                helper.setImageResource(R.id.doodle_menu_icon, item.getImageResId());
                helper.getView(R.id.doodle_menu_item).setSelected(item.isSelected());
            } else if (helper.getItemViewType() == 2) {
                // Colour items pick the selected or the normal swatch drawable, then tint it with
                // the bean's colour.
                Drawable drawable = AppCompatResources.getDrawable(mContext, item.isSelected() ? R.drawable.doodle_color_selected : R.drawable.doodle_color_normal);
                drawable = DrawableUtils.tintDrawableCopy(drawable, item.getTintColor());
                helper.setImageDrawable(R.id.doodle_menu_icon, drawable);
            } else {
                // Every other view type, 3 included, shows both the icon and the label text.
                helper.setImageResource(R.id.doodle_menu_icon, item.getImageResId())
                        .setText(R.id.doodle_menu_text, item.getText());
            }
        }
    }
}
