/*
 * Opens an epub into a flat, lazily growing list of text items and restores the reader's place in
 * it. onCreate reads the spine through openEpub, then calls loadNextChapter until the saved
 * chapter is loaded and at least MinItemCount items exist, then scrolls there. The scroll listener
 * then appends one chapter at a time. datas holds every loaded item. chapterStartPositions holds,
 * for each chapter tried so far, the index in datas where it starts, so datas index = start +
 * indexInChapter. The zip stays open for these lazy reads until onDestroy, and saveProgress maps
 * the first visible row back to chapter, paragraph and offset.
 */
package com.example.yeastjun.filesystem.viewer.ebook;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.filesystem.viewer.ebook.util.ToastUtil;
import com.example.yeastjun.filesystem.viewer.ebook.widget.LoadMoreScrollListener;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGProfileOfEbook;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads an epub (extras "read_key_type" = 2 and "model", the file's TGFileModel). The epub is a
 * zip: META-INF/container.xml names the package file, whose spine gives the XHTML files in
 * reading order. Their paragraphs are shown in a list, chapter after chapter, loading the next
 * chapter when the list is scrolled to its end. The place read is kept in the file's
 * TGProfileOfEbook: chapterPosition (spine index), firstPosition (paragraph in that chapter) and
 * secondPosition (that paragraph's offset from the top, in pixels).
 */
public class ReadActivity extends TGBaseActivity {
    private static final String TAG = "ReadActivity- ";
    public static final int ReadKeyTypeEpub = 2;

    /**
     * Tags treated as one block of text; readChapter matches the same list again to tell nested
     * blocks apart.
     */
    private static final String BlockQuery = "p, h1, h2, h3, h4, h5, h6, li, pre, blockquote";
    /**
     * Enough paragraphs to fill more than a screen, so the list can be scrolled to load more.
     */
    private static final int MinItemCount = 30;

    private int readKeyType;
    private TGFileModel model;
    private TGProfileOfEbook profile;
    private ZipFile zipFile;
    /**
     * Zip entry names, already resolved from the package folder, one per spine itemref whose idref
     * is found in the manifest.
     */
    private final List<String> spineEntries = new ArrayList<>();
    /**
     * Entry i is the size of datas when chapter i was loaded. Chapters without text get an entry
     * too, equal to the next chapter's start, so indexes stay aligned with the spine.
     */
    private final List<Integer> chapterStartPositions = new ArrayList<>();
    private final List<ReadItem> datas = new ArrayList<>();

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ReadAdapter adapter;

    /**
     * indexInChapter counts only this chapter's items from 0, which lets a saved place survive
     * other chapters being loaded or not.
     */
    static class ReadItem {
        int chapterIndex;
        int indexInChapter;
        String text;
        boolean isHeading;

        ReadItem(int chapterIndex, int indexInChapter, String text, boolean isHeading) {
            this.chapterIndex = chapterIndex;
            this.indexInChapter = indexInChapter;
            this.text = text;
            this.isHeading = isHeading;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readKeyType = getIntent().getIntExtra("read_key_type", ReadKeyTypeEpub);
        // The model must be present: setupUI reads its name before the epub is opened.
        model = (TGFileModel) getIntent().getSerializableExtra("model");
        setupUI();

        // On failure profile stays null, so the onPause that follows finish saves nothing.
        if (!openEpub()) {
            ToastUtil.showToast(this, getString(R.string.reader_open_failed));
            finish();
            return;
        }

        profile = model.fetchProfileOfEbookForEpub();
        // Clamps the saved chapter into the spine, e.g. 7 with five entries gives 4. openEpub's
        // success guarantees at least one entry.
        int chapter = Math.max(0, Math.min(profile.getChapterPosition(), spineEntries.size() - 1));
        // Loads the chapters up to the one read last.
        while (chapterStartPositions.size() <= chapter || datas.size() < MinItemCount) {
            if (!loadNextChapter()) {
                break;
            }
        }
        adapter.notifyDataSetChanged();
        if (!datas.isEmpty()) {
            // E.g. chapter start 20 plus paragraph 5 gives row 25, clamped to the last row if the
            // chapter now holds fewer items.
            int position = Math.min(chapterStartPositions.get(chapter) + profile.getFirstPosition(), datas.size() - 1);
            // The offset is the saved pixel top, often negative when the row was partly scrolled
            // off.
            layoutManager.scrollToPositionWithOffset(position, profile.getSecondPosition());
        }

        recyclerView.addOnScrollListener(new LoadMoreScrollListener(new LoadMoreScrollListener.LoadMore() {
            @Override
            public void loadMore() {
                int oldSize = datas.size();
                if (loadNextChapter()) {
                    // Only the appended range is announced, so the rows on screen keep their
                    // place.
                    adapter.notifyItemRangeInserted(oldSize, datas.size() - oldSize);
                }
            }
        }));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause covers leaving the screen and sending the app to the background.
        saveProgress();
    }

    @Override
    protected void onDestroy() {
        // Null when opening failed before the zip was read.
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    private void setupUI() {
        setContentView(R.layout.activity_read);
        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView toolbar_title = findViewById(R.id.toolbar_title_textview);
        toolbar_title.setText(model.fetchName());

        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReadAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the container and package files into the spine (zip entry names in reading order).
     */
    private boolean openEpub() {
        try {
            // A file that is not a zip throws here and is caught below.
            zipFile = new ZipFile(model.fetchFile());
            Document container = parseXml(zipFile.getEntry("META-INF/container.xml"));
            Element rootfile = container.selectFirst("rootfile");
            if (rootfile == null) {
                return false;
            }
            // full-path is relative to the zip root.
            String opfPath = rootfile.attr("full-path");
            Document opf = parseXml(zipFile.getEntry(opfPath));
            // E.g. "OEBPS/content.opf" gives "OEBPS/", and a package at the root gives "".
            String baseDir = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            Map<String, String> manifest = new HashMap<>();
            // Matches both plain item tags and ones written with an opf: prefix. For a repeated
            // id, the later href wins.
            for (Element item : opf.select("item, opf|item")) {
                manifest.put(item.attr("id"), item.attr("href"));
            }
            // Itemrefs come in reading order; an idref missing from the manifest is skipped.
            for (Element itemref : opf.select("itemref, opf|itemref")) {
                String href = manifest.get(itemref.attr("idref"));
                if (href != null) {
                    spineEntries.add(resolvePath(baseDir, href));
                }
            }
            // A spine with no usable entry counts as a failure to open.
            return !spineEntries.isEmpty();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A missing entry is turned into an IOException so openEpub's catch treats it like any read
     * error.
     */
    private Document parseXml(ZipEntry entry) throws IOException {
        if (entry == null) {
            throw new IOException("entry not found");
        }
        try (InputStream is = zipFile.getInputStream(entry)) {
            // Parsed as XML, so package tags are not reshaped by HTML rules.
            return Jsoup.parse(is, "UTF-8", "", Parser.xmlParser());
        }
    }

    /**
     * Joins a package-relative href to the package's folder, e.g. "OEBPS/" + "../Text/c%201.xhtml"
     * gives "Text/c 1.xhtml".
     */
    private static String resolvePath(String baseDir, String href) {
        // Percent escapes are decoded to match zip entry names, e.g. %20 to a space.
        String path = Uri.decode(href);
        int hash = path.indexOf('#');
        // The fragment is dropped because a whole file is read as the chapter.
        if (hash >= 0) {
            path = path.substring(0, hash);
        }
        List<String> parts = new ArrayList<>();
        // Empty parts from leading or doubled slashes and "." are skipped, e.g. "a/./b.xhtml"
        // gives "a/b.xhtml".
        for (String part : (baseDir + path).split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                // A ".." above the zip root is dropped rather than failing.
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }

    /**
     * Appends the next chapter that has text. False when no chapter is left.
     */
    private boolean loadNextChapter() {
        // Keeps trying chapters until one yields text, so empty files in the spine are passed over
        // in one call.
        while (chapterStartPositions.size() < spineEntries.size()) {
            int chapterIndex = chapterStartPositions.size();
            // The start is recorded before reading, so even an empty chapter claims its index.
            chapterStartPositions.add(datas.size());
            List<ReadItem> items = readChapter(chapterIndex);
            if (!items.isEmpty()) {
                datas.addAll(items);
                return true;
            }
        }
        return false;
    }

    /**
     * The chapter's block texts (paragraphs, headings, list items) in order. Blocks holding other
     * blocks give their inner blocks instead. A file without blocks gives its lines of text.
     */
    private List<ReadItem> readChapter(int chapterIndex) {
        List<ReadItem> items = new ArrayList<>();
        ZipEntry entry = zipFile.getEntry(spineEntries.get(chapterIndex));
        if (entry == null) {
            // A spine entry missing from the zip reads as an empty chapter.
            return items;
        }
        Document document;
        try (InputStream is = zipFile.getInputStream(entry)) {
            // Chapters use the HTML parser, and a null charset lets jsoup detect it from the file.
            document = Jsoup.parse(is, null, "");
        } catch (IOException e) {
            e.printStackTrace();
            return items;
        }
        for (Element element : document.body().select(BlockQuery)) {
            // The match includes the element itself, so more than one means it holds another
            // block, e.g. a blockquote around two p tags is skipped and the two p tags are taken.
            if (element.select(BlockQuery).size() > 1) {
                continue;
            }
            // text() joins the block's text with collapsed whitespace.
            String text = element.text().trim();
            if (!text.isEmpty()) {
                boolean isHeading = element.tagName().matches("h[1-6]");
                items.add(new ReadItem(chapterIndex, items.size(), text, isHeading));
            }
        }
        if (items.isEmpty()) {
            // wholeText keeps line breaks, so plain text files give one item per non-blank line.
            for (String line : document.body().wholeText().split("\n")) {
                if (!line.trim().isEmpty()) {
                    items.add(new ReadItem(chapterIndex, items.size(), line.trim(), false));
                }
            }
        }
        return items;
    }

    private void saveProgress() {
        if (profile == null) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        // Nothing is saved while the list is empty or not yet laid out.
        if (first == RecyclerView.NO_POSITION || first >= datas.size()) {
            return;
        }
        ReadItem item = datas.get(first);
        View view = layoutManager.findViewByPosition(first);
        profile.setChapterPosition(item.chapterIndex);
        profile.setFirstPosition(item.indexInChapter);
        // The top is measured from the list's padding, which is where scrollToPositionWithOffset
        // measures its offset from.
        profile.setSecondPosition(view == null ? 0 : view.getTop() - recyclerView.getPaddingTop());
        // Persists the three values into the file's ebook profile.
        profile.saveToLocal();
    }

    /**
     * Binds straight from datas, so every change to it must be followed by a notify call.
     */
    class ReadAdapter extends RecyclerView.Adapter<ReadAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            ViewHolder(TextView textView) {
                super(textView);
                this.textView = textView;
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read, parent, false);
            return new ViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ReadItem item = datas.get(position);
            holder.textView.setText(item.text);
            // Size and weight are set on every bind because recycled holders may have shown the
            // other kind of item.
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.isHeading ? 22 : 18);
            holder.textView.setTypeface(null, item.isHeading ? Typeface.BOLD : Typeface.NORMAL);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }
}
