/*
 * The dial pad tab: the keys type into the number field, the call button dials the number through
 * the softphone facade, and the caller-ID row above is run by DialPadModel once the view exists.
 */
package com.torlarex.teleconsole.controller.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.controller.DialPadModel;
import com.torlarex.teleconsole.databinding.LayoutDialpad2Binding;
import com.torlarex.teleconsole.interfaces.SipFacade;

public class DialPadFragment extends Fragment {
    /**
     * The character at index i is what keys[i] types, so this string and the keys array must keep
     * the same order. For example, i = 10 gives "*" for dialpadStar.
     */
    private static final String KEYS = "0123456789*#";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialpad, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText number = view.findViewById(R.id.dialNumber);
        LayoutDialpad2Binding pad = LayoutDialpad2Binding.bind(view.findViewById(R.id.dialpad));
        ImageButton[] keys = {pad.dialpad0, pad.dialpad1, pad.dialpad2, pad.dialpad3, pad.dialpad4,
                pad.dialpad5, pad.dialpad6, pad.dialpad7, pad.dialpad8, pad.dialpad9, pad.dialpadStar, pad.dialpadPound};
        for (int i = 0; i < keys.length; i++) {
            // The key is taken into a fresh local on each pass so that each lambda captures its
            // own character; the loop variable i is not effectively final.
            String key = KEYS.substring(i, i + 1);
            keys[i].setOnClickListener(v -> number.append(key));
        }
        view.findViewById(R.id.dialCall).setOnClickListener(v -> {
            // The number is trimmed first, so an empty or whitespace-only field places no call.
            String destination = number.getText().toString().trim();
            if (!destination.isEmpty()) {
                SipFacade.getFacade().call(requireActivity(), destination);
            }
        });
        // The caller-ID spinner is set up only here, once the view and its myCallerID child exist.
        DialPadModel.getInstance(this).setupSpinner(view.findViewById(R.id.myCallerID), this);
    }
}
