/*
 * Shows the discover tab as a native list, used when the web discover page cannot be used. When
 * the UI is marked loaded it builds two clickable items, conference and QR scan, and puts them in
 * a RecyclerView. It adds an invite banner as the list header only when ads should be shown. A tap
 * on an item goes from onItemClick to the item's own onClick, which reports the click and then
 * runs the item's action. The QR action goes through DiscoverCameraPermission, which calls back
 * openScanQr or showCameraPermissionTip.
 */
package com.zenrimex.cyvabex.ui.tab.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.ScanQRActivity;
import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.quick.ConfChoiceActivity;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.plus.PremiumGuard;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.view.BadgeView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

import java.util.List;

public class DiscoverFragment extends DiscoverBaseFragment implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Backing list handed to DiscoverAdapter; it is filled in markUiLoaded, not at construction.
     */
    private List<DiscoverItem> items = com.google.common.collect.Lists.newArrayList();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    protected int getTabIndex() {
        return MainActivity.TAB_DISCOVER;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbarMenu();
    }

    @Override
    protected void markUiLoaded() {
        super.markUiLoaded();

        // Each item is an anonymous subclass whose onClick first calls super, which reports the
        // click with the item type (2 here, 5 for QR), and then runs the item's own action.
        items.add(new DiscoverItem(getContext(), 2, R.drawable.ic_discover_conf,
                R.string.discover_conf_title, R.string.discover_conf_summary, 0, false) {
            @Override
            protected void onClick() {
                super.onClick();
                // If a conference call is in progress, the tap returns to it; otherwise it opens
                // the screen for choosing a new one.
                if (ConfManager.getInstance().hasConfCall()) {
                    ConfActivity.start(requireContext(), ConfManager.getInstance().getCurrentConf());
                } else {
                    ConfChoiceActivity.start(requireActivity());
                }
            }
        });
        items.add(new DiscoverItem(getContext(), 5, R.drawable.ic_discover_qrcode,
                R.string.QRcode, R.string.Scan_friend_QRcode, 0, false) {
            @Override
            protected void onClick() {
                super.onClick();
                // The scanner opens only after the camera check passes; the grant may arrive later
                // through onRequestPermissionsResult.
                DiscoverCameraPermission.requestCameraPermission(DiscoverFragment.this);
            }
        });
        final DiscoverAdapter adapter = new DiscoverAdapter(items);

        // The banner is the adapter's header view, so it sits above both items and only appears
        // while ads are shown.
        boolean shouldShowAds = PremiumGuard.shouldShowAds(getContext());
        if (shouldShowAds) {
            adapter.setHeaderView(createBannerView());
        }

        adapter.setOnItemClickListener(this);
        // The layout manager and adapter are set after the items and header exist, so the first
        // layout already includes them.
        mRecyclerView.setLayoutManager(new FixLinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on so that request code 32 can open the scanner or show the tip.
        DiscoverCameraPermission.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    void openScanQr() {
        Intent intent = new Intent(requireContext(), ScanQRActivity.class);
        startActivity(intent);
    }

    void showCameraPermissionTip() {
        Permissions.buildPermissionDialog(requireActivity(),
                getString(R.string.Permission_camera),
                getString(R.string.Permission_content_qr),
                null);
    }

    private View createBannerView() {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.discover_banner, null, false);
        // Tapping anywhere on the banner opens the invite share sheet.
        view.setOnClickListener(this::inviteFriends);

        ImageView bannerImg = view.findViewById(R.id.iv_cyvabex_premium);
        // For example, a 1080px-wide screen asks for a 1080x574 image, since 1080 * 0.532 = 574.56
        // is truncated by the int cast.
        int screenWidth = UiUtils.getScreenWidth(getContext());
        // Banner spans the screen width; height follows the fixed image ratio
        ImageLoader.with(requireContext())
                .load(R.drawable.bg_discover_share)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(screenWidth, (int) (screenWidth * 0.532f))
                .centerCrop()
                .into(bannerImg);
        return view;
    }

    private void inviteFriends(View view) {
        // The invite message joins the "add me" and invite texts, and 2 with the
        // "discoverBannerAddFriends" tag goes into the share parameters. The web page's type 1
        // click builds the same parameters.
        ShareMessage shareMessage = new ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText()).build();
        ShareParams shareParams = new ShareParams.Builder(2,
                "discoverBannerAddFriends", shareMessage).build();
        ShareDialog.showShareSheet(requireActivity(),
                getString(R.string.Invite), shareParams);
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        DiscoverItem discoverItem = (DiscoverItem) baseQuickAdapter.getItem(position);
        // getItem can return null, for example for a position with no item, so such taps are
        // dropped.
        if (discoverItem == null) {
            return;
        }
        discoverItem.onClick();
    }

    public class DiscoverAdapter extends BaseQuickAdapter<DiscoverItem, BaseViewHolder> {
        DiscoverAdapter(List<DiscoverItem> discoverItems) {
            super(R.layout.item_card_discover, discoverItems);
        }


        @Override
        protected void convert(BaseViewHolder helper, DiscoverItem item) {
            bindItem(helper, item);
        }

        /**
         * Only the title, icon and badges are bound; the new-feature badge shows only when
         * isNewFeature is true, and the unread badge only when the count is above 0. Both current
         * items pass 0 and false, so both badges stay hidden.
         */
        protected void bindItem(BaseViewHolder helper, DiscoverItem item) {
            helper.setText(R.id.tvContent, item.getTitleRes())
                    .setGone(R.id.bvNewFeature, item.isNewFeature())
                    .setGone(R.id.bvUnread, item.getUnreadCount() > 0);
            BadgeView badgeView = helper.getView(R.id.bvUnread);
            badgeView.setBadgeCount(item.getUnreadCount());
            VectorCompatTextView content = helper.getView(R.id.tvContent);
            content.setVectorDrawableStart(item.getIconRes());
        }
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }
}
