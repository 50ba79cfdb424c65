/*
 * Shows the ringtones for one kind (call or IM) as a radio list and tracks which row is selected.
 * loadRingtones builds the list once in the constructor: the VIP entries, then the free entries
 * from resource arrays, then two trailing rows for the system and custom pickers. RecyclerView
 * calls getItemViewType and bindViewHolder to draw each row. A click goes to the listener, which
 * calls setSelectedIndex, and the adapter then rebinds every row. createItem writes a picked
 * system or custom sound into one of the two trailing rows. selectedIndex, initialIndex,
 * systemIndex and customIndex all index into items.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrimex.cyvabex.App;
import com.cyvabex.R;
import com.cyvabex.ui.RingtonePlayer;

import java.util.List;

public class RingtoneAdapter extends RecyclerView.Adapter {
    private RingtoneSelectListener listener;
    private Context context;
    private int ringtoneType;
    /**
     * Stays -1 when no stored ringtone matches any row and the stored type is neither system nor
     * custom.
     */
    private int selectedIndex = -1;
    private int initialIndex = -1;
    /**
     * Both are set once in loadRingtones; with 3 VIP and 2 free entries, systemIndex is 5 and
     * customIndex is 6, the last two positions.
     */
    private int systemIndex = -1;
    private int customIndex = -1;

    private List<Ringtone2> items = com.google.common.collect.Lists.newArrayList();

    static class RingtoneViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.subtitle)
        TextView subTitle;
        @BindView(R.id.radio_button)
        RadioButton radioButton;

        @BindView(R.id.vip)
        ImageView vip;

        RingtoneViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    RingtoneAdapter(Context context, int ringtoneType) {
        this.context = context;
        this.ringtoneType = ringtoneType;
        loadRingtones();
    }

    /**
     * A null uri becomes the "system_ringtone_none" key with the None title. The result comes from
     * the chained setters on the row at systemIndex for TYPE_RINGTONE, and on the row at
     * customIndex for any other type.
     */
    Ringtone2 createItem(Uri uri, int type) {
        String uriOrKey;
        String title;
        if (uri != null) {
            uriOrKey = uri.toString();
            title = resolveTitle(uri, type);
        } else {
            uriOrKey = "system_ringtone_none";
            title = context.getString(R.string.None);
        }
        return (type == RingtoneManager.TYPE_RINGTONE ? items.get(systemIndex) : items.get(customIndex)).setUriOrKey(uriOrKey).setTitle(title);
    }

    /**
     * Only the picker rows are refreshed here. Clicks on library rows are redrawn by the
     * notifyDataSetChanged in onItemClicked instead.
     */
    void setSelectedIndex(int selectedIndex) {
        int lastSelectedIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        // 本地铃声与自定义铃声单选
        if (selectedIndex == systemIndex || selectedIndex == customIndex) {
            notifyItemChanged(lastSelectedIndex);
            notifyItemChanged(selectedIndex);
        }
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    int getSystemIndex() {
        return systemIndex;
    }

    int getCustomIndex() {
        return customIndex;
    }

    /**
     * selectedIndex must be a valid position here; at -1, List.get throws
     * IndexOutOfBoundsException.
     */
    Ringtone2 getSelectedItem() {
        return items.get(selectedIndex);
    }

    /**
     * This is true while the selection still equals the one found at load time, so the fragment
     * reports no pending change for this type.
     */
    boolean isNoneSelected() {
        return initialIndex == selectedIndex;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row before the last two is a library ringtone. The last two rows take their view
        // type from their own type field: TYPE_RINGTONE gives 2, and anything else gives 3.
        int ringtoneSize = items.size() - 2;
        if (position < ringtoneSize) {
            return items.get(position).getType() == 3 ? 0 /*付费用户专享铃声*/ : 1/*免费用户仅可使用铃声*/;
        } else if (items.get(position).getType() == RingtoneManager.TYPE_RINGTONE) {
            return 2;/*系统铃声*/
        } else {
            return 3;/*自定义铃声*/
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RingtoneViewHolder) holder, position);
    }

    public RingtoneViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_item, parent, false);
        return new RingtoneViewHolder(v);
    }

    public void bindViewHolder(RingtoneViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        if (itemType == 0) {
            // 付费用户专享铃声
            Ringtone2 ringtone = items.get(position);
            holder.title.setText(ringtone.getTitle());
            holder.subTitle.setVisibility(View.GONE);

            holder.vip.setTag(ringtone);
            // Kids mode shows the kids badge only while the app is in the foreground. CyvaBex mode
            // shows the standard badge, and any other mode hides it.
            if (App.isKidsMode() && App.isForegroundSafe(context)) {
                holder.vip.setVisibility(View.VISIBLE);
                holder.vip.setImageResource(R.drawable.ic_kids_vip);
            } else if (App.isCyvaBexMode()) {
                holder.vip.setVisibility(View.VISIBLE);
                holder.vip.setImageResource(R.drawable.ic_vip);
            } else {
                holder.vip.setVisibility(View.GONE);
            }
        } else if (itemType == 1) {
            // 免费用户仅可使用铃声
            Ringtone2 ringtone = items.get(position);
            holder.title.setText(ringtone.getTitle());
            holder.subTitle.setVisibility(View.GONE);
            holder.vip.setVisibility(View.GONE);
        } else if (itemType == 2) {
            // 系统铃声
            holder.title.setText(R.string.System_ringtone);
            holder.vip.setVisibility(View.GONE);
            holder.subTitle.setText(items.get(position).getTitle());
            // The placeholder rows carry an empty title and resolveTitle may return null; either
            // way TextUtils.isEmpty hides the subtitle.
            holder.subTitle.setVisibility(TextUtils.isEmpty(items.get(position).getTitle()) ? View.GONE : View.VISIBLE);
        } else if (itemType == 3) {
            // 自定义铃声
            holder.title.setText(R.string.Custom_ringtone);
            holder.vip.setVisibility(View.GONE);
            holder.subTitle.setText(items.get(position).getTitle());
            holder.subTitle.setVisibility(TextUtils.isEmpty(items.get(position).getTitle()) ? View.GONE : View.VISIBLE);
        }

        // Radio state is derived from selectedIndex on every bind, so rebinding is the only way a
        // row's check mark changes.
        holder.radioButton.setChecked(position == selectedIndex);

        // The lambda captures the position from bind time. It stays correct because every click
        // triggers a full rebind.
        holder.itemView.setOnClickListener(v -> onItemClicked(position, v));
    }

    private void onItemClicked(int position, View view) {
        if (null != listener) {
            listener.onRingtoneSelected(position);
            // The listener runs first so that selectedIndex is already updated when all rows are
            // redrawn. Without a listener, clicks do nothing.
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Ringtone2 getItem(int position) {
        return items.get(position);
    }

    void setListener(RingtoneSelectListener listener) {
        this.listener = listener;
    }

    private void loadRingtones() {
        String[] vips;
        String[] frees;
        String[] titles;
        String[] keys;

        // Any ringtoneType other than TYPE_IM uses the call arrays.
        if (ringtoneType == RingtonesActivity.TYPE_IM) {
            vips = context.getResources().getStringArray(R.array.im_vip_ringtone_files);
            frees = context.getResources().getStringArray(R.array.im_free_ringtone_files);
            titles = context.getResources().getStringArray(R.array.im_ringtone_titles);
            keys = context.getResources().getStringArray(R.array.im_ringtone_keys);
        } else {
            vips = context.getResources().getStringArray(R.array.call_vip_ringtone_files);
            frees = context.getResources().getStringArray(R.array.call_free_ringtone_files);
            titles = context.getResources().getStringArray(R.array.call_ringtone_titles);
            keys = context.getResources().getStringArray(R.array.call_ringtone_keys);
        }

        Ringtone2 temp;
        String selectedRingtone = RingtonePlayer.getRingtone(context, ringtoneType);

        // keys and titles are read at the combined index i, so each must hold at least vips.length
        // + frees.length entries. vips and frees are only compared with the stored ringtone.
        for (int i = 0; i < vips.length + frees.length; i++) {
            if (i < vips.length) {
                Ringtone2 ringtone = new Ringtone2(3, keys[i], titles[i]);
                items.add(ringtone);
                // A VIP row's position equals i. If several rows match, the last match wins.
                if (TextUtils.equals(vips[i], selectedRingtone)) {
                    selectedIndex = i;
                }
            } else {
                String key = frees[i - vips.length];
                temp = new Ringtone2(0, keys[i], titles[i]);
                items.add(temp);
                if (TextUtils.equals(key, selectedRingtone)) {
                    // Right after the add, items.size() - 1 equals i, so the free row's position
                    // is used.
                    selectedIndex = items.size() - 1;
                }
            }
        }

        // These are fixed before the two trailing rows are appended, so they point at the
        // positions those rows will take.
        systemIndex = items.size();
        customIndex = systemIndex + 1;

        int selectedType = RingtonePlayer.getRingtoneType(context, ringtoneType);
        // A stored system or custom type overrides any library match found above, and the matching
        // trailing row takes the stored title as both its key and its title.
        if (selectedType == RingtoneManager.TYPE_RINGTONE) {
            selectedIndex = systemIndex;
            items.add(new Ringtone2(RingtoneManager.TYPE_RINGTONE, RingtonePlayer.getRingtoneTitle(context, ringtoneType), RingtonePlayer.getRingtoneTitle(context, ringtoneType)));
        } else {
            items.add(new Ringtone2(RingtoneManager.TYPE_RINGTONE, null, ""));
        }

        if (selectedType == 2) {
            selectedIndex = customIndex;
            items.add(new Ringtone2(2, RingtonePlayer.getRingtoneTitle(context, ringtoneType), RingtonePlayer.getRingtoneTitle(context, ringtoneType)));
        } else {
            items.add(new Ringtone2(2, null, ""));
        }

        // This snapshot of the loaded selection is what isNoneSelected compares against.
        initialIndex = selectedIndex;
    }

    private String resolveTitle(Uri uri, int type) {
        String title = null;

        if (type == RingtoneManager.TYPE_RINGTONE) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            // If RingtoneManager cannot build a Ringtone, the last path segment of the uri is used
            // as the title.
            if (ringtone == null) {
                title = uri.getLastPathSegment();
            } else {
                title = ringtone.getTitle(context);
                // The Ringtone is only needed for its title, so it is stopped at once.
                ringtone.stop();
            }
        } else {
            // Look in storage for a display name
            try {
                // The custom uri is queried for its display name column. The cursor is closed in
                // the finally block even if reading fails.
                Cursor cursor = context.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        // If the cursor is null or has no rows, title stays null.
                        title = cursor.getString(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                // 保留 uri 最后一段为 title
                title = uri.getLastPathSegment();
            }
        }

        return title;
    }

    int indexOfKey(String key) {
        // An empty key and a key with no match both give 0, the first row. Matching ignores case,
        // so "ABC" finds a row whose key is "abc".
        if (TextUtils.isEmpty(key)) {
            return 0;
        }

        for (int i = 0; i < items.size(); i++) {
            if (key.equalsIgnoreCase(items.get(i).getUriOrKey())) {
                return i;
            }
        }

        return 0;
    }

    /**
     * This is implemented by the fragment that hosts the list, which receives the clicked
     * position.
     */
    interface RingtoneSelectListener {
        void onRingtoneSelected(int position);
    }
}
