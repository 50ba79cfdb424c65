/*
 * The only thing the presenter needs from its view is a Context.
 */
package com.zenrimex.cyvabex.conf.redial;

import android.content.Context;

interface RedialView {

    Context getContext();

}
