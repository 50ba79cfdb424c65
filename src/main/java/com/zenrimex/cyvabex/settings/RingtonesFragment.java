/*
 * Lists the ringtones of one type, call or IM, given by the "extra_ringtone_type" argument. It
 * previews a ringtone when its row is tapped and reports each choice to RingtonesActivity. Taps on
 * the two picker rows open the system ringtone picker (request 1) or a document picker for audio
 * (request 2). onActivityResult turns the returned uri into the row's entry and selects it. One
 * RingtonePlayer instance is shared by every preview and is released on pause or when the page
 * becomes invisible. A profile update that unlocks the current choice saves it right away.
 */
package com.zenrimex.cyvabex.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenrimex.cyvabex.base.LazyLoadFragment;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.plus.PremiumGuard;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.cyvabex.R;
import com.cyvabex.ui.RingtonePlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RingtonesFragment extends LazyLoadFragment implements RingtoneAdapter.RingtoneSelectListener {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private RingtoneAdapter adapter;
    private int ringtoneType;

    /**
     * Only one preview plays at a time, because every path stops this player before starting
     * another.
     */
    private RingtonePlayer ringtonePlayer = new RingtonePlayer();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ringtones;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        mRecyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        // Without arguments the page behaves as the call list.
        ringtoneType = args != null ? args.getInt("extra_ringtone_type") : RingtonesActivity.TYPE_CALL;
        adapter = new RingtoneAdapter(requireContext(), ringtoneType);
        adapter.setListener(this);
        mRecyclerView.setAdapter(adapter);
        // An optional "ringtone_key" preselects a row as if it were tapped. An unknown key falls
        // back to row 0.
        if (args != null && !TextUtils.isEmpty(args.getString("ringtone_key"))) {
            String key = args.getString("ringtone_key");
            onRingtoneSelected(adapter.indexOfKey(key));
        }
        // This is paired with the unregister in onDestroyView, so the subscription only lives
        // while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops any preview that is playing.
        ringtonePlayer.release(false);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled pickers change nothing.
        if (resultCode == Activity.RESULT_OK) {
            Ringtone2 ringtone = null;
            if (requestCode == 1) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // The picked uri may be null; createItem maps that to the "system_ringtone_none"
                // entry instead of failing.
                ringtone = adapter.createItem(uri, RingtoneManager.TYPE_RINGTONE);
                adapter.setSelectedIndex(adapter.getSystemIndex());
                AnalyticsHelper.onEvent(getActivity(), "ringtone_picked", "system");
            } else if (requestCode == 2) {
                Uri uri = data.getData();
                // Without a uri, no row is changed and the activity is not told.
                if (uri != null) {
                    ringtone = adapter.createItem(uri, 2);
                    adapter.setSelectedIndex(adapter.getCustomIndex());
                    AnalyticsHelper.onEvent(getActivity(), "ringtone_picked", "custom");
                } else {
                    Logger.error("RingtonesFragment", "selected custom ringtone uri is null");
                }
            }

            if (ringtone != null) {
                // 如果有选择铃声，要通知铃声列表页保存铃声
                ((RingtonesActivity) requireActivity()).setSelectedRingtone(ringtoneType, ringtone);
                requireActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onRingtoneSelected(int position) {
        // The picker rows open a picker and return without changing the selection; the selection
        // moves later in onActivityResult.
        if (position == adapter.getSystemIndex()) {
            openSystemPicker(ringtoneType, adapter.getItem(position));
            return;
        }

        if (position == adapter.getCustomIndex()) {
            openCustomPicker();
            return;
        }

        // Tapping the row that is already selected toggles its preview. Tapping another row stops
        // the current sound and plays the new one.
        if (position == adapter.getSelectedIndex()) {
            if (ringtonePlayer.isPlaying()) {
                ringtonePlayer.release(false);
            } else {
                previewRingtone(position);
            }
        } else {
            ringtonePlayer.release(false);
            previewRingtone(position);
        }

        adapter.setSelectedIndex(position);
        // A row equal to the one loaded at start gives null, which clears the pending choice so
        // Save is not enabled by re-tapping the stored ringtone.
        Ringtone2 ringtone = adapter.isNoneSelected() ? null : adapter.getSelectedItem();
        // 如果有选择铃声，要通知铃声列表页保存铃声
        ((RingtonesActivity) requireActivity()).setSelectedRingtone(ringtoneType, ringtone);
        requireActivity().invalidateOptionsMenu();
    }

    private void openSystemPicker(int ringtoneType, Ringtone2 ringtone) {
        AnalyticsHelper.onEvent(getActivity(), "ringtone_try_other", "system");
        try {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            // The IM page opens the notification sound list; the call page opens the phone
            // ringtone list.
            if (ringtoneType == RingtonesActivity.TYPE_IM) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            }
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            String uri = ringtone.getUriOrKey();
            // The placeholder key and an empty key are sent as null, so the picker starts without
            // a current sound.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, "system_ringtone_none".equals(uri) || TextUtils.isEmpty(uri) ? null : Uri.parse(uri));
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(requireContext(), R.string.No_application_found_to_handle_this_action);
        }
    }

    @SuppressLint("InlinedApi")
    private void openCustomPicker() {
        AnalyticsHelper.onEvent(getActivity(), "ringtone_try_other", "custom");
        // Before API 19, ACTION_GET_CONTENT is used, and ACTION_OPEN_DOCUMENT after that. Both ask
        // for openable audio and show the same dialog if no app can handle them.
        if (!AndroidVersion.isApi19OrLater()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("audio/*");
            try {
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException ignored) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireContext());
                builder.setMessage(R.string.No_application_found_to_handle_this_action);
                builder.setPositiveButton(R.string.OK, null);
                builder.create().show();
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("audio/*");
            try {
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException ignored) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireContext());
                builder.setMessage(R.string.No_application_found_to_handle_this_action);
                builder.setPositiveButton(R.string.OK, null);
                builder.create().show();
            }
        }
    }

    private void previewRingtone(int position) {
        Ringtone2 ringtone = adapter.getItem(position);
        // The row's uri or key is passed straight to the player, so library keys and picked uris
        // share this path.
        ringtonePlayer.play(getActivity(), ringtone.getUriOrKey(), false, 0, RingtoneManager.TYPE_NOTIFICATION);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileChangedEvent(ProfileManager.ProfileUpdateEvent event) {
        // Any change to one of the three due fields rechecks the current row. If it is now
        // allowed, it is saved for this type and the screen closes without going through Save.
        if (event.p.has("familyDue") || event.p.has("premiumDue") || event.p.has("plusDue")) {
            if (PremiumGuard.canUseSetting(requireContext(), adapter.getSelectedItem())) {
                RingtonePlayer.setRingtone(getContext(), ringtoneType, adapter.getSelectedItem().getUriOrKey());
                finishActivity();
            }
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Hiding the page, for example when switching tabs, stops its preview.
        if (ringtonePlayer.isPlaying()) {
            ringtonePlayer.release(false);
        }
    }
}
