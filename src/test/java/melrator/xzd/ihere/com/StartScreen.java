/*
 * Walks the app from StartAct through each screen it opens, printing every screen and saving a
 * picture of the last one. start() waits on the SignIn rule for the screen that follows the
 * current one, prints the current one each time a next one appears, and stops when that wait
 * fails. The two print methods flatten a view tree into one line per visible field, button or
 * text.
 */
package melrator.xzd.ihere.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import melrator.xzd.ihere.com.Activity.StartAct;

/**
 * The program start (README): the school server stand-in, then StartAct under Robolectric with
 * xzd.server pointed at it; each screen it goes on to is printed (texts, [buttons], &lt;fields&gt;)
 * and the last one is written to target/start-screen.png. Not a test: run it by name with
 * mvn -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Rule
    public SignIn app = new SignIn();

    @Test
    public void start() throws Exception {
        System.out.println("school server stand-in: " + app.server.url);
        Activity screen = Robolectric.buildActivity(StartAct.class).setup().get();
        while (true) {
            // screen is reassigned below, so the lambda captures this final copy and writes its
            // result through the one-element array.
            final Activity from = screen;
            final Activity[] next = new Activity[1];
            try {
                // An AssertionError from waitFor means no next screen turned up, so the current
                // screen is treated as the last one.
                app.waitFor(() -> (next[0] = app.next(from)) != null);
            } catch (AssertionError settled) {
                break;
            }
            print(screen);
            screen = next[0];
        }
        print(screen);
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream constructor throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view returns before its children, so its whole subtree is left out;
        // visible children are printed at the same indent, so the output stays flat.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button are both TextViews, so they are tested first; a plain TextView with
        // no text is skipped, but an empty field still prints as <>.
        if (view instanceof EditText) {
            System.out.println(indent + "<" + ((EditText) view).getText() + ">");
        } else if (view instanceof Button) {
            System.out.println(indent + "[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
