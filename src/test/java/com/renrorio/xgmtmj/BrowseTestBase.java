package com.renrorio.xgmtmj;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

/** Browsing from screen to screen: wait for the pictures the image loader brings. */
public abstract class BrowseTestBase extends ShopTestBase {

    /** Width of the picture shown once the image loader is done (the server's pictures are 120 wide). */
    protected int picture(ImageView view) throws InterruptedException {
        int width = -1;
        // Polls up to 200 times 30 ms apart, about 6 s, idling the main looper each pass. If no
        // 120-wide bitmap ever shows, it returns -1 or the other width.
        for (int i = 0; i < 200 && width != 120; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            width = view.getDrawable() instanceof BitmapDrawable
                    ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
        }
        return width;
    }
}
