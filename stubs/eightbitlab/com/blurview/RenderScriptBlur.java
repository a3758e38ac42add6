// Stand-in for the BlurView library's (eightbitlab.com.blurview) RenderScript blur algorithm: a
// plain marker passed to BlurView.setupWith; it blurs nothing.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {

    public RenderScriptBlur(Context context) {
    }
}
