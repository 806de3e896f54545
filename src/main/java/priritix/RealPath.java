/*
 * Turns an Android content or file URI into a path on the device's file system, whether the URI
 * comes as text or from an Intent's data, and also offers small file-copy and path-prefix helpers.
 * GetFileRealPath_App and GetFileRealPath_String call Init to set the shared static AppInstance,
 * then pass the URI to GetFileRealPath_Uri. That method runs numbered strategies through
 * GetFileRealPath_Uri_Type in a fixed order and stops at the first non-empty result. Each
 * candidate is kept only if appInstance.fileIsExists accepts it. The strategies range from
 * decoding the URI path and querying the provider's _data or path columns to rebuilding paths
 * under external storage, and the first one copies the content into the app's external cache.
 */
package priritix;

import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.tencent.smtt.utils.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.cordova.LOG;

public class RealPath {
    /**
     * Set by IsRightPath_Android11 to the external cache path; being static, it holds whatever the
     * last call from any instance wrote.
     */
    static String CurrentAppPath = "";
    /**
     * Shared by all instances and filled lazily by Init; GetFileRealPath_Uri_Type dereferences it,
     * so Init must run before any resolution.
     */
    private static AppInstance appInstance;

    // Tries each resolution strategy in turn until one yields a path.
    private String GetFileRealPath_Uri(Context context, Uri uri) {
        String path = GetFileRealPath_Uri_Type(context, uri, 7);
        if (path.length() == 0) {
            path = GetFileRealPath_Uri_Type(context, uri, 1);
        } else {
            return path;
        }
        if (path.length() == 0) {
            path = GetFileRealPath_Uri_Type(context, uri, 6);
        } else {
            return path;
        }
        if (path.length() == 0) {
            path = GetFileRealPath_Uri_Type(context, uri, 5);
        } else {
            return path;
        }
        if (path.length() == 0) {
            path = GetFileRealPath_Uri_Type(context, uri, 2);
        } else {
            return path;
        }
        if (path.length() == 0) {
            path = GetFileRealPath_Uri_Type(context, uri, 3);
        } else {
            return path;
        }
        if (path.length() == 0) {
            // Strategy 4 is the last resort, and its result is returned whether empty or not.
            return GetFileRealPath_Uri_Type(context, uri, 4);
        }
        return path;
    }

    /**
     * Returns the URI's decoded path component, which for a file URI is the file path itself; for
     * a content URI it is the path after the authority.
     */
    private String GetFileRealPath_Uri_Type1(Context context, Uri uri) {
        String encodedPath = uri != null ? uri.getEncodedPath() : null;
        return Uri.decode(encodedPath);
    }

    private String GetFileRealPath_Uri_Type2(Context context, Uri uri) {
        return getFPUriToPath(context, uri);
    }

    // Resolves a FileProvider URI through the provider's path strategy via reflection.
    private String getFPUriToPath(Context context, Uri uri) {
        try {
            // Lists the installed packages with their providers, to find the provider whose
            // authority matches the URI.
            List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (installedPackages != null) {
                String name = FileProvider.class.getName();
                for (PackageInfo packageInfo : installedPackages) {
                    ProviderInfo[] providerInfoArr = packageInfo.providers;
                    if (providerInfoArr != null) {
                        int length = providerInfoArr.length;
                        int i = 0;
                        while (true) {
                            if (i >= length) {
                                break;
                            }
                            ProviderInfo providerInfo = providerInfoArr[i];
                            // On an authority match the reflective lookup is tried once for this
                            // package, and the break below stops scanning that package's other
                            // providers whether or not a file came back; later packages are still
                            // scanned.
                            if (uri.getAuthority().equals(providerInfo.authority)) {
                                try {
                                    // getPathStrategy and the nested PathStrategy.getFileForUri
                                    // are reached through getDeclaredMethod plus setAccessible;
                                    // the null receiver passed to invoke relies on getPathStrategy
                                    // being static.
                                    Method getPathStrategy = FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
                                    getPathStrategy.setAccessible(true);
                                    Object pathStrategy = getPathStrategy.invoke(null, context, uri.getAuthority());
                                    if (pathStrategy != null) {
                                        Method getFileForUri = Class.forName(name + "$PathStrategy").getDeclaredMethod("getFileForUri", Uri.class);
                                        getFileForUri.setAccessible(true);
                                        Object file = getFileForUri.invoke(pathStrategy, uri);
                                        if (file instanceof File) {
                                            // The absolute path is escaped by replace before it is
                                            // returned.
                                            return replace(((File) file).getAbsolutePath());
                                        }
                                    }
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                break;
                            } else {
                                i++;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any other failure, such as a URI without an authority making equals throw, ends the
            // search with an empty result.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Percent-escapes %, #, & and ?. The % is handled first so the escapes added afterwards are
     * not escaped again: a#b%c becomes a#b%25c, then a%23b%25c.
     */
    private String replace(String path) {
        if (path.contains("%")) {
            path = path.replace("%", "%25");
        }
        if (path.contains("#")) {
            path = path.replace("#", "%23");
        }
        if (path.contains("&")) {
            path = path.replace("&", "%26");
        }
        if (path.contains("?")) {
            return path.replace("?", "%3F");
        }
        return path;
    }

    private String GetFileRealPath_Uri_Type3(Context context, Uri uri) {
        String pathFromUri = getPathFromUri(context, uri);
        return pathFromUri == null ? "" : pathFromUri;
    }

    /**
     * A null URI gives empty rather than null; other failures inside are caught at the end and
     * mostly give empty.
     */
    private static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        // Set once the downloads provider is queried; a failure there falls back to copying the content.
        boolean isDownloadQuery = false;
        try {
            boolean belowKitKat = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
            // Plain content and file URIs, and every URI before KitKat, skip the document-provider
            // branches: content reads the provider's _data column, file uses the URI path, and any
            // other scheme yields empty.
            if (belowKitKat || !DocumentsContract.isDocumentUri(context, uri)) {
                String scheme = uri.getScheme();
                String path = "";
                if ("content".equals(scheme)) {
                    path = queryAbsolutePath(context, uri);
                } else if ("file".equals(scheme)) {
                    path = uri.getPath();
                }
                return path;
            }
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Document ids look like volume:relative path, so primary:Download/a.pdf becomes
                // the external storage directory plus /Download/a.pdf, and any other volume id
                // becomes /storage/ followed by that id and the relative path. An id without a
                // colon makes split[1] throw, and the catch turns that into empty.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                if ("primary".equals(type)) {
                    return Environment.getExternalStorageDirectory().getAbsolutePath().concat("/").concat(split[1]);
                }
                return "/storage/".concat(type).concat("/").concat(split[1]);
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                // A raw: id already carries the file path after the prefix.
                if (documentId.startsWith("raw:")) {
                    return documentId.replaceFirst("raw:", "");
                }
                // Set before parsing, so a non-numeric id, whose NumberFormatException lands in
                // the catch, still falls back to copying the content.
                isDownloadQuery = true;
                return queryAbsolutePath(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId)));
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Media ids look like type:row; for example image:42 queries row 42 of the
                // external images table, and types other than image, video and audio give empty.
                String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                String type = split2[0];
                Uri contentUri;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if (!"audio".equals(type)) {
                    return "";
                } else {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return queryAbsolutePath(context, ContentUris.withAppendedId(contentUri, Long.parseLong(split2[1])));
            } else {
                return "";
            }
        } catch (Exception e) {
            LOG.e("trans", "Uncaught exception from plugin", e);
            // Only the downloads branch gets the copy fallback, and only for content URIs; every
            // other failure returns empty.
            if (isDownloadQuery) {
                return !"content".equalsIgnoreCase(uri.getScheme()) ? "" : TransFileProviderFile(context, uri);
            }
            return "";
        }
    }

    /**
     * Creates a single directory level with mkdir, so the parent must already exist; a failure is
     * not reported.
     */
    private static void CreatePath(String path) {
        File file = new File(path);
        if (file.exists()) {
            return;
        }
        file.mkdir();
    }

    /**
     * Compares canonical paths so that .. segments and symbolic links are resolved first, and
     * requires a separator after the base so /a/bc does not count as inside /a/b. An IOException
     * during canonicalization counts as outside.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes only regular files; returns false for directories or missing paths.
     */
    private static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    // Copies the content behind the URI into a timestamped folder in the external cache.
    private static String TransFileProviderFile(Context context, Uri uri) {
        ParcelFileDescriptor descriptor;
        try {
            // The descriptor is opened first; if the provider cannot open it, the copy is
            // abandoned with an empty result before any folder is created.
            descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        Cursor query = context.getContentResolver().query(uri, null, null, null, null);
        query.moveToFirst();
        // The display name from the first row of the provider's metadata names the copy.
        String displayName = query.getString(query.getColumnIndex("_display_name"));
        query.getString(query.getColumnIndex("_size"));
        query.close();
        if (displayName != null) {
            // Keeps only the last path component, so a name such as dir/a.pdf becomes a.pdf.
            displayName = new File(displayName).getName();
        }
        context.getContentResolver().getType(uri);
        String cacheDir = context.getExternalCacheDir().getPath() + "/FPdF";
        CreatePath(cacheDir);
        Date date = new Date(System.currentTimeMillis());
        // Each call gets a subfolder named by the current time to the second in yyyyMMddHHmmss
        // form, so two copies made in the same second share it.
        String timeDir = cacheDir + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(date);
        CreatePath(timeDir);
        String targetPath = timeDir + "/" + displayName;
        // Removes an earlier copy with the same name from that second before writing; a null
        // display name yields a file named null by string concatenation.
        deleteFile(targetPath);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(targetPath);
            FileInputStream fileInputStream = new FileInputStream(descriptor.getFileDescriptor());
            // Copies in 100 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[102400];
            try {
                fileInputStream.getChannel().size();
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                fileInputStream.close();
                fileOutputStream.flush();
                // Flushes and syncs to storage before closing, so the file is complete on disk
                // when its path is returned.
                fileOutputStream.getFD().sync();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Any I/O failure returns empty, and a partly written file may stay in the cache
                // folder.
                targetPath = "";
            }
        } catch (IOException e) {
            e.printStackTrace();
            targetPath = "";
        }
        try {
            // The descriptor is closed whether the copy succeeded or failed.
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return targetPath;
    }

    /**
     * Returns the _data column of the first row matching the selection, or null when there is no
     * cursor or no row; the cursor is closed in every case, and a missing column throws from
     * getColumnIndexOrThrow.
     */
    private static String getDataColumn_content(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads _data from the first row of a query for all columns without a selection. A missing
     * column makes getColumnIndex return -1 so the read throws; that is caught and the result is
     * null.
     */
    private static String getDataColumn_content1(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor query = context.getContentResolver().query(uri, null, null, null, null);
        if (query == null) {
            return null;
        }
        String data = null;
        if (query.moveToFirst()) {
            try {
                data = query.getString(query.getColumnIndex("_data"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        query.close();
        return data;
    }

    /**
     * Same query and result rules as getDataColumn_content.
     */
    private static String getDataColumn2(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Never returns null: no cursor, no row, a null _data value or any exception all give empty,
     * which is the value the callers in getPathFromUri test for. The cursor is closed in finally.
     */
    private static String queryAbsolutePath(Context context, Uri uri) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                if (path == null) {
                    return "";
                }
                return path;
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns empty whenever it does not throw.
     */
    private String getFilePathByUri(Context context, Uri uri) {
        Cursor query = context.getContentResolver().query(uri, null, null, null, null);
        query.moveToNext();
        query.getString(query.getColumnIndex("_display_name"));
        query.getString(query.getColumnIndex("_size"));
        try {
            context.getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("MainActivity", "File not found.");
        }
        return "";
    }

    /**
     * Uses the same provider lookup as getFPUriToPath but returns the unescaped absolute path, and
     * only reflection exceptions are caught, so others reach the caller. The break leaves only the
     * current package, so a later package with the same authority would overwrite path.
     */
    private String getFilePathByUriex(Context context, Uri uri) {
        String path = "";
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (installedPackages != null) {
            String name = FileProvider.class.getName();
            for (PackageInfo packageInfo : installedPackages) {
                ProviderInfo[] providerInfoArr = packageInfo.providers;
                if (providerInfoArr != null) {
                    for (ProviderInfo providerInfo : providerInfoArr) {
                        if (uri.getAuthority().equals(providerInfo.authority)) {
                            try {
                                Method getPathStrategy = FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
                                getPathStrategy.setAccessible(true);
                                Object pathStrategy = getPathStrategy.invoke(null, context, uri.getAuthority());
                                if (pathStrategy != null) {
                                    Method getFileForUri = Class.forName(name + "$PathStrategy").getDeclaredMethod("getFileForUri", Uri.class);
                                    getFileForUri.setAccessible(true);
                                    Object file = getFileForUri.invoke(pathStrategy, uri);
                                    if (file instanceof File) {
                                        path = ((File) file).getAbsolutePath();
                                    }
                                }
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }
        }
        return path;
    }

    private String GetFileRealPath_Uri_Type7(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // Only content URIs are copied; other schemes return empty so the next strategy runs.
        return "content".equals(scheme) ? TransFileProviderFile(context, uri) : "";
    }

    private String GetFileRealPath_Uri_Type4(Context context, Uri uri) {
        String path = "";
        String scheme = uri.getScheme();
        if ("content".equals(scheme)) {
            List<String> pathSegments = uri.getPathSegments();
            String firstSegment = "";
            if (pathSegments.size() > 0) {
                firstSegment = pathSegments.get(0);
            }
            if (firstSegment.equalsIgnoreCase("external") || firstSegment.equalsIgnoreCase("external_files")
                    || firstSegment.equalsIgnoreCase("extfiles")) {
                String root = Environment.getExternalStorageDirectory().getPath();
                path = root;
                for (int i = 1; i < pathSegments.size(); i++) {
                    String segment = pathSegments.get(i);
                    // Empty segments are skipped, so doubled slashes add nothing.
                    if (segment.length() > 0) {
                        path = path + "/" + segment;
                    }
                }
                // Rejects results that escape the storage root; for example, segments .., .. and
                // etc resolve outside it and give empty.
                if (!isInsideFolder(root, path)) {
                    path = "";
                }
            }
        }
        return path;
    }

    /**
     * Prints the id and display name of every contact to standard output; returns nothing.
     */
    private void fetchAllContacts(Context context) {
        Cursor query = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        query.getCount();
        while (query.moveToNext()) {
            System.out.println(query.getString(query.getColumnIndex("_id")));
            System.out.println(query.getString(query.getColumnIndex("display_name")));
        }
        query.close();
    }

    private String GetFileRealPath_Uri_Type6(Context context, Uri uri) {
        String scheme = uri.getScheme();
        String path = "";
        if ("content".equals(scheme)) {
            // The client is acquired for the bare authority so the query goes straight to that
            // provider; a null client means no such provider is available.
            Uri authorityUri = Uri.parse("content://" + uri.getEncodedAuthority());
            ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(authorityUri);
            if (client == null) {
                return "";
            }
            Cursor cursor = null;
            try {
                cursor = client.query(uri, null, null, null, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // A RemoteException leaves cursor null; the client is released here because this
            // return lies outside the try whose finally releases it.
            if (cursor == null) {
                client.release();
                return "";
            }
            int columnCount = cursor.getColumnCount();
            try {
                // The moveToFirst result is not checked; with no rows getString throws and the
                // catch returns the empty path.
                cursor.moveToFirst();
                for (int i = 0; i < columnCount; i++) {
                    String columnName = cursor.getColumnName(i);
                    String value = cursor.getString(cursor.getColumnIndex(columnName));
                    // Takes the value of a column named path in any letter case; if several match,
                    // the last one wins.
                    if (columnName.equalsIgnoreCase("path")) {
                        path = value;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                return path;
            } catch (Exception e) {
                e.printStackTrace();
                return path;
            } finally {
                // Releases the client on both the normal and the exception return.
                client.release();
            }
        }
        return "";
    }

    private String GetFileRealPath_Uri_Type5(Context context, Uri uri) {
        String path = "";
        String schemeSpecificPart = uri.getSchemeSpecificPart();
        List<String> pathSegments = uri.getPathSegments();
        String firstSegment = pathSegments.size() > 0 ? pathSegments.get(0) : "";
        if (firstSegment.equalsIgnoreCase("external_files")) {
            String root = Environment.getExternalStorageDirectory().getPath();
            path = root;
            // The URI may already repeat the storage root after "external_files"; skip those segments.
            if (schemeSpecificPart.indexOf("/external_files" + path + "/", 0) != -1) {
                for (int i = 4; i < pathSegments.size(); i++) {
                    String segment = pathSegments.get(i);
                    if (segment.length() > 0) {
                        path = path + "/" + segment;
                    }
                }
            } else {
                // Otherwise every segment after external_files is appended to the root, as in
                // strategy 4.
                for (int i = 1; i < pathSegments.size(); i++) {
                    String segment = pathSegments.get(i);
                    if (segment.length() > 0) {
                        path = path + "/" + segment;
                    }
                }
            }
            // Same containment check as in strategy 4.
            if (!isInsideFolder(root, path)) {
                path = "";
            }
        }
        return path;
    }

    /**
     * Dispatches on type 1 to 7; any other number yields empty.
     */
    private String GetFileRealPath_Uri_Type(Context context, Uri uri, int type) {
        String path = "";
        if (type == 1) {
            path = GetFileRealPath_Uri_Type1(context, uri);
        }
        if (type == 2) {
            path = GetFileRealPath_Uri_Type2(context, uri);
        }
        if (type == 3) {
            path = GetFileRealPath_Uri_Type3(context, uri);
        }
        if (type == 4) {
            path = GetFileRealPath_Uri_Type4(context, uri);
        }
        if (type == 5) {
            path = GetFileRealPath_Uri_Type5(context, uri);
        }
        if (type == 6) {
            path = GetFileRealPath_Uri_Type6(context, uri);
        }
        if (type == 7) {
            path = GetFileRealPath_Uri_Type7(context, uri);
        }
        // A non-empty candidate is dropped unless appInstance.fileIsExists returns true, which
        // makes GetFileRealPath_Uri move on to the next strategy.
        if (path.length() > 0 && !appInstance.fileIsExists(path)) {
            return "";
        }
        return path;
    }

    /**
     * Fetches the AppInstance only once; later calls leave the static field alone.
     */
    private void Init() {
        if (appInstance == null) {
            appInstance = AppInstance.getInstance();
        }
    }

    public String GetFileRealPath_App(Context context, Intent intent) {
        // Init runs before the null check so appInstance is set even when resolution is skipped;
        // the intent itself must not be null, and an intent without data gives empty.
        Init();
        if (context == null) {
            return "";
        }
        Uri data = intent.getData();
        if (data == null) {
            return "";
        }
        return GetFileRealPath_Uri(context, data);
    }

    public boolean findLeft(String text, String prefix) {
        // Case-insensitive prefix test; a text shorter than the prefix returns false instead of
        // letting substring throw. For example, findLeft("/Storage/Emulated/0/x",
        // "/storage/emulated/0") is true.
        if (text.length() >= prefix.length() && text.toLowerCase().substring(0, prefix.length()).equals(prefix.toLowerCase())) {
            return true;
        }
        return false;
    }

    public boolean IsRightPath_Android11(Context context, String path) {
        // True for paths under Android/data or Android/obb on /storage/emulated/0 that are not
        // under this app's external cache. A path in another package's Android/data folder passes,
        // while a copy made by TransFileProviderFile does not; each call also refreshes
        // CurrentAppPath.
        boolean inAndroidData = findLeft(path, "/storage/emulated/0/Android/data");
        boolean inAndroidObb = findLeft(path, "/storage/emulated/0/Android/obb");
        CurrentAppPath = context.getExternalCacheDir().getPath();
        boolean inAppCache = findLeft(path, CurrentAppPath);
        return (inAndroidData || inAndroidObb) && !inAppCache;
    }

    public boolean CopyFileToPath(Context context, String sourcePath, String targetPath, boolean deleteSource) {
        try {
            // Opens the target first, so it is created or truncated even when the source then
            // fails to open; any IOException gives false.
            FileOutputStream fileOutputStream = new FileOutputStream(targetPath);
            FileInputStream fileInputStream = new FileInputStream(sourcePath);
            byte[] buffer = new byte[1024];
            // Copies 1 KB at a time until read reports end of stream.
            for (int read = fileInputStream.read(buffer); read > 0; read = fileInputStream.read(buffer)) {
                fileOutputStream.write(buffer, 0, read);
            }
            fileInputStream.close();
            fileOutputStream.close();
            // The source is deleted afterwards, yet true is returned whether or not that deletion
            // worked.
            if (deleteSource) {
                deleteFile(sourcePath);
                return true;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getsmallFileName(String path) {
        // Returns the text after the last slash: /a/b.txt gives b.txt, while a name with no slash
        // or with a trailing slash gives empty.
        int lastIndexOf = path.lastIndexOf("/");
        return lastIndexOf != -1 ? path.substring(lastIndexOf + 1) : "";
    }

    public boolean IsVersionMore10() {
        // Compares only the major number of the release string: 11 or 12 give true, 10 or 8.1.0
        // give false, and a first part that is not a plain integer makes parseInt throw.
        String[] split = Build.VERSION.RELEASE.split("\\.");
        if (Integer.parseInt(split[0]) > 10) {
            return true;
        }
        return false;
    }

    public String CopyFileTo(Context context, String sourcePath, String targetPath) {
        Init();
        // Returns the target path on success and empty on failure; the source file is always kept.
        if (!CopyFileToPath(context, sourcePath, targetPath, false)) {
            return "";
        }
        return targetPath;
    }

    public String GetFileRealPath_String(Context context, String uriString) {
        Init();
        if (context == null) {
            return "";
        }
        // The parsed URI goes through the same strategy chain as GetFileRealPath_App.
        Uri uri = Uri.parse(uriString);
        if (uri == null) {
            return "";
        }
        return GetFileRealPath_Uri(context, uri);
    }
}
