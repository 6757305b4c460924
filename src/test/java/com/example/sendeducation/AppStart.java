/*
 * Launches the app as the launcher would and waits for the home course grid to fill from the
 * server. It then runs a second of posted work, lays the window out at 720×1280 pixels, prints
 * each visible non-empty text and saves a PNG of the screen. Native graphics mode makes the drawn
 * bitmap hold real pixels.
 */
package com.example.sendeducation;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sendeducation.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the stand-in server, then the app's LAUNCHER activity as the
 * launcher starts it; once the server's answers have landed, prints the texts on the screen and
 * writes target/screenshots/main.png. Not part of the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        RecyclerView grid = main.findViewById(R.id.xr_home_course);
        await(() -> grid.getAdapter().getItemCount() > 0);
        // Gives covers and timers one second of looper time before the capture.
        advance(1000);
        View root = main.getWindow().getDecorView();
        int w = 720, h = 1280;
        // Exact measure specs fix the decor view at 720×1280 whatever display is emulated.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        // Creates target/screenshots if it does not exist yet, so that opening the file does not
        // fail.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getPath());
    }

    private static void printTexts(View v) {
        // A hidden view is skipped together with all of its children, so only texts that are
        // actually on screen are printed.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
