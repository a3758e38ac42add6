/*
 * Draws the page held by its TxtReaderContext and turns pages on taps and swipes. Each layout
 * change goes through relayout: a file load, a text size change, a bold change or a new view size.
 * relayout gives the context the paint and the padded text area, then asks its pipeline for the
 * page that starts at a given character. nextPage asks for the page after the current page's last
 * character, and prevPage for the page ending before its first. Each ends in showPage, which
 * stores the page as the context's mid page and invalidates, so onDraw only draws what is stored.
 * setStyle only changes colours, so it repaints without cutting pages again.
 */
package com.eltetec.txtreaderlib.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.eltetec.txtreaderlib.bean.Page;
import com.eltetec.txtreaderlib.bean.TxtChar;
import com.eltetec.txtreaderlib.bean.TxtConfig;

import java.util.List;

/**
 * Shows the current page of a TxtReaderContext. A tap on the left third or a swipe to the right
 * goes back a page, a tap on the right third or a swipe to the left goes forward, and a tap in the
 * middle goes to the listener set with setOnCenterClickListener.
 */
public class TxtReaderView extends View {

    private final TxtReaderContext readerContext = new TxtReaderContext();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int pagePadding;
    private OnClickListener onCenterClickListener;
    private float downX;
    private float downY;

    public TxtReaderView(Context context) {
        this(context, null);
    }

    public TxtReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16dp in pixels, e.g. 32px at density 2; the top padding is doubled, so the text area
        // starts 64px down there.
        pagePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(pagePadding, pagePadding * 2, pagePadding, pagePadding);
        // The paint needs its size before the first relayout, because the context takes the line
        // height from the paint's text size.
        applyConfigToPaint();
    }

    public TxtReaderContext getTxtReaderContext() {
        return readerContext;
    }

    /**
     * Text size in sp.
     */
    public int getTextSize() {
        return readerContext.getTxtConfig().textSize;
    }

    public boolean loadTxtFile(String path) {
        boolean result = readerContext.loadTxtFile(path);
        // A load always opens at the first character. After a failed load the context has no
        // paragraphs, so no page is built and nothing is shown.
        relayout(0, 0);
        return result;
    }

    /**
     * Sets the text size in sp (kept within TxtConfig's limits) and cuts the page again from its
     * first character.
     */
    public void setTextSize(int textSize) {
        TxtConfig config = readerContext.getTxtConfig();
        // Clamped to 12..40, so 40 + 2 stays 40 and 12 - 2 stays 12.
        config.textSize = Math.max(TxtConfig.TextSizeMin, Math.min(TxtConfig.TextSizeMax, textSize));
        applyConfigToPaint();
        // Pages are cut again from the first character of the current page, so the reader keeps
        // their place even though lines now break differently.
        relayoutAtCurrentPage();
    }

    public void setTextBold(boolean bold) {
        readerContext.getTxtConfig().Bold = bold;
        applyConfigToPaint();
        relayoutAtCurrentPage();
    }

    public void setStyle(int backgroundColor, int textColor) {
        TxtConfig config = readerContext.getTxtConfig();
        config.backgroundColor = backgroundColor;
        config.textColor = textColor;
        applyConfigToPaint();
        invalidate();
    }

    public void setOnCenterClickListener(OnClickListener listener) {
        this.onCenterClickListener = listener;
    }

    public Page getCurrentPage() {
        return (Page) readerContext.getPageData().MidPage();
    }

    public boolean nextPage() {
        Page current = getCurrentPage();
        // On the last page isFullPage is false, so nothing happens and false is returned.
        if (current == null || !current.isFullPage()) {
            return false;
        }
        TxtChar last = current.getLastChar();
        // CharIndex + 1 may point past the end of the paragraph; the pipeline then starts the page
        // at the next paragraph.
        return showPage((Page) readerContext.getPageDataPipeline().getPageStartFromProgress(last.ParagraphIndex, last.CharIndex + 1));
    }

    public boolean prevPage() {
        Page current = getCurrentPage();
        if (current == null) {
            return false;
        }
        TxtChar first = current.getFirstChar();
        // At the start of the text the pipeline returns null, so showPage leaves the current page
        // and returns false.
        return showPage((Page) readerContext.getPageDataPipeline().getPageEndBeforeProgress(first.ParagraphIndex, first.CharIndex));
    }

    /**
     * Shows the page that starts at this character.
     */
    public boolean showPageFrom(int paragraphIndex, int charIndex) {
        return showPage((Page) readerContext.getPageDataPipeline().getPageStartFromProgress(paragraphIndex, charIndex));
    }

    public boolean showPage(Page page) {
        // A null page means no page could be built there; the page on screen stays.
        if (page == null) {
            return false;
        }
        readerContext.getPageData().setMidPage(page);
        invalidate();
        return true;
    }

    private void applyConfigToPaint() {
        TxtConfig config = readerContext.getTxtConfig();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The size is kept in sp and turned into pixels here, so it follows the display metrics.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, config.textSize, metrics));
        textPaint.setColor(config.textColor);
        textPaint.setFakeBoldText(config.Bold);
    }

    private void relayoutAtCurrentPage() {
        Page current = getCurrentPage();
        TxtChar first = current == null ? null : current.getFirstChar();
        // With no page yet (nothing loaded or nothing laid out), layout restarts at the beginning
        // of the text.
        if (first == null) {
            relayout(0, 0);
        } else {
            relayout(first.ParagraphIndex, first.CharIndex);
        }
    }

    /**
     * Measures pages for the view's text area, or for the screen when the view has no size yet,
     * and shows the page starting at this character.
     */
    private void relayout(int paragraphIndex, int charIndex) {
        int width = getWidth();
        int height = getHeight();
        // Before the first layout the view is 0×0; the screen size stands in so a page can still
        // be cut, and onSizeChanged cuts again once the real size is known.
        if (width == 0 || height == 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        readerContext.setPageLayout(textPaint, width - getPaddingLeft() - getPaddingRight(),
                height - getPaddingTop() - getPaddingBottom());
        // Clearing first means that, if no page can be built, the old page cut with the old
        // metrics is not drawn.
        readerContext.getPageData().setMidPage(null);
        showPageFrom(paragraphIndex, charIndex);
        // showPageFrom only invalidates on success; this also repaints when the page was cleared.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        relayoutAtCurrentPage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(readerContext.getTxtConfig().backgroundColor);
        Page page = getCurrentPage();
        if (page == null) {
            return;
        }
        float lineHeight = readerContext.getLineHeight();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the glyphs vertically in each line.
        float baselineOffset = (lineHeight - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
        List<String> lines = page.getLines();
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i), getPaddingLeft(), getPaddingTop() + i * lineHeight + baselineOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on down is what makes the view receive the matching up event.
                return true;
            case MotionEvent.ACTION_UP: {
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // It is a swipe when horizontal travel is more than three touch slops and more
                // than the vertical travel, e.g. over 48px with a 16px slop.
                if (Math.abs(dx) > slop * 3 && Math.abs(dx) > Math.abs(dy)) {
                    if (dx < 0) {
                        nextPage();
                    } else {
                        prevPage();
                    }
                    return true;
                }
                // Anything shorter is treated as a tap, judged by where the finger went down.
                performClick();
                // Before layout the width is 0, so the screen width stands in.
                float width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
                // On a 1080px wide view, a tap below 360 goes back, above 720 goes forward, and in
                // between goes to the centre listener.
                if (downX < width / 3) {
                    prevPage();
                } else if (downX > width * 2 / 3) {
                    nextPage();
                } else if (onCenterClickListener != null) {
                    onCenterClickListener.onClick(this);
                }
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }
}
