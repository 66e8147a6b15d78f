/*
 * Shows a chat team's name, description and privacy for editing and opens its member screens. The
 * channel is found by the "topic" extra in ChatViewModel. A snapshot of its starting values is
 * compared with the form after every edit, and the result drives whether the confirm menu item is
 * visible. Confirming sends a "set" message over the chat WebSocket, then a "get" for the topic's
 * description, and closes the screen. Member screens slide into a container view on the fragment
 * back stack.
 */
package com.torlarex.teleconsole.controller;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.chat.ChatWebSocket;
import com.torlarex.teleconsole.chat.client.GetMessage;
import com.torlarex.teleconsole.chat.client.SetMessage;
import com.torlarex.teleconsole.chat.viewModels.ChatViewModel;
import com.torlarex.teleconsole.controller.dashboard.AddUserToTeamFragment;
import com.torlarex.teleconsole.controller.dashboard.ChatMembersFragment;
import com.torlarex.teleconsole.databinding.ActivityManageTeamBinding;
import com.torlarex.teleconsole.db.models.ChannelDB;
import com.torlarex.teleconsole.helpers.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ManageTeamActivity extends AppCompatActivity {

    /**
     * The channel this screen edits, set in onCreate.
     */
    ChannelDB channelDB;
    /**
     * Static; read from the "isEditable" extra and passed on to the members fragment.
     */
    private static boolean isEditable = false;
    ActivityManageTeamBinding binding;
    /**
     * True while the form differs from initialChannelDBRecord; the confirm menu item observes it.
     */
    private final MutableLiveData<Boolean> isChannelDBChanged = new MutableLiveData<>(false);
    EditText editTextName1;
    EditText editTextDescription;
    boolean isPrivate;
    private String topic;
    /**
     * Taken after the fields are filled, so later edits compare against what the user first saw.
     */
    private ChannelDBRecord initialChannelDBRecord;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityManageTeamBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        topic = getIntent().getStringExtra("topic");
        isPrivate = getIntent().getBooleanExtra("privacy", false);
        channelDB = ChatViewModel.getInstance().getChannelsByTopic().get(topic);
        // This first listener only sets the description text, so setChecked below shows the right
        // wording. Change tracking replaces it further down.
        binding.privacySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    binding.privacySwitchDescription.setText(isChecked ? R.string.privacy_switch_on : R.string.privacy_switch_off);
                }
        );

        if (channelDB != null) {
            binding.editTextName1.setText(channelDB.getName());
            binding.editTextDescription.setText(channelDB.getDescription());
            binding.privacySwitch.setChecked(isPrivate);
        }
        // An unknown topic closes the screen before any listener that uses channelDB is attached.
        if (channelDB == null) {
            finish();
            return;
        }
        // The privacy value comes from the "privacy" extra, not from the channel record.
        initialChannelDBRecord = new ChannelDBRecord(channelDB.getTopic(), channelDB.getName(), channelDB.getDescription(), isPrivate);
        isEditable = getIntent().getBooleanExtra("isEditable", false);
        // Read-only mode disables every input and hides the add-member button; the member list
        // stays reachable.
        if (!isEditable) {
            binding.editTextName1.setEnabled(false);
            binding.editTextDescription.setEnabled(false);
            binding.privacySwitch.setEnabled(false);
            binding.addMember.setVisibility(View.GONE);
        }
        // The container is shown when a fragment is pushed and hidden again once the back stack
        // empties.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                findViewById(R.id.fragment_container_view).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.members).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("channelDB", channelDB);
            bundle.putBoolean("isEditable", isEditable);
            // The channel and the edit flag reach the fragment through newInstance.
            ChatMembersFragment chatMembersFragment = ChatMembersFragment.newInstance(channelDB, isEditable);
            // Replace whatever is in the fragment_container view with this fragment
            // and add the transaction to the back stack so the user can navigate back
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

            transaction.replace(R.id.fragment_container_view, chatMembersFragment);
            findViewById(R.id.fragment_container_view).setVisibility(View.VISIBLE);

            transaction.addToBackStack(null);
            transaction.commit();
        });
        binding.addMember.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("channelDB", channelDB);
            AddUserToTeamFragment addUserToTeamFragment = AddUserToTeamFragment.newInstance(channelDB);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            transaction.replace(R.id.fragment_container_view, addUserToTeamFragment);
            findViewById(R.id.fragment_container_view).setVisibility(View.VISIBLE);
            transaction.addToBackStack(null);
            transaction.commit();
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateChannelDBRecord();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // Watchers are attached after the initial setText calls, so loading the channel does not
        // run updateChannelDBRecord.
        binding.editTextName1.addTextChangedListener(textWatcher);
        binding.editTextDescription.addTextChangedListener(textWatcher);

        // Replaces the first privacy listener; toggling now also checks again whether the form
        // changed.
        binding.privacySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateChannelDBRecord();
            binding.privacySwitchDescription.setText(isChecked ? R.string.privacy_switch_on : R.string.privacy_switch_off);
        });

        // Back pops a member fragment if one is shown and finishes the activity only when the
        // stack is empty.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
        // requireNonNull throws if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_team, menu);
        MenuItem confirmMenuItem = menu.findItem(R.id.action_confirm);
        // Starting visibility comes from the current value, hidden if it is null, before the
        // observer takes over.
        confirmMenuItem.setVisible(isChannelDBChanged.getValue() != null ? isChannelDBChanged.getValue() : false);
        isChannelDBChanged.observe(this, confirmMenuItem::setVisible);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_confirm) {
            // The screen finishes right after handing the messages over, without waiting for a
            // server reply.
            sendSetMessageToServer();
            // Close the activity
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a "set" message with id "updateMyTeam". Public info holds the name under "fn" plus
     * the description; default access holds an "auth" string picked by the privacy switch and
     * "anon" set to "N". Every value is read from the form, not from channelDB.
     */
    public void sendSetMessageToServer() {
        SetMessage setMessage = new SetMessage();
        Map<String, Object> publicInfo = new HashMap<>();
        publicInfo.put("fn", binding.editTextName1.getText().toString());
        publicInfo.put("description", binding.editTextDescription.getText().toString());
        Map<String, Object> privacy = new HashMap<>();
        privacy.put("auth", binding.privacySwitch.isChecked() ? "RWPSD" : "JRWPSD");
        privacy.put("anon", "N");
        SetMessage.Desc desc = new SetMessage.Desc();
        desc.setPublicInfo(publicInfo);
        desc.setDefacs(privacy);

        setMessage.setId("updateMyTeam");
        setMessage.setTopic(channelDB.getTopic());
        setMessage.setDesc(desc);
        ChatWebSocket.getInstance().sendObject("set", setMessage);

        // The follow-up "get" for "desc" on the same topic is sent from a background task after
        // the set message has been passed to the socket.
        Utils.asyncTask(() -> {
            GetMessage getMessage = new GetMessage();
            getMessage.setId("updatesForTopic");
            getMessage.setWhat("desc");
            getMessage.setTopic(channelDB.getTopic());
            ChatWebSocket.getInstance().sendObject("get", getMessage);
        });

    }

    /**
     * Rebuilds a record from the current form and compares it with the snapshot. Example: renaming
     * a team and then typing the old name back makes the records equal again, which hides the
     * confirm item.
     */
    private void updateChannelDBRecord() {
        ChannelDBRecord newRecord = new ChannelDBRecord(channelDB.getTopic(), binding.editTextName1.getText().toString(), binding.editTextDescription.getText().toString(), binding.privacySwitch.isChecked());
        if (!newRecord.equals(initialChannelDBRecord)) {
            isChannelDBChanged.setValue(true);
        } else {
            isChannelDBChanged.setValue(false);
        }
    }


    /**
     * Value snapshot of the editable team fields; equals and hashCode cover all four fields, so
     * form and starting state compare by content.
     */
    private static class ChannelDBRecord {
        private String topic;
        private String name;
        private String description;
        private boolean isPrivate;

        public ChannelDBRecord(String topic, String name, String description, boolean isPrivate) {
            this.topic = topic;
            this.name = name;
            this.description = description;
            this.isPrivate = isPrivate;
        }

        @Override
        public String toString() {
            return "ChannelDBRecord{" +
                    "topic='" + topic + '\'' +
                    ", name='" + name + '\'' +
                    ", description='" + description + '\'' +
                    ", isPrivate=" + isPrivate +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ChannelDBRecord)) return false;
            ChannelDBRecord that = (ChannelDBRecord) o;
            // Topic, name and description must be non-null, since equals is called on them
            // directly.
            return isPrivate == that.isPrivate && topic.equals(that.topic) && name.equals(that.name) && description.equals(that.description);
        }

        @Override
        public int hashCode() {
            return Objects.hash(topic, name, description, isPrivate);
        }
    }
}
