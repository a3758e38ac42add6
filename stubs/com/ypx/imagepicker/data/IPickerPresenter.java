// Stand-in for the ImagePicker library's (com.ypx.imagepicker) presenter: the app's hooks into the
// picker. The stand-in picks through the system's own picker screen, which draws its own
// thumbnails, so it calls tip() and interceptPickerCancel() only; displayImage() is the
// presenter's image loader, kept for the app's presenter.
package com.ypx.imagepicker.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ypx.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public interface IPickerPresenter {

    void displayImage(View view, ImageItem item, int size, boolean fullScreen);

    // A message for the user, e.g. why a picked file was left out.
    void tip(Context context, String msg);

    // The user left the picker without picking; true when the presenter handled it.
    boolean interceptPickerCancel(Activity activity, ArrayList<ImageItem> selectedList);
}
