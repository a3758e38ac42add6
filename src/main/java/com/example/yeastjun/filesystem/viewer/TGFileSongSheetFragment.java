/*
 * Shows one playlist folder's songs in a vertical list under a horizontal strip of four tools, and
 * writes lyrics, cover pictures, cover videos and picture albums into the package directory of the
 * song that TGMusicManager is currently holding. Each file-based action registers a listener on
 * the shared TGFileManager first and only then starts TGFileSelectActivity, so the listener is in
 * place before any choice is reported. The field folder and the list datas are state shared across
 * all paths, and folder has to be non-null by onStart and onResume because both dereference it.
 * Cover changes first delete the old picture, album or video, often through asynchronous
 * OnLoadBlock callbacks that hop back to the UI thread, then write TGCoverOfMusical.jpeg into the
 * song package. updateUI then asks the host TGMusicalHallActivity to redraw the cover and
 * refreshes the list.
 */
package com.example.yeastjun.filesystem.viewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.filesystem.TGFileSettingActivty;
import com.example.yeastjun.filesystem.local.TGFileSelectActivity;
import com.example.yeastjun.filesystem.viewer.utils.TGSongSheetListAdapter;
import com.example.yeastjun.filesystem.viewer.utils.TGSongSheetToolsAdapter;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFileUtil;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.musical.TGMusicManager;
import com.example.yeastjun.utils.photosHelper.RedBookPresenter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.bean.selectconfig.CropConfig;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TGFileSongSheetFragment extends Fragment {

    /**
     * Only onActivityResult compares against this code, and only an OK result with it regenerates
     * the video cover. It must stay distinct from Constant.needBackToRootResult, which the
     * selection screens are started with.
     */
    private static final int CROP_REQUEST = 200;
    private static final String TAG = "TGFileSongSheetFragment- ";

    /**
     * The tool ids 0 to 3 given to the tools adapter. Each value equals its position, so the
     * position switch in the click handler reads them directly.
     */
    List<Integer> datas1 = new ArrayList<Integer>();
    /**
     * The playlist being shown: its play mode is cycled by tool 0, it is the destination for
     * imported songs, and its base address type chooses which file tree the selector opens.
     */
    TGFolderModel folder;
    /**
     * The same list object is handed to mAdapterSongList, so updateSongListBy refills it in place
     * rather than replacing it, and the adapter keeps seeing the current songs.
     */
    public List<TGFileModel> datas = new ArrayList<TGFileModel>();
    TextView title_text;

    private RecyclerView recyclerview_tools;//工具栏
    public RecyclerView recyclerview_song_list;//歌单表

    public TGSongSheetListAdapter mAdapterSongList;
    private TGSongSheetToolsAdapter mAdapterTools;
    RelativeLayout bg_view;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_musical_song_sheet, container, false);

        recyclerview_tools = (RecyclerView) view.findViewById(R.id.recyclerview_tools);
        recyclerview_song_list = (RecyclerView) view.findViewById(R.id.recyclerview_song_list);
        bg_view = (RelativeLayout) view.findViewById(R.id.bg_view);
        title_text = (TextView) view.findViewById(R.id.title_text);

        // Tapping anywhere on the root view hides the whole fragment view. INVISIBLE keeps its
        // layout space reserved, unlike GONE.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setVisibility(View.INVISIBLE);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapters and tool ids are rebuilt on every start, not just once. This is why
        // initView clears datas1 before adding to it.
        initView(getView());


    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is rebuilt on each resume, so the song count follows whatever datas holds at
        // that moment.
        updateTitileUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    /**
     * Builds the title as the folder name followed by the formatted total_number text for
     * datas.size(). The size span starts at name.length(), so only the count suffix shrinks to 12
     * dp. For a 4-character name the span covers index 4 to the end, and the name keeps the
     * layout's size.
     */
    public void updateTitileUI() {
        String name = folder.fetchName();
        int count = datas.size();
        String to = name + String.format(getString(R.string.total_number), String.valueOf(count));
        SpannableString spannableString = new SpannableString(to);
        //第二个参数boolean dip，如果为true，表示前面的字体大小单位为dip，否则为像素，同上。
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        // INCLUSIVE_INCLUSIVE makes text inserted at either edge of the suffix take the small size
        // too. The string is not edited after this, though.
        spannableString.setSpan(ass, name.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        title_text.setText(spannableString);
    }

    private void initView(View view) {

        // Clearing first keeps repeated onStart calls from appending a second set of four tools.
        datas1.clear();
        datas1.add(0);
        datas1.add(1);//导入封面视频或图片
        datas1.add(2);//绑定文本歌词
        datas1.add(3);//导入歌曲

        //处理recyclerview_tools
        LinearLayoutManager layootManager = new LinearLayoutManager(getActivity());
        layootManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //设置布局管理器
        recyclerview_tools.setLayoutManager(layootManager);
        // The adapter is given folder directly. Case 0 calls notifyDataSetChanged after changing
        // the mode so the strip redraws with the new value.
        mAdapterTools = new TGSongSheetToolsAdapter(datas1, getActivity(), folder);
        mAdapterTools.setOnItemClickLitener(new TGSongSheetToolsAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 0: {
                        //切换播放模式 0 -> 1 -> 2 -> 0
                        int playModel = folder.getMusicalPlayModel();
                        // Cycles 0 to 1 to 2 and back to 0. Any other stored value matches no case
                        // and stays as it is, but it is still copied to the manager and saved
                        // below.
                        switch (playModel) {
                            case 0: {
                                folder.setMusicalPlayModel(1);
                                break;
                            }
                            case 1: {
                                folder.setMusicalPlayModel(2);
                                break;
                            }
                            case 2: {
                                folder.setMusicalPlayModel(0);
                                break;
                            }
                        }
                        // Mirrors the new mode into the shared TGMusicManager first and then
                        // persists it with the folder's profile, so the running player and the
                        // saved profile agree.
                        TGMusicManager.share().currentPlayModel = folder.getMusicalPlayModel();
                        folder.syncProfileToLocal();
                        mAdapterTools.notifyDataSetChanged();
                        break;
                    }
                    case 1: {//导入封面视频或图片
                        // Playback is paused before each of tools 1 to 3 opens a dialog or another
                        // screen.
                        TGMusicManager.share().pause();
                        showBottomSheetDialog();
                        break;
                    }
                    case 2: {//绑定文本
                        TGMusicManager.share().pause();
                        TGFileModel currentModel = TGMusicManager.share().currentModel;
                        // Binding lyrics needs a song to attach them to. The return leaves
                        // onItemClick entirely, so nothing is launched when no song is current.
                        if (currentModel == null) {
                            Toast.makeText(getActivity(), "Not find playing song.!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        bindLrcFor(currentModel);
                        break;
                    }
                    case 3: {//导入歌曲
                        TGMusicManager.share().pause();
                        // The listener is set before the selector is started. It moves the chosen
                        // audio file, its package directory and any matching .lrc file into
                        // folder.
                        TGFileManager.share().setmOnChooseListener(new TGFileManager.OnChooseFileListener() {
                            @Override
                            public void onChoose(int choose, TGFileBaseModel item) {
                                // Non-audio choices are rejected here. The cast to TGFileModel on
                                // the next lines relies on this check.
                                if (item.getFileType() != TGFileBaseModel.FileTypeAudio) {
                                    Toast.makeText(getActivity(), "Can't choose musical file.!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                TGFileModel songFile = (TGFileModel) item;
                                //1 判断源文件歌曲夹是否存在
                                TGFolderModel songFolder = songFile.fetchFatherFolder();
                                if (songFolder == null) {
                                    Toast.makeText(getActivity(), "Not find father folder.!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // When the song reports no package, a model is built for the
                                // conventional location beside it. For a song named "song" in
                                // folder "Music", that is "Music" + File.separator + ".TGMP_song".
                                // The existence check then decides whether it is really there.
                                TGFolderModel musicalFolder = songFile.fetchMusicalPackageDirectory();
                                if (musicalFolder == null) {
                                    String pa = songFolder.getRelativePath() + File.separator + ".TGMP_" + songFile.fetchName();
                                    musicalFolder = new TGFolderModel(pa, songFile.getBaseAdressType(), true);
                                }
                                //1 判断歌曲包是否存在
                                File file_5 = musicalFolder.fetchFile();
                                // A song without an existing package directory on disk is not
                                // imported at all. The audio file stays where it is.
                                if (!file_5.exists()) {
                                    Toast.makeText(getActivity(), "Not find song3.!", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                //2 判断歌词是否需要保存
                                String lrcPath = songFolder.getRelativePath() + File.separator + songFile.fetchName() + ".lrc";
                                TGFileModel lrcFile = new TGFileModel(lrcPath, songFile.getBaseAdressType());
                                File file = lrcFile.fetchFile();
                                if (file != null && file.exists()) {
                                    lrcFile.moveFileTo(musicalFolder);
                                }

                                //3 将歌曲包和歌曲移动到当前歌单
                                musicalFolder.moveFileTo(folder, new TGFolderModel.OnLoadBlock() {
                                    @Override
                                    public void onLoad(int loadStatus, TGFileBaseModel model) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadStatus == TGFolderModel.OnLoadBlockStatusFinished) {
                                                    songFile.moveFileTo(folder);
                                                    TGMusicManager.share().addSongItem(songFile);

                                                } else if (loadStatus == TGFolderModel.OnLoadBlockStatusFailture) {
                                                    songFile.moveFileTo(folder);
                                                    TGMusicManager.share().addSongItem(songFile);

                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        // Songs use chooseType 3, lyrics use 2 and cover media use 1. The selector
                        // gets the product tree or the repository tree depending on folder's base
                        // address type.
                        Intent intent = new Intent(getActivity(), TGFileSelectActivity.class);
                        if (folder.getBaseAdressType() == 2) {//内部数据源
                            intent.putExtra("model", TGFileManager.share().fetchProducts());
                        } else {//外部数据源
                            intent.putExtra("model", TGFileManager.share().fetchRepository());
                        }
                        intent.putExtra("chooseType", 3);
                        // onActivityResult ignores this request code, so the chosen file comes
                        // back only through the TGFileManager listener set above.
                        startActivityForResult(intent, Constant.needBackToRootResult);
                        break;
                    }

                }

            }
        });
        recyclerview_tools.setAdapter(mAdapterTools);

        //处理recyclerview_song_list  布局管理器
        LinearLayoutManager layootManager_5 = new LinearLayoutManager(getActivity());
        //设置为垂直布局，这也是默认的
        layootManager_5.setOrientation(LinearLayoutManager.VERTICAL);
        //设置布局管理器
        recyclerview_song_list.setLayoutManager(layootManager_5);

        //处理recyclerview_song_list
        mAdapterSongList = new TGSongSheetListAdapter(datas, getActivity());
        // choose 1 opens the song's settings, and any other value plays the tapped row.
        mAdapterSongList.setOnItemClickLitener(new TGSongSheetListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position, int choose) {
                // position indexes datas, the same list the adapter displays.
                TGFileModel currentModel = datas.get(position);
                if (choose == 1) {//编辑歌曲属性
                    //1 先暂停播放歌曲
                    TGMusicManager.share().pause();
                    //2 打开歌曲设置页面
                    Intent intent = new Intent(getActivity(), TGFileSettingActivty.class);
                    // The model is passed through the static Constant.modelForFile rather than the
                    // intent, so it must be assigned before startActivity.
                    Constant.modelForFile = currentModel;
                    startActivity(intent);
                } else {//播放对应的歌曲
                    //0 设置当前播放索引
                    TGMusicManager.share().currentIndex = position;
                    //1 播放模型中的音乐
                    TGMusicManager.share().restartCurrentPlay();
                }
            }
        });
        recyclerview_song_list.setAdapter(mAdapterSongList);
    }

    /**
     * Asks the selector for a lyric or article file, then copies it into the song package as <song
     * name>.lrc and deletes the chosen source. Afterwards it has the host redraw its lyric state,
     * which means the host must be a TGMusicalHallActivity or the cast fails.
     */
    public void bindLrcFor(TGFileModel songFile) {
        TGFileManager.share().setmOnChooseListener(new TGFileManager.OnChooseFileListener() {
            @Override
            public void onChoose(int choose, TGFileBaseModel item) {
                // Both lyric and article types are accepted. Either one ends up under the .lrc
                // name.
                if (item.getFileType() != TGFileBaseModel.FileTypeLyric && item.getFileType() != TGFileBaseModel.FileTypeArticles) {
                    Toast.makeText(getActivity(), "file must is txt or lyrc.!", Toast.LENGTH_SHORT).show();
                    return;
                }
                //1 判断源文件歌曲夹是否存在
                TGFolderModel songFolder = songFile.fetchFatherFolder();
                if (songFolder == null) {
                    Toast.makeText(getActivity(), "Not find father folder.!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The missing-package fallback is the same one the song import uses, with the same
                // .TGMP_ prefix beside the song.
                TGFolderModel musicalFolder = songFile.fetchMusicalPackageDirectory();
                if (musicalFolder == null) {
                    String pa = songFolder.getRelativePath() + File.separator + ".TGMP_" + songFile.fetchName();
                    musicalFolder = new TGFolderModel(pa, songFile.getBaseAdressType(), true);
                }
                //1 判断歌曲包是否存在
                File file_5 = musicalFolder.fetchFile();
                if (!file_5.exists()) {
                    Toast.makeText(getActivity(), "Not find song3.!", Toast.LENGTH_SHORT).show();
                    return;
                }
                TGFileModel lrcFile = (TGFileModel) item;
                // The source is copied before it is deleted, so the file is removed only after its
                // copy has been requested.
                TGFileUtil.copyFile(lrcFile.fetchUrlPath(), file_5.getAbsolutePath() + File.separator + songFile.fetchName() + ".lrc");

                lrcFile.toDelete(getActivity());
                ((TGMusicalHallActivity) getActivity()).updateBindLrcUI();
            }
        });
        Intent intent = new Intent(getActivity(), TGFileSelectActivity.class);
        if (folder.getBaseAdressType() == 2) {//内部数据源
            intent.putExtra("model", TGFileManager.share().fetchProducts());
        } else {//外部数据源
            intent.putExtra("model", TGFileManager.share().fetchRepository());
        }
        intent.putExtra("chooseType", 2);
        startActivityForResult(intent, Constant.needBackToRootResult);
    }


    /**
     * This can be reached from background callbacks, for example createACoverForAlbum's onLoad. It
     * therefore posts to the UI thread itself, and it checks for a host again inside the runnable
     * because the fragment may detach before it runs.
     */
    public void updateUI() {
        Activity host = getActivity();
        if (host == null) {
            return;
        }
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TGMusicalHallActivity activity = (TGMusicalHallActivity) getActivity();
                if (activity == null) {
                    return;
                }
                activity.jugementShowCoverOfMusical();
                updateSongListUI();
            }
        });
    }

    /**
     * Only redraws rows. The title count is left untouched, unlike updateSongListBy.
     */
    public void updateSongListUI() {
        mAdapterSongList.notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place so the adapter's list reference stays valid, then refreshes
     * both the rows and the count in the title.
     */
    public void updateSongListBy(List<TGFileModel> list) {
        datas.clear();
        datas.addAll(list);
        mAdapterSongList.notifyDataSetChanged();
        updateTitileUI();
    }

    /**
     * 弹出底部弹框（BottomSheetDialog）
     */
    public void showBottomSheetDialog() {
        // A cancelable sheet with three actions. text1 opens the photo and video picker, text2
        // opens the app's own file selector, and cancel_text closes the sheet.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setCancelable(true);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.bottomsheetdialog_import_musical_video,
                null, false);
        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.show();
        TextView text1 = dialogView.findViewById(R.id.text1);
        TextView text2 = dialogView.findViewById(R.id.text2);
        TextView cancel_text = dialogView.findViewById(R.id.cancel_text);

        // The sheet is dismissed before the picker opens, so the two do not overlap.
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                showPhotoPickerUI();
            }
        });
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the song and lyric paths, this always opens the repository tree, whatever
                // folder's base address type is.
                TGFileManager.share().setmOnChooseListener(new TGFileManager.OnChooseFileListener() {
                    @Override
                    public void onChoose(int choose, TGFileBaseModel item) {
                        //按所选文件类型处理：相册、视频或图片
                        bottomSheetDialog.dismiss();
                        // The sheet is dismissed only once a choice is reported, so it stays under
                        // the selector while the user browses.
                        TGFileModel currentModel = TGMusicManager.share().getCurrentModel();
                        if (currentModel == null) {
                            Toast.makeText(getActivity(), "Not find song.!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //1 判断歌曲包是否存在
                        TGFolderModel musicalFolder = currentModel.fetchMusicalPackageDirectory();
                        // No fallback package path is built here. A song without a package stops
                        // the action with a toast.
                        if (musicalFolder == null) {
                            Toast.makeText(getActivity(), "Not find song2.!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        File file_5 = musicalFolder.fetchFile();
                        if (!file_5.exists()) {
                            Toast.makeText(getActivity(), "Not find song3.!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        //1 先判断文件路径是否存在
                        String filePath = item.fetchUrlPath();
                        // Rejects a choice with an empty path before any file type is considered.
                        if (TextUtils.isEmpty(filePath)) {
                            Toast.makeText(getActivity(), "file is empty.!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Three separate type checks follow, and at most one of them matches a
                        // given item. A folder is accepted only when getGuessWatchModel returns 2
                        // or 3.
                        if (item.getFileType() == TGFileBaseModel.FileTypeFolder) {
                            //如果是相册，则保存该相册至当前歌曲
                            TGFolderModel folder = (TGFolderModel) item;
                            if (folder.getGuessWatchModel() != 2 && folder.getGuessWatchModel() != 3) {
                                Toast.makeText(getActivity(), "It is not a picture folder", Toast.LENGTH_SHORT).show();
                            } else {
                                saveMusicalAlbumToLocal(folder);
                            }
                        }

                        //如果是视频处理视频
                        if (item.getFileType() == TGFileBaseModel.FileTypeVideo) {
                            // The target is built as <package>/<song name>.mp4, but moveData
                            // receives removeLastComponent of that path as its destination. The
                            // cover is then regenerated from the video.
                            String newPath = file_5.getAbsolutePath() + File.separator + currentModel.fetchName() + ".mp4";

                            TGFileUtil.moveData(new File(filePath), new File(TGFileUtil.removeLastComponent(new File(newPath).getAbsolutePath())), false);
                            hanldeRefreshCurrentMusicalVideoCover();
                        }

                        // Images go through the 9:16 crop first. replaceMusicalCover runs from the
                        // crop callback, not here.
                        if (item.getFileType() == TGFileBaseModel.FileTypeImage) {
                            //裁剪
                            cropPicture(filePath);
                        }
                    }
                });
                Intent intent = new Intent(getActivity(), TGFileSelectActivity.class);
                // chooseType 1 marks this as the cover-media selection.
                intent.putExtra("model", TGFileManager.share().fetchRepository());
                intent.putExtra("chooseType", 1);
                startActivityForResult(intent, Constant.needBackToRootResult);
            }
        });
        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Replaces the song's cover with a picture album. The existing cover picture and album are
     * deleted synchronously, then the cover video is looked up asynchronously. On success the
     * video is deleted if one was found, the album is copied in as TGEAlbumPackage, and a cover is
     * made from its first image. A failed lookup skips only the video deletion.
     */
    public void saveMusicalAlbumToLocal(TGFolderModel folder) {
        //1 判断是否存在歌曲包
        TGFileModel currentModel = TGMusicManager.share().getCurrentModel();
        if (currentModel == null) {
            Toast.makeText(getActivity(), "Not find song.!", Toast.LENGTH_SHORT).show();
            return;
        }
        TGFolderModel musicalFolder = currentModel.fetchMusicalPackageDirectory();
        if (musicalFolder == null) {
            Toast.makeText(getActivity(), "Not find song2.!", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = musicalFolder.fetchFile();
        if (!file.exists()) {
            Toast.makeText(getActivity(), "Not find song3.!", Toast.LENGTH_SHORT).show();
            return;
        }
        //2 删除封面图片
        File currentPictureFile = currentModel.fetchMucscialCoverPictureFile();
        // The old cover picture is removed before the album arrives, so a stale picture is not
        // left next to the new album.
        if (currentPictureFile != null && currentPictureFile.exists()) {//如果存在则删除
            currentPictureFile.delete();
        }
        //3 删除该歌曲下对应的专辑
        TGFolderModel albumPackage = currentModel.fetchMuscialAlbumPackage(false);
        // Any previous album is deleted first, which means the copy below writes into a fresh
        // TGEAlbumPackage.
        if (albumPackage != null) {
            albumPackage.toDelete(getActivity());
        }
        //4 删除视频
        currentModel.fetchMusicalCoverVideoFile(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int loadStatus, TGFileBaseModel model) {
                Log.i(TAG, "onLoad status:" + loadStatus);
                // The lookup can finish after the fragment detaches. In that case nothing is
                // copied and the callback does no work.
                Activity host = getActivity();
                if (host == null) {
                    return;
                }
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "onLoad 在主线程了");

                        if (loadStatus == TGFolderModel.OnLoadBlockStatusFinished) {//缓存成功
                            if (model != null) {
                                // model is the found video. It is deleted so that the album
                                // becomes the song's only cover media.
                                model.toDelete(getActivity());
                            }
                            //4 粘贴至歌曲
                            folder.copyFileTo(musicalFolder, "TGEAlbumPackage");

                            //5 生成封面
                            TGFolderModel albumPackage = currentModel.fetchMuscialAlbumPackage(false);
                            // The album model is fetched again after the copy, because the one
                            // fetched at the start belonged to the deleted folder.
                            createACoverForAlbum(albumPackage, file);
                        } else if (loadStatus == TGFolderModel.OnLoadBlockStatusFailture) {

                            //5 粘贴至歌曲并生成封面
                            folder.copyFileTo(musicalFolder, "TGEAlbumPackage");

                            // This failure branch does the same copy and cover step, but deletes
                            // no video.
                            TGFolderModel albumPackage = currentModel.fetchMuscialAlbumPackage(false);
                            createACoverForAlbum(albumPackage, file);

                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the album's files asynchronously and copies the first image in listing order to
     * TGCoverOfMusical.jpeg inside the given package directory. When the album has no image, no
     * cover is written, but updateUI still runs on both statuses.
     */
    void createACoverForAlbum(TGFolderModel albumPackage, File file) {
        albumPackage.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int loadStatus, TGFileBaseModel model) {
                if (loadStatus == TGFolderModel.OnLoadBlockStatusFinished) {//缓存成功
                    // getFiles is read only after the finished status, since that is when the load
                    // has filled the listing.
                    for (TGFileBaseModel item : albumPackage.getFiles()) {
                        if (item.getFileType() == TGFileBaseModel.FileTypeImage) {
                            // break keeps only the first image. Later images in the album are not
                            // used.
                            TGFileUtil.copyFile(item.fetchUrlPath(), file.getAbsolutePath() + File.separator + "TGCoverOfMusical.jpeg");
                            break;
                        }
                    }
                    updateUI();
                } else if (loadStatus == TGFolderModel.OnLoadBlockStatusFailture) {


                    updateUI();

                }

            }
        });
    }

    /**
     * 显示图片选择器
     */
    public void showPhotoPickerUI() {
        // The package is checked before the picker opens, so the user is not asked to pick media
        // that could not be stored.
        TGFileModel currentModel = TGMusicManager.share().getCurrentModel();
        if (currentModel == null) {
            Toast.makeText(getActivity(), "Not find song.!", Toast.LENGTH_SHORT).show();
            return;
        }
        TGFolderModel musicalFolder = currentModel.fetchMusicalPackageDirectory();
        if (musicalFolder == null) {
            Toast.makeText(getActivity(), "Not find song2.!", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = musicalFolder.fetchFile();
        if (!file.exists()) {
            Toast.makeText(getActivity(), "Not find song3.!", Toast.LENGTH_SHORT).show();
            return;
        }


        // One item with 4 columns, GIF excluded. Images are cropped at 9:16. Videos must run from
        // 1000 ms up to 1000 * 60 * 60 = 3,600,000 ms, which is one hour.
        ImagePicker.withMulti(new RedBookPresenter())
                .setMaxCount(1)
                .setColumnCount(4)
                .mimeTypes(MimeType.ofAll())
                .filterMimeTypes(MimeType.GIF)
                .setSelectMode(1)
                .setOriginal(true)
                .setDefaultOriginal(false)
                .setPreviewVideo(true)
                .setSinglePickImageOrVideoType(true)
                .showCamera(true)
                .setPreview(true)
                .cropSaveInDCIM(false)
                .setCropRatio(9, 16)
                .cropRectMinMargin(50)
                .cropStyle(1)
                .cropGapBackgroundColor(Color.TRANSPARENT)
                .setMaxVideoDuration(1000 * 60 * 60)
                .setMinVideoDuration(1000)
                .pick(getActivity(), new OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> items) {
                        for (ImageItem item : items) {
                            Log.d(TAG, "onImagePickComplete: path=" + item.getCropUrl());
                        }
                        // An empty result shows a toast and stops. Otherwise only the first item
                        // is used.
                        if (items.size() == 0) {
                            Toast.makeText(getActivity(), "至少选择一个", 1).show();
                            return;
                        }
                        ImageItem imageItem = items.get(0);

                        //如果是视频处理视频
                        if (imageItem.isVideo()) {
                            // A crop path is preferred, and the original path is used when there
                            // is none.
                            String filePath = imageItem.getCropUrl();
                            if (filePath == null) {
                                filePath = imageItem.getPath();
                            }

                            // Same destination handling as the selector's video path:
                            // removeLastComponent of <package>/<song name>.mp4 is passed to
                            // moveData.
                            String newPath = file.getAbsolutePath() + File.separator + currentModel.fetchName() + ".mp4";

                            TGFileUtil.moveData(new File(filePath), new File(TGFileUtil.removeLastComponent(new File(newPath).getAbsolutePath())), false);
                            hanldeRefreshCurrentMusicalVideoCover();
                        }

                        //如果是图片，放在歌曲
                        if (imageItem.isImage()) {

                            // Starts from the original path and switches to the crop path only
                            // when the picker produced one.
                            String imgPath = imageItem.getPath();
                            if (imageItem.getCropUrl() != null) {//防止用户没有裁剪

                                imgPath = imageItem.getCropUrl();
                            }
                            //替换歌曲封面
                            replaceMusicalCover(imgPath);
                        }


                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result under CROP_REQUEST regenerates the video cover. Every other request
        // and result is ignored here.
        if (requestCode == CROP_REQUEST && resultCode == Activity.RESULT_OK) {
            //视频裁剪完成后刷新封面
            Log.i(TAG, "onActivityResult: 裁剪视频成功");

            hanldeRefreshCurrentMusicalVideoCover();
        }
    }

    /**
     * Rebuilds the cover from the song's video. Once the video is found, the old album is deleted,
     * the first frame is decoded and saved as TGCoverOfMusical.jpeg in the package. Every exit
     * path, including early returns and the failed status, ends in updateUI.
     */
    public void hanldeRefreshCurrentMusicalVideoCover() {
        //提取封面
        TGFileModel currentModel = TGMusicManager.share().currentModel;
        // Without a current song nothing happens, and updateUI is not called either.
        if (currentModel != null) {
            currentModel.fetchMusicalCoverVideoFile(new TGFolderModel.OnLoadBlock() {
                @Override
                public void onLoad(int loadStatus, TGFileBaseModel model) {
                    Activity host = getActivity();
                    if (host == null) {
                        return;
                    }
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadStatus == TGFolderModel.OnLoadBlockStatusFinished) {//缓存成功
                                //0 先删除旧的专辑
                                TGFolderModel albumPackage = currentModel.fetchMuscialAlbumPackage(false);
                                // The album is removed only when it actually exists, so a video
                                // cover and an album are not left side by side.
                                if (albumPackage != null) {
                                    if (albumPackage.jugmentIsExist()) {
                                        albumPackage.toDelete(getActivity());
                                    }
                                }

                                //1 判断封面
                                String path = model.fetchUrlPath();
                                // An empty video path ends the work after a UI refresh. No frame
                                // is decoded.
                                if (TextUtils.isEmpty(path)) {
                                    Log.i(TAG, "run: fetch video url failture.!");
                                    updateUI();
                                    return;
                                }
                                //2 生成封面
                                Bitmap bitmap = TGFileUtil.fetchVideoFirstFrame(path);
                                // When the first frame cannot be decoded, no cover is written and
                                // the existing file on disk is left as it was.
                                if (bitmap == null) {
                                    Log.i(TAG, "run: fetch bitmap failture.!");
                                    updateUI();
                                    return;
                                }
                                //3 保存用于顶层封面
                                String savePath = currentModel.fetchMusicalPackageDirectory().fetchUrlPath() + File.separator + "TGCoverOfMusical.jpeg";
                                TGFileUtil.saveBitmap(getActivity(), savePath, bitmap);

                                updateUI();

                            } else if (loadStatus == TGFolderModel.OnLoadBlockStatusFailture) {

                                updateUI();

                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 裁剪图片
     */
    public void cropPicture(String imgPath) {
        // Crops one image at 9:16 with a 100 margin and style 2, then passes the crop path to
        // replaceMusicalCover. That method rejects an empty path with a toast.
        CropConfig cropConfig = new CropConfig();
        cropConfig.setCropRatio(9, 16);
        cropConfig.setCropRectMargin(100);
        cropConfig.saveInDCIM(false);
        cropConfig.setCircle(false);
        cropConfig.setCropStyle(2);
        cropConfig.setCropGapBackgroundColor(Color.TRANSPARENT);
        // The new crop path shadows the parameter, so the original image path is not used after
        // cropping.
        ImagePicker.crop(getActivity(), new RedBookPresenter(), cropConfig, imgPath, new OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(ArrayList<ImageItem> items) {
                Log.d(TAG, "onImagePickComplete: 裁剪完成");

                if (items.size() == 0) {
                    Toast.makeText(getActivity(), "至少选择一个", 1).show();
                    return;
                }
                ImageItem imageItem = items.get(0);
                String imgPath = imageItem.getCropUrl();
                //替换歌曲封面
                replaceMusicalCover(imgPath);
            }
        });
    }

    /**
     * 替换该歌曲的封面图片
     */
    public void replaceMusicalCover(String imgPath) {
        //1 先处理当前的图片
        if (TextUtils.isEmpty(imgPath)) {
            // Stops before any deletion happens, so an empty path cannot wipe the existing cover.
            Toast.makeText(getActivity(), "img path is empty!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Checks the current song and its package on disk, then synchronously deletes the old
        // picture and any existing album. After that it looks up the cover video asynchronously.
        // On success the video is deleted and the image copied; on failure the image is copied
        // without any deletion. Both paths end in updateUI.
        TGFileModel currentModel = TGMusicManager.share().getCurrentModel();
        if (currentModel == null) {
            Toast.makeText(getActivity(), "Not find song.!", Toast.LENGTH_SHORT).show();
            return;
        }
        TGFolderModel musicalFolder = currentModel.fetchMusicalPackageDirectory();
        if (musicalFolder == null) {
            Toast.makeText(getActivity(), "Not find song2.!", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = musicalFolder.fetchFile();
        if (!file.exists()) {
            Toast.makeText(getActivity(), "Not find song3.!", Toast.LENGTH_SHORT).show();
            return;
        }
        //2 删除封面图片
        File currentPictureFile = currentModel.fetchMucscialCoverPictureFile();
        // The existence check skips deletion when there is no cover picture yet, so a song with no
        // cover goes straight on.
        if (currentPictureFile != null && currentPictureFile.exists()) {//如果存在则删除
            currentPictureFile.delete();
        }

        //删除旧专辑，再判断是否存在视频
        TGFolderModel albumPackage = currentModel.fetchMuscialAlbumPackage(false);
        // Unlike saveMusicalAlbumToLocal, this also checks jugmentIsExist before deleting the
        // album.
        if (albumPackage != null && albumPackage.jugmentIsExist()) {
            albumPackage.toDelete(getActivity());
        }
        currentModel.fetchMusicalCoverVideoFile(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int loadStatus, TGFileBaseModel model) {
                Log.i(TAG, "onLoad status:" + loadStatus);
                // If the fragment has detached by the time the lookup ends, the image is not
                // copied at all.
                Activity host = getActivity();
                if (host == null) {
                    return;
                }
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "onLoad 在主线程了");

                        if (loadStatus == TGFolderModel.OnLoadBlockStatusFinished) {//缓存成功
                            // The found video is deleted so the new picture remains the song's
                            // only cover media.
                            if (model != null) {
                                model.toDelete(getActivity());
                            }

                            //4 粘贴至歌曲
                            String newPath = file.getAbsolutePath() + File.separator + "TGCoverOfMusical.jpeg";
                            // Copies rather than moves, so the picked or cropped image stays at
                            // its original path.
                            TGFileUtil.copyFile(imgPath, newPath);

                            updateUI();

                        } else if (loadStatus == TGFolderModel.OnLoadBlockStatusFailture) {
                            //4 粘贴至歌曲
                            String newPath = file.getAbsolutePath() + File.separator + "TGCoverOfMusical.jpeg";
                            Log.i(TAG, "onLoad: newPath=" + newPath);
                            // On a failed lookup no video is deleted, and the image is still
                            // written to the same fixed cover name.
                            TGFileUtil.copyFile(imgPath, newPath);


                            updateUI();
                        }
                    }
                });
            }
        });
    }

}
