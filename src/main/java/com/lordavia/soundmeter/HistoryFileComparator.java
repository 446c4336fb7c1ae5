/*
 * Orders files by last-modified time, newest first: a file modified at 200 sorts before one
 * modified at 100, and equal times compare as 0.
 */
package com.lordavia.soundmeter;

import java.io.File;
import java.util.Comparator;

class HistoryFileComparator implements Comparator<File> {
    final HistoryActivity activity;
    HistoryFileComparator(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(File o1, File o2) {
        if (o1.lastModified() > o2.lastModified()) {
            return -1;
        } else if (o1.lastModified() == o2.lastModified()) {
            return 0;
        } else {
            return 1;
        }
    }
}
