package com.beldevio.edsapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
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
 * prints each PluginResult. A viewer that the action started is started too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = startApp(new Intent(Intent.ACTION_MAIN));
        grantStorage();
        String action = System.getProperty("action", "GetUriData");
        System.out.println("priritix." + action + " " + System.getProperty("args", "[]"));
        for (PluginResult result : call(activity, action, System.getProperty("args", "[]"))) {
            System.out.println(PluginResult.Status.values()[result.getStatus()] + " " + text(result));
        }
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        if (viewer != null) {
            Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(viewer.getComponent().getClassName()).asSubclass(Activity.class), viewer).setup().get();
            System.out.println("viewer " + screen.getClass().getName());
            Bundle extras = viewer.getExtras();
            for (String key : extras.keySet()) {
                System.out.println("  " + key + " = " + extras.get(key));
            }
        }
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
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return ((CordovaWebView) appView.get(activity)).getPluginManager().getPlugin("priritix");
    }

    /** Calls the action as cordova.exec does and returns the results sent back. */
    public static List<PluginResult> call(CordovaActivity activity, String action, String args) throws Exception {
        List<PluginResult> results = new ArrayList<>();
        CordovaPlugin plugin = plugin(activity);
        plugin.execute(action, new JSONArray(args), new CallbackContext("priritix" + action, plugin.webView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        });
        return results;
    }

    public static String text(PluginResult result) {
        return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
    }
}
