package io.github.caldalin.nextep.config;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import io.github.caldalin.nextep.NeXtepModule;
import io.github.caldalin.nextep.systemui.SystemUiRuntime;
import io.github.caldalin.nextep.systemui.SystemUiRuntimeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start command: launches an activity of the app under Robolectric, draws its window into
 * target/screen-NAME.png and writes its view tree to target/screen-NAME.txt.
 * <pre>
 * mvn test -Dtest=ScreenRunner [-Dscreen.activity=CLASS] [-Dscreen.extras=key=value,...] [-Dscreen.notice=show]
 * mvn test -Dtest=ScreenRunner -Dscreen.overlay=true [-Dscreen.qualifiers=w411dp-h891dp-xxhdpi]
 * </pre>
 * The activity is MainActivity by default; extras are string extras. The privacy notice counts as
 * accepted unless screen.notice=show. A dialog the activity shows (such as the notice) is its own
 * window: it is drawn centred over the activity's, behind its dim, and its tree follows. With
 * screen.overlay=true, SystemUI starts instead, the workspace turns on and its workbench overlay is
 * drawn into target/screen-overlay.png and .txt, on a 1080x2400 screen unless screen.qualifiers
 * gives another.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRunner {
    @Test
    public void drawScreen() throws Exception {
        if (Boolean.getBoolean("screen.overlay")) {
            drawOverlay();
            return;
        }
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
        String name = className.substring(className.lastIndexOf('.') + 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        draw(activity.getWindow().getDecorView(), dialog != null && dialog.isShowing() ? dialog.getWindow() : null, 1080, 2400, name);
        System.out.println("Wrote target/screen-" + name + ".png and .txt (finishing=" + activity.isFinishing() + ")");
    }

    /** Starts SystemUI as its entry does, turns the workspace on and draws the workbench overlay. */
    private static void drawOverlay() throws Exception {
        // A 1080x2400 phone at 3x, so the overlay's dp sizes come out as on a device.
        RuntimeEnvironment.setQualifiers(System.getProperty("screen.qualifiers", "w360dp-h800dp-xxhdpi"));
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SystemUiRuntimeTest.PlatformSettings.class, "settings");
        NeXtepModule.onApplicationCreated(NeXtepModule.SYSTEMUI, app);
        shadowOf(Looper.getMainLooper()).idle();
        // As the app's request does: the workspace turns on with the viewport's geometry.
        SystemUiRuntime.workbench.publishActive(true, null);
        shadowOf(Looper.getMainLooper()).idle();
        View root = SystemUiRuntime.workbench.root;
        if (root == null) {
            throw new AssertionError("workbench overlay not shown");
        }
        // The window's size: a column as tall as the screen, or in landscape a band as wide as it.
        ViewGroup.LayoutParams params = root.getLayoutParams();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        draw(root, null, params.width < 0 ? metrics.widthPixels : params.width,
                params.height < 0 ? metrics.heightPixels : params.height, "overlay");
        System.out.println("Wrote target/screen-overlay.png and .txt");
    }

    /** Draws root at width x height and, when given, a dialog's window centred over it behind its dim. */
    private static void draw(View root, Window dialog, int width, int height, String name) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        StringBuilder tree = new StringBuilder();
        dump(root, 0, tree);
        if (dialog != null) {
            View top = dialog.getDecorView();
            top.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            canvas.drawColor(Color.argb(Math.round(255 * dialog.getAttributes().dimAmount), 0, 0, 0));
            canvas.translate((width - top.getWidth()) / 2f, (height - top.getHeight()) / 2f);
            top.draw(canvas);
            dump(top, 0, tree);
        }
        File dir = new File("target");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "screen-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(dir, "screen-" + name + ".txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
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
