package io.github.caldalin.nextep.config;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start command: launches an activity of the app under Robolectric, draws its window into
 * target/screen-NAME.png and writes its view tree to target/screen-NAME.txt.
 * <pre>
 * mvn test -Dtest=ScreenRunner [-Dscreen.activity=CLASS] [-Dscreen.extras=key=value,...] [-Dscreen.notice=show]
 * </pre>
 * The activity is MainActivity by default; extras are string extras. The privacy notice counts as
 * accepted unless screen.notice=show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRunner {
    @Test
    public void drawScreen() throws Exception {
        String className = System.getProperty("screen.activity", MainActivity.class.getName());
        if (!"show".equals(System.getProperty("screen.notice"))) {
            RuntimeEnvironment.getApplication().getSharedPreferences("panes_notice", 0).edit().putInt("agreed_version", 1).commit();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(className));
        String extras = System.getProperty("screen.extras", "");
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        @SuppressWarnings("unchecked")
        ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) Class.forName(className), intent);
        Activity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        int width = 1080;
        int height = 2400;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String name = className.substring(className.lastIndexOf('.') + 1);
        File dir = new File("target");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "screen-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder tree = new StringBuilder();
        dump(root, 0, tree);
        Files.write(new File(dir, "screen-" + name + ".txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("Wrote target/screen-" + name + ".png and .txt (finishing=" + activity.isFinishing() + ")");
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName())
                .append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
