/*
 * Serializable model of a channel's most recent message, mapped from the capitalized JSON keys
 * Content, From, CreatedAt and Attachments. Content is held as a plain Object. Both setters store
 * it as JSON text, while getContent turns whatever is stored back into a Gson JsonElement tree on
 * every call. The attachments getter replaces a missing list with an empty one, so callers never
 * get null from it.
 */
package com.torlarex.teleconsole.chat.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.torlarex.teleconsole.chat.client.PubMassage2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LastMessage implements Serializable {
    @SerializedName("Content")
    private Object content;
    @SerializedName("From")
    private String from;
    @SerializedName("CreatedAt")
    private String createdAt;
    @SerializedName("Attachments")
    private List<PubMassage2.Attachments> attachments;

    /**
     * Builds a new tree on every call. A String stored by a setter becomes a JSON string primitive
     * holding that text, not a parsed object.
     */
    public Object getContent() {
        return new Gson().toJsonTree(content);
    }

    public void setContent(JsonElement  content) {
        this.content = content.toString();
    }

    /**
     * The JsonElement overload above is chosen only when the argument's static type is
     * JsonElement; any other object is first serialized to JSON text here.
     */
    public void setContent(Object  content) {
        this.content = new Gson().toJsonTree(content).toString();
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setAttachments(List<PubMassage2.Attachments> attachments) {
        this.attachments = attachments;
    }

    public List<PubMassage2.Attachments> getAttachments() {
        // Creates the list lazily and keeps it, so later calls return the same list and additions
        // to it persist.
        if (attachments == null){
            this.attachments = new ArrayList<>();
        }
        return attachments;
    }

    /**
     * Flattens a primitive value to one line and cuts it to 100 characters; for example "a\nb"
     * becomes "a b". It returns an empty string for null, for non-primitive elements and for the
     * text No recent messages.
     */
    private String proccessLastMessage(JsonElement jsonElement) {
        if (jsonElement == null) return "";
        if (jsonElement.isJsonPrimitive()){
            String content = jsonElement.getAsString();
            content = content.replaceAll("\\n"," ");
            content =content.substring(0, Math.min(jsonElement.getAsString().length(), 100));
            if (content.equals("No recent messages")) return "";
            return content;
        }
        return "";
    }

    /**
     * alltags and fn have no SerializedName annotations, so Gson maps them by their field names.
     */
    public static class FromDetails implements Serializable {
        private List<String> alltags;
        private String fn;

        public List<String> getAlltags() {
            return alltags;
        }

        public void setAlltags(List<String> alltags) {
            this.alltags = alltags;
        }

        public String getFn() {
            return fn;
        }

        public void setFn(String fn) {
            this.fn = fn;
        }

    }

    /**
     * Prints content exactly as stored and leaves out the attachments.
     */
    @Override
    public String toString() {
        return "LastMessage{" +
                "content=" + content +
                ", from='" + from + '\'' +
                ", createdAt='" + createdAt + '\'' +
                '}';
    }
}
