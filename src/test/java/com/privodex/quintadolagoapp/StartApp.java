package com.privodex.quintadolagoapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.privodex.quintadolagoapp.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app on the stub server, as the README's start command does: prints what the main
 * list shows and saves the screen to target/main-screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        RecyclerView list = main.findViewById(R.id.mainRecycler);
        // Glide fetches the photos from the stub server in the background.
        waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.backgroundImage)).getDrawable() != null);
        System.out.println("Main list: " + MainActivityTest.texts(list, R.id.titleText));
        // The texts were read from the list laid out wide; the screen lays it out again at its own size.
        list.requestLayout();
        // Runs the pending layout so the drawing below sees the list at screen size, not the wide
        // layout.
        idle();
        View root = main.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory; a missing target folder makes this throw.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
