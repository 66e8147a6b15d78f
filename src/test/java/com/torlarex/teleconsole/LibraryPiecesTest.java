/*
 * The vendored library pieces and stand-alone UI parts: smart links, the native message-loop
 * handler, ResourceReleaser, ClassValueCacheHelper, exomedia's Uri extension, the contact chooser,
 * the Task JSON converter and TopIconTextView.
 */
package com.torlarex.teleconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.devbrackets.android.exomedia.util.UriExtensionsKt;
import com.torlarex.teleconsole.helpers.ContactAssigneeChooserDialog;
import com.torlarex.teleconsole.helpers.TopIconTextView;
import com.torlarex.teleconsole.model.Task;
import com.torlarex.teleconsole.model.TeleConsoleContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import cz.dorvezo.ali.ClassValueCacheHelper;
import cz.dorvezo.ali.belts.ResourceReleaser;
import cz.dorvezo.commons.Disposable;
import cz.dorvezo.libsoftphone.data.SmartLink;
import cz.dorvezo.libsoftphone.internal.service.ElevationStateManager;
import cz.dorvezo.libsoftphone.internal.service.SmartLinkServiceImpl;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    /**
     * processSmartLink returns true only when a navigate link reaches a registered callback:
     * before registration, after dispose, for a function link and for text that is not a link it
     * returns false and delivers nothing, so got ends with the single action from the one accepted
     * call. Query values are percent-decoded, so %20 arrives as a space.
     */
    @Test
    public void smartLinkDeliveredOnlyWhileACallbackIsRegisteredAndActionsRoundTrip() throws Exception {
        SmartLinkServiceImpl service = new SmartLinkServiceImpl();
        String link = "teleconsole://navigate/contacts?id=42&name=Ann%20Lee";
        List<SmartLink.NavigateAction> got = new ArrayList<>();
        assertFalse(service.processSmartLink(link));

        Disposable registration = service.onNavigateAction(action -> {
            got.add(action);
            return Unit.INSTANCE;
        });
        assertTrue(service.processSmartLink(link));
        assertFalse(service.processSmartLink("teleconsole://function/dial?number=100"));
        assertFalse(service.processSmartLink("not a link"));
        registration.dispose();
        assertFalse(service.processSmartLink(link));
        assertEquals(List.of(new SmartLink.NavigateAction("contacts", Map.of("id", "42", "name", "Ann Lee"))), got);

        // Parsing needs no callback: the path segment after the kind becomes the action's name and
        // the query becomes its parameter map.
        SmartLink.Action function = service.parseSmartLinkAction("teleconsole://function/dial?number=100");
        assertEquals(new SmartLink.FunctionAction("dial", Map.of("number", "100")), function);
        // Encoding and then decoding must give back an equal action, while JSON with an unknown
        // type decodes to null rather than throwing.
        assertEquals(function, service.decodeSmartLinkAction(service.encodeSmartLinkAction(function)));
        assertNull(service.decodeSmartLinkAction("{\"type\":\"unknown\"}"));
        service.onServiceStopped();
    }

    @Test
    public void messageLoopHoldsDelayedWakeupsWhileDegradedAndSendsOneOnElevation() throws Exception {
        List<String> events = new ArrayList<>();
        Class<?> eventsType = Class.forName("cz.dorvezo.ali.internal.MessageLoopHandler$WakeupEvents");
        // A dynamic proxy implements the nested listener interface, reached by name, and logs each
        // call as the method name plus its first argument; returning null suits only methods
        // without a primitive return type.
        Object listener = Proxy.newProxyInstance(eventsType.getClassLoader(), new Class<?>[]{eventsType},
                (proxy, method, args) -> {
                    events.add(method.getName() + (args == null ? "" : "(" + args[0] + ")"));
                    return null;
                });
        Constructor<?> constructor = Class.forName("cz.dorvezo.ali.internal.MessageLoopHandler").getDeclaredConstructor(eventsType);
        constructor.setAccessible(true);
        Handler handler = (Handler) constructor.newInstance(listener);
        Method reschedule = handler.getClass().getMethod("rescheduleNextWakeup", boolean.class, long.class);
        reschedule.setAccessible(true);
        // The state is set to Degraded and the looper idled so the change is processed before any
        // wakeup is scheduled.
        ElevationStateManager esm = ElevationStateManager.getInstance();
        esm.setState(ElevationStateManager.State.Degraded);
        shadowOf(Looper.getMainLooper()).idle();

        // Two delayed wakeups, one with a negative delay, are scheduled while degraded; idling 10
        // ms past both must deliver neither, since the first recorded event comes from the next
        // call.
        reschedule.invoke(handler, true, 5L);
        reschedule.invoke(handler, true, -5L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // A wakeup with false is delivered even while degraded.
        reschedule.invoke(handler, false, 0L);
        shadowOf(Looper.getMainLooper()).idle();
        // The expected list allows a single onWakeup(true) for both held wakeups, then
        // postImmediateNativeMessage, then the wakeup scheduled while elevated, which fires within
        // the 10 ms idled after it.
        esm.setState(ElevationStateManager.State.Elevated);
        esm.setState(ElevationStateManager.State.Degraded);
        esm.setState(ElevationStateManager.State.Elevated);
        reschedule.invoke(handler, true, 5L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        assertEquals(List.of("onWakeup(false)", "onWakeup(true)", "postImmediateNativeMessage", "onWakeup(true)"), events);
    }

    /**
     * release acts on the runtime type: an AutoCloseable is closed, an ExecutorService is shut
     * down and, since isTerminated is already true on return, waited for, and a TypedArray is
     * recycled, after which using it throws. A failure from close comes out as the same checked
     * IOException, and any other type or null is rejected with IllegalArgumentException.
     */
    @Test
    public void resourceReleaserReleasesEachKindAndRejectsUnknown() {
        AtomicBoolean closed = new AtomicBoolean();
        ResourceReleaser.release((AutoCloseable) () -> closed.set(true));
        assertTrue(closed.get());

        ExecutorService executor = Executors.newSingleThreadExecutor();
        // A submitted task gives the executor real work to finish before it can terminate.
        executor.execute(() -> { });
        ResourceReleaser.release(executor);
        assertTrue(executor.isTerminated());

        Context context = ApplicationProvider.getApplicationContext();
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{android.R.attr.textSize});
        ResourceReleaser.release(typedArray);
        assertThrows(RuntimeException.class, typedArray::length);

        assertThrows(IOException.class, () -> ResourceReleaser.release((AutoCloseable) () -> {
            throw new IOException("close failed");
        }));
        assertThrows(IllegalArgumentException.class, () -> ResourceReleaser.release("text"));
        assertThrows(IllegalArgumentException.class, () -> ResourceReleaser.release(null));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void classValueCacheHelperReturnsTheRealCachedConstructor() throws Exception {
        // The cache is a static field of the kotlinx.coroutines ClassValueCtorCache class, read
        // reflectively.
        Field cacheField = Class.forName("kotlinx.coroutines.internal.ClassValueCtorCache").getDeclaredField("cache");
        cacheField.setAccessible(true);
        Object cache = cacheField.get(null);
        // getMethod matches parameter types exactly, so the helper's get must declare the cache's
        // runtime class as its first parameter.
        Method get = ClassValueCacheHelper.class.getMethod("get", cache.getClass(), Class.class);

        // get returns a function that copies an exception; asking twice for the same class gives
        // the same instance, and the copy keeps the type and message and takes the original as its
        // cause.
        Object copier = get.invoke(null, cache, IllegalStateException.class);
        assertSame(copier, get.invoke(null, cache, IllegalStateException.class));
        IllegalStateException original = new IllegalStateException("boom");
        Throwable copy = ((Function1<Throwable, Throwable>) copier).invoke(original);
        assertTrue(copy instanceof IllegalStateException);
        assertEquals("boom", copy.getMessage());
        assertSame(original, copy.getCause());
    }

    /**
     * getExtension returns the extension with its dot and in lower case, works on a bare dotted
     * name without a scheme, and gives the empty string for a URI with no path.
     */
    @Test
    public void uriExtensionFollowsTheDocumentedExamples() {
        assertEquals(".mp4", UriExtensionsKt.getExtension(Uri.parse("file://some/file.mp4")));
        assertEquals(".mp4", UriExtensionsKt.getExtension(Uri.parse("http://some/video.MP4")));
        assertEquals(".mp4", UriExtensionsKt.getExtension(Uri.parse("some.video.mp4")));
        assertEquals(".mp4", UriExtensionsKt.getExtension(Uri.parse("http://host/video.mp4/stream")));
        assertEquals(".clip", UriExtensionsKt.getExtension(Uri.parse("http://host/clip")));
        assertEquals("", UriExtensionsKt.getExtension(Uri.parse("http://host")));
    }

    /**
     * The list holds one row beyond the matching contacts, at position 0, which reports
     * onAssignToMe when clicked. Search ignores case and surrounding spaces and matches names or
     * looked-up numbers, so " ANN " keeps the first contact and "200" keeps the second through its
     * number "-200"; the reported number drops the dash. A choice dismisses the sheet.
     */
    @Test
    public void contactChooserFiltersByNameAndNumberAndReportsTheChoice() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TeleConsoleContact ann = new TeleConsoleContact("Ann", "Lee");
        TeleConsoleContact bob = new TeleConsoleContact("Bob", "Stone");
        List<String> results = new ArrayList<>();
        ContactAssigneeChooserDialog chooser = ContactAssigneeChooserDialog.getInstance(List.of(ann, bob),
                contact -> contact == ann ? "100" : "-200",
                new ContactAssigneeChooserDialog.ResultHandler() {
                    @Override public void onContactChosen(TeleConsoleContact contact, String number) {
                        results.add(contact.getWholeName() + " " + number);
                    }
                    @Override public void onAssignToMe() {
                        results.add("me");
                    }
                }).withAssignToMe("Me", "555");
        chooser.show(activity.getSupportFragmentManager(), "chooser");
        shadowOf(Looper.getMainLooper()).idle();
        EditText search = chooser.getDialog().findViewById(R.id.receiverText);
        RecyclerView list = chooser.getDialog().findViewById(R.id.phone_number_recycler);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(3, adapter.getItemCount());

        search.setText(" ANN ");
        assertEquals(2, adapter.getItemCount());
        search.setText("200");
        assertEquals(2, adapter.getItemCount());
        // With the filter on "200", row 1 is the only contact left.
        clickRow(list, 1);
        search.setText("");
        assertEquals(3, adapter.getItemCount());
        clickRow(list, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Bob Stone 200", "me"), results);
        assertFalse(chooser.isAdded());
    }

    /**
     * Without withAssignToMe the list still counts one row more than the contacts, so four
     * contacts give five rows and a query matching none leaves one. Contacts whose number lookup
     * gives null are still matched by name, and "0144" finds the last contact by part of its
     * number.
     */
    @Test
    public void contactChooserShownAgainListsAllContactsAgain() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        List<TeleConsoleContact> contacts = List.of(new TeleConsoleContact("Alice", "A"),
                new TeleConsoleContact("Bob", "B"), new TeleConsoleContact("Carol", "C"),
                new TeleConsoleContact("Dave", "D"));
        ContactAssigneeChooserDialog chooser = ContactAssigneeChooserDialog.getInstance(contacts,
                contact -> contact.getFname().equals("Dave") ? "15550144" : null, null);
        // Each showing starts from all four, whatever the last showing was filtered to when closed with Back.
        String[] queries = {"car", "zzz", "0144"};
        int[] rowsFound = {2, 1, 2};
        for (int shown = 0; shown < queries.length; shown++) {
            chooser.show(activity.getSupportFragmentManager(), "chooser");
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = chooser.getDialog().findViewById(R.id.phone_number_recycler);
            assertEquals(5, list.getAdapter().getItemCount());
            ((EditText) chooser.getDialog().findViewById(R.id.receiverText)).setText(queries[shown]);
            assertEquals(rowsFound[shown], list.getAdapter().getItemCount());
            // Back dismisses the dialog; idling lets the fragment removal finish before the next
            // show under the same tag.
            chooser.getDialog().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Recreated by the system, as after rotation, the sheet has lost its contacts and handler, so it closes.
        chooser.show(activity.getSupportFragmentManager(), "chooser");
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("chooser"));
    }

    /**
     * Rather than waiting for the RecyclerView to lay out its children, a fresh holder is created
     * and bound at the given position, so clicking its itemView reaches whatever listener binding
     * attached for that row.
     */
    @SuppressWarnings("unchecked")
    private static void clickRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    /**
     * fromJson takes the id from "task_id" as well as "id", while taskToJson writes "id", so a
     * round trip gives an equal task. The list form round-trips too; text that is not JSON gives
     * an empty list and null gives null.
     */
    @Test
    public void taskJsonRoundTripAcceptsTaskId() {
        Task task = Task.TaskConverter.fromJson("{\"task_id\":7,\"status\":\"new\",\"assigned_to\":3}");
        assertEquals(7, task.getId());
        assertEquals(3, task.getAssignedTo());
        String json = Task.TaskConverter.taskToJson(task);
        assertTrue(json, json.contains("\"id\":7"));
        assertEquals(task, Task.TaskConverter.fromJson(json));
        assertEquals(List.of(task), Task.TaskConverter.toTaskList(Task.TaskConverter.fromTaskList(List.of(task))));
        assertEquals(List.of(), Task.TaskConverter.toTaskList("not json"));
        assertNull(Task.TaskConverter.toTaskList(null));

        // Equal tasks are one in a set, and a task without a status compares without failing.
        assertEquals(1, new HashSet<>(List.of(task, Task.TaskConverter.fromJson(json))).size());
        // A task with no status differs from one with status "new", yet two status-less tasks read
        // from either id key are equal, so equals must cope with a null status.
        Task noStatus = Task.TaskConverter.fromJson("{\"id\":7}");
        assertFalse(noStatus.equals(task));
        assertEquals(noStatus, Task.TaskConverter.fromJson("{\"task_id\":7}"));
    }

    /**
     * With an icon set, getPaddingStart reports the requested start padding plus a 6 dp gap and a
     * 16 dp icon, each truncated to whole pixels on its own; at density 1 that is 10 + 6 + 16 =
     * 32. The icon's own 20 px size plays no part, the end padding stays as set, and removing the
     * icon gives back the plain requested value.
     */
    @Test
    public void topIconTextViewReservesIconRoomOnlyWithAnIcon() {
        Context context = ApplicationProvider.getApplicationContext();
        TopIconTextView view = new TopIconTextView(context);
        view.setPaddingRelative(10, 2, 4, 3);
        assertEquals(10, view.getPaddingStart());

        GradientDrawable icon = new GradientDrawable();
        icon.setSize(20, 20);
        view.setIconDrawable(icon);
        float density = context.getResources().getDisplayMetrics().density;
        int gap = (int) (6 * density);
        int size = (int) (16 * density);
        assertEquals(10 + gap + size, view.getPaddingStart());
        // setPadding's left value counts as the start here because the view is left to right.
        view.setPadding(8, 2, 4, 3);
        assertEquals(8 + gap + size, view.getPaddingStart());
        assertEquals(4, view.getPaddingEnd());

        view.setIconDrawable(null);
        assertEquals(8, view.getPaddingStart());
    }

    @Test
    public void topIconTextViewDrawsTheIconBeforeTheText() {
        // Icon size in dp and layout direction; right to left, the text ends before the icon. The
        // app's manifest asks for no right-to-left support, so the test grants it.
        ApplicationProvider.getApplicationContext().getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        // Each case gives a drawn icon size in dp and a layout direction; 32 dp checks an icon
        // larger than 16 dp.
        for (int[] sizeAndDirection : new int[][] {{32, View.LAYOUT_DIRECTION_LTR}, {16, View.LAYOUT_DIRECTION_LTR}, {16, View.LAYOUT_DIRECTION_RTL}}) {
            int sizeDp = sizeAndDirection[0];
            boolean rtl = sizeAndDirection[1] == View.LAYOUT_DIRECTION_RTL;
            TopIconTextView view = new TopIconTextView(ApplicationProvider.getApplicationContext());
            view.setLayoutDirection(sizeAndDirection[1]);
            // When drawn, the icon records the x of the canvas's last translate as its left edge;
            // its bounds then give its right edge relative to that point.
            float[] lastTranslateX = {0};
            float[] iconLeft = {Float.NaN};
            GradientDrawable icon = new GradientDrawable() {
                @Override public void draw(Canvas canvas) {
                    iconLeft[0] = lastTranslateX[0];
                }
            };
            // An intrinsic size other than the drawn one.
            icon.setSize(40, 40);
            view.setIconDrawable(icon);
            view.setIconSizeDp(sizeDp);
            view.setText("Call back");
            // Measuring at an exact 600 px width and laying out gives the view a text Layout, from
            // which the text's start is read.
            view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            view.layout(0, 0, 600, view.getMeasuredHeight());
            view.draw(new Canvas(Bitmap.createBitmap(600, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888)) {
                @Override public void translate(float dx, float dy) {
                    lastTranslateX[0] = dx;
                    super.translate(dx, dy);
                }
            });
            // The text starts at the left padding plus the first character's offset within the
            // layout; left to right, the whole icon must end at or before it.
            float textStart = view.getPaddingLeft() + view.getLayout().getPrimaryHorizontal(0);
            if (rtl) {
                // Right to left, the icon must lie inside the right padding, between the text
                // area's end and the view's right edge.
                assertTrue("right-to-left", iconLeft[0] >= view.getWidth() - view.getPaddingRight());
                assertTrue("right-to-left", iconLeft[0] + icon.getBounds().right <= view.getWidth());
            } else {
                assertTrue(sizeDp + " dp", iconLeft[0] + icon.getBounds().right <= textStart);
            }
        }
    }
}
