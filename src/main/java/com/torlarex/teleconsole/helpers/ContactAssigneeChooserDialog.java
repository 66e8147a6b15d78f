/*
 * Shows a full-height bottom sheet of contacts, with a fixed first row for assigning to the
 * current user and a text field that filters the list as the user types. getInstance stores the
 * contacts, the per-contact number function and the result handler, and copies the contacts into
 * originalItems, which stays the unfiltered source across showings; each showing and every edit
 * rebuild the shown list from it through setItems. The adapter reads the base-class items list
 * with a one-row offset for the header. Tapping any row dismisses the sheet first, then reports
 * either the chosen contact and its number or the assign-to-me choice.
 */
package com.torlarex.teleconsole.helpers;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.controller.ListBottomSheetDialog;
import com.torlarex.teleconsole.model.TeleConsoleContact;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Bottom-sheet picker for selecting a contact as assignee.
 * - Uses R.layout.contact_assignee_bottom_dialog
 * - Header item assigns to "me"
 * - Sets a full-height sheet, filters by name/number
 * <p>
 * The caller supplies:
 * - List<TeleConsoleContact> contacts (full list)
 * - Function<TeleConsoleContact, String> numberProvider (number shown for each contact)
 * - onResult -> onContactChosen(TeleConsoleContact contact, String selectedNumber) + onAssignToMe() callback
 */
public class ContactAssigneeChooserDialog extends ListBottomSheetDialog<TeleConsoleContact> {

    /**
     * Receives the one outcome of a tap: onContactChosen for a contact row or onAssignToMe for the
     * header row; neither is called when the sheet is closed without tapping a row.
     */
    public interface ResultHandler {
        void onContactChosen(@NonNull TeleConsoleContact contact, @Nullable String selectedNumber);
        void onAssignToMe();
    }

    /**
     * Unfiltered copy of the contacts, filled once in getInstance; filtering always starts
     * from it, so clearing the query brings every contact back.
     */
    private final List<TeleConsoleContact> originalItems = new ArrayList<>();
    /**
     * Supplies the number shown and searched for each contact; when null, rows show no number and
     * only names are matched.
     */
    private Function<TeleConsoleContact, String> numberProvider;
    private ResultHandler onResult;
    /**
     * Default header text, replaced by withAssignToMe only when a non-empty label is given.
     */
    private String assignToMeLabel = "Assign to me";
    private String myNumberForDisplay;

    /**
     * Factory that fills the fields directly instead of through arguments, so they last only as
     * long as this object; a null contact list becomes an empty one, so the sheet then shows only
     * the header row.
     */
    public static ContactAssigneeChooserDialog getInstance(
            @Nullable List<TeleConsoleContact> contacts,
            @NonNull Function<TeleConsoleContact, String> numberProvider,
            @NonNull ResultHandler handler
    ) {
        ContactAssigneeChooserDialog dialog = new ContactAssigneeChooserDialog();
        dialog.items = contacts != null ? contacts : new ArrayList<>();
        dialog.originalItems.addAll(dialog.items);
        dialog.numberProvider = numberProvider;
        dialog.onResult = handler;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the sheet theme; setStyle has to run here, before onCreateDialog builds the
        // dialog, or the style is not used.
        setStyle(STYLE_NORMAL, R.style.ContactAssigneeBottomSheetDialog);
        // A sheet the system recreates (after rotation, say) has lost the contacts, the number
        // function and the handler that getInstance gave, so it closes; the caller shows it again.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflate custom layout (search field + list)
        View sheetView = LayoutInflater.from(requireContext())
                .inflate(R.layout.contact_assignee_bottom_dialog, null, false);
        EditText receiverText = sheetView.findViewById(R.id.receiverText);
        RecyclerView recyclerView = sheetView.findViewById(R.id.phone_number_recycler);

        // Set up the adapter
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(new ContactAssigneeAdapter());

        // Render the contacts given to getInstance via base setItems
        setItems(originalItems);

        // Filter on text change
        receiverText.addTextChangedListener(new SimpleTextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                // Runs after every edit, including deletions, so the list always matches the whole
                // current text.
                filterAndSubmit(s.toString());
            }
        });

        // Build the dialog using the base helper with our view
        Dialog dialog = super.onCreateDialog(savedInstanceState, sheetView);

        // Make it full height and expanded
        dialog.setOnShowListener(dialogInterface -> {
            // design_bottom_sheet is the Material container that wraps sheetView; it is looked up
            // in the show listener so the sheet is already in the dialog window.
            FrameLayout sheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (sheet != null) {
                ViewGroup.LayoutParams lp = sheet.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                sheet.setLayoutParams(lp);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
                // Without fitToContents(false) the expanded offset is ignored; offset 0 lets the
                // expanded sheet reach the top, and skipCollapsed sends a downward drag straight
                // to hidden instead of a half-height state.
                behavior.setFitToContents(false);
                behavior.setExpandedOffset(0);
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    /**
     * Matches the trimmed, lower-cased query as a substring of name or number; " Ann " becomes
     * "ann" and matches a contact named "Ann Lee", while an empty or blank query shows the full
     * list.
     */
    private void filterAndSubmit(String searchText) {
        final String query = searchText == null ? "" : searchText.trim().toLowerCase();
        if (query.isEmpty()) {
            setItems(originalItems);
            return;
        }
        List<TeleConsoleContact> filtered = new ArrayList<>();
        for (TeleConsoleContact c : originalItems) {
            // Uses the whole name when present, otherwise first and last name joined by a space
            // and trimmed, the same rule ContactVH uses for display.
            String name = (c.getWholeName() != null && !c.getWholeName().isEmpty())
                    ? c.getWholeName()
                    : ((c.getFname() + " " + c.getLname()).trim());

            String num = (numberProvider != null) ? numberProvider.apply(c) : null;
            // strip a leading '-' from the number
            if (num != null && num.startsWith("-")) num = num.substring(1);
            String nameLc = name == null ? "" : name.toLowerCase();
            String numLc  = num  == null ? "" : num.toLowerCase();
            if (nameLc.contains(query) || numLc.contains(query)) {
                filtered.add(c);
            }
        }
        setItems(filtered);
    }

    /**
     * Builder-style setter returning this for chaining; both values are read when the header row
     * is bound, and a null number leaves the header's number line empty.
     */
    public ContactAssigneeChooserDialog withAssignToMe(@Nullable String label, @Nullable String myNumberForDisplay) {
        if (label != null && !label.isEmpty()) this.assignToMeLabel = label;
        this.myNumberForDisplay = myNumberForDisplay;
        return this;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return new ContactAssigneeAdapter ();
    }

    private class ContactAssigneeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ITEM   = 1;

        @Override
        public int getItemCount() {
            // With 3 contacts this returns 4: position 0 is the header and positions 1 to 3 map to
            // items 0 to 2; an empty or null list still shows the header.
            return (items == null ? 0 : items.size()) + 1; // +1 for the header row (Assign to me)
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
            // Both view types inflate the same item_contact layout; only the holder class, and so
            // the click action, differs.
            return (viewType == VIEW_TYPE_HEADER) ? new HeaderVH(v) : new ContactVH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_HEADER) {
                ((HeaderVH) holder).bind(assignToMeLabel, myNumberForDisplay);
                return;
            }
            // The header takes position 0, so contact rows are shifted back by one.
            TeleConsoleContact c = items.get(position - 1);
            String number = numberProvider != null ? numberProvider.apply(c) : null;
            ((ContactVH) holder).bind(c, number);
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
        }

        /** Header: “Assign to me” (self row) */
        class HeaderVH extends RecyclerView.ViewHolder {
            final TextView nameView;
            final TextView numberView;

            HeaderVH(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.contactName);
                numberView = itemView.findViewById(R.id.contactNumber);
                itemView.findViewById(R.id.contactType).setVisibility(View.GONE); // hide contact type view

                // The sheet is dismissed before the handler runs, so the callback happens with the
                // sheet already closing.
                itemView.setOnClickListener(v -> {
                    dismiss();
                    if (onResult != null) onResult.onAssignToMe();
                });
            }

            void bind(String label, String myNumber) {
                nameView.setText(label != null ? label : "");
                numberView.setText(myNumber != null ? myNumber : "");
                ImageView initial = itemView.findViewById(R.id.contactInitial);
                setInitials(initial, nameView.getText().toString());
            }
        }

        /** Normal item row */
        class ContactVH extends RecyclerView.ViewHolder {
            final TextView nameView;
            final TextView numberView;
            /**
             * Set on every bind; because holders are recycled, the click listener reads whichever
             * contact and number were last bound to this row.
             */
            TeleConsoleContact contact;
            String number;

            ContactVH(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.contactName);
                numberView = itemView.findViewById(R.id.contactNumber);
                itemView.findViewById(R.id.contactType).setVisibility(View.GONE); // hide contact type view

                itemView.setOnClickListener(v -> {
                    dismiss();
                    if (onResult != null) onResult.onContactChosen(contact, number);
                });
            }

            void bind(@NonNull TeleConsoleContact c, @Nullable String num) {
                this.contact = c;
                // strip a leading '-' from the number
                this.number = (num != null && num.startsWith("-")) ? num.substring(1) : num;
                String name = (c.getWholeName() != null && !c.getWholeName().isEmpty())
                        ? c.getWholeName()
                        : (c.getFname() + " " + c.getLname()).trim();

                nameView.setText(name != null ? name : "");
                numberView.setText(num != null ? this.number : "");
                ImageView initial = itemView.findViewById(R.id.contactInitial);
                setInitials(initial, nameView.getText().toString());
            }
        }
    }

    /**
     * Draws the avatar from the text shown in the name view, so header and contact rows get the
     * same initials style.
     */
    private void setInitials(ImageView imageView, String name) {
        imageView.setImageDrawable(SettingsHelper.getFirstTwoInitialsWithColorOutlined(name));
    }

    /** Quick TextWatcher shim */
    private abstract static class SimpleTextWatcher implements TextWatcher {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }
}
