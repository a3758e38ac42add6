// Stand-in for the YXing library's (com.yxing) ScanCodeConfig: the scan screen builder the app
// calls (create(...)....buidler().start(screen), request code 16), and two real helpers on
// zxing core: scanningImage decodes a QR code from an image, createQRCodeWithLogo makes one with
// a logo in the centre. The scanner-look setters style a camera view the stand-in does not have.
package com.yxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class ScanCodeConfig {
    // The request code the scan screen is started with; the app reads its result under 16.
    public static final int QUESTCODE = 16;
    private static final int QR_SIZE = 500;
    // Longest side an image is decoded at for scanning.
    private static final int MAX_SCAN_SIDE = 2048;

    private final Activity activity;

    private ScanCodeConfig(Activity activity) {
        this.activity = activity;
    }

    public static Builder create(Activity activity) {
        return new Builder(activity);
    }

    public void start(Class<?> screen) {
        activity.startActivityForResult(new Intent(activity, screen), QUESTCODE);
    }

    /**
     * Reads a QR code from the image at uri (file or content). Returns its text, or null when the
     * image cannot be read or holds no QR code.
     */
    public static String scanningImage(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        Bitmap bitmap;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SCAN_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Result result = new QRCodeReader().decode(binary, hints);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A QR code of content, QR_SIZE pixels square, black on white, with logo (when given) scaled
     * to a fifth of the width and drawn in the centre. Error correction H keeps it readable under
     * the logo. Null when the content cannot be encoded.
     */
    public static Bitmap createQRCodeWithLogo(String content, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        } catch (Exception e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
            int logoWidth = width / 5;
            int logoHeight = logoWidth * logo.getHeight() / logo.getWidth();
            int left = (width - logoWidth) / 2;
            int top = (height - logoHeight) / 2;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
        }
        return bitmap;
    }

    public static class Builder {
        private final Activity activity;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public ScanCodeConfig buidler() {
            return new ScanCodeConfig(activity);
        }

        public Builder setStyle(int style) {
            return this;
        }

        public Builder setPlayAudio(boolean playAudio) {
            return this;
        }

        public Builder setAudioId(int audioId) {
            return this;
        }

        public Builder setLimitRect(boolean limitRect) {
            return this;
        }

        public Builder setScanSize(int size, int offsetX, int offsetY) {
            return this;
        }

        public Builder setShowFrame(boolean showFrame) {
            return this;
        }

        public Builder setFrameColor(int color) {
            return this;
        }

        public Builder setFrameRadius(int radius) {
            return this;
        }

        public Builder setFrameWith(int width) {
            return this;
        }

        public Builder setFrameLength(int length) {
            return this;
        }

        public Builder setShowShadow(boolean showShadow) {
            return this;
        }

        public Builder setShadeColor(int color) {
            return this;
        }

        public Builder setScanMode(int mode) {
            return this;
        }

        public Builder setScanDuration(int duration) {
            return this;
        }

        public Builder setScanBitmapId(int id) {
            return this;
        }

        public Builder setIdentifyMultiple(boolean multiple) {
            return this;
        }

        public Builder setQrCodeHintDrawableWidth(int width) {
            return this;
        }

        public Builder setQrCodeHintDrawableHeight(int height) {
            return this;
        }

        public Builder setStartCodeHintAnimation(boolean start) {
            return this;
        }

        public Builder setQrCodeHintAlpha(float alpha) {
            return this;
        }
    }
}
