/*
 * Stand-in for the softphone SDK's Android helpers (not the vendor's code): asset text and
 * resources of the application the SDK was loaded with.
 */
package cz.dorvezo.ali;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class AndroidUtil {
    private static Context context;

    private AndroidUtil() {
    }

    public static void init(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static String getAsset(String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static Resources getResources() {
        return context.getResources();
    }
}
