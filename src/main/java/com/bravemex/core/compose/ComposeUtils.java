/*
 * Reaches into Jetpack Compose internals by reflection, so that views built with Compose can be
 * walked, measured, drawn and described for redaction. A static initializer resolves every needed
 * class, field and method once; if any lookup fails, the Throwable is kept and isSupported() turns
 * false, and callers are expected to check it first because every reflective member then stays
 * null. Starting from getRootNode on a compose view, callers walk nodes with getChildrenNodes, get
 * bounds with getLayoutNodeBounds, and build a LayoutNodeDescriptor by walking each node's
 * modifier chain for test tags, layout ids and text. Drawing needs getAndroidCanvas to wrap a
 * platform Canvas before drawToCanvas, and redactNode/unredactNode toggle a node's placed flag.
 */
package com.bravemex.core.compose;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.bravemex.core.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComposeUtils {
    // Stores a reason if Android Compose is not supported and null otherwise.
    private static final Throwable unsupportedReason;

    // Stores relevant classes, fields, and methods to interface with Android Compose objects.
    private static final Class<?> androidComposeViewClass;
    private static final Class<?> androidCanvasClass;
    private static final Class<?> layoutIdModifierClass;
    private static final Class<?> semanticsModifierCoreClass;
    private static final Field internalCanvasField;
    private static final Field rootField;
    private static final Field modifierField;
    /**
     * Read by isLayoutNodePlaced and written by redactNode and unredactNode, so hiding a node
     * changes real state on that node until it is set back.
     */
    private static final Field isPlacedField;
    private static final Field outerModifierField;
    private static final Field innerModifierField;
    private static final Field semanticsConfigurationField;
    private static final Field semanticsPropsField;
    private static final Field leftField;
    private static final Field topField;
    private static final Field rightField;
    private static final Field bottomField;
    /**
     * Backing array of the vector returned by zSortedChildrenMethod, read directly so children can
     * be handed back as a plain Object[].
     */
    private static final Field contentField;
    private static final Field layoutIdField;
    private static final Method drawMethod;
    private static final Method innerLayoutNodeWrapperMethod;
    private static final Method touchBoundsInRootMethod;
    private static final Method measurePolicyMethod;
    private static final Method zSortedChildrenMethod;

    static {
        // Every lookup goes into a local first, because a static final field must be definitely
        // assigned exactly once, which the try and catch branches cannot both do.
        Class<?> androidComposeViewClass_ = null;
        Class<?> androidCanvasClass_ = null;
        Class<?> semanticsModifierCoreClass_ = null;
        Class<?> layoutIdModifierClass_ = null;
        Field internalCanvasField_ = null;
        Field rootField_ = null;
        Field modifierField_ = null;
        Field isPlacedField_ = null;
        Field outerModifierField_ = null;
        Field innerModifierField_ = null;
        Field semanticsConfigurationField_ = null;
        Field semanticsPropsField_ = null;
        Field leftField_ = null;
        Field topField_ = null;
        Field rightField_ = null;
        Field bottomField_ = null;
        Field contentField_ = null;
        Field layoutIdField_ = null;
        Method drawMethod_ = null;
        Method innerLayoutNodeWrapperMethod_ = null;
        Method touchBoundsInRootMethod_ = null;
        Method measurePolicyMethod_ = null;
        Method zSortedChildrenMethod_ = null;
        Throwable unsupportedReason_ = null;

        try {
            androidComposeViewClass_ = ReflectionUtils.getClass("androidx.compose.ui.platform.AndroidComposeView");
            androidCanvasClass_ = ReflectionUtils.getClass("androidx.compose.ui.graphics.AndroidCanvas");
            Class<?> layoutNodeClass_ = ReflectionUtils.getClass("androidx.compose.ui.node.LayoutNode");
            Class<?> canvasClass_ = ReflectionUtils.getClass("androidx.compose.ui.graphics.Canvas");
            Class<?> combinedModifierClass_ = ReflectionUtils.getClass("androidx.compose.ui.CombinedModifier");
            semanticsModifierCoreClass_ = ReflectionUtils.getClass("androidx.compose.ui.semantics.SemanticsModifierCore");
            Class<?> semanticsConfigurationClass_ = ReflectionUtils.getClass("androidx.compose.ui.semantics.SemanticsConfiguration");
            // Either of two class names may exist at runtime: maybeGetClass gives null when a name
            // is absent, and only then is getClass tried on the other name, which throws if that
            // one is missing too.
            Class<?> nodeCoordinatorClass_ = ReflectionUtils.maybeGetClass("androidx.compose.ui.node.LayoutNodeWrapper");
            if (nodeCoordinatorClass_ == null) {
                nodeCoordinatorClass_ = ReflectionUtils.getClass("androidx.compose.ui.node.NodeCoordinator");
            }
            Class<?> rectClass_ = ReflectionUtils.getClass("androidx.compose.ui.geometry.Rect");
            Class<?> mutableVectorClass_ = ReflectionUtils.getClass("androidx.compose.runtime.collection.MutableVector");
            // Same fallback as above: if neither layout id class exists, the lookup below throws
            // and support is turned off.
            layoutIdModifierClass_ = ReflectionUtils.maybeGetClass("androidx.compose.ui.layout.LayoutId");
            if (layoutIdModifierClass_ == null) {
                layoutIdModifierClass_ = ReflectionUtils.getClass("androidx.compose.ui.layout.LayoutIdModifierElement");
            }

            rootField_ = ReflectionUtils.getField(androidComposeViewClass_, "root");
            internalCanvasField_ = ReflectionUtils.getField(androidCanvasClass_, "internalCanvas");
            internalCanvasField_.setAccessible(true);
            modifierField_ = ReflectionUtils.getField(layoutNodeClass_, "modifier");
            isPlacedField_ = ReflectionUtils.getField(layoutNodeClass_, "isPlaced");
            isPlacedField_.setAccessible(true);
            outerModifierField_ = ReflectionUtils.getField(combinedModifierClass_, "outer");
            innerModifierField_ = ReflectionUtils.getField(combinedModifierClass_, "inner");
            semanticsConfigurationField_ = ReflectionUtils.getField(semanticsModifierCoreClass_, "semanticsConfiguration");
            semanticsPropsField_ = ReflectionUtils.getField(semanticsConfigurationClass_, "props");
            topField_ = ReflectionUtils.getField(rectClass_, "top");
            leftField_ = ReflectionUtils.getField(rectClass_, "left");
            bottomField_ = ReflectionUtils.getField(rectClass_, "bottom");
            rightField_ = ReflectionUtils.getField(rectClass_, "right");
            contentField_ = ReflectionUtils.getField(mutableVectorClass_, "content");
            layoutIdField_ = ReflectionUtils.getField(layoutIdModifierClass_, "layoutId");
            drawMethod_ = ReflectionUtils.getMethod(layoutNodeClass_, "draw$ui_release", canvasClass_);
            zSortedChildrenMethod_ = ReflectionUtils.getMethod(layoutNodeClass_, "getZSortedChildren");
            measurePolicyMethod_ = ReflectionUtils.getMethod(layoutNodeClass_, "getMeasurePolicy");
            // Uses the same two-name fallback, ending in getMethod, which throws when neither name
            // is found.
            innerLayoutNodeWrapperMethod_ = ReflectionUtils.maybeGetMethod(layoutNodeClass_, "getInnerLayoutNodeWrapper$ui_release");
            if (innerLayoutNodeWrapperMethod_ == null) {
                innerLayoutNodeWrapperMethod_ = ReflectionUtils.getMethod(layoutNodeClass_, "getInnerCoordinator$ui_release");
            }
            touchBoundsInRootMethod_ = ReflectionUtils.getMethod(nodeCoordinatorClass_, "touchBoundsInRoot");
        } catch (Throwable exception) {
            unsupportedReason_ = exception;
        }

        unsupportedReason = unsupportedReason_;
        androidComposeViewClass = androidComposeViewClass_;
        androidCanvasClass = androidCanvasClass_;
        semanticsModifierCoreClass = semanticsModifierCoreClass_;
        layoutIdModifierClass = layoutIdModifierClass_;
        internalCanvasField = internalCanvasField_;
        rootField = rootField_;
        modifierField = modifierField_;
        isPlacedField = isPlacedField_;
        outerModifierField = outerModifierField_;
        innerModifierField = innerModifierField_;
        semanticsConfigurationField = semanticsConfigurationField_;
        semanticsPropsField = semanticsPropsField_;
        topField = topField_;
        leftField = leftField_;
        bottomField = bottomField_;
        rightField = rightField_;
        contentField = contentField_;
        layoutIdField = layoutIdField_;
        drawMethod = drawMethod_;
        innerLayoutNodeWrapperMethod = innerLayoutNodeWrapperMethod_;
        touchBoundsInRootMethod = touchBoundsInRootMethod_;
        measurePolicyMethod = measurePolicyMethod_;
        zSortedChildrenMethod = zSortedChildrenMethod_;
    }

    /**
     * Renders the node by calling its internal draw method; canvas must be the Compose canvas
     * built by getAndroidCanvas, not a platform Canvas.
     */
    protected static void drawToCanvas(Object node, Object canvas)
            throws IllegalAccessException, InvocationTargetException {
        drawMethod.invoke(node, canvas);
    }

    /**
     * Builds an empty Compose canvas with its no-arg constructor, then points its internal field
     * at the given platform Canvas, so Compose drawing lands on that Canvas.
     */
    protected static Object getAndroidCanvas(Canvas canvas)
            throws IllegalAccessException, InstantiationException {
        Object androidCanvas = androidCanvasClass.newInstance();
        internalCanvasField.set(androidCanvas, canvas);
        return androidCanvas;
    }

    /**
     * Returns children in the node's z-sorted order; a null vector or content that is not an
     * Object[] gives an empty array, never null.
     */
    protected static Object[] getChildrenNodes(Object node)
            throws IllegalAccessException, InvocationTargetException {
        Object mutableVector = zSortedChildrenMethod.invoke(node);
        if (mutableVector != null) {
            Object content = contentField.get(mutableVector);
            if (content instanceof Object[]) {
                return (Object[]) content;
            }
        }
        return new Object[]{};
    }

    protected static Object getInnerModifier(Object modifier)
            throws IllegalAccessException {
        return innerModifierField.get(modifier);
    }

    /**
     * Asks the node's inner wrapper or coordinator for its touch bounds in root coordinates and
     * copies the four edges into a RectF; a null rect or a null edge gives an empty RectF, all
     * zeros.
     */
    public static RectF getLayoutNodeBounds(Object node)
            throws InvocationTargetException, IllegalAccessException {
        Object innerNode = innerLayoutNodeWrapperMethod.invoke(node);
        Object rect = touchBoundsInRootMethod.invoke(innerNode);
        if (rect != null) {
            Float left = (Float)leftField.get(rect);
            Float top = (Float)topField.get(rect);
            Float right = (Float)rightField.get(rect);
            Float bottom = (Float)bottomField.get(rect);
            if (left != null && top != null && right != null && bottom != null) {
                return new RectF(left, top, right, bottom);
            }
        }
        return new RectF();
    }

    /**
     * "Unknown" is used only when the node has no measure policy; otherwise the name comes from
     * the policy's class.
     */
    protected static String getMeasurePolicyName(Object node)
            throws InvocationTargetException, IllegalAccessException {
        Object measurePolicy = measurePolicyMethod.invoke(node);
        if (measurePolicy == null) {
            return "Unknown";
        }
        return getNameFromMeasurePolicy(measurePolicy.getClass());
    }

    protected static Object getModifier(Object node)
            throws IllegalAccessException {
        return modifierField.get(node);
    }

    /**
     * Derives a short name from a class: the simple name if one exists, otherwise the part of the
     * full name between the last dot and the first '$'. A null class gives an empty string.
     */
    protected static String getNameFromMeasurePolicy(Class<?> cls) {
        String name = cls != null ? cls.getSimpleName() : "";
        if (cls != null && name.isEmpty()) {
            String fullName = cls.getName();
            // For "com.example.RowKt$policy$1", lastDotIndex is 11 and firstDollarIndex is 16, so
            // name becomes "RowKt" and then "Row" below. With no '$', firstDollarIndex is -1, the
            // check fails and name stays empty.
            int lastDotIndex = fullName.lastIndexOf('.');
            int firstDollarIndex = fullName.indexOf('$');
            if (lastDotIndex < firstDollarIndex) {
                name = fullName.substring(lastDotIndex + 1, firstDollarIndex);
            }
        }
        if (name.endsWith("Kt")) {
            // This will be the case if the MeasurePolicy class corresponds to a Kotlin file.
            return name.substring(0, name.length() - 2);
        }
        return name;
    }

    /**
     * Walks the modifier chain of one node and collects its measure policy name, test tag, layout
     * id, text and redact or allow state into a new descriptor; a null node gives null.
     */
    protected static LayoutNodeDescriptor getNodeDescriptor(
            Object node,
            List<Object> redactedTags,
            List<Object> allowedTags)
            throws IllegalAccessException, InvocationTargetException {
        if (node == null) {
            return null;
        }
        LayoutNodeDescriptor descriptor = new LayoutNodeDescriptor(getMeasurePolicyName(node));
        Object currentModifier = getModifier(node);
        try {
            // At each step the modifier itself and its inner half are examined, then the walk
            // moves to the outer half. When a modifier that lacks inner and outer fields is
            // reached, it is still examined, and then reading its inner field throws, which ends
            // the loop through the catch below.
            while (currentModifier != null) {
                updateNodeDescriptor(descriptor, currentModifier, redactedTags, allowedTags);
                Object innerModifier = getInnerModifier(currentModifier);
                updateNodeDescriptor(descriptor, innerModifier, redactedTags, allowedTags);
                currentModifier = getOuterModifier(currentModifier);
            }
        } catch (Throwable ignored) {}  // Ignore any exceptions from inaccessible fields/methods.
        return descriptor;
    }

    protected static Object getOuterModifier(Object modifier)
            throws IllegalAccessException {
        return outerModifierField.get(modifier);
    }

    protected static Object getRootNode(View view)
            throws IllegalAccessException {
        return rootField.get(view);
    }

    /**
     * Matches only the exact class, not subclasses; any other modifier, or props that are not a
     * HashMap, gives null. A null modifier throws a NullPointerException from getClass.
     */
    protected static HashMap<?, ?> getSemanticProperties(Object modifier)
            throws IllegalAccessException {
        if (!modifier.getClass().equals(semanticsModifierCoreClass)) {
            return null;
        }
        Object semanticsConfiguration = semanticsConfigurationField.get(modifier);
        Object props = semanticsPropsField.get(semanticsConfiguration);
        if (props instanceof HashMap) {
            return (HashMap) props;
        }
        return null;
    }

    protected static Throwable getUnsupportedReason() {
        return unsupportedReason;
    }

    /**
     * Exact class match, so a subclass of the compose view is not recognized.
     */
    protected static Boolean isAndroidComposeView(View view) {
        return view.getClass().equals(androidComposeViewClass);
    }

    protected static Boolean isLayoutNodePlaced(Object node)
            throws IllegalAccessException {
        return isPlacedField.getBoolean(node);
    }

    public static boolean isSupported() {
        return unsupportedReason == null;
    }

    /**
     * Clears the node's placed flag and records the node itself in redactedTags; unredactNode is
     * the step that sets the flag back.
     */
    protected static void redactNode(Object node, List<Object> redactedTags)
            throws IllegalAccessException {
        isPlacedField.set(node, false);
        redactedTags.add(node);
    }

    /**
     * Sets placed to true whatever the flag was before redactNode.
     */
    protected static void unredactNode(Object node)
            throws IllegalAccessException {
        isPlacedField.set(node, true);
    }

    /**
     * Semantics modifiers are checked first; a layout id is read only when the modifier's exact
     * class is the layout id class, and other modifiers are skipped.
     */
    protected static void updateNodeDescriptor(
            LayoutNodeDescriptor descriptor,
            Object modifier,
            List<Object> redactedTags,
            List<Object> allowedTags) throws IllegalAccessException {
        HashMap<?, ?> semanticProperties = getSemanticProperties(modifier);
        if (semanticProperties != null) {
            updateNodeDescriptorSemantics(
                descriptor,
                semanticProperties,
                redactedTags,
                allowedTags);
        } else if (modifier.getClass().equals(layoutIdModifierClass)) {
            Object layoutId = layoutIdField.get(modifier);
            updateNodeDescriptorLayoutId(
                descriptor,
                layoutId,
                redactedTags,
                allowedTags);
        }
    }

    /**
     * The layout id is always stored as text; redacted tags are checked before allowed tags, so an
     * id in both lists is redacted. Matching uses equals on the tag objects, not their string
     * forms.
     */
    protected static void updateNodeDescriptorLayoutId(
            LayoutNodeDescriptor descriptor, Object layoutId, List<Object> redactedTags, List<Object> allowedTags) {
        if (layoutId != null) {
            descriptor.setLayoutId(layoutId.toString());
            for (Object redactedTag : redactedTags) {
                if (redactedTag.equals(layoutId)) {
                    descriptor.redact();
                    return;
                }
            }
            for (Object allowedTag : allowedTags) {
                if (allowedTag.equals(layoutId)) {
                    descriptor.allow();
                    return;
                }
            }
        }
    }

    protected static void updateNodeDescriptorSemantics(
        LayoutNodeDescriptor descriptor,
        HashMap<?, ?> semanticProperties,
        List<Object> redactedTags,
        List<Object> allowedTags) {
        // Keys are matched by the ending of their string form. A test tag that matches either list
        // returns at once, so entries later in the HashMap's unspecified order, text included, are
        // not read.
        for (Map.Entry entry : semanticProperties.entrySet()) {
            String key = entry.getKey().toString();
            // Same rule as for layout ids: redaction wins over allow when the tag is in both
            // lists.
            if (key.endsWith("TestTag")) {
                Object tag = entry.getValue();
                descriptor.setTestTag(tag.toString());
                for (Object redactedTag : redactedTags) {
                    if (redactedTag.equals(tag)) {
                        descriptor.redact();
                        return;
                    }
                }
                for (Object allowedTag : allowedTags) {
                    if (allowedTag.equals(tag)) {
                        descriptor.allow();
                        return;
                    }
                }
            } else if (key.endsWith("Text")) {
                Object text = entry.getValue();
                // For a non-empty collection only its first element is kept as the text; an empty
                // collection or any other non-String value leaves the text unset.
                if (text instanceof Collection && !((Collection) text).isEmpty()) {
                    descriptor.setText(((Collection) text).iterator().next().toString());
                } else if (text instanceof String) {
                    descriptor.setText((String)text);
                }
            }
        }
    }
}
