/*
 * Shows the add-friends screen by placing a SuggestionsFragment into the single-fragment layout's
 * content container, under the Add friends title and without Realm. Callers open it through the
 * static start method, which chooses how to launch from whatever object it is handed. A launch
 * flagged as coming from a notification is recorded in analytics before the fragment goes in.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.utils.ClickThrottle;
import com.cyvabex.R;

public class AddFriendsActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Add_friends);
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra defaults to false, so only launches that set it are tracked, with "from"
        // paired to "suggestedFriendsContacts".
        if (getIntent().getBooleanExtra("open_from_notification", false)) {
            EventTracker.trackEventPairs(this, "joinedCyvaBexNotificationOpen", new String[]{"from", "suggestedFriendsContacts"});
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content, SuggestionsFragment.newInstance()).commit();
    }

    /**
     * Takes an Object so fragments, activities and plain contexts share one entry point. Only the
     * Fragment and Activity branches get a result back under requestCode. A plain Context, such as
     * the application, has no activity stack, so it needs FLAG_ACTIVITY_NEW_TASK. A fragment whose
     * context is null matches no branch, and nothing starts.
     */
    public static void start(Object activity, int requestCode) {
        // Nothing is launched while ClickThrottle reports a rapid click.
        if (ClickThrottle.isRapidClick()) return;
        if (activity instanceof Fragment && ((Fragment) activity).getContext() != null) {
            ((Fragment) activity).startActivityForResult(new Intent(((Fragment) activity).getContext(), AddFriendsActivity.class), requestCode);
        } else if (activity instanceof Activity) {
            ((Activity) activity).startActivityForResult(new Intent((Activity) activity, AddFriendsActivity.class), requestCode);
        } else if (activity instanceof Context) {
            ((Context) activity).startActivity(new Intent((Context) activity, AddFriendsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }


    @Override
    public String getLogTag() {
        return "AddFriendsActivity";
    }
}
