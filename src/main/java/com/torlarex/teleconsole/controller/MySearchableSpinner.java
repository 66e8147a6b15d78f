/*
 * A Spinner that opens a searchable list dialog instead of its own drop-down. The dialog lists the
 * adapter's items as they are when it opens (callers refill the adapter's list in place), filters
 * them by the typed text, and picking a row selects it with setSelection, so the spinner's
 * OnItemSelectedListener runs. onTouch also accepts a null MotionEvent, for callers that open the
 * dialog from another view's click.
 */
package com.torlarex.teleconsole.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SearchView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.databinding.MySearchableListDialogBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MySearchableSpinner extends AppCompatSpinner implements View.OnTouchListener {
    private String title;
    private String positiveButton;

    public MySearchableSpinner(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public MySearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event == null || event.getAction() == MotionEvent.ACTION_UP) {
            showListDialog();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        showListDialog();
        return true;
    }

    private void showListDialog() {
        SpinnerAdapter spinnerAdapter = getAdapter();
        if (spinnerAdapter == null) {
            return;
        }
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinnerAdapter.getCount(); i++) {
            items.add(String.valueOf(spinnerAdapter.getItem(i)));
        }
        MySearchableListDialogBinding binding = MySearchableListDialogBinding.inflate(LayoutInflater.from(getContext()));
        // Rows shown and, for each, its position in the spinner's adapter.
        ArrayAdapter<String> shown = new ArrayAdapter<>(getContext(), R.layout.my_spinner_text_style, new ArrayList<>(items));
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            positions.add(i);
        }
        binding.listItems.setAdapter(shown);
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(binding.getRoot())
                .setPositiveButton(positiveButton == null ? getContext().getString(android.R.string.cancel) : positiveButton, null)
                .create();
        binding.listItems.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(positions.get(position));
            dialog.dismiss();
        });
        binding.search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                String term = text.toLowerCase(Locale.ROOT);
                shown.clear();
                positions.clear();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).toLowerCase(Locale.ROOT).contains(term)) {
                        shown.add(items.get(i));
                        positions.add(i);
                    }
                }
                return true;
            }
        });
        dialog.show();
    }
}
