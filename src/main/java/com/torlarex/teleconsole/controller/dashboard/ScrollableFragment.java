/*
 * A dashboard page built around one list, which the page hands out.
 */
package com.torlarex.teleconsole.controller.dashboard;

import androidx.recyclerview.widget.RecyclerView;

public interface ScrollableFragment {
    RecyclerView recyclerView();
}
