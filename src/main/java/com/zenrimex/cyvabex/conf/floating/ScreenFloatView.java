/*
 * Empty type that ConfScreenFloatWindow implements so it can bind itself to ScreenFloatPresenter.
 */
package com.zenrimex.cyvabex.conf.floating;

interface ScreenFloatView {
}
