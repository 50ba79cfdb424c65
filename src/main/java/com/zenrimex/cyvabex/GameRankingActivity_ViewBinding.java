/*
 * Connects the ranking screen's layout to the activity. The constructor finds each required view
 * in source, stores it in the activity's fields, and hooks four of them to the activity's click
 * handlers. unbind undoes both, nulling the fields and detaching the listeners, and may run only
 * once per binding.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

public class GameRankingActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. unbind sets it to null, which is how a second unbind is detected.
     */
    private GameRankingActivity target;

    /**
     * The clickable views are kept here so unbind can remove their listeners after the activity's
     * fields are cleared.
     */
    private View retryView;

    private View quitView;

    private View shareView;

    private View challengeView;

    public GameRankingActivity_ViewBinding(final GameRankingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is absent or the view is of another type; the
        // quoted text names the field in that error.
        target.mAddMoreFriendText = Utils.findRequiredViewAsType(source, R.id.add_more_friend_text, "field 'mAddMoreFriendText'", TextView.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
        target.mGameScoreMyMax = Utils.findRequiredViewAsType(source, R.id.game_score_my_max, "field 'mGameScoreMyMax'", TextView.class);
        target.mGameScorePeerMax = Utils.findRequiredViewAsType(source, R.id.game_score_peer_max, "field 'mGameScorePeerMax'", TextView.class);
        target.mGameResultLabel = Utils.findRequiredViewAsType(source, R.id.result_label, "field 'mGameResultLabel'", TextView.class);
        target.mTotalScore = Utils.findRequiredViewAsType(source, R.id.total_score, "field 'mTotalScore'", TextView.class);
        target.mRanking = Utils.findRequiredViewAsType(source, R.id.ranking, "field 'mRanking'", TextView.class);
        target.mAvatarMe = Utils.findRequiredViewAsType(source, R.id.avatar_me, "field 'mAvatarMe'", ImageView.class);
        target.mAvatarPeer = Utils.findRequiredViewAsType(source, R.id.avatar_peer, "field 'mAvatarPeer'", ImageView.class);
        target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.ranking_list, "field 'mRecyclerView'", RecyclerView.class);
        // The retry view is stored as a plain View, so no cast follows, unlike the quit, share and
        // challenge views.
        view = Utils.findRequiredView(source, R.id.retry, "field 'mRetry' and method 'retry'");
        target.mRetry = view;
        retryView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // calls retry only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.retry();
            }
        });
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.quit, "field 'mQuit' and method 'onQuit'");
        // The view is looked up once and then cast, so the field and the click listener share the
        // same object.
        target.mQuit = Utils.castView(view, R.id.quit, "field 'mQuit'", CircleButton.class);
        quitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onQuit();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_share, "field 'mTvShare' and method 'onShare'");
        target.mTvShare = Utils.castView(view, R.id.tv_share, "field 'mTvShare'", TextView.class);
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShare();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_challenge_friends, "field 'mTvChallenge' and method 'onChallenge'");
        target.mTvChallenge = Utils.castView(view, R.id.btn_challenge_friends, "field 'mTvChallenge'", TextView.class);
        challengeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChallenge();
            }
        });
    }

    @Override
    public void unbind() {
        GameRankingActivity target = this.target;
        // A second call throws rather than passing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so the binding no longer holds the activity.
        this.target = null;

        target.mAddMoreFriendText = null;
        target.mName = null;
        target.mGameScoreMyMax = null;
        target.mGameScorePeerMax = null;
        target.mGameResultLabel = null;
        target.mTotalScore = null;
        target.mRanking = null;
        target.mAvatarMe = null;
        target.mAvatarPeer = null;
        target.mAvatar = null;
        target.mRecyclerView = null;
        target.mRetry = null;
        target.mProgressBar = null;
        target.mQuit = null;
        target.mTvShare = null;
        target.mTvChallenge = null;

        // The listeners are removed so the views stop holding references back to the activity.
        retryView.setOnClickListener(null);
        retryView = null;
        quitView.setOnClickListener(null);
        quitView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        challengeView.setOnClickListener(null);
        challengeView = null;
    }
}
