/*
 * Exercises each action of the "priritix" Cordova plug-in inside a started MainActivity under
 * Robolectric. Before each test the app is started and storage is granted. Each action is called
 * through StartApp.call, and the local call helper insists on exactly one result, while text
 * insists that it is OK. Encrypted fixtures are made with EDSFileOperation.EncodeFile and plain
 * ones are written as UTF-8, all in a TemporaryFolder. Viewer launches are taken from the shadow
 * activity's next started intent, then built to check the loaded URL and the watermark.
 */
package priritix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.beldevio.edsapp.MainActivity;
import com.beldevio.edsapp.StartApp;
import com.beldevio.edsfile.EDSFileOperation;
import com.evterix.priritix.MResource;
import com.evterix.priritix.ViewerTest;
import com.evterix.priritix.webviewactivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The plug-in's jobs, each called on the plug-in that Cordova hands out in the started app. */
@RunWith(RobolectricTestRunner.class)
public class PriritixTest {

    /**
     * Files encoded with this key are the ones DecodeFile turns back into their text; a file
     * encoded with 42 is not.
     */
    private static final int DECODE_KEY = 1384337904;

    /**
     * Each test gets a fresh folder, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;

    @Before
    public void startApp() {
        activity = StartApp.startApp(new Intent(Intent.ACTION_MAIN));
        // Storage is granted after the start; guards shows that the plug-in checks the permission
        // on each call.
        StartApp.grantStorage();
    }

    private PluginResult call(String action, String args) throws Exception {
        List<PluginResult> results = StartApp.call(activity, action, args);
        // Every action tested here answers exactly once, so no result or a second sendPluginResult
        // fails at this point.
        assertEquals(1, results.size());
        return results.get(0);
    }

    private static String text(PluginResult result) {
        // The result's own text is the assertion message, so a failed call shows its error text.
        assertEquals(StartApp.text(result), PluginResult.Status.OK.ordinal(), result.getStatus());
        return StartApp.text(result);
    }

    private static void assertError(String text, PluginResult result) {
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals(text, StartApp.text(result));
    }

    private static String errorText(int code) {
        // Expected errors come from AppInstance's table, so a changed message changes both sides
        // at once.
        return AppInstance.getInstance().FormatErrorStr(code);
    }

    private File plain(String name, String content) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Made with the stand-in's EncodeFile under the given key, with the ids 7, 8, 9, 10. */
    private File encoded(String name, String content, int key) throws Exception {
        File out = new File(folder.getRoot(), name);
        EDSFileOperation eds = new EDSFileOperation();
        eds.SetKey(key);
        // The ids 7, 8, 9 and 10 come back from GetFileInfo as userOID, orgID, clID and fileID.
        assertTrue(eds.EncodeFile(plain("plain-" + name, content).getPath(), out.getPath(), 7, 8, 9, 10).result);
        return out;
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    private static String path(File file) {
        // For example, "/tmp/x/a.pdf" becomes ["/tmp/x/a.pdf"].
        return "[\"" + file.getPath() + "\"]";
    }

    private static String fileArgs(File file, String more) {
        // For example, fileArgs(f, "\"key\":\"k\"") gives [{"fileName":"/tmp/f","key":"k"}].
        return "[{\"fileName\":\"" + file.getPath() + "\"," + more + "}]";
    }

    /** The plug-in started webviewactivity, which loads the file under the watermark. */
    private void assertWebViewer(String filePath, String watermark) {
        // getNextStartedActivity removes the intent it returns, so each call here uses up one
        // launch.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(webviewactivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(filePath, intent.getStringExtra("filePath"));
        assertEquals(watermark, intent.getStringExtra("watermark"));
        webviewactivity viewer = Robolectric.buildActivity(webviewactivity.class, intent).setup().get();
        WebView webView = viewer.findViewById(MResource.getIdByName(viewer, "id", "webView"));
        // The shadow WebView records the URL that webviewactivity passed to loadUrl.
        assertEquals(Uri.fromFile(new File(filePath)).toString(), shadowOf(webView).getLastLoadedUrl());
        FrameLayout webFrame = viewer.findViewById(MResource.getIdByName(viewer, "id", "webFrame"));
        assertEquals(watermark, ViewerTest.watermarkText(webFrame.getForeground()));
    }

    @Test
    public void cordovaHandsOutThePlugin() throws Exception {
        assertTrue(StartApp.plugin(activity) instanceof priritix_2);
    }

    @Test
    public void decodeFileDecodesWithTheAppKey() throws Exception {
        File encodedFile = encoded("report.txt", "secret text", DECODE_KEY);
        String decoded = text(call("DecodeFile", path(encodedFile)));
        // Decoding writes a new file and leaves the encoded one in place.
        assertNotEquals(encodedFile.getPath(), decoded);
        assertEquals("secret text", read(decoded));
        // A second file decoded right after gets its own copy.
        assertEquals("more text", read(text(call("DecodeFile", path(encoded("notes.txt", "more text", DECODE_KEY))))));
        // The first copy still holds its text after a second decode, so the two decodes don't
        // share one output file.
        assertEquals("secret text", read(decoded));

        File plainFile = plain("open.txt", "open text");
        // A file that isn't encrypted comes back under its own path, unchanged.
        assertEquals(plainFile.getPath(), text(call("DecodeFile", path(plainFile))));
    }

    @Test
    public void decodeFileGivesAnErrorFileOrAnError() throws Exception {
        // A missing file and a wrong key both still give an OK result, naming a file that contains
        // "file error!"; only an empty path argument gives an ERROR.
        assertEquals("file error!", read(text(call("DecodeFile", path(new File(folder.getRoot(), "none.pdf"))))));
        assertEquals("file error!", read(text(call("DecodeFile", path(encoded("other.pdf", "secret", 42))))));
        assertError("Expected one non-empty string argument.", call("DecodeFile", "[\"\"]"));
    }

    @Test
    public void decodeFileAndShowOpensTheViewerWithTheWatermark() throws Exception {
        String decoded = text(call("DecodeFileAndShow", path(encoded("photo.png", "png bytes", DECODE_KEY))));
        assertEquals("png bytes", read(decoded));
        assertWebViewer(decoded, "watermark");
    }

    @Test
    public void getFileInfoReportsTheFirstKeyThatFits() throws Exception {
        // CalcKey's AES key is a placeholder, so every key given becomes 0.
        JSONObject info = new JSONObject(text(call("GetFileInfo",
                fileArgs(encoded("info.doc", "doc", 0), "\"keys\":[\"k1\",\"k2\"]"))));
        assertTrue(info.getBoolean("encrypted"));
        // With both keys reduced to the same value, the first one listed, "k1", is the key
        // reported.
        assertEquals("k1", info.getString("key"));
        assertEquals(7, info.getInt("userOID"));
        assertEquals(8, info.getInt("orgID"));
        assertEquals(9, info.getInt("clID"));
        assertEquals(10, info.getInt("fileID"));

        JSONObject open = new JSONObject(text(call("GetFileInfo", fileArgs(plain("open.doc", "doc"), "\"keys\":[\"k1\"]"))));
        // A plain file is reported as not encrypted, with no key match needed.
        assertFalse(open.getBoolean("encrypted"));
    }

    @Test
    public void getFileInfoErrors() throws Exception {
        // In order: a wrong key (5) gives 10001, a missing file 1001, an empty fileName 101, and
        // an empty keys array 102.
        assertError(errorText(10001), call("GetFileInfo", fileArgs(encoded("locked.doc", "doc", 5), "\"keys\":[\"k1\"]")));
        assertError(errorText(1001), call("GetFileInfo", fileArgs(new File(folder.getRoot(), "none.doc"), "\"keys\":[\"k1\"]")));
        assertError(errorText(101), call("GetFileInfo", "[{\"fileName\":\"\",\"keys\":[\"k1\"]}]"));
        assertError(errorText(102), call("GetFileInfo", "[{\"fileName\":\"/a.doc\",\"keys\":[]}]"));
    }

    @Test
    public void fileBrowsingDecodesAndShowsUnderTheWatermark() throws Exception {
        JSONObject result = new JSONObject(text(call("FileBrowsing",
                fileArgs(encoded("scan.jpg", "jpg bytes", 0), "\"key\":\"k\",\"watermark\":\"Alice 2026\""))));
        // The result echoes the watermark and names the decoded file, which the viewer is then
        // given.
        assertEquals("Alice 2026", result.getString("watermark"));
        assertEquals("jpg bytes", read(result.getString("fileName")));
        assertWebViewer(result.getString("fileName"), "Alice 2026");
    }

    private String browsed(File file) throws Exception {
        return new JSONObject(text(call("FileBrowsing", fileArgs(file, "\"key\":\"k\",\"watermark\":\"w\""))))
                .getString("fileName");
    }

    @Test
    public void fileBrowsingCopiesAPlainFileForTheAppAloneOrGivesAnErrorFile() throws Exception {
        File open = plain("open.gif", "gif bytes");
        String copy = browsed(open);
        assertNotEquals(open.getPath(), copy);
        assertEquals("gif bytes", read(copy));
        // The copy is readable, writable and runnable by its owner only.
        assertEquals(PosixFilePermissions.fromString("rwx------"), Files.getPosixFilePermissions(new File(copy).toPath()));

        // A folder exists but can't be copied. The error file is a document: an emulator's serial opens it without the X5 wait.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "android");
        // A folder passes the existence check but fails the copy, so the error file is returned
        // instead.
        assertEquals("file error!", read(browsed(folder.newFolder("folder.gif"))));

        assertError(errorText(101), call("FileBrowsing", "[{\"fileName\":\"\",\"key\":\"k\",\"watermark\":\"w\"}]"));
    }

    /** Another app's provider sharing one file, as a file manager or a mail app does. */
    public static class SharingProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets it before
         * setupContentProvider.
         */
        static File shared;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Any query answers with one row giving the shared file's name and size, under the
            // OpenableColumns names.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name", "_size"});
            cursor.addRow(new Object[] {shared.getName(), shared.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Any URI opens the one shared file, read-only.
            return ParcelFileDescriptor.open(shared, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void transRealPathResolvesFileAndContentUris() throws Exception {
        File file = plain("real.pdf", "pdf bytes");
        // A file URI resolves to the file's own path, with no copy made.
        assertEquals(file.getPath(), text(call("TransRealPath", "[\"" + Uri.fromFile(file) + "\"]")));

        SharingProvider.shared = file;
        Robolectric.setupContentProvider(SharingProvider.class, "com.example.share");
        String copy = text(call("TransRealPath", "[\"content://com.example.share/files/real.pdf\"]"));
        // A content URI is copied into the app's external cache dir.
        assertTrue(copy, copy.startsWith(activity.getExternalCacheDir().getPath()));
        assertEquals("pdf bytes", read(copy));

        // A file URI for a missing file and a content URI with no registered provider both give
        // 103.
        assertError(errorText(103), call("TransRealPath", "[\"" + Uri.fromFile(new File(folder.getRoot(), "none.pdf")) + "\"]"));
        assertError(errorText(103), call("TransRealPath", "[\"content://org.example.gone/files/a.pdf\"]"));
    }

    @Test
    public void getUriDataAnswersTheUriThatOpenedTheApp() throws Exception {
        // The ACTION_MAIN launch carries no data URI, so the answer is an empty string rather than
        // an error.
        assertEquals("", text(call("GetUriData", "[]")));

        Uri opened = Uri.parse("content://com.example.share/files/a.pdf");
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, opened)).setup();
        // Later calls go to the plug-in of this new activity.
        activity = controller.get();
        assertEquals(opened.toString(), text(call("GetUriData", "[]")));

        Uri later = Uri.parse("content://com.example.share/files/b.doc");
        // A new VIEW intent delivered to the running activity replaces the URI that GetUriData
        // reports.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, later));
        assertEquals(later.toString(), text(call("GetUriData", "[]")));
    }

    @Test
    public void guards() throws Exception {
        // An unknown action gives the message saying the action isn't defined in the Cordova
        // component's interface.
        assertError("cordova组件接口中没有定义指定的action操作。", call("Unknown", "[]"));

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once write access is denied, the action fails with the not-enough-permissions message,
        // and the plug-in asks for write access, then read access, in that order.
        assertError("组件运行环境权限不够。现检测读写权限。", call("DecodeFile", "[\"/a.pdf\"]"));
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
