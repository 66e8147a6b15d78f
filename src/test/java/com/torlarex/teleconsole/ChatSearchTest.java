/*
 * Chat search through SearchActivity against the stand-ins, before the chat tab has connected: a
 * match named by its channel, with its word in bold and its time, no match, and opening the chat a
 * result belongs to.
 */
package com.torlarex.teleconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.torlarex.teleconsole.chat.ChatWebSocket;
import com.torlarex.teleconsole.controller.dashboard.ChatActivity;
import com.torlarex.teleconsole.controller.dashboard.SearchActivity;
import com.torlarex.teleconsole.databinding.ItemSearchCallHistoryBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;

import standin.chat.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ChatSearchTest {
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        // Chat state is fresh but never connected, so each search runs before the chat tab has
        // connected, as the class header describes.
        ChatTest.freshChat();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /**
     * Sets the term and fires the keyboard's search action; the wait until the progress bar is
     * GONE marks the search as answered.
     */
    private void search(String term) {
        EditText box = activity.findViewById(R.id.searchText);
        box.setText(term);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIns.await(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /**
     * Each poll lays the activity out, because RecyclerView creates its rows only in a layout
     * pass; the wait needs exactly one row whose lowercased info contains the term.
     */
    private ItemSearchCallHistoryBinding firstResult(String term) {
        RecyclerView results = activity.findViewById(R.id.rvContacts);
        // The row is filled in once the chat session is connected.
        StandIns.await(() -> {
            ChatTest.layout(activity);
            return results.getChildCount() == 1 && ItemSearchCallHistoryBinding.bind(results.getChildAt(0))
                    .infoTextView.getText().toString().toLowerCase().contains(term);
        });
        return ItemSearchCallHistoryBinding.bind(results.getChildAt(0));
    }

    @Test
    public void searchListsMatchWithWordBoldAndTime() {
        // With the channel list held back, the result row must still end up named "Sales Team"
        // once the session is connected.
        holdChatServerAfterLogin();
        search("forecast");
        ItemSearchCallHistoryBinding row = firstResult("forecast");
        assertEquals("Sales Team", row.nameTextView.getText().toString());
        Spanned info = (Spanned) row.infoTextView.getText();
        assertEquals("The quarterly forecast is ready", info.toString());
        // The first StyleSpan must be bold and must span exactly the word "forecast" within the
        // message text.
        StyleSpan bold = info.getSpans(0, info.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("forecast", info.subSequence(info.getSpanStart(bold), info.getSpanEnd(bold)).toString());
        // The expected text formats the message instant in the JVM's default time zone; in UTC it
        // would read "May 01, 10:00 AM".
        String time = new SimpleDateFormat("MMM dd, h:mm a", Locale.ENGLISH).format(Date.from(Instant.parse("2024-05-01T10:00:00Z")));
        assertEquals(time, row.timeTextView.getText().toString());

        // The same activity runs a second search, so the row must be replaced by the Support Desk
        // match.
        search("ticket");
        assertEquals("Support Desk", firstResult("ticket").nameTextView.getText().toString());
    }

    /**
     * Holds the chat stand-in for a second once alice's login is answered, as a slow network delays
     * her channel list after it.
     */
    private static void holdChatServerAfterLogin() {
        // The thread spins until the websocket has a user id, then holds the server's monitor for
        // 1000 ms; only server code that synchronizes on this same instance is held back.
        ChatServer server = ChatServer.getInstance();
        new Thread(() -> {
            while (true) {
                synchronized (server) {
                    if (ChatWebSocket.getInstance().getUserId() != null) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // The interrupt flag is set again, and the thread then returns as it
                            // would after a full sleep.
                            Thread.currentThread().interrupt();
                        }
                        return;
                    }
                }
            }
        }).start();
    }

    @Test
    public void searchWithoutMatchShowsNoResults() {
        // With no match, the not-found text shows and the results list is GONE.
        search("zebra");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtResultsNotFound).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvContacts).getVisibility());
    }

    @Test
    public void tappingResultOpensChatOnItsTopic() {
        search("forecast");
        firstResult("forecast").getRoot().performClick();
        // The start is recorded on the application's shadow, since the result row launches
        // ChatActivity from the application context.
        Intent started = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("grpSales", started.getStringExtra(ChatActivity.EXTRA_TOPIC));
        // The default is true, so this passes only when the extra is present and set to false.
        assertFalse(started.getBooleanExtra("isViewOnly", true));
    }
}
