/*
 * Shows the local repository list in a one-page ViewPager and lets the user add one picked image
 * or video to it. showPhotoPickerUI opens a single-item picker. Its callback picks the cropped
 * path, or the original path when there is none, and passes it to saveFileToLocal. saveFileToLocal
 * copies the file into the repository directory and calls updateRepositoryUI to reload the list.
 * The repository page `left` is created in initView, so the public UI methods here only work after
 * onCreateView has run.
 */
package com.example.yeastjun.filesystem.local;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.yeastjun.R;
import com.example.yeastjun.filesystem.local.fragment.FileProductsPgList;
import com.example.yeastjun.filesystem.local.fragment.FileRepositoryPgList;
import com.example.yeastjun.post.home.util.HomePagerAdapter;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileUtil;
import com.example.yeastjun.utils.photosHelper.RedBookPresenter;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileLocalFragment extends Fragment {
    private static final String TAG = "FileLocalFragment- ";
    ViewPager viewPager;
    public FileRepositoryPgList left;
    FileProductsPgList mid;
    private Boolean isShowRepository = true;//默认显示资料库

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_file_local, container, false);
        initView(v);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    /**
     * Builds the pager adapter on the child fragment manager, so the page fragments belong to this
     * fragment. Only the repository list is added, as page 0, titled with the Repository string.
     */
    private void initView(View view) {
        List<Fragment> fragments = new ArrayList<Fragment>();
        List<String> title = new ArrayList<String>();
        viewPager = (ViewPager) view.findViewById(R.id.msg_viewpager);
        //添加菜单数组
        left = new FileRepositoryPgList();
        mid = new FileProductsPgList();
        HomePagerAdapter mHomePagerAdapter = new HomePagerAdapter(getChildFragmentManager(), fragments, title);
        mHomePagerAdapter.addFragment(left, getString(R.string.Repository));
        viewPager.setAdapter(mHomePagerAdapter);
    }

    /**
     * Index 0 is the repository list, because it is the first fragment added to the adapter in
     * initView.
     */
    public void showRepositoryUI() {
        isShowRepository = true;
        viewPager.setCurrentItem(0);
    }

    public void updateRepositoryUI() {
        // Starts the list's pull-to-refresh in code so it reloads the repository contents. `left`
        // must already exist, so initView must have run.
        left.mRefreshLayout.autoRefresh();
    }

    public void showMidMenuUI() {
        // Moves the pager to the repository page first, and then asks that list to open its bottom
        // sheet.
        showRepositoryUI();
        left.showBottomSheetDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    //MARK: photo picker start.
    public Set<MimeType> getMimeTypes() {
        Set<MimeType> sets = new HashSet<>();
        sets.add(MimeType.JPEG);
        sets.add(MimeType.PNG);
        sets.add(MimeType.GIF);
        sets.add(MimeType.BMP);
        sets.add(MimeType.WEBP);

        sets.add(MimeType.MPEG);
        sets.add(MimeType.MP4);
        sets.add(MimeType.AVI);
        sets.add(MimeType.MKV);
        sets.add(MimeType.WEBM);
        sets.add(MimeType.TS);
        sets.add(MimeType.QUICKTIME);
        sets.add(MimeType.THREEGPP);
        return sets;
    }

    public void showPhotoPickerUI() {
        // Set up for a single item (max count 1) in a four-column grid, with camera and preview
        // on. Videos must last between 1 s and 1 h. The chosen items go to the callback below.
        ImagePicker.withMulti(new RedBookPresenter())
                .setMaxCount(1)
                .setColumnCount(4)
                .setOriginal(true)
                .setDefaultOriginal(false)
                .mimeTypes(MimeType.ofAll())
                .setSelectMode(1)
                .setPreviewVideo(true)
                .showCamera(true)
                .setPreview(true) //是否运行预览
                .setSinglePickImageOrVideoType(true)
                .cropSaveInDCIM(false)
                .cropRectMinMargin(50)
                .cropStyle(1)
                .cropGapBackgroundColor(Color.TRANSPARENT)
                .setMaxVideoDuration(3600000)       //设置视频时长 1h
                .setMinVideoDuration(1000)          //设置视频时长 1s
                .pick(getActivity(), new OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> items) {
                        for (ImageItem item : items) {
                            Log.d(TAG, "onImagePickComplete: path=" + item.getCropUrl());
                        }
                        // An empty result shows a toast and saves nothing. Otherwise only the
                        // first item is used, which matches the max count of 1.
                        if (items.size() == 0) {
                            Toast.makeText(getActivity(), "至少选择一个", Toast.LENGTH_LONG).show();
                        } else {
                            ImageItem item = items.get(0);
                            String path = item.getCropUrl(); //剪裁得到的图片.
                            // Uses the original path whenever the crop URL is null or empty.
                            if (TextUtils.isEmpty(path)) {
                                path = item.getPath();
                            }
                            Log.i(TAG, "onImagePickComplete: width:" + item.width + " height:" + item.height);
                            saveFileToLocal(path);
                        }
                    }
                });
    }

    //MARK: 把将要保存的媒体文件（图片/视频）保存到本地。
    public void saveFileToLocal(String path) {
        // Asks the file manager singleton for the repository's directory path. A null or empty
        // result stops here with a toast, and nothing is copied.
        String repsturl = TGFileManager.share().fetchRepository().fetchUrlPath();
        if (TextUtils.isEmpty(repsturl)) {
            Toast.makeText(getActivity(), "get local path failture!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sourceFilePath = path;
        // The target is the repository directory, a separator, and whatever fetchNameAndSuffix
        // returns for the source. If that is a.jpg and the repository is /r, the copy goes to
        // /r/a.jpg.
        TGFileUtil.copyFile(path, repsturl + File.separator + TGFileUtil.fetchNameAndSuffix(sourceFilePath));
        // The list reload runs after copyFile returns, so the new entry can show up.
        updateRepositoryUI();
    }
}
