/*
 * Task record exchanged as JSON: Gson maps snake_case keys to fields through SerializedName, and
 * an id may arrive under either id or task_id. Status holds one of the string constants, and
 * equality rests only on id and status. The display fields carry readable names next to the
 * numeric user ids. The nested converter turns single tasks, task lists and string lists to and
 * from JSON text; null passes through as null, and list text that cannot be parsed becomes an
 * empty list.
 */
package com.torlarex.teleconsole.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Task {

    /**
     * Status values stored in the status field and compared by equals.
     */
    public static final String NEW = "new";

    public static final String DELETED = "deleted";

    public static final String DONE = "done";

    @SerializedName("reopen")
    private String reopen = "yes";

    /**
     * On input, Gson accepts either key. On output it always writes id.
     */
    @SerializedName(value = "id", alternate = "task_id")
    private long id;

    @SerializedName("status")
    private String status;

    @SerializedName("source_id")
    private long sourceId;

    @SerializedName("source_detail_id")
    private long sourceDetailId;

    @SerializedName("assigned_to")
    private long assignedTo;

    @SerializedName("sms_line")
    private long smsLine;

    @SerializedName("created_by")
    private long createdBy;

    @SerializedName("created_on")
    private long createdOn;

    @SerializedName("source")
    private String source;

    @SerializedName("resolved_by")
    private long resolvedBy;

    @SerializedName("resolved_on")
    private long resolvedOn;

    @SerializedName("assigned_on")
    private long assignedOn;

    @SerializedName("archive")
    private String archive;

    /**
     * These fields have no SerializedName, so Gson reads and writes them under their Java field
     * names. They stay null unless something sets them.
     */
    public String displayAssignedTo;
    public String displayCreatedBy;
    public String displayResolvedBy;

    public Task() {
    }

    /**
     * assignedTo is taken as an int and widened to long. reopen keeps its default, and the display
     * fields stay null.
     */
    public Task(long id, String status, long sourceId, long sourceDetailId, int assignedTo, long smsLine, long createdBy, long createdOn, String source, long resolvedBy, long resolvedOn, long assignedOn, String archive) {
        this.id = id;
        this.status = status;
        this.sourceId = sourceId;
        this.sourceDetailId = sourceDetailId;
        this.assignedTo = assignedTo;
        this.smsLine = smsLine;
        this.createdBy = createdBy;
        this.createdOn = createdOn;
        this.source = source;
        this.resolvedBy = resolvedBy;
        this.resolvedOn = resolvedOn;
        this.assignedOn = assignedOn;
        this.archive = archive;
    }

    public String getReopen() {
        return reopen;
    }

    public void setReopen(String reopen) {
        this.reopen = reopen;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public long getSourceDetailId() {
        return sourceDetailId;
    }

    public void setSourceDetailId(long sourceDetailId) {
        this.sourceDetailId = sourceDetailId;
    }

    public long getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(long assignedTo) {
        this.assignedTo = assignedTo;
    }

    public long getSmsLine() {
        return smsLine;
    }

    public void setSmsLine(long smsLine) {
        this.smsLine = smsLine;
    }

    public long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(long createdBy) {
        this.createdBy = createdBy;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getResolvedBy() {
        return resolvedBy;
    }

    public void setResolvedBy(long resolvedBy) {
        this.resolvedBy = resolvedBy;
    }

    public long getResolvedOn() {
        return resolvedOn;
    }

    public void setResolvedOn(long resolvedOn) {
        this.resolvedOn = resolvedOn;
    }

    public long getAssignedOn() {
        return assignedOn;
    }

    public void setAssignedOn(long assignedOn) {
        this.assignedOn = assignedOn;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    @Override
    public String toString() {
        // Every value, including the numeric ones, is wrapped in single quotes, e.g. id='5'.
        return "Task{" +
                "id='" + id + '\'' +
                ", status='" + status + '\'' +
                ", sourceId='" + sourceId + '\'' +
                ", sourceDetailId='" + sourceDetailId + '\'' +
                ", assignedTo='" + assignedTo + '\'' +
                ", smsLine='" + smsLine + '\'' +
                ", createdBy='" + createdBy + '\'' +
                ", createdOn='" + createdOn + '\'' +
                ", source='" + source + '\'' +
                ", resolvedBy='" + resolvedBy + '\'' +
                ", resolvedOn='" + resolvedOn + '\'' +
                ", assignedOn='" + assignedOn + '\'' +
                ", archive='" + archive + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Task)) return false;
        Task task = (Task) o;
        // Two tasks are equal when id and status match; all other fields are ignored. Two null
        // statuses match.
        return id == task.id &&
                Objects.equals(status, task.status);
    }

    /**
     * Built from the same id and status as equals, so equal tasks share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, status);
    }

    public static class TaskConverter {
        /**
         * Default Gson, which escapes HTML characters. It is used only for single Task values.
         */
        private static final Gson gson = new Gson();
        /**
         * HTML escaping is turned off, so characters such as < and & are written as they are in
         * the list JSON.
         */
        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
        /**
         * Captured generic types let Gson read and write List<String> and List<Task>, which a
         * plain class literal cannot express.
         */
        private static final Type STRING_LIST = new TypeToken<List<String>>(){}.getType();
        private static final Type TASK_LIST = new TypeToken<List<Task>>(){}.getType();

        public static Task fromJson(String value) {
            return value == null ? null : gson.fromJson(value, Task.class);
        }

        public static String taskToJson(Task task) {
            return task == null ? null : gson.toJson(task);
        }

        public static String fromStringList(List<String> v) {
            return v == null ? null : GSON.toJson(v, STRING_LIST);
        }

        /**
         * Three outcomes: null input gives null, valid JSON gives the parsed list, and any parse
         * exception gives a new empty list.
         */
        public static List<String> toStringList(String v) {
            if (v == null) return null;
            try {
                return GSON.fromJson(v, STRING_LIST);
            } catch (Exception ignored) {
                return new ArrayList<>();
            }
        }

        public static String fromTaskList(List<Task> v) {
            return v == null ? null : GSON.toJson(v, TASK_LIST);
        }

        /**
         * Same pattern as toStringList: null stays null, and a parse failure is swallowed and
         * returns an empty list.
         */
        public static List<Task> toTaskList(String v) {
            if (v == null) return null;
            try {
                return GSON.fromJson(v, TASK_LIST);
            } catch (Exception ignored) {
                return new ArrayList<>();
            }
        }


    }
}
