/*
 * The call history tab: the account's calls from the server, newest first, a row each. Tapping a
 * row opens the feedback form with the call attached; the row's report button sends the default
 * call report at once.
 */
package com.torlarex.teleconsole.controller.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.controller.ReportActivity;
import com.torlarex.teleconsole.helpers.URLHelper;
import com.torlarex.teleconsole.helpers.Utils;
import com.torlarex.teleconsole.model.CallRecord;
import com.torlarex.teleconsole.model.PhoneNumber;
import com.torlarex.teleconsole.viewmodels.CallHistoryViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads once per view creation. onViewCreated fetches /v0/calls and wraps each CallRecord in a
 * CallHistoryViewModel in calls, and CallAdapter binds its rows from that list.
 */
public class CallHistoryFragment extends Fragment {
    /**
     * Shared by the fetch callback and CallAdapter; it is cleared and refilled each time a reply
     * arrives.
     */
    private final List<CallHistoryViewModel> calls = new ArrayList<>();
    private final CallAdapter adapter = new CallAdapter();
    /**
     * The empty-state label, reassigned for each new view and toggled only when a reply arrives.
     */
    private TextView empty;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.callHistoryList);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        empty = view.findViewById(R.id.callHistoryEmpty);
        // The reply can come after the view is destroyed. A null getView() then drops the reply
        // before any view is touched. An error is only logged to file, so the list keeps whatever
        // it showed.
        URLHelper.request(Request.Method.GET, "/v0/calls", null, reply -> {
            if (getView() == null) {
                return;
            }
            // The reply is parsed as a JSON array of CallRecord and kept in the server's order.
            List<CallRecord> records = new Gson().fromJson(reply, new TypeToken<List<CallRecord>>() {
            }.getType());
            calls.clear();
            for (CallRecord record : records) {
                calls.add(new CallHistoryViewModel(record));
            }
            adapter.notifyDataSetChanged();
            // Zero calls shows the empty label, and any call hides it.
            empty.setVisibility(calls.isEmpty() ? View.VISIBLE : View.GONE);
        }, error -> Utils.logToFile("call history failed: " + error));
    }

    /**
     * Sends the default report without opening the form. Success shows a short toast, and failure
     * shows the error's message in a long toast.
     */
    private void report(CallHistoryViewModel call) {
        ReportActivity.sendDefaultCallReport(requireActivity(), call,
                reply -> Toast.makeText(requireContext(), R.string.history_reported, Toast.LENGTH_SHORT).show(),
                error -> Toast.makeText(requireContext(), error.getErrorMessage(), Toast.LENGTH_LONG).show());
    }

    private class CallAdapter extends RecyclerView.Adapter<CallAdapter.Row> {
        @NonNull
        @Override
        public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_history, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Row row, int position) {
            CallHistoryViewModel call = calls.get(position);
            CallRecord record = call.getItem();
            // The other party is the callee for an "out" call and the caller for any other
            // direction value.
            String number = "out".equals(record.getDirection()) ? record.getTo() : record.getFrom();
            // A null or empty name falls back to the formatted number.
            row.name.setText(record.getName() == null || record.getName().isEmpty() ? PhoneNumber.format(number) : record.getName());
            // The start is passed as epoch milliseconds and the duration as seconds. For example,
            // a 65-second out call reads "out · number · date time · 01:05".
            row.detail.setText(record.getDirection() + " · " + PhoneNumber.format(number) + " · "
                    + DateUtils.formatDateTime(requireContext(), record.getStart(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)
                    + " · " + DateUtils.formatElapsedTime(record.getDuration()));
            // A row tap opens ReportActivity with the record's strings under the "CallHistory"
            // extra, so the form starts with this call attached.
            row.itemView.setOnClickListener(v -> startActivity(new Intent(requireContext(), ReportActivity.class)
                    .putExtra("CallHistory", record.toStrings())));
            // Both listeners are set on every bind, replacing those left from the recycled row's
            // previous call.
            row.report.setOnClickListener(v -> report(call));
        }

        @Override
        public int getItemCount() {
            return calls.size();
        }

        /**
         * Looks up the three views of item_call_history once per inflated row, so binding does no
         * view lookups.
         */
        class Row extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView detail;
            final View report;

            Row(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.callName);
                detail = itemView.findViewById(R.id.callDetail);
                report = itemView.findViewById(R.id.callReport);
            }
        }
    }
}
