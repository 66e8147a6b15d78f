/*
 * Builds the display text for a chat search result and bolds the first place the search keywords
 * appear in the message content.
 */
package com.torlarex.teleconsole.viewmodels;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.model.SearchChatsModel;

public class SearchChatsViewModel extends SearchChatsModel {
    public SearchChatsViewModel() {
        super();
    }

    public SpannableString getMessageDisplay(String keywords){
        String content = getContent();
        // Content that matches SettingsHelper.isMatchingTags is reformatted first, so the keyword
        // position is found in the reformatted text that is shown, not in the raw content.
        if (SettingsHelper.isMatchingTags(content)){
            content = SettingsHelper.reformatHTML(content).toString();
        }
        SpannableString ss = new SpannableString(content);
        // The match is case-sensitive and only its first occurrence is bolded. For example,
        // content "hi hi" with keywords "hi" bolds characters 0 to 2.
        if (content.contains(keywords)){
            int start = content.indexOf(keywords);
            int end = keywords.length()+start;
            ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return ss;
    }

}
