package com.jalronia.download.manager;

import android.content.Context;

/**
 * The vertical layout manager of the download lists.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }
}
