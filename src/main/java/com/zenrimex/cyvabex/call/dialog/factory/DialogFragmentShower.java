/*
 * Shows a DialogFragment under a tag, and returns the one the FragmentManager already holds under
 * that tag instead of adding a second one.
 */
package com.zenrimex.cyvabex.call.dialog.factory;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class DialogFragmentShower {

    /**
     * Uses the class's fully qualified name as the tag, so repeated calls for the same class
     * return the existing instance while it is still registered.
     */
    public static <T extends DialogFragment> T showDialog(Context context, Class<T> cls, FragmentManager ifm, Bundle args) {
        String tag = cls.getName();
        return showDialog(context, cls, ifm, tag, args);
    }

    public static <T extends DialogFragment> T showDialog(Context context, Class<T> cls, FragmentManager ifm, String tag, Bundle args) {
        FragmentTransaction ft = ifm.beginTransaction();
        // A fragment already registered under the tag is returned as is, and the arguments passed
        // in are not applied to it.
        DialogFragment currentDi = (DialogFragment) ifm.findFragmentByTag(tag);
        if (currentDi != null) {
            return (T) currentDi;
        }
        ft.addToBackStack(tag);
        // Built through the manager's FragmentFactory and the context's class loader, so a custom
        // factory set on the manager can supply constructor arguments.
        Fragment fg = ifm.getFragmentFactory().instantiate(context.getClassLoader(), cls.getName());
        DialogFragment newDi = (DialogFragment) fg;
        newDi.setArguments(args);
        newDi.show(ifm, tag);
        return (T) newDi;
    }
}
