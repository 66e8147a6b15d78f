/*
 * Holds screen state for the voicemail list. It exposes either all voicemails or only those from
 * chosen mailboxes as LiveData taken from a repository, and asks that repository to refresh.
 */
package com.torlarex.teleconsole.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.torlarex.teleconsole.controller.AppController;
import com.torlarex.teleconsole.model.Line;
import com.torlarex.teleconsole.model.Message;
import com.torlarex.teleconsole.model.Settings;
import com.torlarex.teleconsole.model.repositories.VoicemailRepository;

import java.util.HashMap;
import java.util.List;

public class VoicemailListViewModel extends ViewModel {

    public static final String ALL_VOICEMAILS = "All Voicemails";
    /**
     * Created along with the view model, using AppController.getInstance() as its context.
     */
    private final VoicemailRepository voicemailRepository = new VoicemailRepository(AppController.getInstance());

    /**
     * Not initialized in this class and stays null until another caller assigns it.
     */
    public HashMap<String, Boolean> selectedMailboxes;
    /**
     * Read once from Settings when the view model is constructed.
     */
    public final List<Line> mailboxList = Settings.getNullSafeVoicemails();

    public VoicemailListViewModel() {

    }

    public void refresh(){
        voicemailRepository.refresh();
    }

    public LiveData<? extends List<? extends Message>> getAllVoicemailsList() {
        return voicemailRepository.getAllVoicemails();
    }

    /**
     * The parameter hides the mailboxList field, so the caller's list, not the field, is passed to
     * the repository.
     */
    public LiveData<? extends List<? extends Message>> getFilteredVoicemailList(List<String> mailboxList) {
        return voicemailRepository.getVoicemailByVBoxes(mailboxList);
    }
}
