/*
 * Help and feedback screen. The activity sets its title and puts AboutHelpFragment into
 * R.id.content. The fragment loads preferences from XML and routes clicks on four keys to the
 * feedback screen or to web pages. In meeting mode it hides the announcement and user guide
 * entries.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.FeedbackActivity;
import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.BaseWebViewActivity;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.ui.web.BridgeWebViewActivity;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;

public class AboutHelpActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setTitle(this, getString(R.string.Help_and_feedback));
        // replace runs on every onCreate, so after a configuration change a new fragment takes the
        // place of any restored one in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new AboutHelpFragment()).commit();
    }

    public static class AboutHelpFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.about_help);
            // Keys missing from the XML are skipped, so a resource without an entry does not
            // crash.
            bindPreference("settings_announcement");
            bindPreference("settings_user_guide");
            bindPreference("setting_feedback");
            bindPreference("settings_faq");
            // The entries are hidden after binding, and their listeners stay attached.
            if (App.isMeetingMode()) {
                PreferenceScreen screen = findPreference("about_help_screen");
                UiUtils.hidePreference(screen, "settings_announcement");
                UiUtils.hidePreference(screen, "settings_user_guide");
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            final String key = preference.getKey();
            if ("settings_user_guide".equals(key)) {
                BridgeWebViewActivity.start(requireContext(), this, BaseWebViewActivity.USER_GUIDE_URL);
            } else if ("settings_faq".equals(key)) {
                AnalyticsHelper.onEvent(getActivity(), "settings_select_faq", null);
                WebViewActivity.startWithTitle(requireContext(), this, getString(R.string.faq_url), getString(R.string.FAQ));
            } else if ("setting_feedback".equals(key)) {
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
            } else if ("settings_announcement".equals(key)) {
                BridgeWebViewActivity.start(requireContext(), this, BaseWebViewActivity.ANNOUNCEMENTS_URL);
            }
            return true;
        }

        private void bindPreference(String key) {
            Preference pref = findPreference(key);
            if (pref == null) return;
            pref.setOnPreferenceClickListener(this);
        }
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "AboutHelpActivity";
    }
}
