/*
 * Hosts an ImagePagerFragment built from the launching intent's extras. start packs the uri and
 * the index to open through ImagePagerFragment.createArguments. Activity results are handed to the
 * app's JComponent only when the request code matches one of its two request codes.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvabex.R;
import com.zenrimex.cyvabex.base.BaseActivity;

public class RecollectionPagerActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_single_fragment_no_toolbar;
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
        return "RecollectionPagerActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace() puts the pager into R.id.content, the container of the toolbar-less
        // single-fragment layout.
        ImagePagerFragment fragment = ImagePagerFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code gets only the base handling.
        if (requestCode == App.getInstanceFrom(this).getJComponent().getPrimaryRequestCode() ||
                requestCode == App.getInstanceFrom(this).getJComponent().getSecondaryRequestCode()) {
            App.getInstanceFrom(this).getJComponent().handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * href becomes the pager's uri argument and currentItem its starting page; callers pass the
     * tapped row's position.
     */
    public static void start(Context c, String href, int currentItem) {
        Intent i = new Intent(c, RecollectionPagerActivity.class);
        i.putExtras(ImagePagerFragment.createArguments(href, currentItem));
        c.startActivity(i);
    }
}
