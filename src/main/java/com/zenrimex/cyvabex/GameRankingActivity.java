/*
 * Shows the end-of-game screen: both players' scores with a won, lost or tie label, the player's
 * stored best score, and the player's rank among friends in a list. handleIntent builds an
 * in-memory record for the player from the intent's score. It then asks the RecordManager for the
 * player's record, the peer's record and the friends' records. Results come back through
 * gameListener, which fills in the total score and rank and hands the sorted list to
 * RankingAdapter. myRecord is shared state: the listener updates its max score, sorting inserts it
 * among the friends, and the adapter rows and the challenge text read it.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.call.game.avatar.AvatarHelper;
import com.zenrimex.cyvabex.call.game.avatar.record.RecordListener;
import com.zenrimex.cyvabex.call.game.avatar.record.RecordManager;
import com.zenrimex.cyvabex.call.game.avatar.record.data.GameRecord;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.passcode.PasscodeManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareImage;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.view.CircleButton;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameRankingActivity extends BaseActivity {

    /**
     * Created in initViews and refilled by the listener each time the friends' records arrive.
     */
    private RankingAdapter rankingAdapter;

    @BindView(R.id.avatar_me)
    ImageView mAvatarMe;
    @BindView(R.id.avatar_peer)
    ImageView mAvatarPeer;

    @BindView(R.id.avatar)
    ImageView mAvatar;

    @BindView(R.id.name)
    TextView mName;

    @BindView(R.id.ranking)
    TextView mRanking;

    @BindView(R.id.total_score)
    TextView mTotalScore;

    @BindView(R.id.retry)
    View mRetry;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    @BindView(R.id.ranking_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.add_more_friend_text)
    TextView mAddMoreFriendText;

    @BindView(R.id.game_score_my_max)
    TextView mGameScoreMyMax;

    @BindView(R.id.game_score_peer_max)
    TextView mGameScorePeerMax;

    @BindView(R.id.result_label)
    TextView mGameResultLabel;

    @BindView(R.id.quit)
    CircleButton mQuit;

    @BindView(R.id.btn_challenge_friends)
    TextView mTvChallenge;

    @BindView(R.id.tv_share)
    TextView mTvShare;

    /**
     * Record source for the current game id. It is replaced in onNewIntent and nulled in
     * onDestroy, and gameListener is moved along with it.
     */
    private RecordManager gameController;

    /**
     * The player's own record for this result. It starts with the intent's score and takes the
     * stored max score once that loads. It is inserted into the sorted friend list, so its index
     * there is the player's rank.
     */
    private GameRecord myRecord;

    /**
     * Incremented by resetViews, which copies it into requestId; the listener callbacks compare
     * the two before touching any view.
     */
    private int requestCount;
    private int requestId;
    private final int defaultRankColor = 0xfff47b00;
    /**
     * ARGB text colors for ranks 1 to 3, indexed by zero-based rank; any lower rank uses
     * defaultRankColor. Used both for the header rank and for the list rows.
     */
    private final int[] rankColors = {0xffffea3a, 0xfff8cd1c, 0xffff9700};

    /**
     * Opens the screen for one finished game. NEW_TASK allows starting from a non-activity
     * context, and SINGLE_TOP with CLEAR_TOP delivers the result to an existing instance through
     * onNewIntent instead of stacking a second one. The extra keys must match those read in
     * onCreate, initViews and handleIntent.
     */
    public static void start(Context context, String peerUserUri, int myScore, int peerScore, String gameId, boolean isSinglePlay) {
        Intent intent = new Intent(context, GameRankingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("my_score", myScore);
        intent.putExtra("peer_score", peerScore);
        intent.putExtra("peer_user_uri", peerUserUri);
        intent.putExtra("game_id", gameId);
        intent.putExtra("is_single", isSinglePlay);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_game_ranking;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before handleIntent starts the fetches, so their callbacks
        // reach this screen.
        gameController = RecordManager.getInstance(getIntent().getStringExtra("game_id"));
        gameController.addListener(gameListener);
        initViews();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // start reuses an instance already on top: the new result may be of another game.
        setIntent(intent);
        // Detaches from the previous game's manager first, so its later callbacks do not write
        // into this screen.
        gameController.removeListener(gameListener);
        gameController = RecordManager.getInstance(intent.getStringExtra("game_id"));
        gameController.addListener(gameListener);
        handleIntent(intent);
    }

    private RecordListener gameListener = new RecordListener() {
        @Override
        public void onRecordsLoaded(boolean success, List<GameRecord> records) {
            // Ignore results of an outdated request
            if (requestId != requestCount) {
                return;
            }
            // Example: friends with best scores 80 and 50, plus my 80, sort to [80 friend, 80 me,
            // 50]. Collections.sort is stable, so my record, appended last, ranks below a friend
            // with an equal score, giving "#2" in rankColors[1].
            if (success && records != null) {
                records.add(myRecord);
                // The comparator subtracts the first record's score from the second's, so higher
                // scores come first.
                Collections.sort(records, (record, other) -> other.getMaxScore() - record.getMaxScore());
                int myRank = records.indexOf(myRecord);
                if (myRank < rankColors.length) {
                    mRanking.setTextColor(rankColors[myRank]);
                } else {
                    mRanking.setTextColor(defaultRankColor);
                }
                mRanking.setText("#" + (myRank + 1));
                // A one-element list holds only my own record, so the adapter gets an empty list
                // and shows neither a header nor any rows.
                rankingAdapter.setItems(records.size() == 1 ? new ArrayList<>() : records);
            } else {
                // A failed or null friend list swaps the spinner for the retry view. The retry
                // view reloads my record and the friend list.
                mProgressBar.setVisibility(View.INVISIBLE);
                mRetry.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRecordLoaded(boolean success, boolean myData, GameRecord record, String peerUri) {
            if (requestId != requestCount) {
                return;
            }
            // A failed or empty fetch of my own record swaps the spinner for the retry view, as a
            // failed friend list does. A failed peer record is dropped.
            if (record == null || !success) {
                if (myData) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mRetry.setVisibility(View.VISIBLE);
                }
                return;
            }
            // The stored max score replaces the intent score in myRecord, so a friend list sorted
            // afterwards and the challenge text both use it. The share button appears only once
            // this record has loaded. A successful peer record changes nothing here.
            if (myData) {
                myRecord.setMaxScore(record.getMaxScore());
                mTotalScore.setText(formatScore(record.getMaxScore()));
                mTvShare.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScoreUpdated(boolean success) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The immersive flags are reapplied on every resume rather than once in onCreate.
        setImmersiveMode();
    }

    private void setImmersiveMode() {
        // SYSTEM_UI_FLAG_IMMERSIVE exists only from API 19, hence the version check.
        if (AndroidVersion.isApi19OrLater()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void initViews() {
        mRecyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        rankingAdapter = new RankingAdapter(this);
        mRecyclerView.setAdapter(rankingAdapter);
        // Read only here, from the intent that created the activity.
        boolean isSinglePlay = getIntent().getBooleanExtra("is_single", false);
        final ViewGroup scoreLayout = findViewById(R.id.layout_game_score);
        // The margin is set on the first global layout, once the view is laid out. The listener
        // removes itself so the body runs only once.
        scoreLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeLayoutListener(scoreLayout, this);
                // The margin is the notch height plus 8 dp, keeping the score row below the notch.
                ViewUtils.setTopMargin(scoreLayout,
                        StatusBarUtils.getNotchHeight(GameRankingActivity.this) + DensityUtils.dpToPx(GameRankingActivity.this, 8.0f));
                // INVISIBLE rather than GONE keeps the row's space in single play.
                scoreLayout.setVisibility(isSinglePlay ? View.INVISIBLE : View.VISIBLE);
            }
        });
        mGameResultLabel.setVisibility(isSinglePlay ? View.INVISIBLE : View.VISIBLE);

        int radius = 1000;
        int buttonShareColor = Color.parseColor("#5cc447");
        ViewCompat.setBackground(mTvChallenge, ThemeDrawables.createFilledDrawable(this, radius, buttonShareColor,
                ThemeDrawables.withAlpha(Color.WHITE, 0.5f)));
        int buttonInviteColor = Color.parseColor("#00BCD4");
        ViewCompat.setBackground(mTvShare, ThemeDrawables.createFilledDrawable(this, radius, buttonInviteColor,
                ThemeDrawables.withAlpha(Color.WHITE, 0.5f)));

        // Falls back to the profile id when no display name is set. The adapter reuses this text
        // for the player's own row.
        String nickName = ProfileManager.getInstance(this).getDisplayName();
        nickName = TextUtils.isEmpty(nickName) ? ProfileManager.getInstance(this).getId() : nickName;
        mName.setText(nickName);

        setupCloseButton(mQuit, R.drawable.image_share_close);
    }

    private void handleIntent(Intent intent) {
        // Clears the previous game's values and advances the request counters before any new fetch
        // starts.
        resetViews();
        int myScore = intent.getIntExtra("my_score", 0);
        int peerScore = intent.getIntExtra("peer_score", 0);
        String uid = ProfileManager.getInstance(this).getUid();
        // A fresh record is made each time, so a reused instance never carries the last game's
        // score.
        myRecord = new GameRecord();
        myRecord.setUserUri(uid);
        myRecord.setGameId(gameController.getGameId());
        myRecord.setMaxScore(myScore);

        String peerUserUri = intent.getStringExtra("peer_user_uri");
        // A missing peer becomes an empty string, so the fetch and avatar calls get a non-null id.
        if (peerUserUri == null) {
            peerUserUri = "";
        }
        fetchMyRecord();
        gameController.fetchUserRecord(peerUserUri);
        loadFriendList();
        // Both the header avatar and the player's side of the score row show the player's own
        // avatar.
        AvatarHelper.setAvatar(mAvatar, uid);
        AvatarHelper.setAvatar(mAvatarMe, uid);
        AvatarHelper.setAvatar(mAvatarPeer, peerUserUri);
        showResult(myScore, peerScore);
    }

    private void fetchMyRecord() {
        gameController.fetchRecord();
    }

    /**
     * Shows the spinner and hides the retry view, then collects friend uids from the local realm
     * and asks for their records. The answer arrives in onRecordsLoaded.
     */
    private void loadFriendList() {
        mProgressBar.setVisibility(View.VISIBLE);
        mRetry.setVisibility(View.GONE);
        // Selects friends whose relationType is 13, excluding the player's own uid.
        RealmResults<ServerFriend> friendList = realm.where(ServerFriend.class)
                .equalTo("relationType", Integer.valueOf(13))
                .notEqualTo("uid", ProfileManager.getInstance(this).getUid())
                .findAll();
        List<String> uids = new ArrayList<>();
        for (ServerFriend contact : friendList) {
            String uid = contact.getUid();
            // Entries whose uid fails UserIdUtils.isUid are skipped.
            if (UserIdUtils.isUid(uid)) {
                uids.add(uid);
            }
        }
        gameController.fetchUserRecords(uids);
    }

    private void resetViews() {
        requestId = ++requestCount;
        mTotalScore.setText("");
        mRanking.setText("");
        mGameScoreMyMax.setText("");
        mGameScorePeerMax.setText("");
        mGameResultLabel.setText("");
        mAddMoreFriendText.setVisibility(View.INVISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);
        // Share stays hidden until onRecordLoaded delivers the player's own record.
        mTvShare.setVisibility(View.INVISIBLE);
    }

    private void showResult(int myScore, int peerScore) {
        mGameScoreMyMax.setText(String.valueOf(myScore));
        mGameScorePeerMax.setText(String.valueOf(peerScore));
        // Equal scores give the tie label, including both being zero when the extras are missing.
        if (myScore > peerScore) {
            mGameResultLabel.setText(R.string.game_result_label_won);
        } else if (myScore < peerScore) {
            mGameResultLabel.setText(R.string.game_result_label_lost);
        } else {
            mGameResultLabel.setText(R.string.game_result_label_tie);
        }
    }

    /**
     * Scores of 100000 and above are shown in whole thousands, truncated: 123456 becomes "123K",
     * while 99999 stays "99999".
     */
    private String formatScore(int score) {
        return score >= 100000 ? score / 1000 + "K" : String.valueOf(score);
    }

    /**
     * Keeps the last 2 characters and, from what lies before the last six, at most the first 8,
     * with "****" between. For example, "1234567890" gives head "1234" and tail "90", so
     * "1234****90". "12345" has no head and gives "****45". Null or a single character gives
     * "****".
     */
    private String maskPhoneNumber(String phoneNumber) {
        if (phoneNumber != null && phoneNumber.length() >= 2) {
            int phoneLength = phoneNumber.length();
            String lastDigits = phoneNumber.substring(phoneLength - 2);
            String prefix = "";
            if (phoneLength > 6) {
                String head = phoneNumber.substring(0, phoneLength - 6);
                if (head.length() >= 8) {
                    prefix = head.substring(0, 8);
                } else {
                    prefix = head.substring(0, head.length());
                }
            }
            phoneNumber = prefix + "****" + lastDigits;
        } else {
            phoneNumber = "****";
        }
        return phoneNumber;
    }

    @OnClick(R.id.quit)
    void onQuit() {
        finish();
    }

    @OnClick(R.id.btn_challenge_friends)
    void onChallenge() {
        // The share sheet opens only when the passcode check emits true. bindLifecycle ties the
        // subscription to this activity.
        bindLifecycle(PasscodeManager.requirePasscode(this)
                .filter(checked -> checked)
                .doOnNext(checked -> shareChallenge(checked))
                .subscribe());
    }

    private void shareChallenge(Boolean checked) throws Exception {
        // Uses myRecord's score: the stored max once it has loaded, the intent score before that.
        String score = formatScore(myRecord.getMaxScore());
        String text = getString(R.string.Share_game_challenge_format, score);
        ShareDialog.showShareSheet(
                this,
                getString(R.string.Challenge_friends),
                new ShareParams.Builder(5, "gameRankingChallenge", new ShareMessage.Builder(text,
                        ShareMessage.inviteSourceText("grc")).build())
                        .setAvatarShown(true)
                        .build()
        );
    }

    @OnClick(R.id.tv_share)
    void onShare() {
        bindLifecycle(PasscodeManager.requirePasscode(this)
                .filter(checked -> checked)
                .doOnNext(checked -> shareRanking(checked))
                .subscribe());
    }

    private void shareRanking(Boolean checked) throws Exception {
        String text = getString(R.string.Share_game_share);
        ShareDialog.showShareSheet(
                this,
                getString(R.string.Share),
                new ShareParams.Builder(3, "gameRankingButton", new ShareMessage.Builder(text, ShareMessage.inviteSourceText("grb"))
                        .build())
                        .setImage(new ShareImage.Builder().setImage(BitmapFactory.decodeResource(getResources(), R.drawable.share_game_ranking)).build())
                        .build()
        );
    }

    @OnClick(R.id.retry)
    void retry() {
        // Re-requests my record and the friend list; loadFriendList swaps the retry view back for
        // the spinner. The peer record is not fetched again.
        fetchMyRecord();
        loadFriendList();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the reference is dropped, so the manager no longer calls
        // into this destroyed screen.
        gameController.removeListener(gameListener);
        gameController = null;
        super.onDestroy();
    }

    /**
     * Lists the sorted records under one header row. Row i, counting from 1, shows the record at
     * index i - 1 with rank "#i".
     */
    public class RankingAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<GameRecord> items;
        /**
         * setItems shows the add-more-friends text when the list holds this many records or fewer,
         * counting my own.
         */
        private final int maxPreviewCount = 4;

        RankingAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList<>();
        }

        class RankingViewHolder extends RecyclerView.ViewHolder {
            CircleImageView avatarView;
            TextView nameView;
            TextView rankView;
            TextView scoreView;

            /**
             * Only row views (type 1) have child views to look up. The header holder keeps null
             * fields and is never bound.
             */
            RankingViewHolder(View view, int viewType) {
                super(view);
                if (viewType == 1) {
                    nameView = view.findViewById(R.id.phone_number);
                    rankView = view.findViewById(R.id.ranking);
                    avatarView = view.findViewById(R.id.avatar);
                    scoreView = view.findViewById(R.id.score);
                }
            }
        }

        @Override
        public RankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types come only from getItemViewType, which returns 0 or 1.
            int resId = 0;
            switch (viewType) {
                case 0:
                    resId = R.layout.ranking_leaderboard;
                    break;
                case 1:
                    resId = R.layout.ranking_item;
                    break;
                default:
                    break;
            }
            View view = LayoutInflater.from(context).inflate(resId, parent, false);
            return new RankingViewHolder(view, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                return;
            }
            // The first row is the leaderboard header
            position--;
            RankingViewHolder h = (RankingViewHolder) holder;
            GameRecord gameRecord = items.get(position);
            String gameRecordUid = gameRecord.getUserUri();
            // My own row takes the name shown in the header and my avatar, instead of a contact
            // lookup.
            if (myRecord.getUserUri().equals(gameRecordUid)) {
                h.nameView.setText(mName.getText());
                AvatarHelper.setAvatar(h.avatarView, ProfileManager.getInstance(context).getUid());
            } else {
                // Other rows use the contact's display name if there is one, otherwise the user id
                // masked by maskPhoneNumber.
                ServerFriend contact = BuddyRelationSync
                        .findOrCreateRelation(realm, gameRecordUid, null);
                if (contact != null && !TextUtils.isEmpty(contact.getDisplayName())) {
                    h.nameView.setText(contact.getDisplayName());
                } else {
                    h.nameView.setText(maskPhoneNumber(UserIdUtils.getUserId(gameRecordUid)));
                }
                loadAvatar(h.avatarView, gameRecordUid);
            }
            h.rankView.setText("#" + (position + 1));
            // Same coloring as the header rank: only the first three positions get rankColors.
            if (position < rankColors.length) {
                h.rankView.setTextColor(rankColors[position]);
            } else {
                h.rankView.setTextColor(defaultRankColor);
            }
            h.scoreView.setText(formatScore(gameRecord.getMaxScore()));
        }

        private void loadAvatar(ImageView imageView, String uid) {
            AvatarHelper.setAvatar(imageView, uid);
        }

        /**
         * Called from onRecordsLoaded. It replaces the list, then hides the spinner and reveals
         * the list. The add-more text is only ever shown here; resetViews is what hides it.
         */
        private void setItems(List<GameRecord> items) {
            this.items = items;
            if (items.size() <= maxPreviewCount) {
                mAddMoreFriendText.setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
            mProgressBar.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            // An empty list shows nothing at all, not even the header.
            if (items.size() == 0) {
                return 0;
            }
            return items.size() + 1;
        }
    }

    private void setupCloseButton(CircleButton closeButton, int resId) {
        // Stroke width is 2 for both the enabled and the disabled state.
        closeButton.setStroke(2, ContextCompat.getColor(this, R.color.call_menu_default_stroke_color));
        closeButton.setDisabledStroke(2, ContextCompat.getColor(this, R.color.call_menu_default_disabled_stroke_color));
        closeButton.setBackgroundNormalColor(ContextCompat.getColor(this, R.color.call_menu_default_bg_video_normal_color));
        closeButton.setBackgroundPressedColor(ContextCompat.getColor(this, R.color.call_menu_default_bg_pressed_color));
        closeButton.setBackgroundSelectedColor(ContextCompat.getColor(this, R.color.call_menu_default_bg_selected_color));
        closeButton.setBackgroundDisabledColor(ContextCompat.getColor(this, R.color.call_menu_default_bg_disabled_color));
        closeButton.setImageResource(resId);
    }

    @Override
    public String getLogTag() {
        return "GameRankingActivity";
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.TRANSPARENT;
    }
}
