/*
 * Robolectric tests for the two viewer activities and for the watermark drawable. The first test
 * checks that tbsactivity places a TbsReaderView under a watermark carrying the given text. The
 * second checks that webviewactivity's drawn window has pixels darker than the background. The
 * third checks that a turned watermark still paints the bottom left corner of its bounds.
 */
package com.evterix.priritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.beldevio.edsapp.StartApp;
import com.tencent.smtt.sdk.TbsReaderView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /** The text a WaterMarkBg draws. */
    public static String watermarkText(Drawable drawable) {
        try {
            // Reads the private field mMarkValue by reflection; renaming that field turns these
            // checks into an AssertionError.
            Field value = WaterMarkBg.class.getDeclaredField("mMarkValue");
            value.setAccessible(true);
            return (String) value.get(drawable);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tbsactivityShowsTheReaderUnderTheWatermark() {
        // The intent that priritix_2.showFile builds for documents.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), tbsactivity.class);
        intent.putExtra("filePath", "/data/report.pdf");
        intent.putExtra("watermark", "Bob 2026");
        ActivityController<tbsactivity> controller = Robolectric.buildActivity(tbsactivity.class, intent).setup();
        tbsactivity viewer = controller.get();
        FrameLayout tbsView = viewer.findViewById(MResource.getIdByName(viewer, "id", "tbsView"));
        // The reader must be the frame's first child, which tbsactivity adds with addView in
        // onCreate.
        assertTrue(tbsView.getChildAt(0) instanceof TbsReaderView);
        assertEquals("Bob 2026", watermarkText(tbsView.getForeground()));
        // destroy runs onDestroy, which calls the reader's onStop.
        controller.destroy();
    }

    @Test
    public void webviewactivityDrawsTheWatermarkOnItsWindow() {
        // The intent that priritix_2.showFile builds for images and html.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), webviewactivity.class);
        intent.putExtra("filePath", "/data/photo.png");
        intent.putExtra("watermark", "Alice 2026");
        // drawWindow measures, lays out and draws the decor view at 480 x 800, which is why the
        // loops below cover that size.
        Bitmap screen = StartApp.drawWindow(Robolectric.buildActivity(webviewactivity.class, intent).setup().get());
        // The light theme's window background is 0xfffafafa; the watermark's grey text is darker.
        int watermarkPixels = 0;
        for (int x = 0; x < 480; x++) {
            for (int y = 0; y < 800; y++) {
                // Only the red channel is checked: the watermark text is grey, and any pixel with
                // red below 0xfa is counted as watermark.
                watermarkPixels += Color.red(screen.getPixel(x, y)) < 0xfa ? 1 : 0;
            }
        }
        assertTrue(watermarkPixels > 0);
    }

    @Test
    public void watermarkCoversTheWholeScreenWhenTurned() {
        // The same arguments that both viewers pass to WaterMarkBg.
        WaterMarkBg watermark = new WaterMarkBg(RuntimeEnvironment.getApplication(), "watermark", -30, 14);
        // A new ARGB_8888 bitmap is all transparent zeros, so any non-zero pixel was painted by
        // the drawable.
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        watermark.setBounds(0, 0, 320, 470);
        watermark.draw(new Canvas(screen));
        // The bottom left corner, which the turned fill leaves behind when it starts at the pivot.
        int painted = 0;
        // The region checked is x 0 to 99 and y 300 to 469 of the 320 x 470 bounds.
        for (int x = 0; x < 100; x++) {
            for (int y = 300; y < 470; y++) {
                painted += screen.getPixel(x, y) != 0 ? 1 : 0;
            }
        }
        assertTrue(painted > 0);
    }
}
