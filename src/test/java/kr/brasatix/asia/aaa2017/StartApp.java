package kr.brasatix.asia.aaa2017;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stub.server.StubServer;

/**
 * The start (see README): the stand-in server, then the app from MainActivity with the host's part
 * done (MainLaunch); prints the texts on the home screen and writes its screenshot to
 * target/home.png. Not part of the test run (surefire excludes Start*).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        MainActivity main = MainLaunch.start().activity;
        final View screen = main.getWindow().getDecorView();
        // The video thumbnails come from the stand-in in the background.
        MainLaunch.waitUntil(() -> {
            int[] thumbs = {R.id.imgTVCastThumb01, R.id.imgTVCastThumb02, R.id.imgTVCastThumb03, R.id.imgTVCastThumb04, R.id.imgTVCastThumb05};
            for (int id : thumbs) {
                ImageView thumb = screen.findViewById(id);
                if (thumb.isShown() && thumb.getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });

        System.out.println("---- home screen ----");
        print(screen);
        System.out.println("---------------------");

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home.png");
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
