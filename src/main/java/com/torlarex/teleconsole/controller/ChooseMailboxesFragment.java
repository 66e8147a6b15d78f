/*
 * Multi-choice dialog that picks mailboxes from a map of names to checked states, with an All
 * Voicemails entry that toggles every other entry. onCreateDialog reorders the map so All
 * Voicemails comes first, then builds matching arrays of labels and checked states from it. Each
 * click keeps the map, the array and the visible list in step. OK passes the updated map to the
 * listener, while Cancel reports nothing.
 */
package com.torlarex.teleconsole.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ChooseMailboxesFragment extends DialogFragment {
    /**
     * Expected to hold an All Voicemails key. After onCreateDialog, this field refers to a
     * LinkedHashMap copy rather than the map that was passed in.
     */
    private HashMap<String,Boolean> items;

    public OnMultiChoiceSelectedListener listener;
    public ChooseMailboxesFragment(){

    }
    public static ChooseMailboxesFragment newInstance(HashMap<String,Boolean> mailBoxes){
        ChooseMailboxesFragment chooseMailboxesFragment = new ChooseMailboxesFragment();
        chooseMailboxesFragment.setItems(mailBoxes);
        return chooseMailboxesFragment;
    }

    public void setItems(HashMap<String, Boolean> items) {
        this.items = items;
    }

    public void setOnMultiChoiceSelectedListener(OnMultiChoiceSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the map with the dialog's state, so a dialog the system recreates through the empty
     * constructor shows the same entries and checks.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("items", items);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            items = (HashMap<String, Boolean>) savedInstanceState.getSerializable("items");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A HashMap has no fixed order, so the entries are copied into a LinkedHashMap with All
        // Voicemails inserted first. Index 0 of the arrays below is therefore always that entry.
        LinkedHashMap<String,Boolean> linkedHashMap = new LinkedHashMap<>();

        linkedHashMap.put("All Voicemails", items.get("All Voicemails"));
        items.remove("All Voicemails");
        linkedHashMap.putAll(items);
        items= linkedHashMap;

        CharSequence[] charSequenceItems = items.keySet().toArray(new String[0]);

        // A null value counts as unchecked, because Boolean.TRUE.equals(null) is false.
        boolean[] checkedItems = new boolean[items.size()];
        for (int i = 0; i < checkedItems.length; i++) {
            checkedItems[i] = Boolean.TRUE.equals(items.get(charSequenceItems[i]));
        }

        builder.setTitle("Select Mailboxes");
        builder.setMultiChoiceItems(charSequenceItems, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Example: with entries All Voicemails, A and B, checking All Voicemails marks A
                // and B checked in the array, the map and the list; the put at the end writes the
                // All Voicemails entry itself.
                if (which == 0) {
                    // If "All Voicemails" is checked/unchecked, update all other checkboxes individually
                    for (int i = 1; i < checkedItems.length; i++) {
                        checkedItems[i] = isChecked;
                        items.put(charSequenceItems[i].toString(),isChecked);
                        ((AlertDialog) dialog).getListView().setItemChecked(i, isChecked); // Visually update checkbox
                    }
                } else {
                    // If any other checkbox is checked/unchecked
                    if (!isChecked && checkedItems[0]) {
                        // If "All Voicemails" is checked and user unchecks another option, uncheck "All Voicemails"
                        checkedItems[0] = false;
                        items.put(charSequenceItems[0].toString(),false);
                        ((AlertDialog) dialog).getListView().setItemChecked(0, false); // Visually update checkbox
                    }
                }
                // Records the clicked entry's new state in the map, after any All Voicemails
                // adjustment above.
                items.put(charSequenceItems[which].toString(), isChecked);
            }
        });

        // The listener gets the reordered map, including its All Voicemails entry.
        builder.setPositiveButton("OK", (dialog, which) -> {
            if(listener != null){
                listener.onSelectedItems(items);
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> { });
        return builder.create();
    }

    /**
     * Called only from the OK button, with the map of mailbox names to their final checked states.
     */
    public interface OnMultiChoiceSelectedListener {
        void onSelectedItems(HashMap<String,Boolean> selectedItems);
    }
}
