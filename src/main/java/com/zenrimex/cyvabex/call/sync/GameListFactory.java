package com.zenrimex.cyvabex.call.sync;

import android.content.Context;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.bean.GameListBean;
import com.cyvabex.R;

import java.util.List;

public class GameListFactory {

    /**
     * Builds the fixed game list in display order. The first entry has no URL. Only the last two
     * entries carry the vip flag, which is true in CyvaBex mode, or in kids mode while the app is
     * in the foreground.
     */
    public static List<GameListBean> createGameList(Context context) {
        boolean vip = App.isCyvaBexMode() || App.isKidsMode() && App.isForegroundSafe(context);
        return com.google.common.collect.Lists.newArrayList(
                new GameListBean(null, "0", R.drawable.ic_flappy_santa, context.getString(R.string.fly_santa_game), false),
                new GameListBean("http://static.games.example/games/hexagon/index.html", "5", R.drawable.ic_game_hexagon, context.getString(R.string.HexagonFight), false),
                new GameListBean("http://static.games.example/games/color_word/index.html", "3", R.drawable.ic_word_color, context.getString(R.string.world_color), false),
                new GameListBean("http://static.games.example/games/ludo/index.html", "6", R.drawable.ic_game_ludo, context.getString(R.string.ludo_win), false),
                new GameListBean("http://static.games.example/games/spacebuster/index.html", "2", R.drawable.ic_space_buster, context.getString(R.string.space_buster), vip),
                new GameListBean("https://www.vendor.example/app/h5/index.html", "1", R.drawable.ic_puzzle, context.getString(R.string.puzzle_game), vip)
        );
    }
}
