/*
 * Stand-in for the UI recorder's description of one compose layout node: its measure policy name,
 * layout id, test tag and text, and whether it is to be redacted or explicitly allowed (null while
 * neither was decided).
 */
package com.bravemex.core.compose;

public class LayoutNodeDescriptor {
    final String measurePolicyName;
    String layoutId;
    String testTag;
    String text;
    Boolean redacted;

    public LayoutNodeDescriptor(String measurePolicyName) {
        this.measurePolicyName = measurePolicyName;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public void setTestTag(String testTag) {
        this.testTag = testTag;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void redact() {
        redacted = true;
    }

    public void allow() {
        redacted = false;
    }
}
