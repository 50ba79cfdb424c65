package com.zenrimex.cyvabex.plus;

import android.content.Context;
import android.os.Bundle;

import io.reactivex.Observable;

/**
 * Shows a purchase dialog and emits once, when it closes: true only if a purchase went through.
 */
public class PremiumDialogLauncher<T extends RxPurchaseDialog> extends RxPurchaseHelper<T> {

    public PremiumDialogLauncher(Context context, Class<T> fragmentClass,
                                 androidx.fragment.app.FragmentManager fragmentManager, Bundle args) {
        super(context, fragmentClass, fragmentManager, args);
    }

    public Observable<Boolean> show() {
        return requestPurchase();
    }
}
