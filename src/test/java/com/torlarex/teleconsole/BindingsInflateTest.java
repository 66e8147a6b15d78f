/*
 * Inflates every hand-kept view binding with its layout under the app theme. A binding's bind
 * throws when its layout lacks a view it looks up, so a layout that drifts from its binding fails
 * here; the layouts that code reads without a binding are checked for the ids the code finds.
 */
package com.torlarex.teleconsole;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewbinding.ViewBinding;

import com.torlarex.teleconsole.databinding.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class BindingsInflateTest {

    /**
     * The application context is wrapped in AppTheme, so theme attributes that the layouts
     * reference resolve during inflation.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme));

    @Test
    public void everyBindingInflatesItsLayout() {
        // Each entry inflates its layout and binds it in one call; a hand-kept binding that is
        // left out of this list is never checked.
        List<Function<LayoutInflater, ViewBinding>> bindings = List.of(
                ActivityManageTeamBinding::inflate, ActivityOtpBinding::inflate,
                ActivityReportBinding::inflate, CallsRadioButtonsBinding::inflate,
                ContactAssigneeBottomDialogBinding::inflate, CustomSpinnerDropdownItemBinding::inflate,
                CustomSpinnerItemBinding::inflate, DialogCallInfoBinding::inflate,
                DialogTransferChoiceBinding::inflate, DialpadKeyBinding::inflate,
                FragmentCallsBinding::inflate, FragmentChooseMailboxesBinding::inflate,
                FragmentSearchChatsBinding::inflate, FragmentVoicemailsBinding::inflate,
                ItemCallInfoRowBinding::inflate, LayoutDialpad2Binding::inflate,
                MySearchableListDialogBinding::inflate, MySimpleSpinnerItemBinding::inflate,
                MySpinnerTextStyleBinding::inflate, SheetChannelActionsBinding::inflate,
                FragmentChatGanerelBinding::inflate, ItemChannelBinding::inflate,
                ItemSearchCallHistoryBinding::inflate);
        // The loop stops at the first binding that throws, and the stack trace names it; a
        // non-null root only confirms that bind returned.
        for (Function<LayoutInflater, ViewBinding> inflate : bindings) {
            assertNotNull(inflate.apply(inflater).getRoot());
        }
    }

    @Test
    public void layoutsReadByCodeHoldTheirViews() {
        // Each call names a layout and the ids that code looks up in it with findViewById instead
        // of through a binding.
        assertHas(R.layout.fragment_messages_list, R.id.add_message_fab, R.id.layoutEmptyState,
                R.id.textViewEmptyTitle, R.id.textViewEmptySubtitle, R.id.messagesRecyclerView,
                R.id.swipeRefresh);
        assertHas(R.layout.item_contact, R.id.contactName, R.id.contactNumber, R.id.contactType,
                R.id.contactInitial);
        assertHas(R.layout.contact_assignee_bottom_dialog, R.id.receiverText,
                R.id.phone_number_recycler);
    }

    /**
     * Inflates with no parent and without attaching; a missing id fails with its resource name as
     * the message, in the form "com.torlarex.teleconsole:id/swipeRefresh".
     */
    private void assertHas(int layout, int... ids) {
        View root = inflater.inflate(layout, null, false);
        for (int id : ids) {
            assertNotNull(root.getResources().getResourceName(id), root.findViewById(id));
        }
    }
}
