/*
 * Handles a download-related intent. It checks the package name and download id, then either
 * restarts a download from a backup URL or opens the package through DownloadUtils. It calls
 * cw_2.j(this) on every exit except when the config value "ab" is 1.
 */
package com.ss.android.downloadlib.activity;

import config.ConfigManager;

import android.content.Intent;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.cw_2;

import download.DownloadUtils;

import u5.Logger;

public class JumpKllkActivity extends TTDelegateActivity {
    @Override
    protected void d() {
        Intent intent = getIntent();
        //如果intent为空 打印log
        if (getIntent() == null) {
            Logger.log("handleIntent is null");
            cw_2.j(this);
            return;
        }

        String packageName = intent.getStringExtra("p");
        long downloadId = intent.getLongExtra("id", 0);

        //如果包名为空 或者downloadid为空 打印log
        if (TextUtils.isEmpty(packageName) || downloadId == 0) {
            Logger.log("getPackage or id is null");
            cw_2.j(this);
            return;
        }
        boolean downloadWhenFailedTryAgain = intent.getBooleanExtra("dl", false);
        String backUpUrl = intent.getStringExtra("bk");

        // The backup download runs only when "dl" is true and "bk" is non-empty; otherwise the
        // code goes on to open the package.
        if (downloadWhenFailedTryAgain & !TextUtils.isEmpty(backUpUrl)) {
            DownloadUtils.startDownload(this, packageName, downloadId, backUpUrl, true);
            cw_2.j(this);
            return;
        }
        // ab测试：决定外层activity是否销毁
        int ab = ConfigManager.getConfig().optInt("ab", 0);
        DownloadUtils.openPackage(this, packageName, downloadId, ab == 1);
        if (ab != 1) {
            cw_2.j(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cw_2.j also runs whenever the activity leaves the foreground, even after d() has already
        // called it.
        cw_2.j(this);
    }

}
