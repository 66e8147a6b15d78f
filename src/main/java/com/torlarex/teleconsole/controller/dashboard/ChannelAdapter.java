/*
 * Shows the chat channel list in a RecyclerView. submitList sorts channels so the newest last
 * message comes first, and rebinds only when some channel's touched time moved by more than a
 * second. Each ViewHolder fills its row from the ChannelDB and from ChatDatabase LiveData queries
 * for online status, access mode and unread count. parseContent turns raw message content into a
 * JsonElement, so the holder can tell plain or HTML text from a JSON group event, which becomes a
 * line like "Name joined the group". Observers are tied to the adapter's LifecycleOwner and
 * dropped at the start of every bind. Tapping a row opens ChatActivity for the channel topic,
 * view-only when the access mode is JRP.
 */
package com.torlarex.teleconsole.controller.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.microsoft.identity.common.internal.net.ObjectMapper;
import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.chat.server.LastMessage;
import com.torlarex.teleconsole.chat.viewModels.ChatViewModel;
import com.torlarex.teleconsole.databinding.ItemChannelBinding;
import com.torlarex.teleconsole.db.ChatDatabase;
import com.torlarex.teleconsole.db.models.ChannelDB;
import com.torlarex.teleconsole.db.models.ChatMessageDB;
import com.torlarex.teleconsole.helpers.SettingsHelper;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {
    /**
     * Backing list for the rows; submitList replaces its contents and getCurrentList returns it as
     * is, so callers that want to change it must copy it first.
     */
    private final List<ChannelDB> channelList = new ArrayList<>();
    /**
     * Owner passed to every ViewHolder; all LiveData observers are added and removed against it.
     */
    private final LifecycleOwner lifecycleOwner;

    public ChannelAdapter(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<ChannelDB> getCurrentList() {
        return channelList;
    }

    /**
     * Sorts the caller's list in place, newest last message first, then swaps it in only if
     * areTheSame finds a difference. Every channel needs a non-null last message with a creation
     * time for the comparator to work.
     */
    public void submitList(List<ChannelDB> newChannelList) {
        // The arguments are compared in reverse (second against first), so the order is
        // descending: a later message sorts earlier.
        Collections.sort(newChannelList, (first, second) -> {
            // Порівняння дат останнього повідомлення
            return second.getLastMessage().getCreatedAt().compareTo(first.getLastMessage().getCreatedAt());
        });
        // Check if the lists are the same
        if (areTheSame(channelList, newChannelList)) {
            // Lists are the same, no need to update
            return;
        }

        // Clear then addAll keeps the same list object, so references obtained from getCurrentList
        // stay current.
        channelList.clear();
        channelList.addAll(newChannelList);
        // Whole-list refresh: every visible row is rebound, which also re-registers its observers.
        notifyDataSetChanged();
    }

    /**
     * Lists count as equal when the sizes match and each index pair passes areContentsTheSame;
     * only touched times are compared, not channel identity.
     */
    private boolean areTheSame(List<ChannelDB> oldList, List<ChannelDB> newList) {
        if (oldList.size() != newList.size()) {
            return false;
        }
        for (int i = 0; i < oldList.size(); i++) {
            // Compare elements of the lists
            if (!areContentsTheSame(oldList.get(i), newList.get(i))) {
                return false;
            }
        }
        // If no differences found, the lists are the same
        return true;
    }

    /**
     * Two channels match when both touched stamps are null, or both parse as ISO-8601 instants
     * within one second of each other; one null and one set counts as a difference. For example,
     * stamps 800 ms apart give 800 <= 1000 and match, while stamps 1500 ms apart do not. A stamp
     * Instant.parse cannot read throws DateTimeParseException.
     */
    public boolean areContentsTheSame(ChannelDB oldItem, ChannelDB newItem) {
        String t1 = oldItem.getTouched();
        String t2 = newItem.getTouched();
        if (t1 == null && t2 == null) return true;
        if (t1 != null && t2 != null) {
            Instant oldInstant = Instant.parse(t1);
            Instant newInstant = Instant.parse(t2);
            // Create a Duration between the two Instants
            Duration duration = Duration.between(oldInstant, newInstant);
            // Use the toMillis() method to get the difference in milliseconds.
            long millis = duration.toMillis();
            // Taking the absolute value makes the check symmetric, so argument order does not
            // matter.
            return Math.abs(millis) <= 1000L;
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view itself.
        ItemChannelBinding binding = ItemChannelBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // Each holder gets the adapter's owner for its observers and a reference to the adapter.
        return new ViewHolder(binding, lifecycleOwner, this);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final ChannelDB model = channelList.get(position);
        holder.bind(model);
        // The listener is set on every bind, so the click captures this position's model rather
        // than the one the recycled holder showed before.
        holder.binding.getRoot().setOnClickListener(view -> {
            Intent intent = new Intent(holder.binding.getRoot().getContext(), ChatActivity.class);
            boolean isViewOnly = false;
            // Only the exact string JRP makes the chat view-only; updateAscUI's case-insensitive
            // "j" test is a separate check used for the avatar frame.
            if (model.getAcsMode() != null && model.getAcsMode().equals("JRP")) isViewOnly = true;
            // ChatActivity receives the channel topic under this extra key, together with the
            // isViewOnly flag.
            intent.putExtra("com.torlarex.teleconsole.controller.dashboard.chatactivity.current.chat.extra", model.getTopic());
            intent.putExtra("isViewOnly", isViewOnly);
            holder.binding.getRoot().getContext().startActivity(intent);

        });
    }

    /**
     * Turns message content into a JsonElement in up to three steps: strip one layer of JSON
     * string quoting, parse as JSON, and on failure fall back to the HTML's text or the trimmed
     * string as a JsonPrimitive. For example, a quoted, escaped object string is unquoted first
     * and then returned as a JsonObject.
     */
    public static JsonElement parseContent(String content) {
        if (content == null) {
            // Parsing the text null yields JsonNull rather than a Java null, so callers always
            // receive a JsonElement.
            return JsonParser.parseString("null");
        }

        String trimmed = content.trim();

        // Спробуйте видилити обгортку, якщо твердо виглядає як JSON-рядок у подвійних лапках
        if (trimmed.length() >= 2 &&
                trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
            // If Gson cannot unescape the quoted text, it is kept unchanged and parsed below as
            // is.
            try {
                String inner = ObjectMapper.GSON.fromJson(trimmed, String.class);
                // Після зняття лапок, якщо вийшов валідний JSON — розпакуємо його далі
                trimmed = inner;
            } catch (JsonSyntaxException e) {
            }
        }

        // Спочатку спробуємо визначити, чи це валідний JSON
        try {
            // Text that is valid JSON comes back as that element; otherwise the catch below wraps
            // it as a primitive.
            return JsonParser.parseString(trimmed);
        } catch (JsonSyntaxException e) {
            // Якщо це HTML-обгорнутий рядок, розпакуємо його
            if (trimmed.startsWith("<") && trimmed.endsWith(">")) {
                // Text wrapped in angle brackets is reduced to its visible text with Jsoup,
                // dropping the tags.
                Document doc = Jsoup.parse(trimmed);
                String unwrapped = doc.text();  // Витягуємо текст
                return new JsonPrimitive(unwrapped);
            } else {
                // Якщо це звичайний рядок, повертаємо його як JsonPrimitive
                return new JsonPrimitive(trimmed);
            }
        }
    }

    /**
     * Holds one row's binding and the LiveData sources it watches. bind runs clearObservers before
     * adding new observers, so only the current channel writes into these views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ItemChannelBinding binding;
        LiveData<ChatMessageDB> chatMessageLiveData;
        LiveData<Integer> statusLiveData;
        LiveData<ChannelDB> acsModeLiveData;
        LiveData<Integer> unreadNumberLiveData;
        private final LifecycleOwner lifecycleOwner;
        private final ChannelAdapter adapter;

        public ViewHolder(@NonNull ItemChannelBinding binding, LifecycleOwner lifecycleOwner, ChannelAdapter adapter) {
            super(binding.getRoot());
            this.binding = binding;
            this.lifecycleOwner = lifecycleOwner;
            this.adapter = adapter;
        }


        /**
         * Resets the row, then fills it in a fixed order: name, access-mode frame from the model,
         * last-message subtitle, status, access-mode and unread observers, and finally the avatar.
         */
        public void bind(ChannelDB model) {

            // Must come first, because a recycled holder still has observers for its previous
            // channel that would otherwise keep writing into these views.
            clearObservers();

            // Clear the unreadTextView ОДРАЗ, чтобы не отображать
            // неактуальные данные при повторном использовании ViewHolder
            binding.unreadTextView.setText("");

            // The online dot starts hidden and is shown only once the status observer delivers a
            // non-null value.
            binding.onlineView.setVisibility(View.GONE);
            // A null model leaves a placeholder row with no observers attached.
            if (model == null) {
                Log.e("Fatal: ChannelAdapter", "Received null ChannelDB object in bind method.");

                binding.channelNameTextView.setText("Unknown Channel");

                binding.avatar.setImageDrawable(null);
                return;  // Return early to avoid further processing
            }
            binding.channelNameTextView.setText(model.getName());

            // Applies the frame from the model's own access mode right away, before the database
            // observer reports.
            updateAscUI(model, model);

            // Builds the subtitle once from model.getLastMessage(); it registers no observer.
            setupChatMessageObserver(model);
            setupStatusObserver(model);
            setupAcsModeObserver(model);
            setupUnreadNumberObserver(model);
            // Direct chats without an image get an initials drawable, direct chats with an image
            // load it circle-cropped through Glide, and groups get no drawable.
            if (model.getImageUrl() == null && !model.isGroup()) {
                binding.avatar.setImageDrawable(SettingsHelper.getFirstTwoInitialsWithColorOutlined(model.getName()));

            } else if (model.getImageUrl() != null && !model.isGroup()) {
                Glide.with(binding.getRoot().getContext())
                        .load(model.getImageUrl())
                        .circleCrop()
                        .into(binding.avatar);
            } else {
                // Group rows clear the drawable here; updateAscUI draws the group or lock frame
                // again from the model, and once more when the access-mode observer calls it.
                binding.avatar.setImageDrawable(null);
                updateAscUI(model, model);
            }

        }

        /**
         * Builds the subtitle: the sender's first name plus plain text for ordinary messages, or
         * an event sentence for JSON objects. Any failure leaves the text null, which hides the
         * subtitle and repositions the name.
         */
        private void setupChatMessageObserver(ChannelDB model) {
            String lastMessageText = null; // Default last message text
            String from = "";
            boolean isTeamsEvent = false; // Flag to determine the type of message

            try {
                // A null last message or null content throws here and lands in the outer catch.
                LastMessage lastMessage = model.getLastMessage();

                // Check if the content is a primitive type or JSON object
                JsonElement contentElement = ChannelAdapter.parseContent(lastMessage.getContent().toString());

                // Only the first word of the sender is kept, e.g. "First Last" becomes "First".
                from = lastMessage.getFrom();
                if (from.split(" ").length > 1) {
                    from = from.split(" ")[0];
                }

                // If contentElement is not an object, process as before (attached files, voice,
                // etc.); plain text that parses as a JSON array or null is read as written.
                if (!contentElement.isJsonObject()) {
                    // Process as before for "attached" or "voice"
                    Document doc = Jsoup.parse(contentElement.isJsonPrimitive() ? contentElement.getAsString() : lastMessage.getContent().toString());
                    // The content is parsed as HTML once more, so markup inside the string is
                    // dropped.
                    lastMessageText = doc.text();
                    String[] parts = lastMessageText.split(" ");

                    // Attachment notices of the form "<type> attached" are reordered, e.g. "image
                    // attached" becomes "attached a image". Placeholder texts become empty, so the
                    // row shows only the name.
                    if (parts.length > 1 && parts[1].equals("attached")) {
                        // Handle "attached" messages
                        lastMessageText = parts[1] + " a " + parts[0];
                    } else if (lastMessageText.equals("Unknown content") || lastMessageText.equals("No recent messages")) {
                        // Handle unknown content or no recent messages
                        lastMessageText = "";  // Hide the unreadTextView if the content is "Unknown" or "No recent messages"
                    }

                    isTeamsEvent = false; // Не TeamsEventMessageViewModel, це звичайне повідомлення
                } else {
                    // If it's an object, check if it's a TeamsEventMessageViewModel
                    try {
                        // JSON objects are read as group events; if a field is missing, the
                        // exception is logged and the text stays null.
                        lastMessageText = parseTeamsEventMessageViewModel(binding.getRoot().getContext(), contentElement);
                        isTeamsEvent = true; // This is a TeamsEventMessageViewModel
                    } catch (Exception e) {
                        Log.e("ChannelSerialization", "Error processing TeamsEventMessageViewModel: " + e.getMessage());
                    }
                }

            } catch (Exception e) {
                // If anything fails, we assume it's not a TeamsEventMessageViewModel and continue
                Log.e("ChannelSerialization", "Error processing last message: " + e.getMessage());
            }

            // Process UI based on the last message type and content
            if (lastMessageText == null || lastMessageText.length() == 0) {
                // Empty text hides the subtitle and repositions the name through updateUI.
                updateUI("", model, true);
            } else {
                // Adjust constraints
                adjustConstraints(false);

                // If it's a regular message, concatenate sender name and message content
                if (!isTeamsEvent) {
                    // Ordinary messages get a "Sender: " prefix unless the sender is the literal
                    // Unknown; event sentences already name the user.
                    String fullMessage = !from.equals("Unknown") ? from + ": " + lastMessageText : lastMessageText;
                    updateUI(fullMessage, model, false);
                } else {
                    // If TeamsEventMessageViewModel, just show the event message
                    updateUI(lastMessageText, model, false);
                }
            }
        }

        // Helper Method: Parse TeamsEventMessageViewModel from JSON
        static String parseTeamsEventMessageViewModel(Context context, JsonElement contentElement) throws JsonSyntaxException {
            // Reads UserID and Type from the object; a missing field throws, and the caller logs
            // it. The name comes from the ChatViewModel channel map keyed by topic, so Type
            // UserLeftGroup for a known user gives "Name left the group".
            StringBuilder result = new StringBuilder();

            // Get the UserID from the TeamsEventMessageViewModel
            String userId = contentElement.getAsJsonObject().get("UserID").getAsString();

            // Retrieve the user name from the channel with that topic
            ChannelDB user = ChatViewModel.getInstance().getChannelsByTopic().get(userId);
            // An id missing from the map gives "Unknown User"; updateUI later replaces Unknown
            // with the channel name.
            String userName = user != null ? user.getName() : "Unknown User";  // Handle missing user.

            // Start building the result string
            result.append(userName).append(" ");

            // Get the Type from the JSON object
            String actionType = contentElement.getAsJsonObject().get("Type").getAsString();

            // Get the action string from the action type
            String actionString = getActionString(context, actionType);

            // Append action to the result string
            if (actionString.isEmpty()) {
                // An empty action comes only from an empty Type, since getActionString returns
                // unknown types unchanged; the empty result hides the subtitle.
                return "";
            }

            result.append(actionString).append(" the group");

            return result.toString();

        }

        /**
         * Maps event types to verbs: the removed and added cases come from string resources, the
         * other two are fixed English words.
         */
        public static String getActionString(Context context, String actionType) {
            switch (actionType) {
                case "UserJoinedGroup":
                    return "joined";
                case "UserLeftGroup":
                    return "left";
                case "UserRemovedFromGroup":
                    return context.getString(R.string.chat_removed);
                case "UserAddedToGroup":
                    return context.getString(R.string.chat_added);
                default:
                    return actionType;  // Return the raw type if not recognized
            }
        }


        /**
         * Watches the channel's status in the database: 1 shows a green dot, any other non-null
         * value a gray one, and null leaves the dot as bind set it.
         */
        private void setupStatusObserver(ChannelDB model) {
            // If the DAO returns null LiveData, no status observer is attached for this row.
            statusLiveData = ChatDatabase.getInstance().channelDao().getStatus(model.getTopic());
            if (statusLiveData != null) {
                statusLiveData.observe(lifecycleOwner, status -> {
                    if (status != null) {
                        if (status == 1) {
                            // Set the visibility to VISIBLE for online status
                            binding.onlineView.setVisibility(View.VISIBLE);
                            // Use a green color resource for online status
                            binding.onlineView.setColorFilter(binding.getRoot().getContext().getResources().getColor(R.color.onlineGreen, null));
                        } else {
                            // Set the visibility to VISIBLE for offline status
                            binding.onlineView.setVisibility(View.VISIBLE);
                            // Use a gray color resource for offline status
                            binding.onlineView.setColorFilter(binding.getRoot().getContext().getResources().getColor(R.color.offlineGray, null));
                        }
                    }
                });
            }
        }

        /**
         * Re-applies the frame whenever the stored channel for this topic emits, passing both the
         * bound model and the fresh database row.
         */
        private void setupAcsModeObserver(ChannelDB model) {
            acsModeLiveData = ChatDatabase.getInstance().channelDao().getAcsModeForFnd(model.getTopic());
            if (acsModeLiveData != null) {
                acsModeLiveData.observe(lifecycleOwner, channelDB -> {
                    updateAscUI(model, channelDB);
                });
            }
        }

        /**
         * Each argument stands in for the other when null. Only groups with an access mode get a
         * frame: a mode containing j in any case gets the group frame, any other mode gets the
         * lock frame, and both hide the online dot.
         */
        private void updateAscUI(ChannelDB model, ChannelDB channelDB) {
            // Cleared first, so a recycled row loses the frame of its previous channel.
            binding.avatar.setBackground(null);
            if (model == null && channelDB != null) {
                model = channelDB;
            }

            if (channelDB == null && model != null) {
                channelDB = model;
            }

            if (channelDB != null && channelDB.isGroup() && channelDB.getAcsMode() != null) {
                if (channelDB.getAcsMode().toLowerCase().contains("j")) {
                    binding.onlineView.setVisibility(View.GONE);
                    Drawable backgroundDrawable = ResourcesCompat.getDrawable(binding.getRoot().getResources(), R.drawable.group_with_frame, null);
                    binding.avatar.setBackground(backgroundDrawable);
                } else {
                    binding.onlineView.setVisibility(View.GONE);
                    Drawable backgroundDrawable = ResourcesCompat.getDrawable(binding.getRoot().getResources(), R.drawable.lock_with_frame, null);
                    binding.avatar.setBackground(backgroundDrawable);
                }
            }
        }


        /**
         * Shows the unread count in the badge when it is above zero. Zero hides the badge and
         * resets the subtitle to normal weight, and null changes nothing.
         */
        private void setupUnreadNumberObserver(ChannelDB model) {
            unreadNumberLiveData = ChatDatabase.getInstance().channelDao().getUnreadNumberByTopic(model.getTopic());
            if (unreadNumberLiveData != null) {
                unreadNumberLiveData.observe(lifecycleOwner, integer -> {
                    if (integer != null) {
                        if (integer > 0) {
                            binding.badge.setText(String.valueOf(integer));
                            binding.badge.setVisibility(View.VISIBLE);
                        } else {
                            binding.unreadTextView.setTypeface(null, Typeface.NORMAL);
                            binding.badge.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        private String getTypeToShow(Object content) {
            String contentVal = "";
            try {
                String text = content.toString();
                String requiredType = text.substring(text.lastIndexOf("type=") + 5);  // Extract part after 'type='

                requiredType = requiredType.substring(0, requiredType.length() - 2);  // Drop the last two characters
                contentVal = requiredType;
            } catch (Exception e) {
                Log.d("ViewHolder", "Error parsing attachment type: " + e.getMessage());
            }
            if (contentVal != null && (contentVal.equals("audio/wav") || contentVal.equals("audio/mp3"))) {
                contentVal = "voice message";
            } else if (contentVal != null && (contentVal.equals("video/webm;codecs=vp8") || contentVal.equals("image/m4v"))) {
                contentVal = "video";
            } else {
                contentVal = "file";
            }
            return contentVal;
        }

        /**
         * removeObservers drops every observer this owner added to each LiveData, so nothing from
         * an earlier bind remains.
         */
        private void clearObservers() {
            if (chatMessageLiveData != null) chatMessageLiveData.removeObservers(lifecycleOwner);
            if (statusLiveData != null) statusLiveData.removeObservers(lifecycleOwner);
            if (acsModeLiveData != null) acsModeLiveData.removeObservers(lifecycleOwner);
            if (unreadNumberLiveData != null) unreadNumberLiveData.removeObservers(lifecycleOwner);
        }

        /**
         * For known content, writes the one-line subtitle and reports it to
         * ChatViewModel.updateLastMessage for this topic; for unknown content, hides the subtitle.
         * Both paths end by reflowing the layout.
         */
        private void updateUI(String messageText, ChannelDB model, boolean isUnknownContent) {
            if (!isUnknownContent) {
                // Replace "Unknown" with the channel name if needed
                if (messageText.startsWith("Unknown")) {
                    // String.replace swaps every occurrence of Unknown in the text, not only the
                    // leading one.
                    messageText = messageText.replace("Unknown", model.getName());
                }

                // Remove excessive newlines
                messageText = messageText.replaceAll("\n", " ");

                // Set the text on unreadTextView
                binding.unreadTextView.setText(messageText);
                binding.unreadTextView.setVisibility(View.VISIBLE);

                // Every bind of a row that has text pushes that text to the shared view model.
                ChatViewModel.getInstance().updateLastMessage(model.getTopic(), messageText);

            } else {
                // Hide unreadTextView for unknown content
                binding.unreadTextView.setVisibility(View.GONE);
            }

            // Adjust constraints only once after updating UI
            adjustConstraints(isUnknownContent);
        }


        private void moveChannelToTop(ChannelDB model) {
            // Move channel to the top of the list
            List<ChannelDB> currentList = new ArrayList<>(adapter.getCurrentList());
            currentList.remove(model);
            currentList.add(0, model);
            adapter.submitList(currentList);
        }

        /**
         * Lays out the name based on the subtitle's current text, not on the argument. With text,
         * the name is pinned to the top with margin 10 and its bottom constraint is dropped.
         * Without text, it gets top margin 36 and a bottom link to the parent, and the subtitle is
         * hidden.
         */
        private void adjustConstraints(boolean isUnknownContent) {
            ConstraintLayout constraintLayout = binding.getRoot();
            ConstraintSet constraintSet = new ConstraintSet();
            // Starts from the layout's current constraints, so only the name's constraints change.
            constraintSet.clone(constraintLayout);

            int parentId = binding.getRoot().getId();

            // Check if unreadTextView contains text
            if (binding.unreadTextView.getText().length() > 0) {
                // Align channelNameTextView to the top and adjust constraints
                constraintSet.connect(binding.channelNameTextView.getId(), ConstraintSet.TOP, parentId, ConstraintSet.TOP);
                constraintSet.setMargin(binding.channelNameTextView.getId(), ConstraintSet.TOP, 10);

                // Clear bottom constraint and show unreadTextView
                constraintSet.clear(binding.channelNameTextView.getId(), ConstraintSet.BOTTOM);
                binding.unreadTextView.setVisibility(View.VISIBLE);
            } else {
                // Align channelNameTextView to the vertical center when unreadTextView is empty
                constraintSet.connect(binding.channelNameTextView.getId(), ConstraintSet.TOP, parentId, ConstraintSet.TOP);
                constraintSet.setMargin(binding.channelNameTextView.getId(), ConstraintSet.TOP, 36); // Adjust this margin as needed
                constraintSet.connect(binding.channelNameTextView.getId(), ConstraintSet.BOTTOM, parentId, ConstraintSet.BOTTOM, 1);

                // Hide unreadTextView
                binding.unreadTextView.setVisibility(View.GONE);
            }

            // None of the constraint changes take effect until applyTo.
            constraintSet.applyTo(constraintLayout);
        }


        // Helper method to get the sender's name
        private String getSenderName(ChatMessageDB currentChatMessageDB) {
            if (ChatViewModel.getInstance() != null) {
                ChannelDB from = ChatViewModel.getInstance().getChannelsByTopic().get(currentChatMessageDB.getFrom());
                String fromName = "";
                if (from != null) {
                    if (from.getName() != null)
                        fromName = from.getName();
                }
                if ("Meetings Bot".equals(fromName)) {
                    fromName = "";
                }
                String fromView = fromName.split(" ").length > 0 ? fromName.split(" ")[0] : "";
                fromName = !fromView.isEmpty() ? fromView + ": " : "";

                return fromName;
            }
            return "";
        }
    }
}
