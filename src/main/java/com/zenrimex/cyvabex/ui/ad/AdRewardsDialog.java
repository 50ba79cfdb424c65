/*
 * Dialog that offers a rewarded ad to unlock productKey, whose prefix picks the title, the summary
 * and the unlock toast. Tapping OK races three ad sources, shows the ad through a chain of
 * fallbacks, and grants the unlock only after the bus delivers a reward event followed by a close
 * event. A second bus listener, set up with the view, aborts a running load when a close arrives
 * with no reward. The two paths share the rewarded flag and loadDisposable, so markRewarded must
 * run before the close event for the abort listener to ignore it.
 */
package com.zenrimex.cyvabex.ui.ad;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.ads.HuaweiRewardAds;
import com.zenrimex.cyvabex.ads.RewardedAdManager;
import com.zenrimex.cyvabex.analytics.AdRewardTracker;
import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.config.ConfigManager;
import com.zenrimex.cyvabex.holder.ValueHolder;
import com.zenrimex.cyvabex.plus.AdRewardUtils;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonController;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonManager;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

/**
 * Offers a rewarded ad that unlocks productKey until now plus ONE_DAY_MILLIS. Bus value 2
 * means the reward was granted and 3 means the ad was closed.
 */
public class AdRewardsDialog extends BaseDialogFragment {

    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.tv_summary) TextView tvSummary;
    @BindView(R.id.tv_ok) LoadingButton tvOk;

    /**
     * Only ever set to true, by markRewarded, so after a reward the close-without-reward listener
     * stops reacting.
     */
    private boolean rewarded;
    /**
     * Holds the chain from the latest tap on OK; null until the first tap, and disposed by
     * onDestroyView or by an early close.
     */
    private Disposable loadDisposable;

    /**
     * Read back from the "extra_key" argument that show() stores; titles, rewards and analytics
     * are all keyed by it.
     */
    private String productKey;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ad_rewards;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        assert args != null;
        String productKey = args.getString("extra_key");
        this.productKey = productKey;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewTintUtils.applyBackground(tvOk, ThemeDrawables.getThemeColor(getContext()));

        ProgressButtonManager.bind(this, tvOk);

        String title = "", summary = "";
        // A key that matches none of the three kinds leaves title and summary empty. A reward
        // above zero selects the renew wording, so a theme# key with a stored reward shows the
        // theme renew summary.
        if (AdRewardUtils.isAdRewardSticker(productKey)) {
            title = getString(R.string.ad_rewards_sticker_title);
            summary = ProfileManager.getInstance(getContext()).getReward(productKey) > 0 ? getString(R.string.ad_rewards_sticker_summary_rennew) : getString(R.string.ad_rewards_sticker_summary_new);
        } else if (productKey.startsWith("ringtone#")) {
            title = getString(R.string.ad_rewards_ringtone_title);
            summary = ProfileManager.getInstance(getContext()).getReward(productKey) > 0 ? getString(R.string.ad_rewards_ringtone_summary_rennew) : getString(R.string.ad_rewards_ringtone_summary_new);
        } else if (productKey.startsWith("theme#")) {
            title = getString(R.string.ad_rewards_theme_title);
            summary = ProfileManager.getInstance(getContext()).getReward(productKey) > 0 ? getString(R.string.ad_rewards_theme_summary_rennew) : getString(R.string.ad_rewards_theme_summary_new);
        }
        tvTitle.setText(title);
        tvSummary.setText(summary);

        // This listener acts on a close only while no reward has been seen and a load is still
        // running. Disposing the load also runs its doOnDispose, which hides the progress. The
        // show event is logged when this listener subscribes, which happens as the view is
        // created, not when an ad appears.
        addDisposable(RxBus.getInstance().observeType(ValueHolder.class) // 监听激励视频关闭事件
                .filter(value -> isAdClosedEvent(value))
                .filter(value -> isNotYetRewarded(value))
                .filter(value -> isLoadingActive(value))
                .doOnNext(value -> disposeLoad(value)) // 异常关闭视频
                .doOnNext(value -> logCloseWithoutReward(value))
                .doOnSubscribe(disposable -> logAdStart(disposable))
                .subscribe());
    }

    private static boolean isAdClosedEvent(ValueHolder value) throws Exception {
        return value.getValue() == 3;
    }

    private boolean isNotYetRewarded(ValueHolder value) throws Exception {
        return !rewarded;
    }

    /**
     * True only from a tap on OK until that chain ends or is disposed, so a close with no load in
     * flight is ignored.
     */
    private boolean isLoadingActive(ValueHolder value) throws Exception {
        return loadDisposable != null && !loadDisposable.isDisposed();
    }

    /**
     * The isLoadingActive filter has already run, so loadDisposable is non-null here.
     */
    private void disposeLoad(ValueHolder value) throws Exception {
        loadDisposable.dispose();
    }

    private void logCloseWithoutReward(ValueHolder value) throws Exception {
        AdRewardTracker.reportRewardsShowFailure(requireContext(), productKey, "adCloseWithoutRewarded");
    }

    private void logAdStart(Disposable disposable) throws Exception {
        AdRewardTracker.reportRewardsShow(requireContext(), productKey);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends any load or show still in flight along with the view; disposing runs the chain's
        // doOnDispose.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    /**
     * Runs on each tap and overwrites loadDisposable with the new chain.
     */
    @OnClick(R.id.tv_ok)
    void loadAd() {
        // merge plus firstOrError keeps whichever source emits first, and each source turns its
        // own error into empty, so one failing source does not stop the others. If all three
        // finish empty, or showing fails, the error runs the hide, toast and adLoadFail steps.
        // Once a source wins, the show is zipped with a bus sequence of reward then close, so the
        // unlock steps run once, and only after the ad was closed following a reward. The last
        // onErrorResumeNext keeps errors away from subscribe(), which has no error handler.
        loadDisposable = Observable.merge(
                RewardedAdManager.observeReady(requireContext()) // 等待初始化
                        .flatMap(aBoolean -> loadProductAd(aBoolean)) // 加载激励视频
                        .onErrorResumeNext(Observable.empty()),
                App.getInstanceFrom(requireContext()).getDatabase().initSdk(requireContext())
                        .flatMap(aBoolean -> loadCachedAd(aBoolean))
                        .flatMap(aBoolean -> loadPlacementAd(aBoolean)) // 加载 placement
                        .onErrorResumeNext(Observable.empty()),
                HuaweiRewardAds.checkAvailability(requireContext())
                        .flatMap(aBoolean -> observeHuaweiCached(aBoolean))
                        .flatMap(aBoolean -> loadHuaweiAd(aBoolean))
                        .onErrorResumeNext(Observable.empty())
        )
                .firstOrError()
                .toObservable()
                .flatMap(aBoolean -> loadAdSourceChain(aBoolean)) // 广告对象展示任务
                .zipWith(RxBus.getInstance().observeType(ValueHolder.class) // 激励视频关闭前激励回调
                        .filter(value -> isRewardedEvent(value))
                        .doOnNext(value -> markRewarded(value))
                        .flatMap(value -> waitForClosedEvent(value))
                        .take(1)
                        .map(value -> alwaysTrue(value)), (a, b) -> combineTrue(a, b)) // 合并激励视频回调
                .doOnNext(aBoolean -> saveExpiry(aBoolean))
                .doOnNext(aBoolean -> showUnlockedToast(aBoolean))
                .doOnNext(aBoolean -> logAdRewarded(aBoolean))
                .doOnNext(aBoolean -> dismissAfterReward(aBoolean))
                .doOnSubscribe(disposable -> showLoading(disposable)) // 显示 Loading 按钮
                .doOnError(throwable -> hideLoading(throwable))
                .doOnError(throwable -> showLoadFailedToast(throwable))
                .doOnError(throwable -> logLoadFail(throwable))
                .onErrorResumeNext(Observable.empty())
                .doOnDispose(() -> hideLoadingButton()) // 隐藏 Loading 按钮
                .subscribe();
    }

    /**
     * First source: once RewardedAdManager reports ready, loads with the Google id and the event
     * for productKey.
     */
    private ObservableSource<Boolean> loadProductAd(Boolean aBoolean) throws Exception {
        return RewardedAdManager.loadAd(requireContext(), ConfigManager.getInstance().getAdRewardsGoogleId(), AdRewardUtils.adRewardEventFor(productKey));
    }

    /**
     * Second source: after the database object's initSdk, preloads, and then loadPlacementAd loads
     * with the Facebook id.
     */
    private ObservableSource<Boolean> loadCachedAd(Boolean aBoolean) throws Exception {
        return App.getInstanceFrom(requireContext()).getDatabase().preloadAd(requireContext());
    }

    private ObservableSource<Boolean> loadPlacementAd(Boolean aBoolean) throws Exception {
        return App.getInstanceFrom(requireContext()).getDatabase().loadAd(requireContext(), ConfigManager.getInstance().getAdRewardsFacebookId(), AdRewardUtils.adRewardEventFor(productKey));
    }

    /**
     * Third source: after checkAvailability, initialises the Huawei SDK, and then loadHuaweiAd
     * loads with the Huawei id.
     */
    private ObservableSource<Boolean> observeHuaweiCached(Boolean aBoolean) throws Exception {
        return HuaweiRewardAds.initSdk(requireContext());
    }

    private ObservableSource<Boolean> loadHuaweiAd(Boolean aBoolean) throws Exception {
        return HuaweiRewardAds.load(requireContext(), ConfigManager.getInstance().getAdRewardsHuaweiId(), AdRewardUtils.adRewardEventFor(productKey));
    }

    /**
     * Tries RewardedAdManager first, then on error the database's showRewardedAd, then Huawei, in
     * that order whichever source won the load race. Both fallback observables are built when this
     * method runs, not when the earlier one fails.
     */
    private ObservableSource<Boolean> loadAdSourceChain(Boolean aBoolean) throws Exception {
        return RewardedAdManager
                .showAd(requireActivity())
                .onErrorResumeNext(App.getInstanceFrom(requireContext()).getDatabase().showRewardedAd(requireContext(), productKey, AdRewardUtils.adRewardEventFor(productKey)))
                .onErrorResumeNext(HuaweiRewardAds.showAd(requireActivity()));
    }

    private static boolean isRewardedEvent(ValueHolder value) throws Exception {
        return value.getValue() == 2;
    }

    /**
     * Both bus listeners get the same close event, so this flag has to be set on the reward event,
     * before the close arrives.
     */
    private void markRewarded(ValueHolder value) throws Exception {
        rewarded = true;
    }

    /**
     * Each reward event starts a new wait for a close; the take(1) that follows keeps only the
     * first close and completes this side of the zip.
     */
    private static ObservableSource<ValueHolder> waitForClosedEvent(ValueHolder value) throws Exception {
        return RxBus.getInstance().observeType(ValueHolder.class)
                .filter(event -> isClosedEvent(event));
    }

    private static boolean isClosedEvent(ValueHolder event) throws Exception {
        return event.getValue() == 3;
    }

    private static Boolean alwaysTrue(ValueHolder value) throws Exception {
        return true;
    }

    /**
     * The values are discarded; zip only needs both sides to emit.
     */
    private static Boolean combineTrue(Boolean a, Boolean b) throws Exception {
        return true;
    }

    /**
     * Stores an absolute expiry, not a duration: if the time now is T, the saved value is T plus
     * ONE_DAY_MILLIS.
     */
    private void saveExpiry(Boolean aBoolean) throws Exception {
        ProfileManager.getInstance(getContext()).setReward(productKey, System.currentTimeMillis() + AdRewardUtils.ONE_DAY_MILLIS);
    }

    /**
     * Uses the same prefix order as the summary; an unmatched key shows an empty toast.
     */
    private void showUnlockedToast(Boolean aBoolean) throws Exception {
        String text = "";
        if (AdRewardUtils.isAdRewardSticker(productKey)) {
            text = getString(R.string.ad_rewards_sticker_unlocked);
        } else if (productKey.startsWith("ringtone#")) {
            text = getString(R.string.ad_rewards_ringtone_unlocked);
        } else if (productKey.startsWith("theme#")) {
            text = getString(R.string.ad_rewards_theme_unlocked);
        }
        ToastUtils.showToast(getContext(), text);
    }

    private void logAdRewarded(Boolean aBoolean) throws Exception {
        AdRewardTracker.reportRewardsShowSuccess(requireContext(), productKey);
    }

    /**
     * This is the last unlock step, so the expiry, toast and analytics are done before the dialog
     * closes.
     */
    private void dismissAfterReward(Boolean aBoolean) throws Exception {
        dismissDialog();
    }

    /**
     * Runs when the chain is subscribed, right on the tap, before any source emits.
     */
    private void showLoading(Disposable disposable) throws Exception {
        ProgressButtonController.showProgress(tvOk);
    }

    /**
     * doOnDispose does not run when the chain ends with an error, so the progress is hidden here
     * for that case.
     */
    private void hideLoading(Throwable throwable) throws Exception {
        ProgressButtonController.hideProgress(tvOk);
    }

    private void showLoadFailedToast(Throwable throwable) throws Exception {
        ToastUtils.showToast(requireContext(), R.string.request_failed_please_try_again);
    }

    private void logLoadFail(Throwable throwable) throws Exception {
        AdRewardTracker.reportRewardsShowFailure(requireContext(), productKey, "adLoadFail");
    }

    /**
     * Runs only when the chain is disposed, by onDestroyView or by the early-close listener.
     */
    private void hideLoadingButton() throws Exception {
        ProgressButtonController.hideProgress(tvOk);
    }

    /**
     * Logs the cancel for the button; onCancel covers cancels made through the dialog itself, such
     * as the back key.
     */
    @OnClick(R.id.tv_cancel)
    void cancel() {
        AdRewardTracker.reportRewardsShowCancel(requireContext(), productKey);
        dismissDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        AdRewardTracker.reportRewardsShowCancel(requireContext(), productKey);
    }

    /**
     * Stores productKey under "extra_key", the argument that onCreate reads back.
     */
    public static void show(FragmentActivity activity, String productKey) {
        Bundle args = new Bundle();
        args.putString("extra_key", productKey);
        BaseDialogFragment.show(activity, AdRewardsDialog.class, activity.getSupportFragmentManager(), args);
    }
}
