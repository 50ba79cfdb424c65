/*
 * Hooks app setup into AndroidX App Startup: create casts the given context to App and returns
 * what its init call returns, with no prerequisite initializers.
 */
package com.zenrimex.cyvabex.initializer;

import android.content.Context;

import androidx.startup.Initializer;

import com.zenrimex.cyvabex.App;

import java.util.Collections;
import java.util.List;

public class AppInitializer implements Initializer<App> {
    @Override
    public App create(Context context) {
        return ((App) context).init();
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
