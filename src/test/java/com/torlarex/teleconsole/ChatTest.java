/*
 * Team chat over the websocket against the chat stand-in, signed in as alice (bob played by a
 * second websocket): the chat tab's channel list, a view-only channel, renaming a team, adding a
 * member (and its event in the chat), removing one, sending messages, the unread badge and a
 * reaction on a message.
 */
package com.torlarex.teleconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.torlarex.teleconsole.chat.ChatWebSocket;
import com.torlarex.teleconsole.chat.viewModels.ChatViewModel;
import com.torlarex.teleconsole.controller.ManageTeamActivity;
import com.torlarex.teleconsole.controller.dashboard.ChatActivity;
import com.torlarex.teleconsole.controller.dashboard.DashboardActivity;
import com.torlarex.teleconsole.databinding.ItemChannelBinding;
import com.torlarex.teleconsole.db.ChatDatabase;
import com.torlarex.teleconsole.db.models.ChannelDB;
import com.torlarex.teleconsole.helpers.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import standin.chat.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** As freshChat, then connected with the channel list loaded. */
    static void connectChat() {
        // Five is the number of channels alice has on the chat server after a reset; reaching it
        // means the channel list has loaded.
        freshChat();
        ChatWebSocket.getInstance().connect();
        StandIns.await(() -> ChatViewModel.getInstance().getChannelsByTopic().size() == 5);
    }

    /** Fresh chat data on the server and fresh chat state in this test's app, signed in as alice. */
    static void freshChat() {
        // Makes sure the backend is up before the chat server is reset and alice's token is
        // fetched from it.
        StandIns.backend();
        ChatServer.getInstance().reset();
        // Storing alice's JWT under the app's settings key makes the websocket log in as her.
        SettingsHelper.putString("com.torlarex.settings.jwt.token", StandIns.backend().tokenFor("alice"));
        // Drops the websocket, view model and database singletons, so nothing from an earlier
        // test's session carries over.
        ChatWebSocket.drop();
        ChatViewModel.drop();
        ChatDatabase.drop();
    }

    /**
     * Forces a 1080 by 1920 measure and layout pass; the waits call this so that lists create and
     * update their child rows.
     */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Before
    public void setUp() throws Exception {
        connectChat();
    }

    /**
     * Tab 1 is the chat tab; the wait needs the container's view to be a RecyclerView that has
     * laid out all five rows.
     */
    private RecyclerView openChatTab(DashboardActivity dashboard) {
        ((TabLayout) dashboard.findViewById(R.id.dashboardTabs)).getTabAt(1).select();
        StandIns.await(() -> {
            layout(dashboard);
            View list = dashboard.getSupportFragmentManager().findFragmentById(R.id.dashboardContainer).getView();
            return list instanceof RecyclerView && ((RecyclerView) list).getChildCount() == 5;
        });
        return (RecyclerView) dashboard.getSupportFragmentManager().findFragmentById(R.id.dashboardContainer).getView();
    }

    /**
     * Child index equals adapter position here only because all five rows fit in 1920 px and the
     * list is never scrolled.
     */
    private ItemChannelBinding row(RecyclerView list, int position) {
        return ItemChannelBinding.bind(list.getChildAt(position));
    }

    @Test
    public void chatTabListsChannelsNewestFirstWithSubtitleDotAndBadge() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = openChatTab(dashboard);
        // Online dots and the unread badge can arrive after the names, so the test waits for them
        // before asserting anything.
        StandIns.await(() -> row(list, 2).onlineView.getVisibility() == View.VISIBLE && row(list, 4).onlineView.getVisibility() == View.VISIBLE
                && row(list, 1).badge.getVisibility() == View.VISIBLE);

        // Newest activity first: the Support Desk event comes before the latest Sales Team
        // message.
        String[] names = {"Support Desk", "Sales Team", "Dave Brown", "Company News", "Bob Jones"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], row(list, i).channelNameTextView.getText().toString());
        }
        assertEquals("Dave Brown joined the group", row(list, 0).unreadTextView.getText().toString());
        // Row previews put the sender's first name in front of the last message, and Sales Team
        // has 2 unread.
        assertEquals("Bob: Call with the new client at noon", row(list, 1).unreadTextView.getText().toString());
        assertEquals("2", row(list, 1).badge.getText().toString());
        // PorterDuffColorFilter compares color and mode, so these check green for an online
        // contact and gray for an offline one.
        assertEquals(new PorterDuffColorFilter(dashboard.getColor(R.color.onlineGreen), PorterDuff.Mode.SRC_ATOP), row(list, 2).onlineView.getColorFilter());
        assertEquals(new PorterDuffColorFilter(dashboard.getColor(R.color.offlineGray), PorterDuff.Mode.SRC_ATOP), row(list, 4).onlineView.getColorFilter());
    }

    @Test
    public void viewOnlyChannelShowsItsInfoReadOnly() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_TOPIC, "grpNews").putExtra("isViewOnly", true);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The info form is built after the activity starts, so the test lays out and waits until
        // etName exists.
        StandIns.await(() -> {
            layout(activity);
            return activity.findViewById(R.id.etName) != null;
        });
        EditText name = activity.findViewById(R.id.etName);
        assertEquals("Company News", name.getText().toString());
        // View-only: the name field is disabled, the public option is checked and the message list
        // is GONE.
        assertFalse(name.isEnabled());
        assertEquals("Announcements from the office", ((TextView) activity.findViewById(R.id.etDescription)).getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.rbPublic)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.chatMessages).getVisibility());
    }

    private ManageTeamActivity manageTeam(String topic) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ManageTeamActivity.class)
                .putExtra("topic", topic).putExtra("privacy", false).putExtra("isEditable", true);
        return Robolectric.buildActivity(ManageTeamActivity.class, intent).setup().get();
    }

    @Test
    public void renamingTeamUpdatesServerAndList() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = openChatTab(dashboard);
        ManageTeamActivity manage = manageTeam("grpSales");
        ((EditText) manage.findViewById(R.id.editTextName1)).setText("Sales Squad");
        shadowOf(manage).clickMenuItem(R.id.action_confirm);

        // The rename is confirmed on the server as the public "fn" field of grpSales.
        StandIns.await(() -> "Sales Squad".equals(ChatServer.getInstance().topics.get("grpSales").pub.get("fn").getAsString()));
        StandIns.await(() -> {
            layout(dashboard);
            // Position 1 is where Sales Team sits in the order asserted above, and the row must
            // show the new name.
            return "Sales Squad".equals(row(list, 1).channelNameTextView.getText().toString());
        });
        assertTrue(manage.isFinishing());
    }

    private ChatActivity openChat(String topic) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ChatActivity.class).putExtra(ChatActivity.EXTRA_TOPIC, topic);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** Plays bob: his own websocket to the chat stand-in says hi, logs in and posts the texts to Sales Team. */
    private static void bobPosts(String... texts) {
        Request request = new Request.Builder().url(StandIns.backend().url().replaceFirst("^http", "ws") + "/v0/channels").build();
        WebSocket bob = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
        });
        // Bob says hi, then logs in with his own token, then publishes each text to grpSales; the
        // ids 1 and 2 are sent as strings.
        bob.send("{\"hi\":{\"id\":\"1\"}}");
        bob.send("{\"login\":{\"id\":\"2\",\"scheme\":\"token\",\"secret\":\"" + StandIns.backend().tokenFor("bob") + "\"}}");
        for (String text : texts) bob.send("{\"pub\":{\"topic\":\"grpSales\",\"content\":\"" + text + "\"}}");
        // Close code 1000 is a normal closure; OkHttp sends messages already queued before the
        // close frame, so his posts still arrive.
        bob.close(1000, null);
    }

    @Test
    public void addingMemberPutsUserInTeamAndChatShowsTheEvent() {
        ManageTeamActivity manage = manageTeam("grpSales");
        manage.findViewById(R.id.add_member).performClick();
        StandIns.await(() -> manage.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view) != null);
        ListView users = (ListView) manage.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view).getView();
        // Dave Brown is the one user not yet in Sales Team, so the picker lists only him.
        StandIns.await(() -> users.getCount() == 1);
        assertEquals("Dave Brown", users.getItemAtPosition(0));
        users.performItemClick(null, 0, 0);

        StandIns.await(() -> ChatServer.getInstance().topics.get("grpSales").members.containsKey("usrDave"));
        ListView messages = openChat("grpSales").findViewById(R.id.chatMessages);
        // The three seeded messages plus the add-member event give four, and the event is last.
        StandIns.await(() -> messages.getCount() == 4);
        assertEquals("Dave Brown was added to the group", messages.getItemAtPosition(3));
    }

    @Test
    public void removingMemberTakesThemOffTeam() {
        ManageTeamActivity manage = manageTeam("grpSupport");
        manage.findViewById(R.id.members).performClick();
        StandIns.await(() -> manage.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view) != null);
        ListView members = (ListView) manage.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view).getView();
        // Support Desk has three members with Dave third; removing him needs a tap and then the
        // dialog's positive button.
        StandIns.await(() -> members.getCount() == 3);
        assertEquals("Dave Brown", members.getItemAtPosition(2));
        members.performItemClick(null, 2, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        StandIns.await(() -> !ChatServer.getInstance().topics.get("grpSupport").members.containsKey("usrDave"));
        // The member list drops to two once the server has removed him.
        StandIns.await(() -> members.getCount() == 2);
    }

    @Test
    public void sendingPublishesTrimmedTextAndSkipsEmpty() throws InterruptedException {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = openChatTab(dashboard);
        ChatActivity chat = openChat("grpSales");
        EditText input = chat.findViewById(R.id.chatInput);
        List<ChatServer.Message> stored = ChatServer.getInstance().topics.get("grpSales").messages;
        // The blank text is trimmed to nothing and never sent, so the stored messages go from 3 to
        // 4 to 5 rather than to 6.
        for (String text : new String[]{"   ", " Hello team ", "Second line"}) {
            input.setText(text);
            chat.findViewById(R.id.chatSend).performClick();
            // As a person types: the channel list takes channels touched within a second as unchanged.
            if (text.equals(" Hello team ")) {
                StandIns.await(() -> stored.size() == 4);
                // The pause of 1100 ms is longer than the one-second window, so the second message
                // counts as a change in the channel list.
                Thread.sleep(1100);
            }
        }
        // The input is cleared after each send.
        assertEquals("", input.getText().toString());
        StandIns.await(() -> stored.size() == 5);
        assertEquals("Hello team", stored.get(3).content.getAsString());
        assertEquals("Second line", stored.get(4).content.getAsString());
        ListView messages = chat.findViewById(R.id.chatMessages);
        StandIns.await(() -> messages.getCount() == 5);
        assertEquals("Alice Smith: Hello team", messages.getItemAtPosition(3));
        assertEquals("Alice Smith: Second line", messages.getItemAtPosition(4));
        StandIns.await(() -> {
            layout(dashboard);
            // Sales Team moves to the top of the list, and its preview shows alice's own message
            // under her first name.
            return "Alice: Second line".equals(row(list, 0).unreadTextView.getText().toString());
        });
    }

    @Test
    public void messagesFromOthersRaiseBadgeAndOpeningClearsIt() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = openChatTab(dashboard);
        bobPosts("Any news?", "Deal closed");
        StandIns.await(() -> {
            layout(dashboard);
            // Two new posts on top of the 2 unread give the badge 4, and Sales Team moves to row
            // 0.
            return "Sales Team".equals(row(list, 0).channelNameTextView.getText().toString()) && "4".equals(row(list, 0).badge.getText().toString());
        });

        row(list, 0).getRoot().performClick();
        // Builds the ChatActivity from the intent the row tap started, as the system would launch
        // it.
        Robolectric.buildActivity(ChatActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        StandIns.await(() -> {
            layout(dashboard);
            // Opening the chat hides the badge and moves alice's read marker on the server to
            // message 5.
            return row(list, 0).badge.getVisibility() == View.GONE && ChatServer.getInstance().topics.get("grpSales").members.get("usrAlice").read == 5;
        });

        ChannelDB before = ChatViewModel.getInstance().getChannelsByTopic().get("grpSales");
        // Requests alice's subscriptions again; the wait compares references, so it passes only
        // once a new ChannelDB replaces the old one, whose unread count must be 0.
        ChatWebSocket.getInstance().sendObject("sub", Map.of("topic", "me", "get", Map.of("what", "desc sub")));
        StandIns.await(() -> ChatViewModel.getInstance().getChannelsByTopic().get("grpSales") != before);
        assertEquals(0, ChatViewModel.getInstance().getChannelsByTopic().get("grpSales").getUnread());
    }

    @Test
    public void reactionReachesServerAndShowsOnMessage() {
        ListView messages = openChat("grpSales").findViewById(R.id.chatMessages);
        // The three seeded messages are shown, with Bob's forecast message first.
        StandIns.await(() -> messages.getCount() == 3);
        assertEquals("Bob Jones: The quarterly forecast is ready", messages.getItemAtPosition(0));
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 0, 0);

        StandIns.await(() -> {
            List<ChatServer.Message> stored = ChatServer.getInstance().topics.get("grpSales").messages;
            ChatServer.Message last = stored.get(stored.size() - 1);
            // The reaction is stored as a new message: its head has x-reaction set to true and its
            // content points at msgseq 1, the first message.
            return last.head != null && last.head.get("x-reaction").getAsBoolean() && last.content.getAsJsonObject().get("msgseq").getAsInt() == 1;
        });
        // The reacted message's row ends with the reaction's character pair once the reaction
        // comes back.
        StandIns.await(() -> messages.getItemAtPosition(0).toString().endsWith("\uD83D\uDC4D"));
    }
}
