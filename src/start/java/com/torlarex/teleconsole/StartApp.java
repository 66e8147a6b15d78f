/*
 * The start command: runs the app as Android would, on Robolectric as the host. It starts the backend and
 * chat stand-ins on 127.0.0.1 and points the app's server setting at them; Robolectric creates AppController
 * from the manifest; then the launcher activity the package manager names is started. Each screen shown is
 * printed (its visible texts) and saved as a PNG under target/start/. With -Dstart.user and -Dstart.password
 * it signs that user in through the screens, entering the one-time code the stand-in delivered (its log line
 * "one-time code for ..."), up to the dashboard. Then it stops.
 *   mvn -B test -Dtest=StartApp [-Dstart.user=alice -Dstart.password=alice-pass]
 */
package com.torlarex.teleconsole;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.chaos.view.PinView;
import com.torlarex.teleconsole.controller.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private int screens;

    @Test
    public void start() throws Exception {
        BackendServer server = StandIns.backend();
        AppController app = ApplicationProvider.getApplicationContext();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        Activity screen = show(launch);

        String user = System.getProperty("start.user");
        if (user == null || user.isEmpty()) return;
        ((EditText) screen.findViewById(R.id.etUsername)).setText(user);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(System.getProperty("start.password", ""));
        screen.findViewById(R.id.btnSignIn).performClick();
        screen = next(screen);
        View options = screen.findViewById(R.id.verification_options);
        if (options instanceof ViewGroup && ((ViewGroup) options).getChildCount() > 0) {
            ((ViewGroup) options).getChildAt(0).performClick();
            StandIns.await(() -> server.lastCode(user) != null);
            print(screen);
            ((PinView) screen.findViewById(R.id.pinview)).setText(server.lastCode(user));
            screen = next(screen);
        }
        while (screen != null) screen = next(screen);
    }

    /** Waits for the next screen the app starts and shows it; null when none comes. */
    private Activity next(Activity current) throws Exception {
        Intent[] started = {null};
        long end = System.currentTimeMillis() + 5_000;
        StandIns.await(() -> (started[0] = shadowOf(current.getApplication()).getNextStartedActivity()) != null
                || System.currentTimeMillis() > end);
        if (started[0] != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started[0].getAction())) {
            // the system's permission dialog: the person allows all that is asked
            ShadowActivity.PermissionsRequest asked = shadowOf(current).getLastRequestedPermission();
            System.out.println("    (allowed " + String.join(", ", asked.requestedPermissions) + ")");
            current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            return next(current);
        }
        return started[0] == null ? null : show(started[0]);
    }

    @SuppressWarnings("unchecked")
    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        StandIns.await(() -> true);
        print(activity);
        return activity;
    }

    private void print(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== screen " + (++screens) + ": " + activity.getClass().getSimpleName()
                + " (" + activity.getTitle() + ")");
        texts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/screen-" + screens + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    screenshot: " + file.getPath());
    }

    private static void texts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("    " + (view instanceof EditText ? "[" + shown + "]" : shown));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
    }
}
