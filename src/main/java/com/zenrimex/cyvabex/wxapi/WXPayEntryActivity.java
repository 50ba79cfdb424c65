/*
 * Concrete pay-entry activity using BaseWXPayEntryActivity's behavior unchanged.
 */
package com.zenrimex.cyvabex.wxapi;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {
}
