/*
 * Draws a square icon beside the first line of text on the start side, reserving room for it by
 * enlarging the start padding. Padding set by callers is kept as content padding, and every setter
 * re-applies padding as content start plus extraStart, the icon width plus gap, so text never runs
 * under the icon. onDraw places the icon in that reserved strip, mirrored for right-to-left
 * layouts, and aligns it either with the first line's top or with its glyph tops.
 */
package com.torlarex.teleconsole.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

public class TopIconTextView extends AppCompatTextView {

    private Drawable icon;
    /**
     * Sizes are in pixels, converted with dp; at density 2.0 the default 16 dp icon is 32 px and
     * the 6 dp gap is 12 px.
     */
    private int iconSizePx  = dp(16);
    private int iconPadPx   = dp(6); // space between icon and text
    /**
     * Computed from the drawn size iconSizePx; a 32 px icon with a 12 px gap reserves 44 px.
     */
    private int extraStart; // icon width + pad, in px
    /**
     * Used only by GLYPH_TOP, as a downward shift of the icon.
     */
    private int extraTopPadding = 0;

    public enum Align {
        LINE_TOP,// put icon top at text line top
        GLYPH_TOP // tweak for glyph/ascender
    }

    private Align align = Align.GLYPH_TOP;
    // store user-requested content paddings (extraStart is added to START)
    private int contentStart = getPaddingStart();
    /**
     * Field initializers run after the superclass constructor, so these capture whatever padding
     * it applied before applyPadding adds extraStart.
     */
    private int contentTop= getPaddingTop();
    private int contentEnd = getPaddingEnd();
    private int contentBottom = getPaddingBottom();
    public TopIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyPadding();
    }

    public TopIconTextView(Context context) {
        this(context, null);
    }

    public TopIconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    // --- API ---
    public void setIconRes(@DrawableRes int resId) {
        setIconDrawable(AppCompatResources.getDrawable(getContext(), resId));
    }

    public void setIconDrawable(@Nullable Drawable d) {
        icon = d;
        if (icon != null) icon.setBounds(0, 0, iconSizePx, iconSizePx);
        // Without an icon extraStart is 0 and the text gets exactly the content padding.
        extraStart = (icon != null) ? iconPadPx + iconSizePx : 0;
        applyPadding();  // reserve space at START
        invalidate();
    }

    public void setIconSizeDp(int dp) {
        iconSizePx = dp(dp);
        // The drawn bounds and the reserved width both follow the new size.
        if (icon != null) icon.setBounds(0, 0, iconSizePx, iconSizePx);
        extraStart = (icon != null) ? iconPadPx + iconSizePx : 0;
        applyPadding();
        invalidate();
    }

    public void setIconPaddingDp(int dp) {
        iconPadPx = dp(dp);
        extraStart =  (icon != null) ? iconPadPx + iconSizePx : 0;
        applyPadding();
        invalidate();
    }

    public void setContentPaddingDp(int startDp, int topDp, int endDp, int bottomDp) {
        contentStart = dp(startDp);
        contentTop = dp(topDp);
        contentEnd = dp(endDp);
        contentBottom = dp(bottomDp);
        applyPadding();
    }

    public void setIconAlign(@NonNull Align a) {
        align = a;
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing before layout or for empty text, since the line metrics below need a
        // layout with a first line.
        if (icon == null || getLayout() == null || TextUtils.isEmpty(getText())) return;

        // RTL-aware X on the START side
        final boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        // In left-to-right layouts, left padding minus extraStart equals the content start
        // padding, the left edge of the reserved strip; in right-to-left layouts the strip is on
        // the right and the icon ends at its right edge, the content start padding.
        final int x = rtl ? (getWidth() - getPaddingRight() + extraStart - iconSizePx) : (getPaddingLeft() - extraStart);

        // Y: line-top anchor, or glyph top plus the extra top padding
        final int yText = (align == Align.LINE_TOP)
                ? getPaddingTop() + getLayout().getLineTop(0)
                : getPaddingTop() + getLayout().getLineBaseline(0) + getPaint().getFontMetricsInt().ascent;
        // GLYPH_TOP starts at the baseline plus the negative ascent, the top of tall glyphs, then
        // moves down by extraTopPadding; with baseline 40, ascent -30 and 4 px extra, y is top
        // padding plus 14.
        final int y = (align == Align.LINE_TOP) ? yText : yText + extraTopPadding;

        canvas.save();
        canvas.translate(x, y);
        icon.draw(canvas);
        canvas.restore();
    }

    private void applyPadding() {
        // Calls the superclass so the stored content padding is not overwritten by the sum.
        super.setPaddingRelative(contentStart + extraStart, contentTop, contentEnd, contentBottom);
    }

    @Override public void setPaddingRelative(int start, int top, int end, int bottom) {
        contentStart = start; contentTop = top; contentEnd = end; contentBottom = bottom;
        super.setPaddingRelative(contentStart + extraStart, contentTop, contentEnd, contentBottom);
    }

    /**
     * Left and right are mapped to start and end for the current direction, so in right-to-left
     * layouts the right padding becomes start and gets extraStart added.
     */
    @Override public void setPadding(int left, int top, int right, int bottom) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int s = rtl ? right : left;
        int e = rtl ? left  : right;
        contentStart = s;  contentTop = top;  contentEnd = e;  contentBottom = bottom;
        super.setPaddingRelative(contentStart + extraStart, contentTop, contentEnd, contentBottom);
    }

    public void setExtraTopPaddingDp(int dp) {
        // No invalidate here, so the new offset appears on the next redraw.
        extraTopPadding = dp(dp);
    }

    private int dp(int v) {
        // Truncates toward zero; at density 1.5, 5 dp gives 7 px.
        return (int) (v * getResources().getDisplayMetrics().density);
    }
}
