/*
 * Base of the bottom sheets that show a list: keeps the shown items, builds the bottom sheet
 * around a content view holding a RecyclerView, and refreshes that RecyclerView's adapter whenever
 * setItems replaces the items with a copy of the caller's list. A RecyclerView left without an adapter gets the one getAdapter makes.
 */
package com.torlarex.teleconsole.controller;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBottomSheetDialog<T> extends BottomSheetDialogFragment {

    protected List<T> items;
    private View contentView;

    protected abstract RecyclerView.Adapter getAdapter();

    protected void setItems(List<T> list) {
        items = new ArrayList<>(list);
        RecyclerView recyclerView = findRecyclerView(contentView);
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    protected Dialog onCreateDialog(@Nullable Bundle savedInstanceState, View contentView) {
        this.contentView = contentView;
        RecyclerView recyclerView = findRecyclerView(contentView);
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(getAdapter());
        }
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(contentView);
        return dialog;
    }

    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
