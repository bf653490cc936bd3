// Stand-in for android-gif-drawable's GifDrawable, whose decoder is a native library built for
// Android only: it shows the resource's first image and keeps the loop count it is given.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {
    private int loopCount;

    public GifDrawable(Resources res, int id) {
        // Decodes a single still bitmap. The real GifDrawable extends Drawable directly, decodes
        // every frame and animates them.
        super(res, BitmapFactory.decodeResource(res, id));
    }

    /**
     * The count is only stored here; in the library, setLoopCount limits how many times the
     * animation plays.
     */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
}
