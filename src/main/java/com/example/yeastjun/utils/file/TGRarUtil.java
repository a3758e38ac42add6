/*
 * Extracts RAR archives into the folder that contains them, asking the user for a password when
 * the archive is encrypted. decompressRar shows a loading dialog, runs decompressRar2 on a
 * background thread and posts every result back to the UI thread, hiding the dialog on status -1
 * (failure) or 1 (success). For an encrypted archive, decompressRar2 hands off to
 * handleUserInputPassword, which replaces the loading dialog with a password prompt. Confirming
 * the prompt shows the loading dialog again and runs decompressRar3 on a new thread with the same
 * wrapped callback; cancelling reports status 20.
 */
package com.example.yeastjun.utils.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.example.yeastjun.R;
import com.example.yeastjun.base.OnOperateBlock;
import com.example.yeastjun.utils.UIHelper;
import com.github.junrar.Archive;
import com.github.junrar.Junrar;
import com.github.junrar.exception.RarException;

import java.io.File;
import java.io.IOException;

public class TGRarUtil {

    private static final String TAG = "TGRarUtil- ";

    /**
     * Returns true only when the file exists, its absolute path ends in ".rar" and junrar reports
     * the archive as encrypted. A missing file, another suffix, or a RarException or IOException
     * while opening all give false, so an archive that cannot be opened goes down the unencrypted
     * path.
     */
    public static Boolean isEncrypted(File rarFile){

        if(!rarFile.exists()){
            Log.i(TAG, "rar file isn't exist.!!");
            return false;
        }

        if(!rarFile.getAbsolutePath().endsWith(".rar")){
            Log.i(TAG, "isEncrypted: isn't rar file.!!");
            return false;
        }

        Archive rar = null;
        try {
            rar = new Archive(rarFile);
            Boolean ret = rar.isEncrypted();
            if (ret == true) {
                return true;
            }

        } catch (RarException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the archive on the encrypted, unencrypted and exception
            // paths alike.
            if (rar != null) {
                try {
                    rar.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Must be called on the UI thread because it shows a dialog directly. operateBlock receives
     * status -1 on failure, 1 on success and 20 when the user cancels the password prompt, and
     * each call arrives on the UI thread.
     */
    public static void decompressRar(final Activity context, final File rarFile, final OnOperateBlock operateBlock){

        //call loading dialog.
        UIHelper.share().showLoadingDialog(context, context.getString(R.string.Decompressing));
        new Thread(new Runnable() {
            @Override
            public void run() {
                decompressRar2(context, rarFile, new OnOperateBlock() {
                    @Override
                    public void onOperate(final int status, final Object object, final String msg, final int code) {

                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Status 20 does not dismiss anything here, because
                                // handleUserInputPassword already hid the loading dialog before
                                // showing the prompt.
                                if(status == -1 || status == 1){
                                    //dismiss loading dialog.
                                    UIHelper.share().dismissLoadingDialog(context);
                                }

                                operateBlock.onOperate(status, object, msg, code);
                            }
                        });
                    }
                });
            }
        }, "decompress").start();

    }


    /**
     * Runs on the background thread. It checks the archive and its parent folder and reports -1
     * with a message on each failure. For an encrypted archive it returns without reporting,
     * because the password dialog path reports later.
     */
    private static void decompressRar2(final Activity activity, File rarFile, final OnOperateBlock operateBlock){

        Boolean ret = false;
        if(!rarFile.exists()){
            operateBlock.onOperate(-1, null, "Not find zip file.!", -1);//fail.
            return;
        }

        // The extraction target is the archive's own parent folder, so the extracted files land
        // next to the .rar file.
        File recverFile = rarFile.getParentFile();
        if(recverFile == null){
            operateBlock.onOperate(-1, null, "Not find recever folder!", -1);//fail.
            return;
        }

        if(!recverFile.exists()){
            operateBlock.onOperate(-1, null, "Not find recever folder2!", -1);//fail.
            return;
        }

        //check whether the rar is encrypted.
        final Boolean isEncrept = isEncrypted(rarFile);

        try {

            //need decompression password.
            if(isEncrept){

                // Returning here skips the success report; the outcome comes instead from
                // decompressRar3 or from the cancel handlers.
                handleUserInputPassword(activity, rarFile, operateBlock);
                return;

            }else{

                Junrar.extract(rarFile, recverFile);
            }

        }  catch (RarException e) {

            e.printStackTrace();
            operateBlock.onOperate(-1, null, "rar file is error.!", -1);//fail.
            return;

        } catch (IOException e) {

            e.printStackTrace();
            operateBlock.onOperate(-1, null, "rar file is error2.!", -1);//fail.
            return;
        }

        operateBlock.onOperate(1, null, "", 0);//success.
    }

    /**
     * Makes the same checks and reports the same statuses as decompressRar2, but extracts with the
     * user's password and never prompts again.
     */
    private static void decompressRar3(final Activity activity, File rarFile, String password, final OnOperateBlock operateBlock){

        if(!rarFile.exists()){
            operateBlock.onOperate(-1, null, "Not find zip file.!", -1);//fail.
            return;
        }

        File recverFile = rarFile.getParentFile();
        if(recverFile == null){
            operateBlock.onOperate(-1, null, "Not find recever folder!", -1);//fail.
            return;
        }

        if(!recverFile.exists()){
            operateBlock.onOperate(-1, null, "Not find recever folder2!", -1);//fail.
            return;
        }

        try {

            Junrar.extract(rarFile, recverFile, password);

        }  catch (RarException e) {

            e.printStackTrace();
            operateBlock.onOperate(-1, null, "rar file is error.!", -1);//fail.
            return;

        } catch (IOException e) {

            e.printStackTrace();
            operateBlock.onOperate(-1, null, "rar file is error2.!", -1);//fail.
            return;
        }

        operateBlock.onOperate(1, null, "", 0);//success.
    }


    /**
     * The work is posted to the UI thread because this method is reached from the background
     * thread and it builds views and dialogs.
     */
    private static void handleUserInputPassword(final Activity context, final File rarFile, final OnOperateBlock operateBlock){

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //dismiss loading dialog.
                UIHelper.share().dismissLoadingDialog(context);

                // The EditText is the dialog's content view and holds the password until the
                // positive button is pressed.
                final EditText input = new EditText(context);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.Please_input_unarchive_password))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(input)
                        .setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                operateBlock.onOperate(20, null, "User Cancel", -1);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // Backing out of the prompt is reported the same way as the Cancel
                            // button, with status 20 and code -1.
                            @Override
                            public void onCancel(DialogInterface dialog) {

                                operateBlock.onOperate(20, null, "User Cancel", -1);
                            }
                        });

                builder.setPositiveButton(context.getString(R.string.Sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //call show loading dialog.
                        UIHelper.share().showLoadingDialog(context, context.getString(R.string.Decompressing));
                        // The password is read on the UI thread before the worker thread starts
                        // and is passed in as a plain string.
                        final String password = input.getText().toString();
                        //extract off the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                decompressRar3(context, rarFile, password, operateBlock);
                            }
                        }, "decompress").start();
                    }
                });

                builder.show();
            }
        });
    }

}
