// Part of the ImagePicker (com.ypx.imagepicker) stand-in: an invisible screen that opens the
// system's picker (ACTION_GET_CONTENT, or ACTION_PICK where that is missing) for the pending
// PickerBuilder, turns what comes back into ImageItems (a local file copy, mime type, size),
// leaves out filtered types and videos outside the duration limits, crops images when the
// builder asks for it, and hands the list to the builder's listener.
package com.ypx.imagepicker.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.builder.PickerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PickerHostActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    // The request PickerBuilder.pick()/crop() is waiting on.
    public static PickerBuilder pending;

    private PickerBuilder request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = pending;
        if (request == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            return;
        }
        List<String> types = new ArrayList<>();
        boolean images = false;
        boolean videos = false;
        for (MimeType type : request.mimeTypes) {
            if (!request.filterMimeTypes.contains(type)) {
                types.add(type.getMimeTypeName());
                images |= !type.isVideo();
                videos |= type.isVideo();
            }
        }
        String type = images && !videos ? "image/*" : (videos && !images ? "video/*" : "*/*");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, request.maxCount > 1);
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setType(type);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        pending = null;
        finish();
        if (resultCode != RESULT_OK || data == null) {
            request.presenter.interceptPickerCancel(this, new ArrayList<ImageItem>());
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<ImageItem> items = new ArrayList<>();
        for (Uri uri : uris) {
            if (items.size() >= request.maxCount) {
                break;
            }
            ImageItem item = toImageItem(uri);
            if (item != null) {
                items.add(item);
            }
        }
        request.listener.onImagePickComplete(items);
    }

    // Null when the file cannot be read or the builder's limits leave it out.
    private ImageItem toImageItem(Uri uri) {
        String mimeType = getContentResolver().getType(uri);
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (mimeType == null && extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        boolean video = mimeType != null && mimeType.startsWith("video/");
        if (mimeType != null && !allowed(mimeType, video)) {
            request.presenter.tip(this, "unsupported file type: " + mimeType);
            return null;
        }
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : copyToLocal(uri, extension);
        if (path == null) {
            request.presenter.tip(this, "cannot read " + uri);
            return null;
        }
        ImageItem item = new ImageItem();
        item.setPath(path);
        item.setUriPath(uri.toString());
        item.setMimeType(mimeType);
        item.setVideo(video);
        if (video) {
            long duration = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                item.width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                item.height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                retriever.release();
            } catch (Exception e) {
                // size and duration stay unknown
            }
            // An unknown duration (0) is not held against the limits.
            if (duration > 0 && (duration < request.minVideoDuration
                    || (request.maxVideoDuration > 0 && duration > request.maxVideoDuration))) {
                request.presenter.tip(this, "video duration out of range: " + duration + " ms");
                return null;
            }
            return item;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        item.width = Math.max(bounds.outWidth, 0);
        item.height = Math.max(bounds.outHeight, 0);
        if (request.cropRatioX > 0 && request.cropRatioY > 0) {
            if (ImagePicker.centreCrop(this, item, request.cropRatioX, request.cropRatioY, request.saveInDCIM) == null) {
                request.presenter.tip(this, "crop failed: " + path);
                return null;
            }
        }
        return item;
    }

    private boolean allowed(String mimeType, boolean video) {
        boolean offered = false;
        for (MimeType type : request.filterMimeTypes) {
            if (type.getMimeTypeName().equals(mimeType)) {
                return false;
            }
        }
        for (MimeType type : request.mimeTypes) {
            offered |= type.isVideo() == video;
        }
        return offered && (video || mimeType.startsWith("image/"));
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Copies a content uri into the app's cache so callers get a file path.
    private String copyToLocal(Uri uri, String extension) {
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            // no display name
        }
        if (name == null) {
            name = "pick_" + System.currentTimeMillis() + (extension == null || extension.isEmpty() ? "" : "." + extension);
        }
        File dir = new File(getCacheDir(), "imagepicker_" + System.nanoTime());
        dir.mkdirs();
        File out = new File(dir, new File(name).getName());
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        } catch (Exception e) {
            return null;
        }
        return out.getAbsolutePath();
    }
}
