/*
 * The rules the app's jobs rest on: number normal form and display form, LiveData updates from any
 * thread and the tracked active activity.
 */
package com.torlarex.teleconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.torlarex.teleconsole.controller.AppController;
import com.torlarex.teleconsole.helpers.Utils;
import com.torlarex.teleconsole.model.PhoneNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * fix keeps digits and a leading plus and drops spaces, brackets, dots and dashes; format
     * gives ten bare digits the bracketed form and a plus-one number the "+1 " prefix with dashes,
     * so "+12125550100" becomes "+1 212-555-0100".
     */
    @Test
    public void phoneNumberFixAndFormat() {
        assertEquals("2125550100", PhoneNumber.fix("(212) 555-0100"));
        assertEquals("+12125550100", PhoneNumber.fix(" +1 212.555.0100"));
        assertEquals("(212) 555-0100", PhoneNumber.format("212-555-0100"));
        assertEquals("+1 212-555-0100", PhoneNumber.format("+12125550100"));
        // Words stand in the same lists as numbers and must survive both forms unchanged.
        for (String word : Arrays.asList("default", "Unknown", "loading...", "")) {
            assertEquals(word, PhoneNumber.fix(word));
            assertEquals(word, PhoneNumber.format(word));
        }
        // A null number fixes to the empty string, not to null.
        assertEquals("", PhoneNumber.fix(null));
        // A word passed through getPhoneNumber comes back unchanged as its formatted text.
        assertEquals("Unknown", PhoneNumber.getPhoneNumber("Unknown").formatted());
        // An owned number becomes the caller-ID value the picker looks the active number up by.
        assertEquals(List.of(PhoneNumber.fix("+15550100102")), PhoneNumber.convertPhoneNumberListToFixed(
                PhoneNumber.convertNumberListToPhoneNumbers(List.of(new com.torlarex.teleconsole.model.Number("+1 (555) 010-0102")))));
    }

    /**
     * updateLiveData must notify on every call, even when the same list object is set again after
     * an in-place change, which is why two calls with one list give two notifications.
     */
    @Test
    public void updateLiveDataFromAnyThread() throws Exception {
        MutableLiveData<List<String>> liveData = new MutableLiveData<>();
        List<List<String>> seen = new ArrayList<>();
        liveData.observeForever(seen::add);
        List<String> value = new ArrayList<>();
        Utils.updateLiveData(liveData, value);
        value.add("changed in place");
        Utils.updateLiveData(liveData, value);
        assertEquals(2, seen.size());

        // LiveData.setValue throws off the main thread, so an update from a worker can only reach
        // the observer through the main looper, which is idled before counting.
        Thread worker = new Thread(() -> Utils.updateLiveData(liveData, null));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        // null is a valid value: it counts as a third notification and is what getValue then
        // returns.
        assertEquals(3, seen.size());
        assertNull(liveData.getValue());
    }

    @Test
    public void activeActivityIsTheResumedOne() {
        AppController app = AppController.getInstance();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // setup() resumes the activity, and the controller reports it as active only until it
        // pauses.
        assertSame(controller.get(), app.getActiveActivity());
        controller.pause();
        assertNull(app.getActiveActivity());
        // With no permissions named the check passes; with several, one that is not granted fails
        // the whole call.
        assertTrue(app.hasPermissions());
        // The package manager grants what the manifest asks for, and nothing else.
        assertTrue(app.hasPermissions(Manifest.permission.RECORD_AUDIO));
        assertFalse(app.hasPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BODY_SENSORS));
    }
}
