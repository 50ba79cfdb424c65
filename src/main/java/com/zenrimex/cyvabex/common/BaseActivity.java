package com.zenrimex.cyvabex.common;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrimex.cyvabex.realm.RealmHelper;
import com.cyvabex.R;

import io.realm.Realm;

/**
 * Base of the Kotlin screens (through BaseActivityKt). onCreate sets the layout, with data
 * binding when isBindingEnabled, then sets up R.id.toolbar when isToolbarEnabled, and applies the
 * title, subtitle, up button and visibility to the action bar. realm is open from onCreate to
 * onDestroy.
 */
public abstract class BaseActivity<T extends ViewDataBinding> extends BaseActionBarActivity {
    private T viewDataBinding;
    protected Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isBindingEnabled()) {
            viewDataBinding = DataBindingUtil.setContentView(this, getLayoutId());
            viewDataBinding.setLifecycleOwner(this);
        } else {
            setContentView(getLayoutId());
        }
        if (isToolbarEnabled()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isHomeUpEnabled());
            String title = getToolbarTitle();
            if (title != null) {
                setTitle(title);
                actionBar.setTitle(title);
            }
            String subtitle = getSubtitle();
            if (subtitle != null) {
                actionBar.setSubtitle(subtitle);
            }
            if (isToolbarVisible()) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
        realm = RealmHelper.getRealm(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            realm.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // With navigation the up button first walks back through the graph.
            if (isNavEnabled()) {
                Fragment host = getSupportFragmentManager().findFragmentById(R.id.container);
                if (host instanceof NavHostFragment && ((NavHostFragment) host).getNavController().navigateUp()) {
                    return true;
                }
            }
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Null until onCreate, and stays null when isBindingEnabled is false.
     */
    public T getViewDataBinding() {
        return viewDataBinding;
    }

    @Override
    public String getLogTag() {
        return getClass().getSimpleName();
    }

    protected abstract boolean isBindingEnabled();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isNavEnabled();

    protected abstract int getLayoutId();

    /**
     * Null keeps the title the activity already has.
     */
    protected String getToolbarTitle() {
        return null;
    }

    protected String getSubtitle() {
        return null;
    }

    protected boolean isToolbarVisible() {
        return true;
    }

    protected boolean isHomeUpEnabled() {
        return true;
    }

    /**
     * The tracking path this screen was opened from (extra "arg_from_path"), "" when none.
     */
    public String getTrackFromPath() {
        String path = getIntent().getStringExtra("arg_from_path");
        return path != null ? path : "";
    }
}
