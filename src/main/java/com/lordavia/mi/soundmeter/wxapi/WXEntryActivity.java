/*
 * Receives WeChat login callbacks; all handling comes from WXBaseEntryActivity, and onCreate only
 * delegates to it.
 */
package com.lordavia.mi.soundmeter.wxapi;

import android.os.Bundle;

import com.lordavia.opensdk.wechat.WXBaseEntryActivity;

/**
 * 微信登陆回调Activity
 */
public class WXEntryActivity extends WXBaseEntryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
