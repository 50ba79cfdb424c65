/*
 * Shows recollections stored in Realm as a list, in one of two modes chosen by whether a contact
 * uri was passed in the arguments. With no uri it shows one row per group, using each group's
 * latest item, newest group first. With a uri it shows one row per item of the matching group.
 * onViewCreated reads the arguments, runs the query, attaches a change listener that redraws the
 * rows and the empty view, and registers with EventBus; onDestroyView undoes both. Taps on rows
 * come back to onClick, which opens either a list scoped to one contact or the pager at the tapped
 * position.
 */
package com.zenrimex.cyvabex;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenrimex.cyvabex.base.LazyLoadFragment;
import com.zenrimex.cyvabex.contact.ContactsUtils;
import com.zenrimex.cyvabex.doodle.DoodleFiles;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.image.RoundedCornersTransformation;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.realm.RecollectionGroup;
import com.zenrimex.cyvabex.realm.RecollectionItem;
import com.zenrimex.cyvabex.realm.TextHolder;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;
import com.cyvabex.ui.LanguageUtil;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;
import com.cyvabex.view.CircleButton;

import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.io.File;
import java.text.DateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the single click listener for every row view; onClick tells the two modes apart by the
 * type of object stored in the view's tag.
 */
public class RecollectionListFragment extends LazyLoadFragment implements View.OnClickListener {

    @BindView(R.id.text_view_empty)
    View mEmptyView;
    @BindView(R.id.list)
    RecyclerView mRecyclerView;

    /**
     * Live query results. In all-groups mode each element is one row; in single-contact mode only
     * the first group's items are used.
     */
    private RealmResults<RecollectionGroup> recollections;
    /**
     * Taken once in onViewCreated from the first matching group. It stays null when no group
     * matches, and the adapter then reports zero rows.
     */
    private RealmList<RecollectionItem> items;
    private RecollectionAdapter adapter;
    private DateFormat dateFormat;
    // use for item clicking
    private String contactUri;
    private String defaultName;
    /**
     * Gates setActionBarTitle, so the title is changed only when RecollectionListActivity hosts
     * the fragment.
     */
    private boolean hostIsListActivity;

    /**
     * With null args no arguments are set, so contactUri stays null and the fragment lists every
     * group.
     */
    public static RecollectionListFragment newInstance(Bundle args) {
        RecollectionListFragment fragment = new RecollectionListFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * These keys must match the ones onViewCreated reads.
     */
    public static Bundle createArguments(String uri, String defaultName) {
        Bundle args = new Bundle();
        args.putString("uri", uri);
        args.putString("default_name", defaultName);
        return args;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recollection_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Computed before the setActionBarTitle calls below, which return early unless this flag
        // is true.
        hostIsListActivity = getActivity() instanceof RecollectionListActivity;
        mRecyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        adapter = new RecollectionAdapter();
        mRecyclerView.setAdapter(adapter);
        // Read before the query, because showsAllUsers() and the query both depend on contactUri.
        Bundle arguments = getArguments();
        if (arguments != null) {
            contactUri = arguments.getString("uri");
            defaultName = arguments.getString("default_name");
        }
        // With no contact uri, every group is listed, keyed on "latestDate" with Sort.DESCENDING,
        // under the generic Memories title. Otherwise only groups whose "uri" equals contactUri
        // are listed.
        if (showsAllUsers()) {
            recollections = realm.where(RecollectionGroup.class).sort("latestDate",
                    Sort.DESCENDING).findAll();
            setActionBarTitle(getString(R.string.Memories));
        } else {
            recollections = realm.where(RecollectionGroup.class).equalTo("uri",
                    contactUri).findAll();
            // Only the first matching group is used. With no match, items stays null and the list
            // shows as empty.
            items = recollections.size() > 0 ? recollections.get(0).getItems()
                    : null;
            setActionBarTitle(buildDisplayName(realm, contactUri, defaultName));
        }
        // The listener's argument is not used: refreshList redraws every row and re-checks the
        // empty view whenever the results change.
        recollections.addChangeListener(results -> refreshList(results));
        // Uses the app's saved locale rather than the system one. It is set here, before the first
        // layout pass binds any row, because bindItem formats each date with it.
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageUtil.getSavedLocale(getContext()));
        updateEmptyView();
        // Paired with EventBus.getDefault().unregister(this) in onDestroyView.
        EventBus.getDefault().register(this);
    }

    private void refreshList(RealmResults<RecollectionGroup> items) {
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * The empty view is shown only at zero rows. For example, a contact whose group has no items
     * gives getItemCount() 0, so the empty view becomes VISIBLE.
     */
    private void updateEmptyView() {
        int visibility = adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE;
        mEmptyView.setVisibility(visibility);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the Realm listener so later data changes no longer touch the adapter or the
        // empty view after the view is gone.
        recollections.removeAllChangeListeners();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reacts only to the text "ServerFriend". In all-groups mode the rows are rebound so their
     * names are rebuilt; in single-contact mode only the title carries a name, so only the title
     * is rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(TextHolder textHolder) {
        if ("ServerFriend".equals(textHolder.text)) {
            if (showsAllUsers()) {
                adapter.notifyDataSetChanged();
            } else {
                setActionBarTitle(buildDisplayName(realm, contactUri, defaultName));
            }
        }
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    // without a contact uri the list shows the memories of all users
    private boolean showsAllUsers() {
        return contactUri == null;
    }

    /**
     * Returns "" for a uri that UserIdUtils rejects. Otherwise it splits the uri into an id type
     * and an id, looks up contact info only for "phone" ids, and passes defaultName as the
     * fallback name, or the bare id when defaultName is empty.
     */
    private String buildDisplayName(Realm realm, String uri, String defaultName) {
        if (!UserIdUtils.isValidUri(uri)) {
            return "";
        }
        String idType = UserIdUtils.getIdTypeName(uri);
        String id = UserIdUtils.getUserId(uri);
        String localDisplayName = UiUtils.getDisplayName(realm, null, idType, id, "phone".equals(idType) ?
                ContactsUtils.getContactInfoByNumber(id) : null, TextUtils.isEmpty(defaultName) ? id : defaultName);
        return localDisplayName;
    }

    /**
     * Does nothing unless the host is the list activity, is an AppCompatActivity and has a support
     * action bar.
     */
    private void setActionBarTitle(String title) {
        if (!hostIsListActivity) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(title);
            }
        }
    }

    // call by setOnClickListener in item view
    @Override
    public void onClick(View v) {
        // The tag's type shows which mode produced the row: bindItem tags groups in all-groups
        // mode and items in single-contact mode.
        Object item = v.getTag();
        if (item instanceof RecollectionItem) {
            // Falls back to position 0 when the secondary tag is missing.
            int currentItem = 0;
            Object tag1 = v.getTag(R.id.view_tag_common_1);
            if (tag1 instanceof Integer) {
                currentItem = (int) tag1;
            }
            // contactUri is the uri of the group being shown, so the pager opens that group at the
            // tapped item.
            RecollectionPagerActivity.start(getContext(), contactUri, currentItem);
        } else if (item instanceof RecollectionGroup) {
            RecollectionGroup group = (RecollectionGroup) item;
            RecollectionItem item1 = group.getLatestItem();
            // Opens another list scoped to the uri of the group's latest item, with the group name
            // as the fallback title name.
            RecollectionListActivity.startWithArgs(getContext(), item1.getUri(), group.getName());
        }
    }

    /**
     * Rows come from recollections when showsAllUsers() is true, otherwise from the single group's
     * items.
     */
    private class RecollectionAdapter extends RecyclerView.Adapter<RecollectionViewHolder> {
        /**
         * Set in createItemViewHolder and used both for the thumbnail height and for the image
         * load size in bindItem.
         */
        private int margin;
        /**
         * Rebuilt each time a holder is created and shared by every later bind.
         */
        private RoundedCornersTransformation cornerTransform;

        @Override
        public RecollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            if (showsAllUsers()) {
                return RecollectionListFragment.this.recollections.size();
            } else {
                return items != null && items.isValid() ? items.size() : 0;
            }

        }

        @Override
        public void onBindViewHolder(RecollectionViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public RecollectionViewHolder createItemViewHolder(ViewGroup parent, int position) {
            margin = getResources().getDimensionPixelOffset(R.dimen.recollection_margin);
            cornerTransform = new RoundedCornersTransformation();
            cornerTransform.setRadius(getResources().getDimensionPixelSize(R.dimen.recollection_corner_size));
            // The item layout provides a play button; the per-user layout may not, which is why
            // playButton is null-checked here.
            int layoutId = showsAllUsers() ? R.layout.item_recollection_for_user :
                    R.layout.item_recollection_item;
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

            final RecollectionViewHolder holder = new RecollectionViewHolder(itemView);
            // Makes the thumbnail square to the list's content width. For example, a list 1080 px
            // wide with a 24 px margin gives 1080 - 48 = 1032 px. This relies on the RecyclerView
            // already having been measured.
            holder.thumbView.getLayoutParams().height = mRecyclerView.getMeasuredWidth() - margin * 2;
            holder.thumbView.setOnClickListener(RecollectionListFragment.this);
            if (holder.playButton != null) {
                holder.playButton.setOnClickListener(RecollectionListFragment.this);
            }
            return holder;
        }

        public void bindItem(final RecollectionViewHolder holder, int pos) {
            // subName stays null in single-contact mode, where only the date is shown.
            String subDate, subName = null;
            RecollectionItem item;
            if (showsAllUsers()) {
                RecollectionGroup group = recollections.get(pos);
                item = group.getLatestItem();
                // The name comes from the latest item's uri, with the group name as the fallback.
                subName = buildDisplayName(realm, item.getUri(), group.getName());
                holder.thumbView.setTag(group);
            } else {
                item = items.get(pos);
                // set tag
                holder.playButton.setTag(item);
                holder.playButton.setTag(R.id.view_tag_common_1, pos);
                holder.thumbView.setTag(item);
                holder.thumbView.setTag(R.id.view_tag_common_1, pos);
            }
            subDate = dateFormat.format(item.getDate());
            int width = mRecyclerView.getMeasuredWidth() - margin * 2;
            // For voice entries, any pending image load on this recycled holder is cleared first,
            // so a late image cannot land over the themed background.
            if ("voice".equals(item.getType())) {
                if (holder.thumbTarget != null) {
                    ImageLoader.with(getContext()).clear(holder.thumbTarget);
                    holder.thumbTarget = null;
                }
                holder.thumbView.setImageDrawable(null);
                holder.thumbView.setBackgroundColor(ThemeDrawables.getThemeColor(getContext()));
                holder.maskView.setVisibility(View.GONE);
                holder.audioView.setVisibility(View.VISIBLE);
            } else {
                holder.maskView.setVisibility(View.VISIBLE);
                holder.audioView.setVisibility(View.GONE);
                File file = new File(DoodleFiles.resolvePath(item.getFileKey()));
                // A new target is made on each bind and kept on the holder, so a later voice bind
                // can cancel it.
                holder.thumbTarget = new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (resource != null && holder.thumbView != null) {
                            holder.thumbView.setImageDrawable(resource);
                        }

                    }
                };
                // Loads a width x width image, centre-cropped with rounded corners, into the
                // target rather than directly into the view.
                ImageLoader.with(getContext()).load(file).override(width, width).centerCrop().transform(cornerTransform).
                        into(holder.thumbTarget);
            }
            // In all-groups mode an empty name moves the date into the name slot and blanks the
            // date line. For example, an invalid uri makes buildDisplayName return "", so the row
            // shows the date as its title.
            if (showsAllUsers() && TextUtils.isEmpty(subName)) {
                subName = subDate;
                subDate = "";
            }
            holder.dateView.setText(subDate);
            if (holder.nameView != null) {
                holder.nameView.setText(subName);
            }
            // The footer is shown only under the last row.
            if (pos == getItemCount() - 1) {
                holder.footerView.setVisibility(View.VISIBLE);
            } else {
                holder.footerView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Looks up each child view by id. A view that the inflated layout lacks is left null, which is
     * why nameView and playButton are checked before use.
     */
    private static class RecollectionViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView dateView;
        TextView nameView;
        View footerView;
        View maskView;
        View audioView;
        CircleButton playButton;
        /**
         * The image load pending for this holder, or null after a voice bind has cleared it.
         */
        SimpleTarget<Drawable> thumbTarget;

        RecollectionViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.thumb);
            nameView = itemView.findViewById(R.id.name);
            dateView = itemView.findViewById(R.id.date);
            footerView = itemView.findViewById(R.id.footer);
            maskView = itemView.findViewById(R.id.mask);
            audioView = itemView.findViewById(R.id.memories_audio);
            playButton = itemView.findViewById(R.id.button_play);
            if (playButton != null) {
                styleButton(playButton, R.drawable.memories_play);
            }
        }

        /**
         * Applies a stroke width of 2, then the normal, pressed, selected and disabled colours
         * from resources, and finally the icon.
         */
        private void styleButton(CircleButton button, int src) {
            Resources res = itemView.getResources();
            button.setStroke(2,
                    res.getColor(
                            R.color.call_menu_default_stroke_color));
            button.setDisabledStroke(2,
                    res.getColor(
                            R.color.call_menu_default_disabled_stroke_color));
            button.setBackgroundNormalColor(
                    res.getColor(
                            R.color.call_menu_default_bg_video_normal_color));
            button.setBackgroundPressedColor(
                    res.getColor(
                            R.color.call_menu_default_bg_pressed_color));
            button.setBackgroundSelectedColor(
                    res.getColor(
                            R.color.call_menu_default_bg_selected_color));
            button.setBackgroundDisabledColor(
                    res.getColor(
                            R.color.call_menu_default_bg_disabled_color));
            button.setImageResource(src);
        }
    }
}
