/*
 * Shows a radio list of languages and applies the choice only when the Done menu item is pressed.
 * The fragment pairs each radio preference with the LanguageUtil option at the same position, so a
 * click is turned into a language code by index. Applying saves the code, sets the profile
 * language, recreates notification channels, logs the choice, applies the saved locale to the app
 * and relaunches the main activity on the IM tab.
 */
package com.zenrimex.cyvabex.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.view.RadioButtonPreference;
import com.cyvabex.R;
import com.cyvabex.ui.LanguageUtil;
import com.cyvabex.ui.NotificationChannels;

import java.util.List;

public class LanguageActivity extends BaseActivity {

    @Override
    protected String getTitleText() {
        return getString(R.string.Language);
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
                .replace(R.id.content, new LanguageSettingsFragment())
                .commit();
    }

    @Override
    public String getLogTag() {
        return "LanguageActivity";
    }

    public static class LanguageSettingsFragment extends BasePreferenceFragment
            implements RadioButtonPreference.ClickListener {
        /**
         * Position i here stands for languages.get(i); onClick depends on that pairing.
         */
        private final List<RadioButtonPreference> languagePreferences = com.google.common.collect.Lists.newArrayList();
        private List<LanguageUtil.LanguageOption> languages;

        /**
         * The pending choice. It starts as the saved language, clicks change it, and only
         * applyLanguage saves it.
         */
        private String selectedLanguage;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.language);

            languages = LanguageUtil.getLanguageList(requireContext());

            // This order must match LanguageUtil.getLanguageList, because list index i is paired
            // with preference i in selectLanguage and onClick. A new language needs an entry in
            // both.
            languagePreferences.add(findPreference((CharSequence) "language_auto"));
            languagePreferences.add(findPreference((CharSequence) "language_germany"));
            languagePreferences.add(findPreference((CharSequence) "language_english"));
            languagePreferences.add(findPreference((CharSequence) "language_spanish"));
            languagePreferences.add(findPreference((CharSequence) "language_french"));
            languagePreferences.add(findPreference((CharSequence) "language_italian"));
            languagePreferences.add(findPreference((CharSequence) "language_dutch"));
            languagePreferences.add(findPreference((CharSequence) "language_portuguese"));
            languagePreferences.add(findPreference((CharSequence) "language_russian"));
            languagePreferences.add(findPreference((CharSequence) "language_arabic"));
            languagePreferences.add(findPreference((CharSequence) "language_simple_chinese"));
            languagePreferences.add(findPreference((CharSequence) "language_traditional_chinese"));
            languagePreferences.add(findPreference((CharSequence) "language_japanese"));
            languagePreferences.add(findPreference((CharSequence) "language_korean"));
            languagePreferences.add(findPreference((CharSequence) "language_hindi"));
            languagePreferences.add(findPreference((CharSequence) "language_turkey"));
            languagePreferences.add(findPreference((CharSequence) "language_vietnam"));
            languagePreferences.add(findPreference((CharSequence) "language_Indonesia"));

            for (RadioButtonPreference preference : languagePreferences) {
                preference.setClickListener(this);
            }

            // The radio state starts from the saved code. If that code matches no option, no radio
            // button is checked.
            selectLanguage(LanguageUtil.getSavedLanguage(getContext()));

            // Without this call, onCreateOptionsMenu is not called for this fragment and the Done
            // item never appears.
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_done, menu);

            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Only Done applies the choice; every item is still passed to super.
            if (item.getItemId() == R.id.action_done) {
                applyLanguage();
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Records the code, then checks the one preference whose position matches that code in a
         * freshly fetched language list. selectedLanguage is set even when no option matches.
         */
        private void selectLanguage(String language) {
            selectedLanguage = language;
            List<LanguageUtil.LanguageOption> languages = LanguageUtil.getLanguageList(requireContext());
            for (int i = 0; i < languages.size(); i++) {
                if (TextUtils.equals(languages.get(i).getCode(), language)) {
                    final RadioButtonPreference preference = languagePreferences.get(i);
                    for (RadioButtonPreference pre : languagePreferences) {
                        pre.setChecked(pre == preference);
                    }
                }
            }
        }

        private void applyLanguage() {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            final Context context = activity.getApplicationContext();
            if (context == null) {
                return;
            }

            // The pending code is logged before it is saved.
            AnalyticsHelper.onEvent(context, "settings_language_select", selectedLanguage);

            LanguageUtil.saveLanguage(context, selectedLanguage);
            // The profile and tracking use the language of the locale that LanguageUtil derives
            // from the saved setting, not the raw saved code.
            String language = LanguageUtil.getSavedLocale(context).getLanguage();

            ProfileManager.getInstance(context).setLang(language);

            // Channels are recreated only after the new language has been saved.
            NotificationChannels.createChannels(context);
            // For example, with a saved setting of "auto" and a resolved language of "de", the
            // tracked value is "auto.de"; otherwise it is just the language, such as "de".
            final String value = "auto".equals(LanguageUtil.getSavedLanguage(context)) ? "auto." + language : language;
            EventTracker.trackBundle(context, new String[]{"language", value});

            // The saved locale is applied to the App instance before the main activity is
            // relaunched, which ends this screen's flow.
            LanguageUtil.applySavedLocale(App.getInstanceFrom(requireContext()));
            MainActivity.launchTabWithTag(context, MainActivity.TAB_IM, "LanguageActivity");
        }

        @Override
        public void onClick(RadioButtonPreference preference) {
            // Clicks only move the radio check and the pending code; nothing is saved until Done.
            if (languagePreferences.contains(preference)) {
                for (RadioButtonPreference pre : languagePreferences) {
                    pre.setChecked(pre == preference);
                }
                // For example, clicking the third preference (index 2) takes
                // languages.get(2).getCode().
                selectedLanguage = languages.get(languagePreferences.indexOf(preference)).getCode();
            }
        }
    }
}
