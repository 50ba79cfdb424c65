/*
 * Hosts RecollectionListFragment in a single-content layout and passes the intent's extras to it
 * as arguments. start opens the screen with no extras. startWithArgs adds the id and name, packed
 * by RecollectionListFragment.createArguments.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.cyvabex.R;

public class RecollectionListActivity extends BaseActivity {

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are null when the screen was opened through start; newInstance receives them as
        // they are.
        RecollectionListFragment fragment = RecollectionListFragment.newInstance(getIntent().getExtras());
        // replace puts the fragment into R.id.content and runs on each onCreate, including
        // recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .commit();
    }

    @Override
    public String getLogTag() {
        return "RecollectionListActivity";
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, RecollectionListActivity.class);
        context.startActivity(starter);
    }

    public static void startWithArgs(Context context, String id, String name) {
        Intent starter = new Intent(context, RecollectionListActivity.class);
        starter.putExtras(RecollectionListFragment.createArguments(id, name));
        context.startActivity(starter);
    }
}
