/*
 * Sizes the login screen to a fixed 480 by 800 window and draws it into a bitmap saved as a PNG.
 * collectTexts then walks the view tree and writes each visible view's text, or its hint, one per
 * line. start runs once, as a JUnit test.
 */
package com.elvavan.scrossapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavan.scrossapp.bwsmartcity.Login_Activity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not a test: starts the backend stand-in and the launcher
 * activity in the host, then writes a picture of the screen and its visible texts to target/start/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends BackendTest {

    @Test
    public void start() throws Exception {
        Login_Activity screen = Robolectric.setupActivity(Login_Activity.class);
        // Running pending main-looper work first lets anything posted during start-up reach the
        // views before they are drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        // Measuring with EXACTLY specs and laying out to the same bounds gives every view a size,
        // which drawing needs; the bitmap matches those 480 by 800 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Under the native graphics mode set on the class, drawing fills this bitmap with real
        // pixels.
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(picture));

        Path out = Paths.get("target", "start");
        Files.createDirectories(out);
        try (OutputStream png = new FileOutputStream(out.resolve("screen.png").toFile())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        Files.write(out.resolve("texts.txt"), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("Started " + screen.getLocalClassName() + "; picture and texts in " + out.toAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is INVISIBLE or GONE is skipped with all its children, so hidden parts of
        // the screen add no lines.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so an empty input still adds its hint line; a
            // view with neither text nor hint adds nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.append(shown).append('\n');
            }
        }
        // Children are visited in index order, so lines follow the view tree depth first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
