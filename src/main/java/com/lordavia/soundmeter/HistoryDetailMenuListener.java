/*
 * Handles the export popup menu. Non-VIP users get the count tip and the click is reported as
 * unhandled. VIP users trigger an export permission request whose code depends on the item chosen.
 */
package com.lordavia.soundmeter;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.lordavia.mi.soundmeter.R;

import z6.VipManager;

class HistoryDetailMenuListener implements PopupMenu.OnMenuItemClickListener {
    final HistoryDetailActivity activity;
    HistoryDetailMenuListener(HistoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (!VipManager.getInstance().isVip()) {
            activity.invokeShowCountTip();
            return false;
        }

        // Codes: audio 3, photo 6, video 666, all 1, chart 2; an unmatched item requests nothing
        // but still returns true.
        if (menuItem.getItemId() == R.id.audio) {
            activity.requestExportPermissions(3);
        } else if (menuItem.getItemId() == R.id.photo) {
            activity.requestExportPermissions(6);
        } else if (menuItem.getItemId() == R.id.video) {
            activity.requestExportPermissions(666);
        } else if (menuItem.getItemId() == R.id.all) {
            activity.requestExportPermissions(1);
        } else if (menuItem.getItemId() == R.id.chart) {
            activity.requestExportPermissions(2);
        }

        return true;
    }
}
