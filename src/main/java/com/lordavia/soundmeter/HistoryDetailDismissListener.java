/*
 * Dialog button listener that only dismisses the dialog, so choosing it leaves the record and its
 * files untouched.
 */
package com.lordavia.soundmeter;

import android.content.DialogInterface;

class HistoryDetailDismissListener implements DialogInterface.OnClickListener {
    final HistoryDetailActivity activity;
    HistoryDetailDismissListener(HistoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
