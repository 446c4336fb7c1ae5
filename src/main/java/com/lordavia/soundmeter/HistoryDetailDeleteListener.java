/*
 * Confirms deletion of a history record. It removes the files stored under the record name and
 * clears its preference entry. It then returns RESULT_OK so that HistoryActivity drops the entry
 * from its list.
 */
package com.lordavia.soundmeter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import utils.StorageHelper;

import java.io.File;

import fileio.FileUtils;

class HistoryDetailDeleteListener implements DialogInterface.OnClickListener {
    final HistoryDetailActivity activity;
    final SharedPreferences preferences;
    final Intent intent;
    HistoryDetailDeleteListener(HistoryDetailActivity activity, SharedPreferences preferences, Intent intent) {
        this.activity = activity;
        this.preferences = preferences;
        this.intent = intent;
    }

    /**
     * For a record named "a", this deletes a.txt from the data directory and a.amr, a.wav and
     * a.m4a from the record directory; all four paths are passed to FileUtils.delete whichever
     * format the recording used.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 删除文本文件
        FileUtils.delete(StorageHelper.getDataDir(activity)
                + File.separator
                + activity.getRecordName()
                + ".txt");
        // 删除amr音频文件
        FileUtils.delete(StorageHelper.getRecordDir(activity)
                + File.separator
                + activity.getRecordName()
                + ".amr");
        // 删除wav音频文件
        FileUtils.delete(StorageHelper.getRecordDir(activity)
                + File.separator
                + activity.getRecordName()
                + ".wav");
        // 删除m4a音频文件
        FileUtils.delete(StorageHelper.getRecordDir(activity)
                + File.separator
                + activity.getRecordName()
                + ".m4a");
        // 删除照片
        if (activity.getPhotoPaths().size() > 0) {
            for (String path : activity.getPhotoPaths()) {
                FileUtils.delete(path);
            }
        }
        // 删除视频
        if (activity.getVideoPaths().size() > 0) {
            for (String path : activity.getVideoPaths()) {
                FileUtils.delete(path);
            }
        }
        // 删除shareprefs信息
        preferences.edit().remove(activity.getRecordName()).apply();
        // 列表可以删除刷新
        activity.setResult(Activity.RESULT_OK, intent);
        // setResult must come before finish so that the result reaches HistoryActivity's
        // onActivityResult.
        activity.finish();
    }
}
