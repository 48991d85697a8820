package com.renrorio.xgmtmj;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Browsing from screen to screen: open what a screen started, tap list rows, wait for pictures. */
public abstract class BrowseTestBase extends ShopTestBase {

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = started(from);
        assertNotNull("nothing started", intent);
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    protected void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of view textId in each row of the list. */
    protected List<String> rows(AdapterView<?> list, int textId) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Width of the picture shown once the image loader is done (the server's pictures are 120 wide). */
    protected int picture(ImageView view) throws InterruptedException {
        int width = -1;
        for (int i = 0; i < 200 && width != 120; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            width = view.getDrawable() instanceof BitmapDrawable
                    ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
        }
        return width;
    }
}
