/*
 * Shows a group's name, description and privacy setting read-only. newInstance stores the
 * ChannelDB in the arguments, onCreateView reads it back, and onViewCreated fills the fields and
 * disables every input. The fragment must be created through newInstance, because onViewCreated
 * uses channelDB without a null check. onGetLayoutInflater inflates its layout under the
 * AppTheme_CreateTeam theme.
 */
package com.torlarex.teleconsole.controller.dashboard;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.chat.client.SetMessage;
import com.torlarex.teleconsole.databinding.FragmentChatGanerelBinding;
import com.torlarex.teleconsole.db.models.ChannelDB;

public class ChatGeneralNotEtitableFragment extends Fragment {

    private FragmentChatGanerelBinding binding;
    private SetMessage setMessage;
    private ChannelDB channelDB;

    public static ChatGeneralNotEtitableFragment newInstance(ChannelDB channelDB) {
        ChatGeneralNotEtitableFragment fragment = new ChatGeneralNotEtitableFragment();
        Bundle args = new Bundle();
        // Stored as Serializable, so the channel comes back with the fragment's arguments when the
        // fragment is recreated.
        args.putSerializable("channelDB", channelDB);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentChatGanerelBinding.inflate(inflater, container, false);

        binding.btnCreate.setBackgroundColor(Color.BLACK);
        binding.btnCreate.setBackgroundResource(R.color.black);

        Bundle args = getArguments();
        if (args != null) {
            // Read here because onCreateView runs before onViewCreated, which is where the fields
            // are filled.
            channelDB = (ChannelDB) args.getSerializable("channelDB");
        }

        // Inflate the layout for this fragment
        return binding.getRoot();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Apply theme overlay to the fragment's context
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(requireContext(), R.style.AppTheme_CreateTeam);
        return inflater.cloneInContext(contextThemeWrapper);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.groupName.setText(channelDB.getName());
        binding.groupName.setEnabled(false);

        binding.etName.setText(channelDB.getName());
        binding.etName.setEnabled(false);

        binding.etDescription.setText(channelDB.getDescription());
        binding.etDescription.setEnabled(false);

        // The radio group and each button are disabled separately, because disabling a ViewGroup
        // does not disable its children.
        binding.radioGroup.setEnabled(false);
        binding.rbPrivacy.setEnabled(false);
        binding.rbPublic.setEnabled(false);
        // The create button is hidden since nothing on this screen can be saved.
        binding.btnCreate.setVisibility(View.GONE);

        // isNotPrivate true checks Public; otherwise Private is checked.
        if(channelDB.isNotPrivate()){
            binding.rbPrivacy.setChecked(false);
            binding.rbPublic.setChecked(true);
        } else {
            binding.rbPrivacy.setChecked(true);
            binding.rbPublic.setChecked(false);
        }
    }
}
