package priritix;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.beldevio.edsapp.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void cordovaHandsOutThePlugin() throws Exception {
        assertTrue(StartApp.plugin(StartApp.startApp(new Intent(Intent.ACTION_MAIN))) instanceof priritix_2);
    }
}
