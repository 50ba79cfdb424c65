package com.zenrimex.cyvabex.call.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.bean.GameListBean;
import com.cyvabex.R;

import java.util.List;

public class ChooseGameAdapter extends BaseQuickAdapter<GameListBean, BaseViewHolder> {
    public ChooseGameAdapter(List<GameListBean> data) {
        super(R.layout.adapter_choose_game, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameListBean item) {
        bindGame(helper, item);
    }

    /**
     * The badge uses the kids icon only in kids mode while the app is in the foreground. Otherwise
     * it uses the VIP icon in CyvaBex mode, or no image (0). It is shown only for games that need
     * premium.
     */
    protected void bindGame(BaseViewHolder helper, GameListBean item) {
        helper.setText(R.id.atv_choose_game, item.getGameName())
                .setImageResource(R.id.aiv_choose_game, item.getGameImgRes())
                .setImageResource(R.id.aiv_premium, App.isKidsMode() && App.isForegroundSafe(mContext)
                        ? R.drawable.ic_kids_vip : (App.isCyvaBexMode() ? R.drawable.ic_vip : 0))
                .setGone(R.id.aiv_premium, item.isNeedPremium())
                .setVisible(R.id.aiv_btn_new, item.isShowNew());
    }
}
