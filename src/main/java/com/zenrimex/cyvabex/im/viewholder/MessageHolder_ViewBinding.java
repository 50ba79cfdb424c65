/*
 * Attaches MessageHolder's fields and listeners from a row view. The avatar, content, failure icon
 * and checkbox are looked up optionally, and their listeners are attached only when the view is
 * present. The name, date, state icon and view_item are required and fail binding if absent.
 * Clicks on avatar, content, failure icon and row all route to onViewClick, and the checkbox
 * routes to onMultipleCheck. Content also forwards long press and touch, and the row forwards
 * touch to onTouch.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

/**
 * 消息页ItemHolder的Binding
 */
public class MessageHolder_ViewBinding implements Unbinder {
    private MessageHolder holder;

    /**
     * References kept for the views that received listeners, so unbind can drop them.
     */
    private View contentView;
    private View viewItem;
    private View avatarView;
    private View failedView;
    private View checkBoxView;

    /**
     * Binding构造函数
     */
    @SuppressLint("ClickableViewAccessibility")
    public MessageHolder_ViewBinding(final MessageHolder holder, View view) {
        this.holder = holder;

        View iv_avatar = view.findViewById(R.id.iv_avatar);
        holder.ivAvatar = butterknife.internal.Utils.castView(iv_avatar, R.id.iv_avatar, "field 'ivAvatar'", AvatarView.class);
        if (iv_avatar != null) {
            avatarView = iv_avatar;
            // The debouncing listener filters rapid repeated clicks before onViewClick runs.
            avatarView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    holder.onViewClick(p0);
                }
            });
        }
        // Required lookups throw if the view is missing or of the wrong type.
        holder.tvName = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_name, "field 'tvName'"
                , TextView.class);
        holder.tvDate = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_date, "field 'tvDate'"
                , TextView.class);
        View mContent = view.findViewById(R.id.content);
        holder.content = mContent;
        if (mContent != null) {
            contentView = mContent;
            contentView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    holder.onViewClick(p0);
                }
            });
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View p0) {
                    return holder.onLongClickContent();
                }
            });
            // Forwards onContentTouch's result, which is false, so click and long press still
            // fire.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View p0, MotionEvent p1) {
                    return holder.onContentTouch(p1);
                }
            });
        }
        holder.ivState = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.iv_state, "field 'ivState'"
                , ImageView.class);
        View iv_failed = view.findViewById(R.id.iv_failed);
        holder.ivFailed = butterknife.internal.Utils.castView(iv_failed, R.id.iv_failed, "field 'ivFailed'", ImageView.class);
        if (iv_failed != null) {
            failedView = iv_failed;
            failedView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    holder.onViewClick(p0);
                }
            });
        }
        View select_more_check_box = view.findViewById(R.id.select_more_check_box);
        holder.checkBox = butterknife.internal.Utils.castView(select_more_check_box, R.id.select_more_check_box, "field 'checkBox'", CheckBox.class);
        if (select_more_check_box != null) {
            checkBoxView = select_more_check_box;
            checkBoxView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    holder.onMultipleCheck(p0);
                }
            });
        }
        // view_item is required, so every row layout must contain it.
        viewItem = butterknife.internal.Utils.findRequiredView(view, R.id.view_item, "method 'onTouch'");
        viewItem.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                holder.onViewClick(p0);
            }
        });
        // Row touches reach holder.onTouch, which posts MessageRowTouchedEvent on ACTION_DOWN.
        viewItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return holder.onTouch(p1);
            }

        });
    }

    @Override
    public void unbind() {
        contentView = null;
        viewItem = null;
        avatarView = null;
        failedView = null;
        checkBoxView = null;
    }
}
