/*
 * Starts the backend first, then resolves the launcher activity from the package manager and
 * builds it. It then polls every second until the visible texts stop changing. Finally it paints
 * the activity window and each shown dialog into one bitmap, writes it as PNG, and prints the
 * texts that collectTexts gathered depth-first from all those windows.
 */
package com.weltedor.weltedor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltedor.weltedor.testing.Await;
import com.weltedor.weltedor.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (mvn -q -B test -Dtest=Start): Robolectric, as Android would, creates the
 * manifest's Application, then this starts the manifest's MAIN/LAUNCHER activity against the
 * replacement server, saves the screen as target/start.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        TestBackend.start();
        // The launch intent comes from the manifest, so the test names no activity class itself.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // The screen is ready once it shows texts and they stay the same for a second.
        List<View> windows = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        List<String> previous = null;
        // Runs at most 30 passes of one idle second each. It ends early once a pass collects the
        // same non-empty texts as the pass before: a pass that finds ["Log in"] after a pass that
        // found ["Log in"] stops the loop, while the first pass always compares against null.
        // After 30 passes it goes on with whatever it collected last.
        for (int i = 0; i < 30 && (texts.isEmpty() || !texts.equals(previous)); i++) {
            Await.idle(1000);
            // The last pass's texts are kept before a fresh list is built, so the two can be
            // compared.
            previous = texts;
            windows.clear();
            windows.add(activity.getWindow().getDecorView());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dialogs that have already been dismissed are left out.
                if (dialog.isShowing()) {
                    windows.add(dialog.getWindow().getDecorView());
                }
            }
            texts = new ArrayList<>();
            for (View window : windows) {
                collectTexts(window, texts);
            }
        }

        // The activity's window is always the first entry, so dialogs start at the second.
        View decor = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View dialog : windows.subList(1, windows.size())) {
            // Each dialog first darkens everything painted so far with black at alpha 150 of 255,
            // then is centred. For example, a 1080-pixel-wide window and a 900-pixel dialog give
            // an x offset of 90.
            canvas.drawColor(Color.argb(150, 0, 0, 0));
            // Saving before the translate and restoring afterwards keeps each dialog's offset from
            // adding onto the next one's.
            canvas.save();
            canvas.translate((decor.getWidth() - dialog.getWidth()) / 2f, (decor.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        File png = new File("target", "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen saved as " + png.getAbsolutePath() + "; texts on it:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown also checks ancestors, so a hidden view is skipped together with its whole
        // subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped. A parent's text comes before its children's, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
