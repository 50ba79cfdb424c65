/*
 * Hosts the family screen: a toolbar offset below the status bar and a container holding either
 * the family list or the guide. Which of the two is shown depends on whether a Realm query returns
 * any families. A change listener on the query result swaps the content whenever the count
 * changes. onCreate also applies the current count once. getToolbarBottom lets the guide fragment
 * place itself below the toolbar.
 */
package com.zenrimex.cyvabex.ui.family;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.LazyLoadFragment;
import com.zenrimex.cyvabex.db.ServerFamily;
import com.zenrimex.cyvabex.family.FamilyApi;
import com.zenrimex.cyvabex.realm.AdapterChangeListener;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;

import io.realm.RealmResults;

public class FamilyHomeActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private RealmResults<ServerFamily> families;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_family_home;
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.resetLightStatusBar(this);
        // Setting the top margin to the status bar inset keeps the toolbar from sitting under the
        // status bar; the cast requires the parent to give the toolbar margin layout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        lp.topMargin = StatusBarUtils.getTopInset(this);
        toolbar.setLayoutParams(lp);
        families = FamilyApi.queryServerFamilies(realm);
        // Only count changes matter here, so only onItemCountChanged is overridden.
        families.addChangeListener(new AdapterChangeListener<ServerFamily>(null, 0) {
            @Override
            public void onItemCountChanged(int numberAfterChange) {
                switchContent(numberAfterChange);
            }
        });
        // The listener reacts only to later changes, so the current count is applied once here.
        switchContent(families.size());
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before teardown so no late change tries to swap fragments in a
        // destroyed activity.
        families.removeAllChangeListeners();
        super.onDestroy();
    }

    public int getToolbarBottom() {
        return toolbar.getBottom();
    }

    // Shows the family list when any family exists, the guide otherwise.
    private void switchContent(int count) {
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.container);
        LazyLoadFragment newFragment;
        if (count > 0) {
            // Returning early avoids recreating the fragment already shown; for example, a count
            // going from 2 to 3 keeps the existing list.
            if (content instanceof FamilyMainFragment) return;
            UiUtils.setTitle(this, getString(R.string.CyvaBex_Premium_Family), -1);
            newFragment = new FamilyMainFragment();
        } else {
            if (content instanceof FamilyGuideFragment) return;
            UiUtils.setTitle(this, "", -1);
            newFragment = new FamilyGuideFragment();
        }
        // commitAllowingStateLoss lets a change that arrives after state is saved go through
        // without throwing, though the swap may be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment).commitAllowingStateLoss();
    }

    @Override
    public String getLogTag() {
        return "FamilyHomeActivity";
    }
}
