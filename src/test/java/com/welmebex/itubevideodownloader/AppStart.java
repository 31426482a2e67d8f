package com.welmebex.itubevideodownloader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tortatia.mutils.AdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its host would: Robolectric creates MyApplication and starts MainActivity. With
 * -Dstub.url=http://127.0.0.1:PORT every endpoint setting points at the stand-in server first. Prints
 * the texts of the main screen and saves it as target/app-start.png. Run by name only:
 * mvn -B test -Dtest=AppStart -Dstub.url=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        String stub = System.getProperty("stub.url");
        if (stub != null) TestSupport.pointAt(stub);
        MainActivity activity = TestSupport.startMain();
        View screen = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        TestSupport.texts(screen, texts);
        System.out.println("Main screen shows: " + String.join(" / ", texts));

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-start.png; config from the backend: "
                + (AdsManager.getInstance().getClient().data.is_accept ? "accepted" : "default"));
    }
}
