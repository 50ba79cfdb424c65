/*
 * Shows privacy settings: two checkboxes backed by ProfileManager, for read receipts and blocking
 * strangers, and an entry that opens the block list. Each checkbox is loaded from ProfileManager
 * once at creation, and each toggle is written straight back through ProfileManager. The
 * block-strangers checkbox is hidden in kids mode but is still wired and loaded.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.cyvabex.R;
import com.cyvabex.view.CustomCheckBoxPreference;

public class PrivacyActivity extends BaseActivity {

    @Override
    protected String getTitleText() {
        return getString(R.string.privacy);
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, new PrivacySettingsFragment())
                .commit();
    }

    @Override
    public String getLogTag() {
        return "PrivacyActivity";
    }

    public static class PrivacySettingsFragment extends BasePreferenceFragment
            implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
        private CustomCheckBoxPreference readReceiptsPreference;
        private CustomCheckBoxPreference blockStrangersPreference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.privacy);

            findPreference("privacy_block_list").setOnPreferenceClickListener(this);

            readReceiptsPreference = findPreference("read_receipts");
            readReceiptsPreference.setOnPreferenceChangeListener(this);

            blockStrangersPreference = findPreference("privacy_block_strangers");
            blockStrangersPreference.setOnPreferenceChangeListener(this);
            // Hiding with setVisible keeps the preference in the hierarchy, so its listener and
            // refresh below still apply.
            blockStrangersPreference.setVisible(!App.isKidsMode());

            refreshReadReceipts();
            refreshBlockStrangers();
        }

        /**
         * Values arrive as Boolean from the checkboxes and are unboxed by the setters. Unknown
         * keys fall through, and every change is accepted so the checkbox shows the new state.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            final String key = preference.getKey();
            switch (key) {
                case "read_receipts":
                    setReadReceipts((Boolean) newValue);
                    break;
                case "privacy_block_strangers":
                    setBlockStrangers((Boolean) newValue);
                    break;
            }
            return true;
        }

        /**
         * Only the block-list key opens a screen, yet every click is reported as handled.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            final String key = preference.getKey();
            switch (key) {
                case "privacy_block_list":
                    startActivity(new Intent(getActivity(), BlacklistActivity.class));
                    break;
            }
            return true;
        }


        /**
         * Reads the current profile value. It runs only at creation, so changes made elsewhere
         * show after the screen is rebuilt.
         */
        private void refreshReadReceipts() {
            readReceiptsPreference.setChecked(ProfileManager.getInstance(requireContext()).isReadReceipts());
        }

        private void setReadReceipts(boolean selected) {
            // The profile is updated at once on each toggle, with no confirmation or undo here.
            ProfileManager.getInstance(requireContext()).setReadReceipts(selected);
        }

        private void refreshBlockStrangers() {
            blockStrangersPreference.setChecked(ProfileManager.getInstance(requireContext()).isBlockStrangers());
        }

        private void setBlockStrangers(boolean selected) {
            ProfileManager.getInstance(requireContext()).setBlockStrangers(selected);
        }
    }
}
