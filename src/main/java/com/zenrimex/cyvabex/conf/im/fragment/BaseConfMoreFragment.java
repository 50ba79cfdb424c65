package com.zenrimex.cyvabex.conf.im.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.im.ConfMoreActivity;

/**
 * A page of ConfMoreActivity (chat, settings, participants): the toolbar of its layout becomes the
 * action bar with the page's title and a back arrow, so the page's options menu shows there.
 * confInfo is the conference the activity shows.
 */
public abstract class BaseConfMoreFragment extends BaseFragment {

    Toolbar toolbar;

    protected ConfInfo confInfo;

    protected abstract String getTitle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        confInfo = ((ConfMoreActivity) requireActivity()).getInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        toolbar.setTitle(getTitle());
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
    }
}
