package com.example.yeastjun.utils.textutil;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * Fits a text into a TextView's lines by cutting out its middle, so both the start and the end
 * (for a file name, its suffix) stay readable. TextView's own middle ellipsis works on one line
 * only.
 */
public class EllipsizeUtils {

    private static final String Ellipsis = "…";

    /**
     * Call after layout, when the view has its width. With no width yet, or no line limit, the
     * text is set as it is.
     */
    public static void ellipsize(TextView textView, String text) {
        if (text == null) {
            return;
        }
        int width = textView.getWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        int maxLines = textView.getMaxLines();
        if (width <= 0 || maxLines <= 0 || maxLines == Integer.MAX_VALUE || fits(textView, text, width, maxLines)) {
            textView.setText(text);
            return;
        }
        // Largest count of kept characters that still fits.
        int low = 0;
        int high = text.length() - 1;
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (fits(textView, cut(text, mid), width, maxLines)) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        textView.setText(cut(text, low));
    }

    private static String cut(String text, int keep) {
        int head = (keep + 1) / 2;
        int tail = keep / 2;
        return text.substring(0, head) + Ellipsis + text.substring(text.length() - tail);
    }

    private static boolean fits(TextView textView, String text, int width, int maxLines) {
        TextPaint paint = textView.getPaint();
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setIncludePad(textView.getIncludeFontPadding())
                .setBreakStrategy(textView.getBreakStrategy())
                .setHyphenationFrequency(textView.getHyphenationFrequency())
                .build();
        return layout.getLineCount() <= maxLines;
    }
}
