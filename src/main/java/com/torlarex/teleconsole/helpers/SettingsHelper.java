/*
 * Static access to the app's settings, kept in the default SharedPreferences of AppController
 * (ClearApplicationData clears those). Also the small text and drawing helpers that list screens
 * share: initials avatars, HTML content as plain text and server timestamps as dates.
 */
package com.torlarex.teleconsole.helpers;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Html;

import androidx.preference.PreferenceManager;

import com.torlarex.teleconsole.controller.AppController;

import java.time.Instant;
import java.util.Date;
import java.util.regex.Pattern;

public class SettingsHelper {
    private static final Pattern HTML_TAGS = Pattern.compile("<[a-zA-Z/][^>]*>|&[a-zA-Z]+;|&#\\d+;");
    private static final int[] AVATAR_COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00, 0xFF00897B};

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * The SIP domain stored with the SIP credentials; "" when none is stored.
     */
    public static String getSipDomain() {
        return getString("com.torlarex.settings.sip.domain", "");
    }

    /**
     * A round avatar with up to two initials of the name, outlined in a colour picked from the
     * name, so the same name always gets the same colour. An empty name gives an empty circle.
     */
    public static Drawable getFirstTwoInitialsWithColorOutlined(String name) {
        StringBuilder initials = new StringBuilder();
        for (String part : (name == null ? "" : name.trim()).split("\\s+")) {
            if (!part.isEmpty() && initials.length() < 2) {
                initials.append(Character.toUpperCase(part.charAt(0)));
            }
        }
        int color = AVATAR_COLORS[Math.abs((name == null ? "" : name).hashCode() % AVATAR_COLORS.length)];
        String text = initials.toString();
        return new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                float size = Math.min(getBounds().width(), getBounds().height());
                float stroke = Math.max(2f, size / 16f);
                float cx = getBounds().exactCenterX();
                float cy = getBounds().exactCenterY();
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke);
                canvas.drawCircle(cx, cy, size / 2f - stroke, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(size * 0.4f);
                canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2f, paint);
            }

            @Override
            public int getIntrinsicWidth() {
                return 96;
            }

            @Override
            public int getIntrinsicHeight() {
                return 96;
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
    }

    /**
     * True when the content holds HTML tags or entities.
     */
    public static boolean isMatchingTags(String content) {
        return content != null && HTML_TAGS.matcher(content).find();
    }

    /**
     * The HTML content as the styled text it shows.
     */
    public static CharSequence reformatHTML(String content) {
        return Html.fromHtml(content == null ? "" : content, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * A server timestamp as a Date: epoch milliseconds (a number or digits) or ISO-8601 text.
     */
    public static Date getDate(Object ts) {
        if (ts instanceof java.lang.Number) {
            return new Date(((java.lang.Number) ts).longValue());
        }
        String text = String.valueOf(ts).trim();
        if (text.matches("\\d+")) {
            return new Date(Long.parseLong(text));
        }
        return Date.from(Instant.parse(text));
    }
}
