package com.zenrimex.cyvabex.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.cyvabex.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.about;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView versionView = findViewById(R.id.tv_about_version);
        // The version name is shown with a "v " prefix.
        versionView.setText("v " + VersionActivity.VersionFragment.getVersionName(this));
        TextView textCopyright = findViewById(R.id.tv_copyright);
        textCopyright.setText(getString(R.string.copyright, new SimpleDateFormat("yyyy",
                Locale.US).format(new Date(System.currentTimeMillis())), getString(R.string.app_name)));
        if (App.isMeetingMode()) {
            findViewById(R.id.tv_jusMeeting_name).setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.root_view)
    void onBlankClick() {
        finish();
    }

    @OnClick(R.id.tv_about_version)
    void onVersionClick() {
        startActivity(new Intent(this, VersionActivity.class));
    }

    @OnClick(R.id.tv_legal)
    void onLegalClick() {
        WebViewActivity.startWithTitle(this, this, getString(R.string.legal_url), getString(R.string.Legal));
    }


    @OnClick(R.id.tv_terms)
    void onTermsClick() {
        WebViewActivity.startWithTitle(this, this, getString(R.string.terms_url), getString(R.string.Terms));
    }


    @OnClick(R.id.tv_privacy)
    void onPrivacyClick() {
        WebViewActivity.startWithTitle(this, this, getString(R.string.privacy_url), getString(R.string.Privacy_policy));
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
        return "AboutActivity";
    }

}
