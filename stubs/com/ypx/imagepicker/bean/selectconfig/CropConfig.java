// Stand-in for the ImagePicker library's (com.ypx.imagepicker) CropConfig: what ImagePicker.crop
// needs (the aspect ratio of the centre crop and whether the result goes to DCIM). The frame
// styling and restore setters are kept for the callers; the stand-in has no crop screen.
package com.ypx.imagepicker.bean.selectconfig;

import android.graphics.Rect;

public class CropConfig {
    private int cropRatioX = 1;
    private int cropRatioY = 1;
    private boolean saveInDCIM = false;

    public void setCropRatio(int x, int y) {
        this.cropRatioX = x;
        this.cropRatioY = y;
    }

    public int getCropRatioX() {
        return cropRatioX;
    }

    public int getCropRatioY() {
        return cropRatioY;
    }

    public void saveInDCIM(boolean saveInDCIM) {
        this.saveInDCIM = saveInDCIM;
    }

    public boolean isSaveInDCIM() {
        return saveInDCIM;
    }

    // A centre crop has no earlier state to restore.
    public void setCropRestoreInfo(Rect cropRestoreInfo) {
    }

    public void setCropRectMargin(int margin) {
    }

    public void setCircle(boolean circle) {
    }

    public void setCropStyle(int style) {
    }

    public void setCropGapBackgroundColor(int color) {
    }
}
