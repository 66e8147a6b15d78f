/*
 * Payload for a reaction sent in a chat. It carries a topic, a noecho flag, a Content body with
 * the reaction text, a msgseq number and the sender, and a Head whose x-reaction flag marks the
 * message as a reaction. The constructor always sets noecho to false and x-reaction to true, so
 * callers choose only the topic, content, msgseq and from values.
 */
package com.torlarex.teleconsole.chat.client;

import com.google.gson.annotations.SerializedName;

public class ReactionMeassage {
    /**
     * Static, so it is shared by all instances; the constructor increments it once for every
     * message built.
     */
    private static int idCounter = 1;

    /**
     * Inner (non-static) class, so each Content needs an enclosing ReactionMeassage; the outer
     * constructor supplies it implicitly.
     */
    public class Content {
        private String content ;
        private int msgseq;
        private String from;
        public Content(){

        }

        public Content(String content, int msgseq, String from) {
            this.content = content;
            this.msgseq = msgseq;
            this.from = from;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getMsgseq() {
            return msgseq;
        }

        public void setMsgseq(int msgseq) {
            this.msgseq = msgseq;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }
    }

    public class Head {
        /**
         * The SerializedName annotation lets this field be written under the hyphenated key
         * x-reaction, which cannot be a Java field name.
         */
        @SerializedName("x-reaction")
        private boolean x_reaction;
        public Head(){

        }
        public Head(boolean x_reaction) {
            this.x_reaction = x_reaction;
        }

        public boolean isX_reaction() {
            return x_reaction;
        }

        public void setX_reaction(boolean x_reaction) {
            this.x_reaction = x_reaction;
        }
    }

    private String topic;
    private boolean noecho;
    private Content content;
    private Head head;

    public ReactionMeassage(String topic, String content,int msgseq, String from) {
        this.topic = topic;
        this.noecho = false;
        this.content = new Content(content,msgseq,from);
        this.head = new Head(true);
        idCounter++;
    }
}
