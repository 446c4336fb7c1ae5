/*
 * Lists the files in the app's data directory, newest first, and lets the user open one in
 * HistoryDetailActivity. The directory scan runs on MyApp's executor and fills historyFiles. It
 * then posts back to the UI thread to hide the loading bar and hand the list to the adapter.
 * Tapping an entry records its index and starts the detail screen with request code 0x10. A
 * RESULT_OK reply means the entry was deleted, so it is removed by that index and the adapter is
 * refreshed.
 */
package com.lordavia.soundmeter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonui.view.WrapContentLinearLayoutManager;
import com.lordavia.mi.soundmeter.R;
import com.lordavia.soundmeter.adapter.HistoryAdapter;
import com.lordavia.soundmeter.application.MyApp;

import utils.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能：显示所有的历史文件列表
 *
 */

public class HistoryActivity extends BaseActivity  {

    /** <p/> 需要显示的文件列表 */
    private List<File> historyFiles;
    private HistoryAdapter adapter;
    /** 当前列表中被点击的条目位置 */
    private int selectedIndex;

    private ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        /* <p>初始化UI</p> */
        findViewById(R.id.quit).setOnClickListener(this::onQuitClicked);
        loadingBar = findViewById(R.id.loading);
        adapter = new HistoryAdapter(this);
        // The tapped index is stored before the detail screen starts because onActivityResult uses
        // it to find the entry to remove.
        adapter.setListener((index, name) -> {
            HistoryActivity.this.selectedIndex = index;
            Intent intent = new Intent(HistoryActivity.this, HistoryDetailActivity.class);
            intent.putExtra("NAME", name);
            HistoryActivity.this.startActivityForResult(intent, 0x10);
        });
        historyFiles = new ArrayList<>();
        RecyclerView historyList = findViewById(R.id.rl_history);
        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(linearLayoutManager);
        historyList.setAdapter(adapter);
        /* <p>异步加载文件</p> */
        loadFilesAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply, which the delete confirmation sets, changes the list; leaving
        // the detail screen any other way keeps it as is.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 0x10) {
            // 删除操作
            if (selectedIndex >= historyFiles.size()) {
                // 列表已经没有被点击过的文件，不需要做出更新
                return;
            }
            // 将列表中指定的文件删除
            historyFiles.remove(selectedIndex);
            if(historyFiles.size() == 0) {
                // 列表中已经没有需要显示的文件，显示提示空数据的文本
                findViewById(R.id.tv).setVisibility(View.VISIBLE);
            }
            // Re-sends the whole list; when it is now empty, the adapter gets an empty list while
            // the empty-state text shows.
            adapter.setFiles(historyFiles);
        }
    }

    /** <p>异步加载文件</p> */
    private void loadFilesAsync() {
        MyApp.getExecutor().execute(this::loadHistoryFiles);
    }

    /** <p>加载历史数据</p> */
    private void loadHistoryFiles() {
        // Runs off the UI thread, so every view change below is posted with runOnUiThread.
        File directory = new File(StorageHelper.getDataDir(this));
        if (!directory.exists() || !directory.isDirectory()) {
            // 路径下不存在这样的文件夹，去掉加载圈，显示列表为空
            runOnUiThread(this::hideLoadingBar);
            return;
        }

        // listFiles returns null when the directory cannot be read; only the loading bar is hidden
        // then.
        File[] files = directory.listFiles();
        if (files == null) {
            // 无法读取目录内容
            runOnUiThread(this::hideLoadingOnNoFiles);
            return;
        }

        // Clearing keeps entries from an earlier scan from being listed twice.
        if (historyFiles.size() > 0) {
            historyFiles.clear();
        }
        // 挑选出文件
        for (File file : files) {
            // Subdirectories are skipped, so only plain files are listed.
            if (file.isFile()) {
                historyFiles.add(file);
            }
        }

        Collections.sort(historyFiles, new HistoryFileComparator(this));
        // 显示加载好的数据列表
        runOnUiThread(this::showHistoryList);
    }

    private void showHistoryList() {
        loadingBar.setVisibility(View.GONE);
        // With no files, the empty-state text keeps its layout visibility and the adapter is not
        // touched.
        if (historyFiles.size() > 0) {
            findViewById(R.id.tv).setVisibility(View.GONE);
            adapter.setFiles(historyFiles);
        }
    }

    private void hideLoadingOnNoFiles() {
        loadingBar.setVisibility(View.GONE);
    }

    private void hideLoadingBar() {
        loadingBar.setVisibility(View.GONE);
    }

    private void onQuitClicked(View view) {
        finish();
    }
}
