/*
 * Shows chat search results in a RecyclerView, one row per SearchChatsViewModel, using the
 * call-history search row layout. Each bind looks up the channel for the result's topic in
 * ChatViewModel to get its name and access mode. It highlights the query in the message text and
 * reformats the timestamp. Tapping a row opens ChatActivity on that topic. Binding waits until
 * ChatWebSocket reports a connection.
 */
package com.torlarex.teleconsole.controller.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.chat.ChatWebSocket;
import com.torlarex.teleconsole.chat.viewModels.ChatViewModel;
import com.torlarex.teleconsole.databinding.ItemSearchCallHistoryBinding;
import com.torlarex.teleconsole.db.models.ChannelDB;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.viewmodels.SearchChatsViewModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SearchChatsAdapter extends ListAdapter<SearchChatsViewModel, SearchChatsAdapter.ViewModel> {

    private final Context context;
    /**
     * The search text, passed to getMessageDisplay so each row's message preview can mark the
     * match.
     */
    private final String query;

    public SearchChatsAdapter(@NonNull DiffUtil.ItemCallback<SearchChatsViewModel> diffCallback, Context context, String query) {
        super(diffCallback);
        this.context = context;
        this.query = query;
    }

    @NonNull
    @Override
    public ViewModel onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewModel(ItemSearchCallHistoryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewModel holder, int position) {
        SearchChatsViewModel searchChatsViewModel = getCurrentList().get(position);
        // Typed as Object so a channel name can be either a SpannableString or a String; "Chat" is
        // the fallback when the topic has no known channel.
        Object name = "Chat";
        // Returns null for an unknown topic, which keeps the fallback name and later makes
        // isViewOnly false.
        ChannelDB channelDB = ChatViewModel.getInstance().getChannelsByTopic().get(searchChatsViewModel.getTopic());
        holder.binding.iconImageView.setBackgroundResource(R.drawable.bg_chat_icon);
        holder.binding.iconImageView.setImageResource(R.drawable.ic_chat_material);

        if (channelDB != null) {
            name = channelDB.getName();
        }

        // Not connected yet: start connecting and retry the bind shortly
        if(!ChatWebSocket.isConnected){
            // Each attempt reposts itself after 100 ms on the current thread's looper until
            // isConnected is true, with the holder's position at that time; a holder no longer
            // bound to a row is left alone. Nothing below runs before then.
            ChatWebSocket.getInstance().connect();
            new Handler().postDelayed(() -> {
                int current = holder.getBindingAdapterPosition();
                if (current != RecyclerView.NO_POSITION) onBindViewHolder(holder, current);
            },100);
            return;
        }

        // If the name is neither type, nameTextView is not set here and keeps whatever the
        // recycled row showed.
        if(name instanceof SpannableString)
            holder.binding.nameTextView.setText((SpannableString) name);
        else if(name instanceof String)
            holder.binding.nameTextView.setText((String) name);

        SpannableString messageDisplay = searchChatsViewModel.getMessageDisplay(query);
        holder.binding.infoTextView.setText(messageDisplay);


        try {
            // The string form of the result is parsed with the pattern Date.toString produces,
            // then reformatted, so a time of 14:05:00 is shown as "2:05 PM" after the month and
            // day.
            String dateText = SettingsHelper.getDate(searchChatsViewModel.getTs()).toString();
            SimpleDateFormat inputFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
            Date date = inputFormat.parse(dateText);
            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, h:mm a", Locale.ENGLISH);
            String formattedDate = outputFormat.format(date);
            holder.binding.timeTextView.setText(formattedDate);
        } catch (Exception e) {
            // On any parse failure timeTextView is left unchanged rather than cleared.
            Log.e("DateError", "Error formatting date", e);
        }

        holder.binding.getRoot().setOnClickListener(view -> {
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("com.torlarex.teleconsole.controller.dashboard.chatactivity.current.chat.extra", searchChatsViewModel.getTopic());
            // View-only only when the channel is known and its access mode is exactly "JRP"; a
            // null mode counts as not view-only.
            intent.putExtra("isViewOnly", (channelDB!=null&& channelDB.getAcsMode() != null && channelDB.getAcsMode().equals("JRP")));

            Bundle optionBundle = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.slide_in_right, R.anim.slide_out_left).toBundle();
            context.startActivity(intent,optionBundle);

        });
    }


    /**
     * Holds the row's binding so onBindViewHolder can reach its views without lookups.
     */
    class ViewModel extends RecyclerView.ViewHolder{
        private final ItemSearchCallHistoryBinding binding;
        public ViewModel(ItemSearchCallHistoryBinding itemBinding) {
            super(itemBinding.getRoot());
            this.binding = itemBinding;
        }
    }

    public static class SearchDiff extends DiffUtil.ItemCallback<SearchChatsViewModel> {

        @Override
        public boolean areItemsTheSame(@NonNull SearchChatsViewModel oldItem, @NonNull SearchChatsViewModel newItem) {
            // Rows are identified by timestamp alone, so two results with equal getTs values count
            // as the same item.
            return oldItem.getTs().equals(newItem.getTs());
        }

        @Override
        public boolean areContentsTheSame(@NonNull SearchChatsViewModel oldItem, @NonNull SearchChatsViewModel newItem) {
            // Content equality depends entirely on SearchChatsViewModel.equals; if it is
            // identity-based, every new list rebinds all rows.
            return oldItem.equals(newItem);
        }
    }

}
