/*
 * Payload of a chat "set" message: changes a topic's description (public info and default access)
 * or adds a member through sub (user and access mode).
 */
package com.torlarex.teleconsole.chat.client;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SetMessage {
    @SerializedName("id")
    private String id;
    @SerializedName("topic")
    private String topic;
    @SerializedName("desc")
    private Desc desc;
    @SerializedName("sub")
    private Map<String, Object> sub;

    public void setId(String id) {
        this.id = id;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setDesc(Desc desc) {
        this.desc = desc;
    }

    public void setSub(Map<String, Object> sub) {
        this.sub = sub;
    }

    /**
     * The topic description: public info ("fn", "description") and default access ("auth",
     * "anon").
     */
    public static class Desc {
        @SerializedName("public")
        private Map<String, Object> publicInfo;
        @SerializedName("defacs")
        private Map<String, Object> defacs;

        public void setPublicInfo(Map<String, Object> publicInfo) {
            this.publicInfo = publicInfo;
        }

        public void setDefacs(Map<String, Object> defacs) {
            this.defacs = defacs;
        }
    }
}
