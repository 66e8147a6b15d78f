/*
 * ComposeUtils on a real compose view (androidx.compose.ui 1.2.1, a test-only dependency): the root
 * node, its bounds, drawing and redaction, and the descriptor built from a node's modifier chain.
 */
package com.bravemex.core.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.LayoutIdKt;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.platform.AndroidComposeView;
import androidx.compose.ui.semantics.SemanticsModifierCore;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertiesKt;
import androidx.compose.ui.semantics.SemanticsPropertyKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ComposeUtilsTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void walksARealComposeView() throws Exception {
        // A null reason is taken to mean ComposeUtils can reach the compose internals it uses;
        // asserting it first makes an unsupported setup fail here rather than inside a later call.
        assertNull(ComposeUtils.getUnsupportedReason());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AndroidComposeView view = new AndroidComposeView(activity);
        activity.setContentView(view);
        // Both specs are EXACTLY 100 px, and the layout call places the view at 0,0 to 100,100;
        // these numbers are what the root node's bounds must equal further down.
        int exactly100 = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        view.measure(exactly100, exactly100);
        view.layout(0, 0, 100, 100);
        assertTrue(ComposeUtils.isAndroidComposeView(view));

        Object root = ComposeUtils.getRootNode(view);
        assertEquals("RootMeasurePolicy", ComposeUtils.getMeasurePolicyName(root));
        // No composition is set on the view, so the loop passes when the root reports no children
        // or only null slots.
        for (Object child : ComposeUtils.getChildrenNodes(root)) {
            assertNull(child);
        }
        assertEquals(new RectF(0, 0, 100, 100), ComposeUtils.getLayoutNodeBounds(root));
        // Draws the root into a 100 by 100 ARGB bitmap through the canvas ComposeUtils wraps; the
        // step passes as long as nothing throws.
        ComposeUtils.drawToCanvas(root, ComposeUtils.getAndroidCanvas(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))));
        List<Object> redacted = new ArrayList<>();
        // Redacting unplaces the root and unredacting places it again, so the two asserts around
        // the pair check that redaction is undone.
        ComposeUtils.redactNode(root, redacted);
        assertFalse(ComposeUtils.isLayoutNodePlaced(root));
        ComposeUtils.unredactNode(root);
        assertTrue(ComposeUtils.isLayoutNodePlaced(root));

        // A LayoutNode attached to no view: its descriptor is built only from the modifier chain
        // set next.
        LayoutNode node = new LayoutNode();
        // Semantics modifier 1 sets the test tag "secret"; layoutId then adds "avatar", and
        // modifier 2 adds the text "Hello".
        Modifier tagged = Modifier.Companion.then(new SemanticsModifierCore(1, false, false, receiver -> {
            SemanticsPropertiesKt.setTestTag(receiver, "secret");
            return Unit.INSTANCE;
        }));
        node.setModifier(LayoutIdKt.layoutId(tagged, "avatar")
                .then(new SemanticsModifierCore(2, false, false, receiver -> {
                    // The raw key cast lets a Java List<String> be stored under the Kotlin-typed
                    // text property; the suppressed unchecked and rawtypes warnings cover it.
                    receiver.set((SemanticsPropertyKey) SemanticsProperties.INSTANCE.getText(), List.of("Hello"));
                    return Unit.INSTANCE;
                })));
        // "secret" and "avatar" are passed as the tags and layout ids to redact, so the descriptor
        // must report the node as redacted along with all three values it read.
        LayoutNodeDescriptor descriptor = ComposeUtils.getNodeDescriptor(node, List.of("secret"), List.of("avatar"));
        assertEquals("LayoutNode", descriptor.measurePolicyName);
        assertEquals("secret", descriptor.testTag);
        assertEquals("avatar", descriptor.layoutId);
        assertEquals("Hello", descriptor.text);
        assertEquals(Boolean.TRUE, descriptor.redacted);
    }
}
