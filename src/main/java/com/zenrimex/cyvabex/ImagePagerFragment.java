/*
 * Shows every item of one recollection group, found in Realm by its uri, as swipeable pages that
 * hold a doodle, video or voice entry. onViewCreated reads the arguments, queries the group and
 * sets up the toolbar and a ViewPager backed by the inner adapter, then clicks the current page's
 * play button after layout. The shared index field names the visible page: onPageSelected updates
 * it, and the title, options menu, share, delete, stop and call actions all read items at that
 * index. Tapping a page switches between full-screen and toolbar-visible modes, and inline doodle
 * playback enters full-screen when it starts and leaves it when it ends. A Realm change listener
 * closes the activity once the group is gone and otherwise rebuilds the pages.
 */
package com.zenrimex.cyvabex;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrimex.cyvabex.base.LazyLoadFragment;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.doodle.DoodleData;
import com.zenrimex.cyvabex.doodle.DoodleFiles;
import com.zenrimex.cyvabex.doodle.DoodleLayout;
import com.zenrimex.cyvabex.doodle.DoodleRecorder;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.realm.RecollectionGroup;
import com.zenrimex.cyvabex.realm.RecollectionItem;
import com.zenrimex.cyvabex.share.ShareHelper;
import com.zenrimex.cyvabex.snsshare.InviteSource;
import com.zenrimex.cyvabex.snsshare.ShareContent;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareImage;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.ui.media.RecollectionVideoPlaybackActivity;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.cyvabex.R;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.LanguageUtil;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.view.CircleButton;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.text.DateFormat;

import org.json.JSONArray;

/**
 * Registers itself as the pager's page-change listener in onViewCreated, so onPageSelected keeps
 * index in step with the page the user swipes to.
 */
public class ImagePagerFragment extends LazyLoadFragment implements ViewPager.OnPageChangeListener {
    /**
     * Bundle keys that createArguments writes and onViewCreated reads back.
     */
    private static String ARG_URI = "uri";
    private static String ARG_INDEX = "index";

    /**
     * Live query result for the group. Its change listener closes or refreshes the screen, and
     * onDestroyView removes that listener.
     */
    private RealmResults<RecollectionGroup> results;
    /**
     * Items of the first matching group. This stays null if onViewCreated finished the activity
     * early, so getCount and onDestroyView check it before use.
     */
    private RealmList<RecollectionItem> items;
    private String uri;
    /**
     * Position of the visible page. It starts from the arguments, falls back to 0 when out of
     * range, and is then set by onPageSelected.
     */
    private int index;
    private ViewPager pager;
    private Toolbar toolbar;
    private MemoriesPagerAdapter adapter;
    private DateFormat dateFormat;
    /**
     * Records which system UI mode was last applied, so onContentClick and the doodle playback
     * callbacks can choose the opposite mode.
     */
    private boolean fullScreen = true;
    private int toolbarColor;
    /**
     * One listener instance shared by the doodle container of every page, so a tap anywhere on a
     * page toggles full-screen.
     */
    private View.OnClickListener pageClickListener = view -> onContentClick(view);

    /**
     * Meant to receive the bundle built by createArguments, because onViewCreated reads both keys
     * from getArguments.
     */
    public static ImagePagerFragment newInstance(Bundle args) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Index is a zero-based position in the group's items; for example, createArguments(u, 2)
     * opens on the third item.
     */
    public static Bundle createArguments(String uri, int index) {
        Bundle args = new Bundle();
        args.putString(ARG_URI, uri);
        args.putInt(ARG_INDEX, index);
        return args;
    }

    private void onContentClick(View view) {
        if (fullScreen) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_pager;
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // toolbarColor must be set before setupToolbar and exitFullScreen, which both paint with it.
        toolbarColor = ContextCompat.getColor(requireContext(), R.color.recollection_toolbar_background);
        Bundle arguments = getArguments();
        // getArguments must be non-null here, so the fragment has to be created through
        // newInstance with a bundle.
        uri = arguments.getString(ARG_URI);
        index = arguments.getInt(ARG_INDEX);
        results = realm.where(RecollectionGroup.class)
                .equalTo("uri", uri)
                .findAll();
        // Finishes and returns before any other setup, because the toolbar title and the adapter
        // both read items from the first group.
        if (results.isEmpty()) {
            requireActivity().finish();
            return;
        }
        // Registered only after the empty check, so a screen that closes right away never adds a
        // listener.
        results.addChangeListener(this::onResultsChanged);
        if (results.size() > 0) {
            // When several groups share the uri, only the first group's items are paged.
            items = results.get(0).getItems();
            // An index outside the items falls back to the first page.
            if (index < 0 || index >= items.size()) {
                index = 0;
            }
        }
        // Short date and short time in the locale the app saved, used for the toolbar title of
        // each item.
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LanguageUtil.getSavedLocale(getContext()));
        setupToolbar(view);
        adapter = new MemoriesPagerAdapter(getContext());
        pager = view.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // The page-change listener is added after this call, so the starting position does not
        // preload neighbours; setupToolbar has already set the starting title.
        pager.setCurrentItem(index);
        pager.addOnPageChangeListener(this);
        // Sets the starting state, overriding the initial true of fullScreen.
        exitFullScreen();
        setHasOptionsMenu(true);
        // Posted so it runs after layout, once the pager has created the current page and
        // findPlayButton can find it by its tag.
        view.post(this::playCurrent);
    }

    /**
     * The parameter goes unused; the method checks the field, which is the same live result.
     */
    private void onResultsChanged(RealmResults results) {
        if (this.results.isEmpty()) {
            requireActivity().finish();
        } else {
            // Because getItemPosition returns POSITION_NONE, this rebuilds every live page from
            // the current items.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts the current item automatically, but only when the group has at least one item.
     */
    private void playCurrent() {
        if (!items.isEmpty()) {
            clickPlayButton();
        }
    }

    /**
     * Makes the toolbar the activity's action bar with an up arrow, and titles it with the current
     * item's date.
     */
    private void setupToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(toolbarColor);
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            RecollectionItem item = items.get(index);
            actionBar.setTitle(dateFormat.format(item.getDate()));
        }
    }

    /**
     * Called from onPageSelected after index changes, so the title follows the visible item.
     */
    private void updateTitle() {
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            RecollectionItem item = items.get(index);
            actionBar.setTitle(dateFormat.format(item.getDate()));
        }
    }

    /**
     * Hides both the status bar and the navigation bar with the immersive flag, and hides the
     * action bar. It does nothing while the fragment is detached, and in that case fullScreen
     * keeps its old value.
     */
    @SuppressLint("InlinedApi")
    private void enterFullScreen() {
        if (getActivity() == null) {
            return;
        }
        fullScreen = true;
        View decorView = getActivity().getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Shows the action bar again. The layout flags keep content drawn behind the system bars, so
     * on API 21 and later the bars are painted with toolbarColor to match the toolbar.
     */
    @SuppressLint("InlinedApi")
    private void exitFullScreen() {
        if (getActivity() == null) {
            return;
        }
        fullScreen = false;
        Window window = getActivity().getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        // Window.setStatusBarColor and setNavigationBarColor only exist from API 21, which is why
        // this check guards them.
        if (AndroidVersion.isApi21OrLater()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(toolbarColor);
            window.setNavigationBarColor(toolbarColor);
        }
    }

    /**
     * If the page left showing is a doodle whose DoodleLayout is still attached, stops any running
     * playback and then calls resumePlayback on that layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RecollectionItem item = items != null ? items.get(index) : null;
        if (item != null && "doodle".equals(item.getType())) {
            DoodleLayout doodleLayout = findDoodleLayout(item.getFileKey());
            if (doodleLayout != null) {
                if (doodleLayout.isPlaying()) {
                    doodleLayout.stopPlayback();
                }
                doodleLayout.resumePlayback();
            }
        }
        // Removes the listener from onViewCreated, so later Realm changes no longer call finish or
        // touch the adapter once the view is gone.
        results.removeAllChangeListeners();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_recollection, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Stop is visible only while the current doodle is playing, and call only on doodle items;
     * every other type hides both. The method returns early when the inflated menu lacks either
     * entry.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem actionStop = menu.findItem(R.id.action_stop);
        MenuItem actionCall = menu.findItem(R.id.action_call);
        if (actionStop == null || actionCall == null) {
            return;
        }
        RecollectionItem item = items.get(index);
        if ("doodle".equals(item.getType())) {
            DoodleLayout doodleLayout = findDoodleLayout(item.getFileKey());
            if (doodleLayout != null && doodleLayout.isPlaying()) {
                actionStop.setVisible(true);
            } else {
                actionStop.setVisible(false);
            }
            actionCall.setVisible(true);
        } else {
            actionStop.setVisible(false);
            actionCall.setVisible(false);
        }
    }

    /**
     * Returns true for the four handled entries and false for anything else, such as the home
     * arrow, so other handlers still get it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_share) {
            share(index);
        } else if (itemId == R.id.action_delete) {
            deleteItem(index);
        } else if (itemId == R.id.action_stop) {
            stopDoodlePlayback();
        } else if (itemId == R.id.action_call) {
            showStartCallDialog();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Confirms before a call is started; Cancel passes a null listener, so it only dismisses the
     * dialog.
     */
    private void showStartCallDialog() {
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.Start_call)
                .setMessage(R.string.Send_current_doodle_in_call)
                .setPositiveButton(R.string.Continue, this::onStartCallConfirmed)
                .setNegativeButton(R.string.Cancel, null)
                .setCancelable(true)
                .show();
    }

    /**
     * Reads the JSON text stored next to the current doodle file, takes a new id from CallLauncher
     * and opens ChooseUserActivity with the call title.
     */
    private void onStartCallConfirmed(DialogInterface dialog, int which) {
        String jsonPath = DoodleFiles.toJsonPath(DoodleFiles.resolvePath(items.get(index).getFileKey()));
        String jsonStr = DoodleLayout.readFileText(jsonPath);
        Bundle extras = new Bundle();
        extras.putString("doodle", jsonStr);
        int callId = CallLauncher.nextCallId();
        ChooseUserActivity.start(getActivity(), true, 0, true, true,
                getString(R.string.Start_call), callId);
    }

    /**
     * Pages are tagged with their file key in instantiateItem. This returns null when the page is
     * not currently created or its container has no DoodleLayout at child 0.
     */
    private DoodleLayout findDoodleLayout(String fileKey) {
        View view = pager.findViewWithTag(fileKey);
        if (view instanceof ViewGroup) {
            FrameLayout doodleContainer = view.findViewById(R.id.doodle_container);
            if (doodleContainer.getChildCount() > 0
                    && doodleContainer.getChildAt(0) instanceof DoodleLayout) {
                return (DoodleLayout) doodleContainer.getChildAt(0);
            }
        }
        return null;
    }

    /**
     * Uses the same tag lookup as findDoodleLayout, and returns null when the pager holds no view
     * for that key.
     */
    private CircleButton findPlayButton(String fileKey) {
        View view = pager.findViewWithTag(fileKey);
        if (view instanceof ViewGroup) {
            return view.findViewById(R.id.button_play);
        }
        return null;
    }

    private void stopDoodlePlayback() {
        DoodleLayout doodleLayout = findDoodleLayout(items.get(index).getFileKey());
        if (doodleLayout != null && doodleLayout.isPlaying()) {
            doodleLayout.stopPlayback();
        }
    }

    /**
     * isShown is false while the button or any ancestor is hidden. onMovesPlayStart hides the
     * button, so a doodle that is already playing is not started twice.
     */
    private void clickPlayButton() {
        CircleButton button = findPlayButton(items.get(index).getFileKey());
        if (button != null && button.isShown()) {
            button.performClick();
        }
    }

    /**
     * Types other than doodle, video and voice are ignored without any feedback.
     */
    private void share(int index) {
        RecollectionItem item = items.get(index);
        if ("doodle".equals(item.getType())) {
            shareDoodle(item);
        } else if ("video".equals(item.getType())) {
            shareVideo(item);
        } else if ("voice".equals(item.getType())) {
            shareVoice(item);
        }
    }

    /**
     * Only doodle, video and voice items offer deletion; the doodle path also removes the doodle's
     * companion files.
     */
    private void deleteItem(int index) {
        RecollectionItem item = items.get(index);
        if ("doodle".equals(item.getType())) {
            confirmDeleteDoodle(item);
        } else if ("video".equals(item.getType())
                || "voice".equals(item.getType())) {
            confirmDeleteMedia(item);
        }
    }

    /**
     * The analytics event is logged when the dialog opens, before the user confirms or cancels.
     */
    private void confirmDeleteDoodle(RecollectionItem item) {
        AnalyticsHelper.onEvent(getContext(), "my_doodle_operation", "delete");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(R.string.Delete_doodle);
        builder.setPositiveButton(R.string.Delete, (dialog, which) -> deleteDoodleFiles(item, dialog, which))
                .setNegativeButton(R.string.Cancel, null);
        builder.create().show();
    }

    /**
     * Deletes the doodle file together with its JSON and base-image companions, then calls
     * relinkRecord with the first group and the item. The return values of delete are not checked.
     */
    private void deleteDoodleFiles(RecollectionItem item, DialogInterface dialog, int which) {
        String path = DoodleFiles.resolvePath(item.getFileKey());
        File file = new File(path);
        file.delete();
        DoodleFiles.toJsonFile(file).delete();
        DoodleFiles.toBaseFile(file).delete();
        DoodleFiles.relinkRecord(results.get(0), item);
    }

    /**
     * Video and voice share this flow, and only the message text depends on the type.
     */
    private void confirmDeleteMedia(RecollectionItem item) {
        AnalyticsHelper.onEvent(getContext(), "my_video_delete", null);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage("voice".equals(item.getType()) ?
                R.string.Delete_voice : R.string.Delete_video);
        builder.setPositiveButton(R.string.Delete, (dialog, which) -> deleteMediaFile(item, dialog, which))
                .setNegativeButton(R.string.Cancel, null);
        builder.create().show();
    }

    /**
     * Unlike deleteDoodleFiles, this removes the single media file and no companions before
     * calling relinkRecord.
     */
    private void deleteMediaFile(RecollectionItem item, DialogInterface dialog, int which) {
        String path = DoodleFiles.resolvePath(item.getFileKey());
        File file = new File(path);
        file.delete();
        DoodleFiles.relinkRecord(results.get(0), item);
    }

    /**
     * Passes the resolved doodle path as the image caption and opens the app's own share sheet
     * under the "memories" source.
     */
    private void shareDoodle(RecollectionItem item) {
        String doodlePath = DoodleFiles.resolvePath(item.getFileKey());
        ShareMessage shareMessage = new ShareMessage.Builder(ShareMessage.addMeText(),
                ShareMessage.inviteSourceText("mm")).build();
        ShareParams params = new ShareParams.Builder(3, "memories", shareMessage)
                .setImage(new ShareImage.Builder().setCaption(doodlePath).build())
                .build();

        ShareDialog.showShareSheet(getActivity(), getString(R.string.Share), params);
    }

    /**
     * Passes the video path as target text and hands it to the system share. subscribe() is called
     * with no handlers, so the result is not observed here.
     */
    private void shareVideo(RecollectionItem item) {
        String videoPath = DoodleFiles.resolvePath(item.getFileKey());
        ShareMessage shareMessage = new ShareMessage.Builder(ShareMessage.addMeText(),
                ShareMessage.inviteSourceText("mm")).build();
        ShareParams shareParams = new ShareParams.Builder(1,
                "memories", shareMessage)
                .setTarget(new ShareContent.Builder().setText(videoPath).build())
                .build();
        ShareHelper.shareToSystem(getActivity(), shareParams).subscribe();
    }

    /**
     * Puts the voice path in the invite source and goes through ShareHelper.shareAudio instead of
     * the system video share.
     */
    private void shareVoice(RecollectionItem item) {
        String voicePath = DoodleFiles.resolvePath(item.getFileKey());
        ShareMessage shareMessage = new ShareMessage.Builder(ShareMessage.addMeText(),
                ShareMessage.inviteSourceText("mm")).build();
        ShareParams shareParams = new ShareParams.Builder(1,
                "memories", shareMessage)
                .setSource(new InviteSource.Builder().setContent(voicePath).build())
                .build();
        ShareHelper.shareAudio(getActivity(), shareParams).subscribe();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Preloads the neighbours of the new page when they exist. For example, with 5 items,
     * selecting 4 preloads only 3, and selecting 0 preloads only 1.
     */
    @Override
    public void onPageSelected(int i) {
        index = i;
        if (i > 0) {
            preloadPage(i - 1);
        }
        if (i + 1 < adapter.getCount()) {
            preloadPage(i + 1);
        }
        updateTitle();
        if (getActivity() != null) {
            // Rebuilds the menu so onPrepareOptionsMenu re-runs its stop and call visibility
            // checks for the new item.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Doodles preload their base image instead of the doodle file, the same file instantiateItem
     * later shows on the page.
     */
    private void preloadPage(int index) {
        RecollectionItem item = items.get(index);
        File file = new File(DoodleFiles.resolvePath(item.getFileKey()));
        if ("doodle".equals(item.getType())) {
            file = DoodleFiles.toBaseFile(file);
        }
        ImageLoader.with(getContext()).load(file).preload();
    }

    /**
     * A null videoFile is passed on as a null path; the remaining arguments are fixed values.
     */
    public static void openVideoPlayback(Context context, File doodleFile, File videoFile) {
        RecollectionVideoPlaybackActivity.start(context,
                doodleFile.getAbsolutePath(), videoFile == null ? null : videoFile.getAbsolutePath(),
                "", 0, 0, true);
    }

    /**
     * Connects a new DoodleLayout and a DoodleRecorder in both directions: recorder events drive
     * the layout's drawing calls, and layout events feed the recorder. The layout is added as the
     * container's child, and findDoodleLayout and MediaClickListener later read it at index 0.
     */
    private DoodleLayout createDoodleLayout(FrameLayout doodleContainer) {
        DoodleLayout doodleLayout = new DoodleLayout(getContext(), 2);

        DoodleRecorder doodleRecorder = new DoodleRecorder(getContext());
        // Recorder to layout: new brushes start strokes, points become actions, stickers are
        // restored or removed, and a clear calls resumePlayback.
        doodleRecorder.setListener(new DoodleRecorder.DoodleListener() {
            @Override
            public void onBrushChanged(DoodleData data) {
                if (doodleLayout != null) {
                    doodleLayout.beginStroke(data);
                }
            }

            @Override
            public void onPointAdded(DoodleData data) {
                if (doodleLayout != null) {
                    doodleLayout.addAction(data);
                }
            }

            @Override
            public void onCleared() {
                if (doodleLayout != null) {
                    doodleLayout.resumePlayback();
                }
            }

            @Override
            public void onStickerUpdated(DoodleData data) {
                if (doodleLayout != null) {
                    doodleLayout.restoreAction(data);
                }
            }

            @Override
            public void onStickerRemoved(DoodleData data) {
                if (doodleLayout != null) {
                    doodleLayout.removeSticker(data);
                }
            }
        });
        // Layout to recorder: stroke and point events, sticker data, clears and data streams go to
        // the recorder. The color, exit, face-mode, share, notify and dialog callbacks do nothing
        // on this screen.
        doodleLayout.setDoodleListener(new DoodleLayout.DoodleListener() {
            @Override
            public void onNotifyData(String target, String data) {
            }

            @Override
            public void onStrokeStarted() {
                if (doodleRecorder != null) {
                    doodleRecorder.startAction();
                }
            }

            @Override
            public void onStrokeBegin(int colorIndex, int alpha, float width, int maskMode) {
                if (doodleRecorder != null) {
                    doodleRecorder.setActionAttributes(colorIndex, alpha, width, maskMode);
                }
            }

            @Override
            public void onPointAdded(float px, float py, Matrix matrix) {
                if (doodleRecorder != null) {
                    doodleRecorder.addActionPosition(px, py, matrix);
                }
            }

            @Override
            public void onStrokeUndone() {
                if (doodleRecorder != null) {
                    doodleRecorder.commitAction();
                }
            }

            @Override
            public void onActionRecorded(DoodleData data) {
                if (doodleRecorder != null) {
                    doodleRecorder.sendStickerData(data);
                }
            }

            @Override
            public void onCleared() {
                if (doodleRecorder != null) {
                    doodleRecorder.sendCleanAction();
                }
            }

            @Override
            public void onDataCleaned() {
                if (doodleRecorder != null) {
                    doodleRecorder.clearRecordedData();
                }
            }

            // A null action array is ignored, so whatever the recorder already holds stays
            // unchanged.
            @Override
            public void onPlayActions(JSONArray actions) {
                if (doodleRecorder != null && actions != null) {
                    doodleRecorder.loadRecordedData(actions);
                }
            }

            // Lets the layout read back what the recorder has collected; gives null when no
            // recorder exists.
            @Override
            public JSONArray getActions() {
                return doodleRecorder != null ? doodleRecorder.getRecordedData() : null;
            }

            @Override
            public void onColorChanged(int colorIndex) {
            }

            @Override
            public void onExitClicked() {

            }

            @Override
            public void onFaceModeToggled(boolean enabled) {
            }

            @Override
            public void onShareClicked() {
            }

            @Override
            public void onSendData(String outStream, String action, boolean interaction) {
                if (doodleRecorder != null) {
                    doodleRecorder.applyDoodleData(outStream, action, interaction);
                }
            }

            @Override
            public void onReceiveData(String inStream, String action) {
                if (doodleRecorder != null) {
                    doodleRecorder.addDoodleData(inStream, action);
                }
            }

            @Override
            public void onDialogDismissed() {
            }
        });
        doodleLayout.showDoodle();
        // Fills the whole container so the doodle covers the page's image.
        doodleContainer.addView(doodleLayout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return doodleLayout;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds one page per item of the current group and tags each page with the item's file key so
     * the fragment can find its views later.
     */
    private class MemoriesPagerAdapter extends PagerAdapter {
        private final Context context;
        private final LayoutInflater inflater;

        public MemoriesPagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged, so
         * deletions and other changes appear at once.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Reports zero pages while items is null or items.isValid() is false.
            return items != null && items.isValid() ? items.size() : 0;
        }

        /**
         * instantiateItem returns the page view itself as its key, so identity comparison is
         * enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Every page gets the full-screen tap toggle and a play button. Doodle pages play inline
         * in their container, while other types open the playback activity using the item's file
         * self key as the video path.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.image_page_item, container, false);
            View.OnClickListener playListener;
            final RecollectionItem item = items.get(position);

            FrameLayout doodleContainer = view.findViewById(R.id.doodle_container);
            doodleContainer.setOnClickListener(pageClickListener);
            CircleButton button = view.findViewById(R.id.button_play);
            styleButton(button, R.drawable.memories_play);
            if ("doodle".equals(item.getType())) {
                playListener = new MediaClickListener(item.getFileKey(), doodleContainer);
            } else {
                playListener = new MediaClickListener(item.getFileKey(), item.getFileSelfKey());
            }
            button.setOnClickListener(playListener);

            ImageView imageView = view.findViewById(R.id.image);
            ImageView memoriesAudio = view.findViewById(R.id.memories_audio);
            // Voice pages show the theme color and an audio icon instead of loading a picture.
            if ("voice".equals(item.getType())) {
                imageView.setBackgroundColor(ThemeDrawables.getThemeColor(container.getContext()));
                memoriesAudio.setVisibility(View.VISIBLE);
            } else {
                memoriesAudio.setVisibility(View.GONE);
                // Doodles show their base image as a still frame until playback draws over it.
                File file = new File(DoodleFiles.resolvePath(item.getFileKey()));
                if ("doodle".equals(item.getType())) {
                    file = DoodleFiles.toBaseFile(file);
                }
                ImageLoader.with(getContext())
                        .load(file)
                        .into(imageView);
            }
            container.addView(view);
            // This tag is what findDoodleLayout and findPlayButton look up with findViewWithTag.
            view.setTag(item.getFileKey());
            return view;
        }

        /**
         * Gives the play button a stroke width of 2 and colors from the call menu palette for each
         * state, then sets the icon.
         */
        private void styleButton(CircleButton button, int icon) {
            button.setStrokeColor(2, ContextCompat.getColor(requireContext(), R.color.call_menu_default_stroke_color));
            button.setDisabledStrokeColor(2, ContextCompat.getColor(requireContext(), R.color.call_menu_default_disabled_stroke_color));
            button.setBackgroundNormalColor(ContextCompat.getColor(requireContext(), R.color.call_menu_default_bg_video_normal_color));
            button.setBackgroundPressedColor(ContextCompat.getColor(requireContext(), R.color.call_menu_default_bg_pressed_color));
            button.setBackgroundSelectedColor(ContextCompat.getColor(requireContext(), R.color.call_menu_default_bg_selected_color));
            button.setBackgroundDisabledColor(ContextCompat.getColor(requireContext(), R.color.call_menu_default_bg_disabled_color));
            button.setImageResource(icon);
        }

        /**
         * Only detaches the view; nothing on the page, including a DoodleLayout, is stopped here.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Works in one of two modes, set by the constructor used: with a container it plays the doodle
     * inline, and without one it opens the playback activity.
     */
    private class MediaClickListener implements View.OnClickListener {
        private final String doodlePath;
        private final String videoPath;
        private final FrameLayout constainer;

        public MediaClickListener(String doodlePath, String videoPath) {
            this.doodlePath = doodlePath;
            this.videoPath = videoPath;
            this.constainer = null;
        }

        public MediaClickListener(String doodlePath, FrameLayout container) {
            this.doodlePath = doodlePath;
            this.videoPath = null;
            this.constainer = container;
        }

        @Override
        public void onClick(View v) {
            String doodleFilePath = DoodleFiles.resolvePath(doodlePath);
            // A null or empty videoPath gives a null path, so the activity is started without a
            // video file.
            String videoFilePath = TextUtils.isEmpty(videoPath) ? null :
                    DoodleFiles.resolvePath(videoPath);
            if (constainer != null) {
                File file = new File(doodleFilePath);
                // If the resolved file is missing, the click does nothing.
                if (file.exists()) {
                    // A layout made by an earlier click on this page is reused; otherwise a new
                    // one is created. Child 0 is assumed to be a DoodleLayout.
                    DoodleLayout doodleLayout = constainer.getChildCount() > 0 ?
                            (DoodleLayout) constainer.getChildAt(0) :
                            createDoodleLayout(constainer);
                    // Set again on each click. Start hides the button, enters full-screen and
                    // refreshes the menu so stop appears; end undoes all three and removes the
                    // listener.
                    doodleLayout.setMovesPlayListener(new DoodleLayout.MovesPlayListener() {
                        @Override
                        public void onMovesPlayStart() {
                            v.setVisibility(View.GONE);
                            if (!fullScreen) {
                                enterFullScreen();
                            }
                            if (getActivity() != null) {
                                getActivity().invalidateOptionsMenu();
                            }
                        }

                        @Override
                        public void onMovesPlayEnd() {
                            v.setVisibility(View.VISIBLE);
                            doodleLayout.setMovesPlayListener(null);
                            if (fullScreen) {
                                exitFullScreen();
                            }
                            if (getActivity() != null) {
                                getActivity().invalidateOptionsMenu();
                            }
                        }
                    });
                    // Playback reads the JSON file stored beside the doodle, and the listener
                    // callbacks above follow its start and end.
                    doodleLayout.loadFromFile(DoodleFiles.toJsonPath(doodleFilePath));
                }
            } else {
                File file = new File(doodleFilePath);
                if (file.exists()) {
                    // If no activity can handle the playback intent, the error is only printed and
                    // the user sees nothing.
                    try {
                        openVideoPlayback(getActivity(),
                                file,
                                !TextUtils.isEmpty(videoFilePath) ? new File(videoFilePath) : null);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
