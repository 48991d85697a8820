package com.renrorio.xgmtmj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrorio.xgmtmj.activity.AdActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import shopserver.ShopServer;

/**
 * Starts the app the way a phone would, with Robolectric as the host: the shop server (started here
 * when nothing answers at the address of string `ip`), the launcher AdActivity, a touch that moves
 * on to MainActivity, and the home screen it opens. Prints the texts the home screen shows and saves
 * a picture of it as target/home.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        URL ip = new URL(RuntimeEnvironment.getApplication().getString(R.string.ip));
        ShopServer server = null;
        try {
            new Socket(ip.getHost(), ip.getPort()).close();
        } catch (IOException nothingAnswers) {
            server = ShopServer.start(ip.getPort());
        }
        try {
            Activity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
            long now = SystemClock.uptimeMillis();
            ad.findViewById(R.id.ad_viewpager_id)
                    .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 400, 0));
            Activity home = next(next(ad));
            for (int i = 0; i < 50; i++) {
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View screen = home.getWindow().getDecorView();
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            System.out.println("== " + home.getClass().getSimpleName());
            printTexts(screen);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/home.png");
            png.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("== saved " + png.getAbsolutePath());
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /** Starts the activity that the given one asked for, as the host would. */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
