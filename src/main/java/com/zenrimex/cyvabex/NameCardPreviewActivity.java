/*
 * A dialog-style screen that hosts NameCardPreviewFragment, which sends one person's contact card
 * to another; the caller learns the outcome through startActivityForResult.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zenrimex.cyvabex.base.BaseDialogActivity;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.utils.KeyboardUtils;

public class NameCardPreviewActivity extends BaseDialogActivity {

    public static void start(Activity activity, int requestCode, Person fromPerson, Person toPerson, String scenarioType) {
        // Hides the keyboard in the calling activity before this screen covers it.
        KeyboardUtils.hideKeyboard(activity);
        Intent intent = new Intent(activity, NameCardPreviewActivity.class);
        // NameCardPreviewFragment reads the "from" and "to" keys; "scenarioType" travels in the
        // same extras.
        intent.putExtra("from", fromPerson);
        intent.putExtra("to", toPerson);
        intent.putExtra("scenarioType", scenarioType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected Fragment getContentFragment() {
        // All intent extras become the fragment's arguments.
        return NameCardPreviewFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public String getLogTag() {
        return "NameCardPreviewActivity";
    }
}
