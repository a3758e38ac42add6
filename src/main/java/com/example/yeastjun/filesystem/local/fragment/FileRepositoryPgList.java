/*
 * Shows the repository root in the products list's screen and routes taps on its cells to the
 * screens that act on them. When the view is built, the listener on the superclass's model is
 * moved to the repository folder, and the function cells are seeded into that folder once per
 * install. Function cells are read back into a TGFileFunction and dispatched by type, either here
 * or through the folder screen. Cards, links and the bottom sheet's rows also start activities.
 * Screens that take their target from Constant.modelForFile get it set just before they start.
 */
package com.example.yeastjun.filesystem.local.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGWebCommonActivity;
import com.example.yeastjun.filesystem.TGFileTransferActivity;
import com.example.yeastjun.filesystem.TGNewFolderActivity;
import com.example.yeastjun.filesystem.TGNewLinkActivity;
import com.example.yeastjun.filesystem.TGRobotChatRoomActivity;
import com.example.yeastjun.filesystem.local.TGFileListOfFolderActivity;
import com.example.yeastjun.filesystem.viewer.TGFileWebActivity;
import com.example.yeastjun.filesystem.viewer.card.TGCardPreviewActivity;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileFunction;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The repository root list: the products list (same folder on disk) over
 * TGFileManager.fetchRepository() (base type 1). On first use it puts the function cells new
 * folder / import / import link / tutorial into the repository, and opens them, cards and links.
 */
public class FileRepositoryPgList extends FileProductsPgList {

    /**
     * Private preference file that holds only the seeded flag below.
     */
    private static final String PreferencesName = "USERINFO_Repository";
    private static final String KeySeededFunctionCells = "SeededFunctionCells";

    /**
     * The superclass builds the view and listens to its own model first, so the swap to the
     * repository has to come after it returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The products model was listened to by the superclass; this list follows the repository.
        removeUpdateMonitorEvent();
        // Replaces the inherited model between removing and re-adding the listener, so
        // monitorUpdateEvent attaches to the repository folder.
        repository = TGFileManager.share().fetchRepository();
        monitorUpdateEvent();
        // Runs after the swap because seeding reads the repository's path and base type.
        seedFunctionCellsIfNeed();
        return view;
    }

    /**
     * Once per install, so a cell the user deletes stays deleted.
     */
    private void seedFunctionCellsIfNeed() {
        SharedPreferences preferences = getActivity().getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
        // Defaults to false, so the cells are created on the first run only.
        if (preferences.getBoolean(KeySeededFunctionCells, false)) {
            return;
        }
        String rootPath = repository.getRelativePath();
        int baseType = repository.getBaseAdressType();
        // All four cells go into the repository root under its base type, labelled with localized
        // strings.
        TGFileFunction.createBy(rootPath, baseType, true, getString(R.string.New_folder), TGFileFunction.TGFunctionTypeNewFolder);
        TGFileFunction.createBy(rootPath, baseType, true, getString(R.string.files_import_files), TGFileFunction.TGFunctionTypeImportFiles);
        TGFileFunction.createBy(rootPath, baseType, true, getString(R.string.import_link), TGFileFunction.TGFunctionTypeImportLink);
        TGFileFunction.createBy(rootPath, baseType, true, getString(R.string.files_tutorial), TGFileFunction.TGFunctionTypeTutorials);
        // The flag is written only after all four createBy calls return, and apply stores it
        // asynchronously.
        preferences.edit().putBoolean(KeySeededFunctionCells, true).apply();
    }

    /**
     * The tab bar's middle button: new folder, import files, import link.
     */
    public void showBottomSheetDialog() {
        // Final so each row's listener can close it.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setCancelable(true);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Four rows: three actions and a Cancel row at index 3.
        int[] names = {R.string.New_folder, R.string.files_import_files, R.string.import_link, R.string.Cancel};
        for (int i = 0; i < names.length; i++) {
            // Copies the loop index so each listener keeps its own row number.
            final int index = i;
            TextView textView = new TextView(getActivity());
            textView.setText(names[i]);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the action runs, so it is not left over the screen
                    // that is started.
                    bottomSheetDialog.dismiss();
                    handleBottomSheetClick(index);
                }
            });
            // Each row fills the width and is 52 dp tall.
            layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIHelper.dpTopx(getActivity(), 52)));
        }
        bottomSheetDialog.setContentView(layout);
        bottomSheetDialog.show();
    }

    /**
     * Maps row 0 to new folder, 1 to import files and 2 to import link. Row 3 (Cancel) fails the
     * length check and does nothing beyond the dismiss.
     */
    private void handleBottomSheetClick(int index) {
        int[] functionTypes = {TGFileFunction.TGFunctionTypeNewFolder, TGFileFunction.TGFunctionTypeImportFiles, TGFileFunction.TGFunctionTypeImportLink};
        if (index < functionTypes.length) {
            // Rows carry no AI mode, so 0 is passed.
            handleFunctionType(functionTypes[index], 0);
        }
    }

    /**
     * Adds what the root list opens beyond the products list: function cells, cards and links,
     * as TGFileBaseActivity.handleFileClick does.
     */
    @Override
    public void handleFileClick(TGFileBaseModel model) {
        // Cells this class knows are handled here; every other file type falls through to the
        // products list's handling.
        switch (model.getFileType()) {
            case TGFileBaseModel.FileTypeYf: {
                // Wraps the cell's path to read back the function type and AI mode stored for it.
                TGFileFunction function = new TGFileFunction(model.getRelativePath(), model.getBaseAdressType(), false, null, 0);
                int fType = function.getfType();
                if (fType == TGFileFunction.TGFunctionTypeScanQRCode || fType == TGFileFunction.TGFunctionTypeWriteNovel || fType == TGFileFunction.TGFunctionTypeContinuationPen) {
                    // Scanning and AI writing are handled by the folder screen: it opens over the root and runs the cell.
                    Intent intent = new Intent(getActivity(), TGFileListOfFolderActivity.class);
                    // The folder screen gets the repository root as its folder and the tapped cell
                    // as the function to run.
                    intent.putExtra("model", TGFileManager.share().fetchRepository());
                    intent.putExtra("functionModel", model);
                    startActivity(intent);
                    // Leaves the switch here, so handleFunctionType is skipped for these three
                    // types.
                    break;
                }
                handleFunctionType(fType, function.getfAIModeType());
            }
            break;
            case TGFileBaseModel.FileTypeYc: {
                Intent intent = new Intent(getActivity(), TGCardPreviewActivity.class);
                intent.putExtra("model", model);
                startActivity(intent);
            }
            break;
            case TGFileBaseModel.FileTypeYurl: {
                // TGFileWebActivity reads the link from this static in onCreate, not from an
                // intent extra.
                Constant.modelForFile = model;
                startActivity(new Intent(getActivity(), TGFileWebActivity.class));
            }
            break;
            default:
                super.handleFileClick(model);
                break;
        }
    }

    /**
     * The function cells of TGFileBaseActivity.handleFunctionFileClick.
     */
    private void handleFunctionType(int fType, int aiModeType) {
        // The root is fetched on each call, so the screens started below work in the repository
        // even when the call comes from the bottom sheet.
        TGFolderModel root = TGFileManager.share().fetchRepository();
        switch (fType) {
            case TGFileFunction.TGFunctionTypeNewFolder: {
                Constant.modelForFile = root;
                startActivity(new Intent(getActivity(), TGNewFolderActivity.class));
            }
            break;
            case TGFileFunction.TGFunctionTypeImportFiles:
                // Import needs no target model.
                startActivity(new Intent(getActivity(), TGFileTransferActivity.class));
                break;
            case TGFileFunction.TGFunctionTypeImportLink: {
                Constant.modelForFile = root;
                startActivity(new Intent(getActivity(), TGNewLinkActivity.class));
            }
            break;
            case TGFileFunction.TGFunctionTypeTutorials: {
                Intent intent = new Intent(getActivity(), TGWebCommonActivity.class);
                // The tutorial page is a fixed path appended to the server's base URL.
                intent.putExtra("url", Http.getBaseUrl() + "views/protocol/cardUse.html");
                startActivity(intent);
            }
            break;
            case TGFileFunction.TGFunctionTypeChatRobot: {
                Intent intent = new Intent(getActivity(), TGRobotChatRoomActivity.class);
                // The AI mode comes from the cell; calls from the bottom sheet pass 0.
                intent.putExtra("AIType", aiModeType);
                Constant.modelForFile = root;
                startActivity(intent);
            }
            break;
            default:
                // Any type without a branch here, such as an unknown function type, only shows a
                // not-supported toast.
                Toast.makeText(getActivity(), getString(R.string.No_support), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
