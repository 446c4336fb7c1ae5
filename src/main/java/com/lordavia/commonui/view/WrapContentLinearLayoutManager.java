/*
 * Adds nothing to LinearLayoutManager beyond its context constructor, so rows are laid out
 * vertically with the parent's defaults.
 */
package com.lordavia.commonui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** The lists' layout manager: a LinearLayoutManager that sizes its RecyclerView to the rows. */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
