package com.beldevio.edsapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric (the Android host here), as the README runs it:
 * mvn -q test -Dtest=StartApp -Daction=DecodeFile -Dargs='["/tmp/a.pdf"]'
 * It starts MainActivity, grants storage permission as a user tapping Allow, calls the action on
 * the plug-in that Cordova hands out under "priritix" as the web page's cordova.exec does, and
 * prints each PluginResult. A viewer that the action started is started too. With -Duri=URI the app
 * is opened with that URI, as another app opening a file with it does. A file that a result names
 * and the viewer's screen are kept in target/start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Where the files a run makes and the viewer's screen are kept; the app's own folders go with the run. */
    private static final File OUT = new File("target/start");

    @Test
    public void start() throws Exception {
        String uri = System.getProperty("uri");
        // With no -Duri the app starts as from the launcher. Otherwise it starts from a VIEW
        // intent that carries the parsed URI.
        MainActivity activity = startApp(uri == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        // Permissions are granted after the app starts and before any call, so the plug-in's
        // storage check passes.
        grantStorage();
        OUT.mkdirs();
        String action = System.getProperty("action", "GetUriData");
        System.out.println("priritix." + action + " " + System.getProperty("args", "[]"));
        for (PluginResult result : call(activity, action, System.getProperty("args", "[]"))) {
            // The status name is looked up by index in values(), because getStatus returns the
            // enum's ordinal.
            System.out.println(PluginResult.Status.values()[result.getStatus()] + " " + text(result));
            String path = text(result);
            // A JSON result names its file under fileName, and any other result is tried as a
            // path. A result that is not an existing file is only printed.
            File named = new File(path.startsWith("{") ? new JSONObject(path).optString("fileName", path) : path);
            if (result.getStatus() == PluginResult.Status.OK.ordinal() && named.isFile()) {
                File copy = new File(OUT, named.getName());
                Files.copy(named.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.out.println("  copied to " + copy.getPath());
            }
        }
        // Only the first started activity is taken. getNextStartedActivity removes it from the
        // queue.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        if (viewer != null) {
            // The viewer class is loaded by the name in the intent, so any viewer is built and set
            // up the same way.
            Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(viewer.getComponent().getClassName()).asSubclass(Activity.class), viewer).setup().get();
            System.out.println("viewer " + screen.getClass().getName());
            Bundle extras = viewer.getExtras();
            // The viewers are started with filePath and watermark extras, so getExtras is not null
            // here.
            for (String key : extras.keySet()) {
                System.out.println("  " + key + " = " + extras.get(key));
            }
            Bitmap image = drawWindow(screen);
            File png = new File(OUT, screen.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screen drawn to " + png.getPath());
        }
    }

    /** The activity's window (its decor view) measured, laid out and drawn at 480 x 800. */
    public static Bitmap drawWindow(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // EXACTLY specs force 480 x 800 whatever the layout params say. Without measure and layout
        // the decor view has zero size and draws nothing.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap image = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(image));
        return image;
    }

    public static MainActivity startApp(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** CordovaActivity keeps its web view protected; the plug-in comes from its PluginManager. */
    public static CordovaPlugin plugin(CordovaActivity activity) throws Exception {
        // The field is looked up on CordovaActivity because appView is declared there, not on
        // MainActivity.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return ((CordovaWebView) appView.get(activity)).getPluginManager().getPlugin("priritix");
    }

    /** Calls the action as cordova.exec does and returns the results sent back. */
    public static List<PluginResult> call(CordovaActivity activity, String action, String args) throws Exception {
        List<PluginResult> results = new ArrayList<>();
        CordovaPlugin plugin = plugin(activity);
        // Only sendPluginResult is overridden, so results are collected in the order sent and none
        // reach the web page.
        plugin.execute(action, new JSONArray(args), new CallbackContext("priritix" + action, plugin.webView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        });
        return results;
    }

    public static String text(PluginResult result) {
        // String messages come back without JSON quotes, and other types as their encoded message
        // text.
        return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
    }
}
