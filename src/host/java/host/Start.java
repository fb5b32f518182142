/*
 * The app's start in its host, Robolectric: builds the manifest's launcher activity (My_place_main_activity)
 * with the real classes, prints what the screen shows (action-bar tabs, visible texts, the drawer's
 * entries and any dialog shown at start) and saves a screenshot PNG (target/start.png, or the path
 * given as the first argument).
 * Run: mvn -q test-compile exec:exec@start
 */
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import it.drd.uuultimatemyplace.My_place_main_activity;

public class Start {

    // a system property, not a static field: the test runs in Robolectric's own class loader
    static final String PNG = "start.png";

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty(PNG, args[0]);
        Result r = new JUnitCore().run(Screen.class);
        if (!r.wasSuccessful()) {
            r.getFailures().forEach(f -> System.err.println(f.getTrace()));
            System.exit(1);
        }
        System.exit(0);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void show() throws Exception {
            // targetSdk 22: the manifest's permissions are granted at install, as on a device
            android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
            String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (asked != null) org.robolectric.Shadows.shadowOf(app).grantPermissions(asked);
            Activity a = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("Activity: " + a.getClass().getName() + " - " + a.getTitle());
            ActionBar bar = ((AppCompatActivity) a).getSupportActionBar();
            if (bar != null) {
                for (int i = 0; i < bar.getTabCount(); i++)
                    System.out.println("Tab " + i + (i == bar.getSelectedNavigationIndex() ? " (selected)" : "") + ": " + bar.getTabAt(i).getText());
            }
            View root = a.getWindow().getDecorView();
            print(root, "");
            // the drawer is closed, so its entries are not visible: read them from its adapter
            android.widget.ListView drawer = (android.widget.ListView) a.findViewById(it.drd.uuultimatemyplace.R.id.left_drawer);
            for (int i = 0; drawer != null && i < drawer.getAdapter().getCount(); i++)
                System.out.println("Drawer " + i + ": " + drawer.getAdapter().getItem(i));
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (!d.isShowing()) continue;
                if (d instanceof android.app.AlertDialog) {
                    ShadowAlertDialog sd = Shadow.extract(d);
                    System.out.println("Dialog: " + sd.getTitle() + " - " + sd.getMessage());
                } else {
                    System.out.println("Dialog: " + d.getClass().getName());
                }
            }
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bmp));
            File f = new File(System.getProperty(PNG, "target/start.png")).getAbsoluteFile();
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + f);
        }

        private static void print(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView && ((TextView) v).getText().length() > 0)
                System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
