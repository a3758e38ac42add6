// Part of the BigImageViewPager (cc.shinichi.library) stand-in: a full-screen preview of the
// ImagePreview items, one at a time (Glide loads the url or path; for a local video, a frame),
// with previous/next buttons and an "n/m" counter; a tap on the image closes it when allowed.
package cc.shinichi.library.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import cc.shinichi.library.bean.ImageInfo;

public class ImagePreviewActivity extends Activity {
    public static final String EXTRA_MEDIA_LIST = "cc.shinichi.library.mediaList";
    public static final String EXTRA_INDEX = "cc.shinichi.library.index";
    public static final String EXTRA_CLICK_CLOSE = "cc.shinichi.library.clickClose";

    private ArrayList<ImageInfo> items;
    private int index;
    private ImageView imageView;
    private TextView counter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = (ArrayList<ImageInfo>) getIntent().getSerializableExtra(EXTRA_MEDIA_LIST);
        if (items == null || items.isEmpty()) {
            finish();
            return;
        }
        index = savedInstanceState != null ? savedInstanceState.getInt(EXTRA_INDEX)
                : getIntent().getIntExtra(EXTRA_INDEX, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(this);
        // Glide draws each item into a plain ImageView scaled to fit, so the picture cannot be
        // pinch-zoomed, unlike the library's preview, which lets the user zoom into large images.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (getIntent().getBooleanExtra(EXTRA_CLICK_CLOSE, true)) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        counter = addText(root, "", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        addText(root, "<", Gravity.START | Gravity.CENTER_VERTICAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(index - 1);
            }
        });
        addText(root, ">", Gravity.END | Gravity.CENTER_VERTICAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(index + 1);
            }
        });
        setContentView(root);
        show(index);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_INDEX, index);
    }

    private TextView addText(FrameLayout root, String text, int gravity) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(22);
        view.setPadding(40, 40, 40, 40);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        root.addView(view, params);
        return view;
    }

    private void show(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        index = position;
        counter.setText((index + 1) + "/" + items.size());
        Glide.with(this).load(items.get(index).getOriginUrl()).into(imageView);
    }
}
