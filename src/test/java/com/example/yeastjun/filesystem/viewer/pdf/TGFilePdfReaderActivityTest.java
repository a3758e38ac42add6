/*
 * Robolectric test for the PDF reader, run with native graphics. A shadow puts PDFBox in place of
 * the platform PdfProcessor. The test writes a three-page PDF of solid red, blue and green 200 by
 * 300 pages, taps it open, and checks the pager holds three pages. On page 1 it checks the bitmap
 * is screen width wide, scaled in proportion, and blue at its centre. It then checks the toolbar
 * button switches the page from FIT_XY to CENTER_INSIDE and changes its label. The shadow keeps
 * one PDDocument per processor: create loads it, the size and render calls read it, and
 * ensurePdfDestroyed closes it.
 */
package com.example.yeastjun.filesystem.viewer.pdf;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.example.yeastjun.R;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.support.ViewerFiles;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TGFilePdfReaderActivityTest.ShadowPdfProcessor.class)
public class TGFilePdfReaderActivityTest {

    /**
     * Page order follows this array, so page index 1 is blue.
     */
    private static final java.awt.Color[] PAGE_COLORS = {java.awt.Color.RED, java.awt.Color.BLUE, java.awt.Color.GREEN};

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void tappedPdfShowsOnePageAPageRenderedAtScreenWidth() throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (java.awt.Color color : PAGE_COLORS) {
                // Each page is 200 by 300 PDF units, a 2:3 shape.
                PDPage page = new PDPage(new PDRectangle(200, 300));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.setNonStrokingColor(color);
                    // The rectangle covers the whole page, so every rendered pixel takes the
                    // page's colour.
                    content.addRect(0, 0, 200, 300);
                    content.fill();
                }
            }
            document.save(new File(ViewerFiles.folder("Docs"), "book.pdf"));
        }

        Intent opened = ViewerFiles.tapInFolder("Docs", "book.pdf");
        assertEquals(TGFilePdfReaderActivity.class.getName(), opened.getComponent().getClassName());
        TGFilePdfReaderActivity reader = Robolectric.buildActivity(TGFilePdfReaderActivity.class, opened).setup().get();
        ViewPager2 pager = reader.findViewById(R.id.viewPager2);
        assertEquals(3, pager.getAdapter().getItemCount());

        // Jumps without animation, so layout can show page 1 at once.
        pager.setCurrentItem(1, false);
        ViewerFiles.layout(reader.findViewById(android.R.id.content));
        Bitmap page = ((BitmapDrawable) shownPage(pager).getDrawable()).getBitmap();
        int width = reader.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, page.getWidth());
        // Height keeps the page ratio in integer arithmetic: for example, a width of 320 gives 320
        // * 300 / 200 = 480.
        assertEquals(width * 300 / 200, page.getHeight());
        // Sampled at the centre, away from any edge pixels, so a solid blue page must give exactly
        // Color.BLUE.
        assertEquals(Color.BLUE, page.getPixel(width / 2, page.getHeight() / 2));

        assertEquals(ImageView.ScaleType.FIT_XY, shownPage(pager).getScaleType());
        // The toolbar's right button toggles the page scale type, and its label changes to the
        // Fill string.
        reader.findViewById(R.id.toolbar_right).performClick();
        ViewerFiles.layout(reader.findViewById(android.R.id.content));
        assertEquals(reader.getString(R.string.Fill), ((TextView) reader.findViewById(R.id.toolbar_right)).getText().toString());
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, shownPage(pager).getScaleType());
    }

    private static ImageView shownPage(ViewPager2 pager) {
        // ViewPager2's first child is its internal RecyclerView, which holds the page rows.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // Looks up the row of the current item, which the layout above has attached.
        View row = pages.getLayoutManager().findViewByPosition(pager.getCurrentItem());
        return row.findViewById(R.id.imageView);
    }

    /** android.graphics.pdf's engine (pdfium) is not in Robolectric: PDFBox reads and draws the pages. */
    @Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
    public static class ShadowPdfProcessor {
        /**
         * Null until create runs; every later call reads from it.
         */
        private PDDocument document;

        @Implementation
        protected void __constructor__() {
        }

        @Implementation
        protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
            // Loads the PDF from the descriptor the app opened, into the document field the other
            // methods use.
            document = PDDocument.load(new FileInputStream(input.getFileDescriptor()));
        }

        @Implementation
        protected int getNumPages() {
            return document.getNumberOfPages();
        }

        @Implementation
        protected int getPageWidth(int index) {
            // The media box size in PDF units, cut to an int: 200 wide for these pages.
            return (int) document.getPage(index).getMediaBox().getWidth();
        }

        @Implementation
        protected int getPageHeight(int index) {
            return (int) document.getPage(index).getMediaBox().getHeight();
        }

        @Implementation
        protected void retainPage(int index) {
        }

        @Implementation
        protected void releasePage(int index) {
        }

        /** The whole page scaled to the bitmap's width (the app passes no clip nor transform). */
        @Implementation
        protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean renderFormFields) throws IOException {
            // The scale is bitmap width over page width. For example, 1080 / 200 = 5.4 renders a
            // 200 by 300 page at 1080 by 1620.
            BufferedImage image = new PDFRenderer(document).renderImage(index, bitmap.getWidth() / (float) getPageWidth(index));
            // Copying only the overlap of bitmap and image keeps the write inside both when their
            // sizes differ by rounding.
            int w = Math.min(bitmap.getWidth(), image.getWidth());
            int h = Math.min(bitmap.getHeight(), image.getHeight());
            // getRGB returns packed ARGB ints, the layout setPixels takes, with a stride of w.
            bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
        }

        @Implementation
        protected void ensurePdfDestroyed() throws IOException {
            // Releases the document loaded in create.
            document.close();
        }
    }
}
