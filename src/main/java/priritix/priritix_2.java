/*
 * Exposes a Cordova plugin that lets the web layer resolve external file paths, decrypt protected
 * files into a private temporary folder and open them in a native viewer. Every call to execute
 * first checks the two storage permissions, then lazily creates the shared application context and
 * SingleInstance helper before dispatching by action name. Decoding flows through
 * TransFileName_Path to map storage aliases onto real paths, then DecodeFileOping to produce the
 * decrypted copy, the original path or a placeholder error file, then showFile to choose between
 * the TBS-based and WebView-based viewer activities. Results return through CallbackContext with
 * keepCallback set, and the context, helper and RunSystem instance are static, so they outlive any
 * single plugin object.
 */
package priritix;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evterix.priritix.tbsactivity;
import com.evterix.priritix.webviewactivity;
import com.beldevio.edsfile.EDSFileOperation;
import com.beldevio.edsfile.Result;
import com.tencent.smtt.sdk.MimeTypeMap;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actions are matched as exact strings in execute; an unknown name gets an error callback and a
 * false return, so Cordova reports the action as not handled.
 */
public class priritix_2 extends CordovaPlugin {

    /**
     * Request codes passed to startActivityForResult by showFile; the two calls in this class both
     * pass FILE_SHOWFILE_PLUGIN.
     */
    public final static int FILE_SHOWFILE_PLUGIN    = 1;
    public final static int FILE_SHOWFILE_BROWER    = 2;
    public final static int FILE_SHOWFILE_SET    = 3;

    /**
     * Static, so Initcontext fills it once with the application context and every later plugin
     * instance reuses it instead of holding an activity reference.
     */
    private static Context m_Context = null;

    /**
     * Created lazily by showFile on first use and then kept for the life of the process.
     */
    private static RunSystem system = null;

    /**
     * Set once by Init; GetFileInfo uses it without calling Init itself and relies on execute
     * having run Init before dispatching.
     */
    private static SingleInstance singleInstance = null;
    private static AppInstance appInstance = null;
    private ProgressDialog pd;

    private Handler handler;


    /**
     * These reporting helpers catch any exception, so a failure to log or show a message cannot
     * interrupt the caller.
     */
    private void ShowErrorLog(String errmsg)
    {
        try {
            Log.i("errormsg", errmsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void ShowErrorOther(String errmsg)
    {
        try {
            Toast.makeText(cordova.getContext(), errmsg, Toast.LENGTH_SHORT).show();//第三个参数为显示时间长短
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows a dialog with a fixed title and one confirm button whose null listener just closes it;
     * any failure to build or show it is only printed.
     */
    private void ShowErrorDlg(String errmsg)
    {
        try {
            Context context = cordova.getContext();
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("标题")//设置对话框的标题
                    .setMessage(errmsg)//设置对话框的内容
                    //设置对话框的按钮
                    .setPositiveButton("确定", null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static final int REQUEST_CODE = 1024;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        ShowError("start execute");
        try {
            if(CheckPermission())
            {
                ShowError("CheckPermission end");
                Init();
                ShowError("Init start 20210521-10");
                //--------------------------字符串匹配方式 start---------------------------------------------------
                //GetUriData:获取指已经定义开始文件操作，例如是从外部打开的文件
                //TransRealPath：检测文件是否存在，存在的情况就将Content格式文件名称转换为真实路径名
                //FileBrowsing: 打开文件浏览器功能，方便给用户选择文件
                //GetFileInfo：获取指定文件信息
                //DecodeFileAndShow：先对指定加密的文件进行解密，返回值为解密后的文件名称。并显示指定文件；
                //DecodeFile：对指定加密的文件进行解密，返回值为解密后的文件名称；

                ShowError(action);
                if(action.equals("DecodeFileAndShow")) //显示指定文件 DecodeFileAndShow
                {
                    ShowError("DecodeFileAndShow start");
                    String optionVal = args.getString(0);
                    // An empty argument is replaced so DecodefileAndShow's non-empty check passes;
                    // "error" is not a file, so DecodeFileOping yields the placeholder error file
                    // and the viewer opens that instead of the call failing.
                    if(optionVal.length() == 0) optionVal = "error";
                    DecodefileAndShow(optionVal,callbackContext);
                    ShowError("DecodeFileAndShow end");
                    result = true;
                }
                else if(action.equals("DecodeFile"))
                {
                    ShowError("DecodeFile start");
                    // Unlike DecodeFileAndShow, an empty argument reaches Decodefile unchanged and
                    // is rejected there with an error callback.
                    Decodefile(args.getString(0),callbackContext);
                    ShowError("DecodeFile end");
                    result = true;
                }
                else if(action.equals("GetFileInfo"))
                {
                    ShowError("GetFileInfo start");
                    GetFileInfo(args,callbackContext);
                    ShowError("GetFileInfo end");
                    result = true;
                }
                else if(action.equals("FileBrowsing"))//调用浏览
                {
                    ShowError("FileBrowsing start");
                    FileBrowsing(args,callbackContext);
                    ShowError("FileBrowsing end");
                    result = true;
                }
                else if(action.equals("TransRealPath"))
                {
                    ShowError("TransRealPath start");
                    TransRealPath(args,callbackContext);
                    ShowError("TransRealPath end");
                    result = true;
                }
                else if(action.equals("GetUriData"))
                {
                    GetUriData(args,callbackContext);
                    result = true;
                }
                //----------------------------------------------------------------------------------------------
                else
                {
                    ShowError("没有定义指定的action操作");
                    callbackContext.error("cordova组件接口中没有定义指定的action操作。");
                }
            }
            else{
                ShowError("组件运行环境权限不够");
                callbackContext.error("组件运行环境权限不够。现检测读写权限。");
            }
        }
        catch (Exception e)
        {
            callbackContext.error("system catch。");//抛出异常错误
            e.printStackTrace();
        }
        ShowError("end execute");
        return result;
    }

    private   void GetStartOpenFileName(CallbackContext callbackContext)
    {
        PluginResult result = new PluginResult(PluginResult.Status.OK, "");
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
    private   void GetUriData(JSONArray args, CallbackContext callbackContext)
    {
        Initcontext();
        PluginResult result = singleInstance.GetUriData(args);
        // keepCallback leaves the JavaScript callback registered, so more results can still arrive
        // on the same callback id after this one.
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
    //判断文件是否以content//开头，如果是，则进行转换.
    private   void TransRealPath(JSONArray args, CallbackContext callbackContext)
    {
        Initcontext();
        PluginResult result = singleInstance.TransRealPath(args);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
    private   void FileBrowsing(JSONArray args, CallbackContext callbackContext)
    {
        Initcontext();
        PluginResult result = singleInstance.FileBrowsing(args,m_Context);
        // getStatus returns an int, hence the comparison with the enum's ordinal; only a
        // successful browse opens the viewer, but the result is sent in every case.
        if(result.getStatus() == PluginResult.Status.OK.ordinal())
        {
            String message = result.getMessage();
            try {
                // The OK message must be JSON holding fileName and watermark; a parse failure is
                // only printed, and the unchanged result is still sent below.
                JSONObject json = new JSONObject(message);
                String fileName = json.getString("fileName");
                String  watermark = json.getString("watermark");
                showFile(FILE_SHOWFILE_PLUGIN,fileName,watermark);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
    private   void GetFileInfo(JSONArray args, CallbackContext callbackContext)
    {
        PluginResult result = singleInstance.GetFileInfo(args);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }

    private  void GetStoreFilePath(CallbackContext callbackContext)
    {
        PluginResult result = new PluginResult(PluginResult.Status.OK, "");
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
    private  void SetStartOpenFileName(String fileName,CallbackContext callbackContext)
    {
        PluginResult result = new PluginResult(PluginResult.Status.OK);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
    /**
     * Both read and write must be granted. If either is missing, a request starts and false
     * returns at once without waiting for the user's answer; an exception during the check also
     * counts as not granted.
     */
    private boolean CheckPermission() {
        try {
            boolean WritePermission =  cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean ReadPermission =  cordova.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if(WritePermission && ReadPermission)
            {
                return true;
            }
            else{
                //需要申请读写权限时调用getPermission
                getPermission(0);
                return  false;
            }
        }catch (Exception e)
        {
            return false;
        }
    }
    private boolean CheckPermissionEx()
    {
        Context context = cordova.getContext();
        return false;
    }
    protected void getPermission(int requestCode) {
        // Only request code 0 asks for the two storage permissions; any other code does nothing.
        if (requestCode == 0) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            cordova.requestPermissions(this, requestCode, permissions);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // One denied entry is enough to log a denial. Granting only logs and does not rerun the
        // action that triggered the request.
        for(int r:grantResults)
        {
            if(r == PackageManager.PERMISSION_DENIED)
            {
                Log.i("Floatie", "Permission Denied");
                return;
            }
        }
        Log.i("Floatie", "Permission Granted");
    }
    private void ShowProgressDialog(Context mContext)
    {
        final ProgressDialog dialog=new ProgressDialog(mContext);
        dialog.setTitle("提示");
        dialog.setMessage("这是一个圆形进度条");
        dialog.show();
        // The dismiss runs on a background thread after 2900 ms; an interrupt during the sleep
        // skips it and leaves the dialog showing.
        Thread thread=new Thread(new Runnable()
        {//设置2.9秒之后进度条消失
            public  void run()
            {
                try
                {
                    Thread.sleep(2900);
                    dialog.dismiss();
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    String GetFileMimeType(String fileName)
    {
        // Returns "" when the name has no extension or the extension maps to no known type. The
        // name is URL-encoded before the extension is taken, and the extension is lowercased
        // before the lookup.
        String type = "";
        try{
            String fileUrl =  URLEncoder.encode(fileName, "UTF-8");
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
            if (!TextUtils.isEmpty(extension)) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                //未知扩展名时按空类型处理
                if (type == null) type = "";
            }
            Log.i("MIME", "类型为：" + type);
        }catch (UnsupportedEncodingException e)
        {
        }
        return type;
    }
    //tbs内核是否支持文件
    //tbs内核不支持图片
    private boolean IsSupportedByTbs(String fileName)
    {
        // Starts as supported and only ever switches to false. With a known MIME type, four image
        // types, HTML-like types and the STL type are excluded. Without one, the same families are
        // matched by extension, which also catches xml, mht and chm. For example "scan.png" maps
        // to image/png and goes to the WebView viewer, while a name with no dot yields empty type
        // and extension and stays supported.
        boolean supported = true;
        String fileType = GetFileMimeType(fileName);
        int tempLen = fileType.length();
        if (tempLen > 0) {
            fileType = fileType.toLowerCase();
            if (fileType.equals("image/jpeg")
                    || fileType.equals("image/png")
                    || fileType.equals("image/gif")
                    || fileType.equals("image/bmp")
            ) {
                supported = false;
            }

            if ( fileType.equals("text/html")
                    || fileType.equals("text/htm")
                    || fileType.equals("application/xhtml+xml")
                    || fileType.equals("application/vnd.ms-htmlhelp")

            ) {
                supported = false;
            }

            if ( fileType.equals("application/vnd.ms-pki.stl")  //stl文件以目前tbs功能内建不支持
            ) {
                supported = false;
            }
        }
        else
        {
            // Fallback when no MIME type was found: compares the raw extension, lowercased so that
            // "PHOTO.JPG" still matches jpg.
            fileType= getFileType(fileName).toLowerCase();
            if (fileType.equals("jpg")
                    || fileType.equals("jpeg")
                    || fileType.equals("png")
                    || fileType.equals("gif")
                    || fileType.equals("bmp")
            ) {
                supported = false;
            }

            if ( fileType.equals("html")
                    || fileType.equals("htm")
                    || fileType.equals("xml")
                    || fileType.equals("mht")
                    || fileType.equals("chm")
            ) {
                supported = false;
            }

            if ( fileType.equals("stl")  //以目前tbs功能内建不支持
            ) {
                supported = false;
            }
        }
        return supported;
    }

    /**
     * For supported files the TBS core is set up first. If it is not ready but the system check
     * passes, a worker polls CheckShowAssembly every 3 s up to 20 times, about 60 s at most, and
     * join makes the calling thread wait for that loop, so the launch below comes only after the
     * core is ready or the wait ends. If the system check fails, a toast shows but supported stays
     * true, so tbsactivity is still started. Unsupported types skip setup and open webviewactivity
     * with the same extras. The return value is always false.
     */
    private boolean showFile(int nType, String filePath,String watermark){
        CloseShowedFile();
        if(system == null) system  = RunSystem.getInstance();
        boolean supported = IsSupportedByTbs(filePath);
        Context context = cordova.getContext();
        if(supported) {
            system.InitShowAssembly(context, true);
            if (!system.CheckShowAssembly(context)) {
                if (system.CheckShowAssemblyWithSystem()) {
                    if (!system.CheckShowAssembly(context)) {
                        Toast.makeText(context, "显示插件检测中", Toast.LENGTH_SHORT).show();//第三个参数为显示时间长短
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                for (int index = 0; index < 20; ++index) {
                                    try {
                                        Thread.sleep(3000);

                                        // Breaking as soon as the core reports ready cuts the wait
                                        // short; an interrupt also stops the polling.
                                        if(system.CheckShowAssembly(context))
                                        {
                                            break;
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        break;
                                    }

                                }
                            }
                        });
                        thread.start();
                        try {
                            thread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(context, "此设备不支持浏览组件-2", Toast.LENGTH_SHORT).show();//第三个参数为显示时间长短
                }
            } else {

                int iver = QbSdk.getTbsSdkVersion();
            }
        }

        if(supported)
        {
            //启动文件浏览界面
            Intent intent = new Intent(m_Context, tbsactivity.class);

            intent.putExtra("filePath", filePath);
            intent.putExtra("watermark", watermark);

            // Registering this plugin as the result callback routes the viewer's result to
            // onActivityResult, with nType as the request code.
            cordova.setActivityResultCallback(this);
            cordova.startActivityForResult(this,intent,nType);
        }
        else
        {
            //启动文件浏览界面
            Intent intent = new Intent(m_Context, webviewactivity.class);

            intent.putExtra("filePath", filePath);
            intent.putExtra("watermark", watermark);

            cordova.setActivityResultCallback(this);
            cordova.startActivityForResult(this,intent,nType);
        }
        return false;
    }

    private  void Initcontext()
    {
        try {
            // Only the first call stores a context; later calls keep that one even after the
            // activity changes.
            if(m_Context == null)m_Context = cordova.getActivity().getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private  void Init()
    {
        Initcontext();
        try {
            // Must follow Initcontext, because SingleInstance.getInstance receives m_Context.
            if(singleInstance == null)singleInstance = SingleInstance.getInstance(m_Context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String TransOpenFileNameTotempFile(String fileName_old)
    {
        return TransFileName_Path(fileName_old);
    }


    //文件路径格式转换
    protected String TransFileName_Path(String oldName)
    {
        // An existing regular file is returned unchanged. Otherwise three known path aliases are
        // rewritten to storage paths, and each candidate is kept only if it exists: the second
        // alias overrides the first, and the raw-document alias returns at once. For example
        // "/document/raw:/storage/emulated/0/Download/a.pdf" becomes
        // "/storage/emulated/0/Download/a.pdf" when that file exists. If nothing matches, the
        // input comes back as given.
        File fileTest1 = new File(oldName);
        boolean fileIsExist1 = fileTest1.isFile();
        if(fileIsExist1 )
        {
            return oldName;
        }

        String firstPath = "/external/tencent/MicroMsg/Download/";
        String secondPath = "/storage/emulated/0/tencent/MicroMsg/Download/";

        String fileName_New = oldName;
        // replaceFirst reads the prefix as a regular expression and rewrites only its first
        // occurrence; a path without the prefix comes out unchanged.
        String newName1 = oldName.replaceFirst(firstPath,secondPath);
        File fileTest = new File(newName1);
        boolean fileIsExist = fileTest.isFile();
        if(fileIsExist)
        {
            fileName_New = newName1;
        }

        // Rechecks oldName, which at this point was found not to be a regular file, so the alias
        // below is normally tried.
        File fileTest2 = new File(oldName);
        boolean fileIsExist2 = fileTest2.isFile();
        if(!fileIsExist2)
        {
            firstPath = "/external_files/storage/emulated/0/Tencent/QQfile_recv/";
            secondPath = "/storage/emulated/0/Tencent/QQfile_recv/";
            String newName = oldName.replaceFirst(firstPath,secondPath);
            File fileTest3 = new File(newName);
            boolean fileIsExist3 = fileTest3.isFile();
            if(fileIsExist3)
            {
                fileName_New = newName;
            }
        }

        File fileTest4 = new File(oldName);
        boolean fileIsExist4 = fileTest4.isFile();
        if(!fileIsExist4)
        {
            firstPath = "/document/raw:/storage/emulated/0/";
            secondPath = "/storage/emulated/0/";
            String newName2 = oldName.replaceFirst(firstPath,secondPath);
            File fileTest3 = new File(newName2);
            boolean fileIsExist3 = fileTest3.isFile();
            if(fileIsExist3)
            {
                return newName2;
            }
        }

        return  fileName_New;
    }
    private static    String getPathFileName(String pathandname) {

        // Without a slash, lastIndexOf gives -1 and the whole string is returned; "/a/b/c.txt"
        // yields "c.txt".
        int start=pathandname.lastIndexOf("/");
        return pathandname.substring(start+1);

    }

    private  String GetExternFir_Path(String add)
    {
        Initcontext();
        // The argument names a subfolder of the app's external files directory, which the platform
        // creates on demand.
        File exterFileDir = m_Context.getExternalFilesDir(add);
        return exterFileDir.getPath();
    }
    private   void  CreatePath(String path)
    {
        // mkdir creates only the last level, so the parent must already exist; a failed mkdir is
        // ignored.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
    }
    public boolean SetPathRight(Context context, String path,boolean IsFile)
    {
        // Tries a single chmod 700 that checks the exit status, and falls back to
        // SetPathRight_Chmod only when that reports failure.
        return !SetPathRight_SetMode(context,path,IsFile) ?  SetPathRight_Chmod(context,path) : true;
    }

    private boolean SetFileRight_Chmod(String fileName)
    {
        // Success here means only that the process started and was waited for; chmod's exit status
        // is not read.
        boolean error = false;
        //700 仅本应用用户可读可写可执行
        try {
            String command = "chmod 700 " + fileName;
            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec(command);
            proc.waitFor();
            proc.destroy();
        } catch (IOException | InterruptedException e) {
            error = true;
            e.printStackTrace();
        }
        return !error;
    }

    private boolean SetPathRight_Chmod_Mode(Context context, String path,int index)
    {
        return SetFileRight_Chmod(path);
    }

    public boolean SetPathRight_Chmod(Context context, String path)
    {
        // Runs the chmod up to three times and stops at the first one that fails to run; true only
        // if all three complete.
        boolean error = !SetPathRight_Chmod_Mode(context,path,1);
        if(error)return false;
        error = !SetPathRight_Chmod_Mode(context,path,2);
        if(error)return false;
        return SetPathRight_Chmod_Mode(context,path,3);
    }


    public boolean SetPathRight_SetMode(Context context, String file,boolean fileIsFile)
    {
        // For a file the path must already exist. A directory is first created together with its
        // parents. True only when chmod exits with status 0, and any exception leaves the result
        // false.
        boolean changed = false;
        File mFolder = new File(file);
        if(fileIsFile)
        {
            if(!mFolder.exists())return false;
        }
        else
        {
            if (!mFolder.exists()) mFolder.mkdirs();
        }
        try {
            String command = "chmod 700 " + mFolder;

            Process p = Runtime.getRuntime().exec(command);
            int status = p.waitFor();
            changed = status == 0;
        } catch (Exception e) {}
        return changed;
    }


    private boolean IsVersionMore10()
    {
        // Compares only the major number: "10.0" gives 10 and returns false, "11" gives 11 and
        // returns true, so Android 10 itself counts as not newer.
        String release = Build.VERSION.RELEASE; //10.0
        String strTemp[] = release.split("\\.");
        int ver = Integer.valueOf(strTemp[0]);
        if(ver > 10)return true;
        return false;
    }
    public String getFilesPath(Context context) {
        // External files are used when storage is mounted or is built in; only removable storage
        // that is not mounted falls back to internal files.
        boolean isExternalStorageAvailable = "mounted".equals(Environment.getExternalStorageState());
        if(isExternalStorageAvailable || !Environment.isExternalStorageRemovable()) {
            return context.getExternalFilesDir(null).getPath();
        } else {
            return context.getFilesDir().getPath();
        }
    }


    /**
     * Walks two levels up from the app's external files directory. If both levels are existing
     * directories, Android 10 and older use a "com.android.systemui" folder there and newer
     * releases use getFilesPath; otherwise the ".Gstemp" external subfolder is used. The chosen
     * folder is created, and a chmod 700 is tried with any error ignored.
     */
    private  String CreateTempProgramPath()
    {
        String filesName = GetExternFir_Path("");
        File file = new File(filesName);
        String tempPath  = "";
        if (file.exists() && !file.isFile()) {
            filesName = file.getParent();
            File file1 = new File(filesName);
            if (file1.exists() && !file1.isFile()) {
                filesName = file1.getParent();
                if(!IsVersionMore10())
                    tempPath  = filesName + "/" + "com.android.systemui";
                else
                {
                    tempPath  = getFilesPath(m_Context);
                }
                CreatePath(tempPath);
            }
            else
            {
                tempPath  = GetExternFir_Path(".Gstemp");
            }
        }
        else
        {
            tempPath  = GetExternFir_Path(".Gstemp");
        }

        CreatePath(tempPath);
        Initcontext();
        try {
            SetPathRight(m_Context,tempPath,false);
        } catch (Exception e) {
        }
        return tempPath;
    }

    private   void  CreateDirectPath(String path)
    {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Returns the text after the last dot, or "" for empty input or no dot: "a.tar.gz" gives "gz"
     * and "name." gives "".
     */
    private  String getFileType(String FilesNames)
    {
        if(TextUtils.isEmpty(FilesNames))
        {
            return "";
        }
        else
        {
            int isSubscript = FilesNames.lastIndexOf('.');
            if(isSubscript > -1)
            {
                return FilesNames.substring(isSubscript + 1);
            }
            else
            {
                return "";
            }
        }
    }


    //创建临时文件
    public String CreateTempFileName(String fileName)
    {
        //获取临时路径，如果没有就创建
        CreateDirectPath(CreateTempProgramPath());
        String tempDir = CreateTempProgramPath() + "/GsFile";
        CreateDirectPath(tempDir);
        String tempName = getFileType(fileName);
        // Names are GS_ plus a 17-digit millisecond timestamp and the source extension, so
        // "report.docx" gives GS_ followed by the digits and ".docx". A source without an
        // extension ends in a bare dot, and two calls in the same millisecond build the same name.
        // Only the path is built; no file is created here.
        tempName = "GS_"+new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis())) + "." + tempName;
        String fileNames = tempDir + "/" + tempName;
        return fileNames;
    }
    //删除文件
    public  boolean deleteFile(String fileName) {
        File file = new File(fileName);
        // Only regular files are deleted; directories and missing paths return false.
        if (file.isFile() && file.exists()) {
            return file.delete();//删除单个文件

        }
        return false;
    }
    /**
     * Replaces any file at the path with the text "file error!" in the platform default charset,
     * then restricts its permissions; write and chmod failures are ignored, and the path is
     * returned either way.
     */
    public  String GetErrorFileName(String tempFileName)
    {
        String fileName = tempFileName;
        if(fileIsExists(fileName))
        {
            deleteFile(fileName);
        }
        File file = new File(fileName);
        FileOutputStream op = null;
        try {
            op = new FileOutputStream(file);
            op.write("file error!".getBytes());
            op.close();
        } catch (IOException e) {
        }

        try {
            Initcontext();
            SetPathRight(m_Context,fileName,true);
        } catch (Exception e) {
        }
        return fileName;
    }
    /**
     * Directories also count as existing; any exception, such as the one a null path raises,
     * counts as missing.
     */
    public boolean fileIsExists(String strFile)
    {
        File f;
        try{
            f=new File(strFile);
            if(!f.exists())
            {
                return false;
            }

        }
        catch (Exception e)
        {

            return false;
        }

        return true;
    }

    //得到临时文件
    public String CreateBaseErrorFileName()
    {
        // The placeholder has a fixed name in the cache directory and is written only when absent.
        // Callers use only its .txt extension, passing it to CreateTempFileName to get a fresh
        // name.
        Initcontext();
        String fileName =  m_Context.getCacheDir().toString() + "/" + "ErrorFileName" + ".txt";
        boolean Isfiles = fileIsExists(fileName);
        if(!Isfiles) {
            File file = new File(fileName);
            FileOutputStream op = null;
            try {
                op = new FileOutputStream(file);
                op.write("file error!".getBytes());
                op.close();
            } catch (IOException e) {
            }
        }
        return fileName;
    }

    /**
     * Four outcomes: an encrypted file that decodes gives the temp copy; a file that checks fine
     * but is not encrypted is returned as given; a failed decode, a failed check, an exception or
     * a missing input each give a fresh temp .txt holding "file error!". Callers therefore always
     * get a non-empty path and cannot take it as proof of success.
     */
    private String DecodeFileOping(String fileName_old){
        String fileName_New = "";
        if(fileIsExists(fileName_old)) {
            try {
                String tempName = CreateTempFileName(fileName_old);
                EDSFileOperation fileOperation=new EDSFileOperation();
                // The key is set on this instance before DecodeFile uses it; the encryption check
                // below is called on the class, not on this instance.
                fileOperation.SetKey(1384337904);
                Result result = EDSFileOperation.IsFileEncryptedAll(fileName_old);
                Boolean encrypted =false;
                // A null result leaves encrypted false and falls through to the error branch.
                if(result != null)  encrypted = result.Result_encrypted;
                if(result != null && result.result  && encrypted)
                {
                    Result re=fileOperation.DecodeFile(fileName_old,tempName);
                    if(!re.result){
                        tempName=CreateTempFileName(CreateBaseErrorFileName());
                        GetErrorFileName(tempName);
                    }
                    fileName_New = tempName;
                }
                else if(result != null && result.result )
                {
                    fileName_New = fileName_old;
                }
                else
                {
                    fileName_New = CreateTempFileName(CreateBaseErrorFileName());
                    GetErrorFileName(fileName_New);
                }
            }
            catch (Exception e) {
                fileName_New = CreateTempFileName(CreateBaseErrorFileName());
                GetErrorFileName(fileName_New);
            }
        }
        else {
            fileName_New = CreateTempFileName(CreateBaseErrorFileName());
            GetErrorFileName(fileName_New);
        }
        return fileName_New;
    }

    private void Decodefile(String preOpenfileName,CallbackContext callbackContext)
    {
        // Resolves aliases and decodes, then returns the resulting path as the OK message without
        // opening it; null or empty input gets an error callback.
        if (preOpenfileName != null && preOpenfileName.length() > 0) {
            String  fileName_old = preOpenfileName;
            fileName_old = TransOpenFileNameTotempFile(fileName_old);
            fileName_old = DecodeFileOping(fileName_old);
            PluginResult result = new PluginResult(PluginResult.Status.OK, fileName_old);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }
    private void DecodefileAndShow(String preOpenfileName,CallbackContext callbackContext)
    {
        if (preOpenfileName != null && preOpenfileName.length() > 0) {
            String  fileName_old = preOpenfileName;
            fileName_old = TransOpenFileNameTotempFile(fileName_old);
            fileName_old = DecodeFileOping(fileName_old);
            // Sends a fixed "watermark" string, unlike FileBrowsing, which takes the watermark
            // from the helper's JSON.
            String watermark = "watermark";
            // The viewer launch is requested before the result is sent, so the web side gets the
            // path after the activity start has already begun.
            showFile(FILE_SHOWFILE_PLUGIN,fileName_old,watermark);
            PluginResult result = new PluginResult(PluginResult.Status.OK, fileName_old);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }
    //从外部打开的文件：启动应用的 Intent 和之后收到的新 Intent 的数据 URI，供 GetUriData 返回
    @Override
    protected void pluginInitialize() {
        onNewIntent(cordova.getActivity().getIntent());
    }
    @Override
    public void onNewIntent(Intent intent) {
        // Init makes sure singleInstance exists, because this runs from pluginInitialize before
        // any execute call; a missing data URI is stored as "".
        Init();
        String uriData = intent.getDataString();
        singleInstance.SetUriData_Intent(uriData == null ? "" : uriData);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
    private  void ShowError(String erro)
    {
    }
    private void CloseShowedFile()
    {
    }
}
