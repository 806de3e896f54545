/*
 * Resolves file paths handed over by other apps, copies or moves those files into app-owned
 * storage, checks and decrypts them through one shared EDSFileOperation, and wraps the outcomes in
 * Cordova PluginResult objects. The PluginResult-returning methods read a JSONArray argument, call
 * the file helpers, and turn failures into error text through AppInstance error codes. Keys arrive
 * as Base64 AES-CFB text: CalcKey decrypts them and keeps the text after the "&#" separator. That
 * text is parsed as an Integer and set on the shared EDSFileOperation before each query or decode.
 * Shared state lives in the singleton or in statics: the Context, the cached storage directory,
 * the intent URI string, and the single EDSFileOperation whose key each call overwrites.
 */
package priritix;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.beldevio.edsfile.EDSFileOperation;
import com.beldevio.edsfile.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance obtained through getInstance; the constructor is private.
 */
public class SingleInstance {

    /**
     * Volatile so the double-checked locking in getInstance never exposes a half-built instance to
     * another thread.
     */
    private static volatile SingleInstance m_SingleInstance = null;
    /**
     * Static, so ClearInfo affects every caller; when null, Initcontext refills it from the
     * Cordova activity.
     */
    private static Context m_Context = null;
    static private AppInstance appInstance = null;
    /**
     * Cached storage directory; an empty string means it has not been computed yet, and
     * GetStoreFilePath(true) forces a recompute.
     */
    private String m_StoreFilePath = "";
    /**
     * Raw text stored by SetUriData_Intent and returned unchanged by GetUriData.
     */
    private String m_UriData_Intent = "";
    private String m_StartOpenFileName = null;
    private CordovaInterface m_cordova;

    /**
     * Created lazily and reused; each operation sets its key right before querying, so the key
     * from a previous call never carries over.
     */
    private EDSFileOperation m_FileOperation = null;

    /*清空信息*/
    void ClearInfo() {
        // Clears only the context and the cached path; the singleton itself stays, so a later
        // getInstance call keeps this object with a null context until Initcontext runs.
        m_Context = null;
        m_StoreFilePath = "";
    }
    private SingleInstance(Context context) {
        m_Context = context;
    }

    private EDSFileOperation GetEdsFileOperation(){
        if(m_FileOperation == null){
            m_FileOperation = new EDSFileOperation();
        }
        return m_FileOperation;
    }
    public void SetUriData_Intent(String UriData_Intent){
        m_UriData_Intent = UriData_Intent;
    }
    public String GetUriData_Intent(){
        return m_UriData_Intent;
    }
    /**
     * "none" returns the parameter as is, "aes-256-cfb" decrypts it and keeps the text after the
     * first "&#", and any other type returns "". The separator must sit after index 0 with at
     * least one character behind it. For example "ab&#123" gives pos 2, and since 2 < 5 the key is
     * "123". "&#123" (pos 0) or "ab&#" (nothing after) both give "".
     */
    private String CalcKey(String encryptType,String paramStr){
        String key = "";
        if(encryptType.equals("none"))
        {
            key = paramStr;
        }
        if(encryptType.equals("aes-256-cfb"))
        {
            try {
                // The secret's bytes are used directly as the AES key, so its byte length must be
                // 16, 24 or 32; any other length makes cipher setup throw, and the caller then
                // gets "".
                String enc = decrypt_CFB256(paramStr, "AES_256_KEY_PLACEHOLDER");       // AES 解密
                if(enc.length() > 0)
                {
                    int pos = enc.indexOf("&#");         // 获取 分隔符 位置
                    // 如果有效则截取 有效字符串,取出密钥
                    if((pos > 0) && (pos < enc.length()-2))
                    {
                        key = enc.substring(pos + 2);
                    }
                }
            } catch(Exception e){
                key = "";
            }
        }
        return key;
    }

    /**
     * Base64-decodes the input, then decrypts it with AES in CFB mode under a fresh 16-byte IV
     * array. CFB needs no padding, so the plaintext is as long as the ciphertext; the bytes are
     * turned into a String with the platform default charset. Any failure (bad Base64, bad key
     * length, cipher error) prints to stderr and returns "".
     */
    public static String decrypt_CFB256(String value,String encry_sec) {
        try {
            byte[] keyBytes = encry_sec.getBytes();
            byte[] ivbyte = new byte[16];
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");//AES是加密方式
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");// "算法/模式/补码方式"
            IvParameterSpec iv = new IvParameterSpec(ivbyte);
            if(ivbyte.length != 16){return "";}
            byte[] encrypted = Base64.decode(value.getBytes(), Base64.DEFAULT);//先用base64解密
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] original = cipher.doFinal(encrypted);//解密
            String originalString = new String(original);

            return originalString;
        }catch(Exception e) {
            System.err.println("Caught Exception: " + e.getMessage());
            return "";
        }
    }

    /**
     * Fetches the AppInstance once; every error-code helper calls this first, so they work even if
     * nothing else initialised it.
     */
    void Init(){
        if(appInstance == null){
            appInstance = AppInstance.getInstance();
        }
    }
    public void SetErrorCode(int ErrorCode){
        Init();
        appInstance.SetErrorCode(ErrorCode);
    }
    public int GetErrorCode() {
        Init();
        return appInstance.GetErrorCode();
    }


    /**
     * Double-checked locking: the context argument is used only by the call that creates the
     * instance, and later calls ignore it.
     */
    public static SingleInstance getInstance(Context context){
        if(m_SingleInstance == null){
            synchronized (SingleInstance.class) {
                if(m_SingleInstance == null){
                    m_SingleInstance = new SingleInstance(context);
                }
            }
        }
        return m_SingleInstance;
    }

    public Context GetContext(){
        return m_Context;
    }

    /**
     * mkdir creates only the last path element, so the parent must already exist; the result of
     * mkdir is not checked.
     */
    private void CreateDirectPath(String strPathName) {
        File f = new File(strPathName);
        if (f.exists() == false) {
            f.mkdir();
        }
    }

    public String GetStartOpenFileName() {
        return m_StartOpenFileName;
    }

    public void SetStartOpenFileName(String StartOpenFileName) {
        m_StartOpenFileName = StartOpenFileName;
    }

    /**
     * Returns "<external files dir>/edsfiles" and caches it; passing true discards the cache
     * first. The directory is not created here, so callers run CreateDirectPath on it.
     */
    public String GetStoreFilePath(boolean change) {
        //保存文件目录
        if (change) {
            m_StoreFilePath = "";
        }
        if (m_StoreFilePath.length() == 0) {

            String path_temp = GetContext().getExternalFilesDir("").getAbsolutePath();

            if (path_temp.length() > 0) {
                m_StoreFilePath = path_temp + "/edsfiles";
            }
        }
        return m_StoreFilePath;
    }

    /**
     * 判断文件是否存在
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);

            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    /*  设置权限*/
    public boolean SetPathRight(Context context, String strFile, boolean bChild){
        boolean bRet = SetPathRight_SetMode(context,strFile,bChild);
        if(!bRet){
            bRet = SetPathRight_Chmod(context,strFile);
        }
        return bRet;
    }
    /**
     * Runs "chmod 700" (owner-only access) and reports true once the process has been started and
     * waited for, whatever exit status it returned; only an IOException or interruption gives
     * false.
     */
    private boolean SetFileRight_Chmod(final String filePath){
        boolean error = true;
        try {
            String[] command = {"chmod", "700", filePath};
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(command);
            process.waitFor();
            process.destroy();
            error = false;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        if(error){
            return false;
        }else{
            return true;
        }

    }
    private boolean SetPathRight_Chmod_Mode(Context context, String strFile, int iTimes){
        boolean bRet = SetFileRight_Chmod(strFile);
        return bRet;
    }
    /**
     * Three attempts in a row, stopping at the first one that reports true.
     */
    public boolean SetPathRight_Chmod(Context context, String strFile){
        boolean bRet = SetPathRight_Chmod_Mode(context, strFile,1);
        if(!bRet){
            bRet = SetPathRight_Chmod_Mode(context,strFile,2);
        }
        if(!bRet){
            bRet = SetPathRight_Chmod_Mode(context,strFile,3);
        }
        return bRet;
    }
    /**
     * For a directory (IsFile false), any missing levels are created first. A file that does not
     * exist returns false before chmod is run. Success requires the chmod process to exit with
     * status 0, and any exception leaves the result false.
     */
    public boolean SetPathRight_SetMode(Context context,String strFile,boolean IsFile){
        File doc = new File(strFile);
        boolean bRet = false;
        if(IsFile == false){
            if (!doc.exists()) {	// 如果文件夹不存在，则新建文件夹
                doc.mkdirs();
            }
        }
        else{
            if (!doc.exists()) {	// 如果文件不存在，返回
                return false;
            }
        }
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"chmod", "700", doc.getPath()});
            int status = process.waitFor();
            if (status == 0) {	// 设置权限
                bRet = true;
            }
        }
        catch (Exception e)
        {
        }
        return bRet;
    }
    /**
     * 获取路径中最后一个 / 后面的字符串
     */
    public String GetSmallFileName(String strFile) {
        int pos_Start = strFile.lastIndexOf("/");
        int pos_Last = strFile.length();
        String strFileName = "";
        if ((pos_Start != -1) && (pos_Last != -1)) {
            strFileName = strFile.substring(pos_Start + 1, pos_Last);
        }
        return strFileName;
    }
    /**
     * Same rule as GetSmallFileName: "dir/x.pdf" gives "x.pdf", and a name without '/' gives "".
     */
    public String getFileNameWithSuffix(String pathandname){
        //将路径中的文件名取出，含扩展名
        int start = pathandname.lastIndexOf("/");
        if (start != -1) {
            return pathandname.substring(start + 1);
        } else {
            return "";
        }
    }
    /**
     * 删除单个文件
     *
     * @param fileName
     *            要删除的文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    private boolean deleteSingleFile(String fileName) {
        File file = new File(fileName);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * File.renameTo returns false instead of throwing when the move cannot be done, for example
     * across file systems.
     */
    public boolean renameFile(String FileName,String NewFileName) {
        File f1 = new File(FileName);
        File f2 = new File(NewFileName);
        return f1.renameTo(f2);
    }

    /**
     * Copies in 1024-byte chunks into a target that is created or truncated; any exception is
     * printed and reported as false.
     */
    public static boolean fileCopy(String from, String to) {
        try {
            // 将源文件中的内容读到目标文件中
            FileInputStream in = new FileInputStream(new File(from));
            byte[] buffer = new byte[1024];
            FileOutputStream out = new FileOutputStream(new File(to));
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * 将用户打开的文件移动到备份目录 步骤
     * 1  查看目录存在不存在，不存在则新建
     * 2  将文件存入新建目录
     * 3  修改文件权限
     * 4  删除原有文件
     */
    public String MoveFile__BackupFile(String strFile) {
        int iLen_Title = strFile.length();
        //查看用户打开的文件是否存在
        String strNewPathName = "";
        if ((iLen_Title > 0) && (fileIsExists(strFile))) {
            //取得保存目录
            String strSavePathFirst = GetStoreFilePath(true);
            if (strSavePathFirst.length() > 0) {
                //创建目标文件夹
                CreateDirectPath(strSavePathFirst);
                strNewPathName = strSavePathFirst + "/" + GetSmallFileName(strFile);
                // An older copy with the same base name is removed first, so files with the same
                // name from different folders replace each other in the store.
                if (fileIsExists(strNewPathName)) {   //判断这个存储路径文件是否存在，存在删掉
                    deleteSingleFile(strNewPathName);
                }
                //修改文件名字，用来保存文件复制到目标文件夹；失败时保留原文件
                if (!renameFile(strFile, strNewPathName)) {
                    return "";
                }

                //设置权限
                SetPathRight(GetContext(), strSavePathFirst, false);
                SetPathRight(GetContext(), strNewPathName, true);
                //删除原文件
                deleteSingleFile(strFile);
            }
        }
        return strNewPathName;
    }
    /*
    先备份文件，然后新名字存在备份目录中
   */
    public String CopyFile__BackupFile(String strFile) {
        int iLen_Title = strFile.length();
        //查看用户打开的文件是否存在
        String NewPathName = "";
        if ((iLen_Title > 0) && (fileIsExists(strFile))) {
            //取得保存目录
            String strSavePathFirst = GetStoreFilePath(true);
            if (strSavePathFirst.length() > 0) {
                //创建目标文件夹
                CreateDirectPath(strSavePathFirst);
                NewPathName = strSavePathFirst + "/" + GetSmallFileName(strFile);
                if (fileIsExists(NewPathName)) {   //判断这个存储路径文件是否存在，存在删掉
                    deleteSingleFile(NewPathName);
                }
                //复制文件到目标文件夹
                if (!fileCopy(strFile, NewPathName)) {
                    return "";
                }

                //设置权限
                SetPathRight(GetContext(), strSavePathFirst, false);
                SetPathRight(GetContext(), NewPathName, true);
            }
        }
        return NewPathName;
    }
    //将第三方应用给出的路径转换为实际存在的文件路径
    protected String TransFileName_Path(String strFile) {
        if(!new File(strFile).isFile()){
            String strNewFile = "/storage/emulated/0/tencent/MicroMsg/Download/";
            String str_Change = strFile.replaceFirst("/external/tencent/MicroMsg/Download/", strNewFile);
            String strRet = strFile;
            if(new File(str_Change).isFile()){
                strRet = str_Change;
            }
            if(!new File(strFile).isFile())
            {
                String strNewFile2 = "/storage/emulated/0/Tencent/QQfile_recv/";
                String str_Change2 = strFile.replaceFirst("/external_files/storage/emulated/0/Tencent/QQfile_recv/", strNewFile2);
                if(new File(str_Change2).isFile()){
                    strRet = str_Change2;
                }
                if(!new File(strFile).isFile()){
                    // For example "/document/raw:/storage/emulated/0/Download/a.pdf" becomes
                    // "/storage/emulated/0/Download/a.pdf", provided that file exists.
                    String str_Change3 = strFile.replaceFirst("/document/raw:/storage/emulated/0/", "/storage/emulated/0/");
                    if(new File(str_Change3).isFile()){
                        return str_Change3;
                    }
                }
            }
            strFile = strRet;
        }

        return strFile;
    }

    //取得临时保存文件名称   即先执行TransFileName_Path ，避免获取的路径文件无法打开
    public String GetNewFileName_BackupFile(String strFile){
        strFile = TransFileName_Path(strFile);
        //查看用户打开的文件是否存在
        String strNewPathName = "";
        if ((strFile.length() > 0) && (fileIsExists(strFile))) {
            //将这个文件(加密未知)复制到备份目录,其他的地方不做任何处理
            strNewPathName = CopyFile__BackupFile(strFile);
        }
        return strNewPathName;
    }

    public String FormatErrorStr(int ErrorCode) {
        Init();
        return appInstance.FormatErrorStr(ErrorCode);
    }


    //加密文件信息获取
    private Boolean FileMessage_GetFileInfo(String strFile, String strKey, Boolean enfile_encrypted, Integer enfile_userOID,
                                            Integer enfile_orgOID, Integer enfile_securityId, Integer enfile_fileId) {
        //将输入的密码存入文件解密要用的key中
        EDSFileOperation fileOperation = GetEdsFileOperation();

        String sLastKey_Temp = CalcKey("aes-256-cfb",strKey);
        // An undecodable key becomes "0" so Integer.valueOf gets a number; a decoded key that is
        // not an integer throws NumberFormatException to the caller.
        if(sLastKey_Temp.length() == 0){
            sLastKey_Temp = "0";
        }
        fileOperation.SetKey(Integer.valueOf(sLastKey_Temp));

        enfile_encrypted = null;
        enfile_userOID = null;
        enfile_orgOID = null;
        enfile_securityId = null;
        enfile_fileId = null;

        Result resFileInfo = EDSFileOperation.GetFileInfoAll(strFile);

        boolean mResult = false;
        if(resFileInfo != null){
            enfile_encrypted = resFileInfo.Result_encrypted;
            enfile_userOID = resFileInfo.Result_userOID;
            enfile_orgOID = resFileInfo.Result_orgOID;
            enfile_securityId = resFileInfo.Result_securityId;
            enfile_fileId = resFileInfo.Result_fileId;
        }
        mResult = resFileInfo.result;
        return mResult;
    }

    //加密文件全部信息获取
    private Result FileMessage_GetFileInfoAll(String strFile, String strKey, Boolean enfile_encrypted, Integer enfile_userOID,
                                              Integer enfile_orgOID, Integer enfile_securityId, Integer enfile_fileId) {
        //将输入的密码存入文件解密要用的key中
        EDSFileOperation fileOperation = GetEdsFileOperation();

        String sLastKey_Temp = CalcKey("aes-256-cfb",strKey);
        if(sLastKey_Temp.length() == 0){
            sLastKey_Temp = "0";
        }
        fileOperation.SetKey(Integer.valueOf(sLastKey_Temp));

        enfile_encrypted = null;
        enfile_userOID = null;
        enfile_orgOID = null;
        enfile_securityId = null;
        enfile_fileId = null;

        Result resFileInfo = EDSFileOperation.GetFileInfoAll(strFile);

        if(resFileInfo != null){
            enfile_encrypted = resFileInfo.Result_encrypted;
            enfile_userOID = resFileInfo.Result_userOID;
            enfile_orgOID = resFileInfo.Result_orgOID;
            enfile_securityId = resFileInfo.Result_securityId;
            enfile_fileId = resFileInfo.Result_fileId;
        }

        return resFileInfo;
    }


    /**
     * Reads one key from the first array element: [{"fileName":"/x"}] with "fileName" gives "/x".
     * An empty array, an empty first element, a first element that is not an object, or a missing
     * key all give "".
     */
    private String FormatData_json(JSONArray data, String sKeyName) {
        //取出第一个元素中指定键的值
        String strRet = "";
        if (data.length() > 0) {
            String strData = "";
            try {
                strData = data.getString(0);
                if (strData.length() > 0) {
                    JSONObject jsonObject = data.getJSONObject(0);
                    strRet = jsonObject.getString(sKeyName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return strRet;
    }
    //取得文件名 文件key
    public void FormatData_GetFileInfo(JSONArray data, String sKeyName1, String sKeyName2) {
        String sFileName = "";
        String sKeys = "";

        if (data.length() > 0) {
            String strData = "";
            try {
                strData = data.getString(0);
                if (strData.length() > 0) {
                    JSONObject jsonObject = data.getJSONObject(0);
                    sFileName = jsonObject.getString("fileName");
                    sKeys = jsonObject.getString("keys");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    // 取得路径文件名
    private static String getPathFileName(String path)
    {
        int start = path.lastIndexOf("/");
        return path.substring(start + 1);
    }
    /**
     * Falls back to the Cordova activity only when the static context is null.
     */
    private void Initcontext(){
        if(m_Context == null) {
            m_Context = this.m_cordova.getActivity();
        }
    }
    /**
     * Returns the app's external files subdirectory named by strPath; an empty name gives the
     * files root itself.
     */
    private String GetExternFir_Path(String strPath){
        Initcontext();
        return m_Context.getExternalFilesDir(strPath).getPath();
    }
    private void CreatePath(String CreatePath) {
        File f = new File(CreatePath);
        if (f.exists() == false) {
            f.mkdir();
        }
    }
    /**
     * Compares the major part of the release string: "11" gives 11, so true; "10" and "8.1.0" give
     * false. A release string that does not start with digits throws NumberFormatException.
     */
    private boolean IsVersionMore10() {
        // 取系统主版本号
        String[] split = Build.VERSION.RELEASE.split("\\.");
        int sdk = Integer.valueOf(split[0]);
        if (sdk > 10) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Uses app external storage when it is mounted or cannot be removed, otherwise the internal
     * files directory.
     */
    public String getFilesPath(Context context) {
        String path = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            //外部存储可用（sd卡）
            path = context.getExternalFilesDir(null).getPath();
        } else {
            //外部存储不可用（内置存储）
            path = context.getFilesDir().getPath();
        }
        return path;
    }
    /*
   主要跟存储_外部目录Android_data有关
    */
    public String CreateTempProgramPath() {
        String strSDPath = "";  // Android/data/%packname%/files/
        String strSDPath_Flash = GetExternFir_Path("");

        File f = new File(strSDPath_Flash);
        if((!f.exists()) || (f.isFile())){
            strSDPath = GetExternFir_Path(".Gstemp");
        }else{
            f = new File(strSDPath_Flash);
            strSDPath = f.getParent();
            f = new File(strSDPath);
            if((!f.exists()) || (f.isFile())){
                strSDPath = GetExternFir_Path(".Gstemp");
            }else{
                f = new File(strSDPath);
                strSDPath = f.getParent();
                if(IsVersionMore10() == false) {
                    strSDPath = strSDPath + "/com.android.systemui";
                }else{
                    strSDPath = getFilesPath(m_Context);
                }
                CreatePath(strSDPath);
            }
        }
        CreatePath(strSDPath);
        Initcontext();
        try{
            SetPathRight(m_Context,strSDPath,false);
        }catch(Exception e){}

        return strSDPath;
    }

    /**
     * Returns the text after the last '.': "a.tar.gz" gives "gz", and a name with no dot gives "".
     * A dot that appears only in a folder name leaks through: "/x.d/file" gives "d/file".
     */
    private String getFileType(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String fileType = "";
        int i = fileName.lastIndexOf('.');
        if (i > -1) {
            fileType = fileName.substring(i + 1);
        }

        return fileType;
    }
    /**
     * Builds "<temp folder>/GsFile/GS_<yyyyMMddHHmmssSSS>.<suffix>", making sure both folders
     * exist. The name is not created on disk here. Two calls within the same millisecond with the
     * same suffix give the same path, and a source without an extension gives a name ending in
     * ".".
     */
    public String CreateTempFileName(String strFile) {
        //取得用户存储目录
        String strNewFileNameEnd = "";
        String strNewFileNameFirst = "";

        CreateDirectPath(CreateTempProgramPath());
        strNewFileNameFirst = CreateTempProgramPath()+"/GsFile";
        CreateDirectPath(strNewFileNameFirst);

        //取得源文件的后缀名
        String strSuffix = getFileType(strFile);
        strNewFileNameEnd += "GS_"+(new SimpleDateFormat("yyyyMMddHHmmssSSS")).format(new Date(System.currentTimeMillis()))+"."+strSuffix;
        strNewFileNameFirst+="/"+strNewFileNameEnd;

        return strNewFileNameFirst;
    }
    // 删除文件
    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        boolean result = false;
        if (file.isFile() && file.exists()){
            result = file.delete();
        }
        return  result;
    }
    /**
     * Placeholder file in the cache dir, written once with fixed text and reused on later calls. A
     * write failure is ignored and the path is still returned.
     */
    public String CreateBaseErrorFileName(){
        Initcontext();
        String NewFileName_Temp = m_Context.getCacheDir().toString() + "/ErrorFileName.txt";
        // create the file if the file is not exist.
        if(!fileIsExists(NewFileName_Temp)){
            File file = new File(NewFileName_Temp);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write("file error!".getBytes());
                fos.close();
            } catch (IOException e) {
            }
        }
        return NewFileName_Temp;
    }
    //把错误文件复制为新的临时文件，返回其名称
    private String CreateErrorFileName(){
        String strErrorFile = CreateBaseErrorFileName();
        String strNewName = CreateTempFileName(strErrorFile);
        fileCopy(strErrorFile, strNewName);
        return strNewName;
    }
    /*
    文件解密
     1  判断文件存在不存在
        1.1 不存在返回错误文件名
     2 文件存在
        2.1  判断文件加密不加密
        2.2  文件加密
             2.2.1  文件解密
                    2.2.1.1 判断解密成功失败
                            2.2.1.1.1 解密失败   报错误文件
                            2.2.1.1.2 解密成功   返回解密后文件
        2.3 文件不加密
             是否返回源文件
             返回源文件
     */
    private String DecodeFileOping(String strSource_PathName, String strKey, boolean bLook, boolean IsErrorRet){

        //判断文件存在不存在
        String FileNameWithSuffix = "";
        if(fileIsExists(strSource_PathName)){
            FileNameWithSuffix = getPathFileName(strSource_PathName);
        }else{
            return CreateErrorFileName();
        }

        //判断文件加密不加密
        EDSFileOperation fileOperation = null;
        try {
            // The temp name is reserved before the encryption check and is only filled by
            // DecodeFile; it stays unused when the file turns out to be plain.
            String strNewFileName = CreateTempFileName(strSource_PathName);
            fileOperation = GetEdsFileOperation();

            String sLastKey_Temp = CalcKey("aes-256-cfb",strKey);
            if(sLastKey_Temp.length() == 0){
                sLastKey_Temp = "0";
            }
            fileOperation.SetKey(Integer.valueOf(sLastKey_Temp));

            Result resFileInfo = EDSFileOperation.IsFileEncryptedAll(strSource_PathName);

            Boolean bFileEncry = false;
            if(resFileInfo != null){
                bFileEncry = resFileInfo.Result_encrypted;
            }
            // Decoding runs only when the query itself succeeded and reported the file as
            // encrypted.
            if(resFileInfo.result && bFileEncry){
                boolean bDecoded = fileOperation.DecodeFile(strSource_PathName,strNewFileName).result;
                if(bDecoded){
                    return strNewFileName;
                }else{
                    if(IsErrorRet){
                        return CreateErrorFileName();
                    }else{
                        return "";
                    }
                }
            }else{
                // The query succeeded but the file is not encrypted, so there is nothing to
                // decrypt.
                if(resFileInfo.result){
                    //这个文件没有被加密，是否需要保存还是返回源文件
                    if(bLook){
                        String strNewName = CreateTempFileName(strSource_PathName);
                        boolean mRet = fileCopy(strSource_PathName,strNewName);
                        if(mRet){
                            //修改文件权限
                            SetPathRight(GetContext(),strNewName,true);
                            return strNewName;
                        }else{
                            return CreateErrorFileName();
                        }
                    }else{
                        return strSource_PathName;
                    }
                }else{
                    if(IsErrorRet){
                        return CreateErrorFileName();
                    }else{
                        return "";
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }
    /*
    转换打开文件的路径
     */
    private String TransOpenFileNameTotempFile(String OpenFileName){
        OpenFileName = TransFileName_Path(OpenFileName);
        return OpenFileName;
    }
    /*
    文件解密返回回调函数      return
     */
    public PluginResult FileBrowsing(JSONArray arrDoc, Context context) {
        boolean bRet = false;
        JSONObject json = null;
        int ErrorState = 1;
        if(arrDoc.length() == 1){
            //先转换文件路径
            String fileName = TransOpenFileNameTotempFile(FormatData_json(arrDoc,"fileName"));
            String sLastKey_Temp = FormatData_json(arrDoc,"key");
            String sWaterMark = FormatData_json(arrDoc,"watermark");
            if(fileName.length() == 0){
                ErrorState = 101;
            }
            if((fileName.length() >0) && (sLastKey_Temp.length() > 0)){
                if(fileIsExists(fileName)){
                    String retName = DecodeFileOping(fileName, sLastKey_Temp,true,false);
                    if(retName.length() > 0){
                        try {
                            json = new JSONObject();
                            json.put("fileName", retName);
                            json.put("watermark", sWaterMark);
                            bRet = true;
                            ErrorState = 10001;
                        } catch (JSONException e) {
                            ErrorState = 65530;
                            bRet = false;
                            e.printStackTrace();
                        }
                    }else{
                        ErrorState = 10001;
                    }
                }else{
                    ErrorState = 1001;
                    bRet = false;
                }
            }
        }
        PluginResult pluginResult = null;
        if (bRet == false) { // 执行异常
            String ErrorInfo = FormatErrorStr(ErrorState);
            pluginResult = new PluginResult(PluginResult.Status.ERROR, ErrorInfo);
        } else {
            pluginResult = new PluginResult(PluginResult.Status.OK, json);
        }
        return pluginResult;
    }
    //去掉首尾字符后按逗号分割
    public String[] FormatKeydataToArray(String KeyData){
        String[] strRet = null;
        if(KeyData.length() > 2){
            KeyData = KeyData.substring(1,KeyData.length() - 1);
        }
        strRet = KeyData.split(",");
        return strRet;

    }
    //去掉首尾字符
    public String FormatKeydataToStr(String KeyData){
        if(KeyData.length() > 2){
            KeyData = KeyData.substring(1,KeyData.length() - 1);
        }
        return KeyData;

    }
    //正则表达式特殊字符
    public static String escapeExprSpecialWord(String keyword) {
        if (keyword.length() > 0) {
            String[] fbsArr = {"\\", "$", "(", ")", "*", "+", ".", "[", "]",
                    "?", "^", "{", "}", "|"};
            for (String key : fbsArr) {
                if (keyword.contains(key)) {
                    keyword = keyword.replace(key, "\\" + key);
                }
            }
        }
        return keyword;
    }

    /**
     * Returns the stored intent URI text as an OK result; the argument is not read.
     */
    public PluginResult GetUriData(JSONArray arrDoc) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, m_UriData_Intent);
        return pluginResult;
    }


    /**
     * Shows a short toast with the static context; any exception from showing it is printed.
     */
    private void ShowErrorOther(String InformString){
        try {
            Toast.makeText(m_Context, InformString, Toast.LENGTH_SHORT).show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    //取得真实路径
    public PluginResult TransRealPath(JSONArray arrDoc) {//参数  uri
        String strPath_Ret = "";
        int ErrorCode = 1;
        if(arrDoc.length() == 1) {
            String inFileName = "";
            ErrorCode = 65530;
            try {
                inFileName = arrDoc.getString(0);
                ErrorCode = 103;
            } catch (JSONException e) {

            }
            if (ErrorCode == 65530) {
                String ErrorInfo = FormatErrorStr(ErrorCode);
                PluginResult pluginResult3 = new PluginResult(PluginResult.Status.ERROR, ErrorInfo);
            } else {
                if (inFileName.length() == 0) {
                    ErrorCode = 103;
                } else {
                    Context context = SingleInstance.m_Context;
                    RealPath rp = new RealPath();
                    strPath_Ret = rp.GetFileRealPath_String(context, inFileName);
                }
            }
        }
        PluginResult pluginResult = null;
        if (strPath_Ret.length() == 0) { // 执行异常
            String ErrorInfo = FormatErrorStr(ErrorCode);
            pluginResult = new PluginResult(PluginResult.Status.ERROR, ErrorInfo);
        } else {
            pluginResult = new PluginResult(PluginResult.Status.OK, strPath_Ret);
        }
        return pluginResult;
    }

    //取得文件是否需要解密
    public PluginResult GetFileInfo(JSONArray arrDoc){
        boolean bRet = false;
        int ErrorState = 1;
        JSONObject json = null;
        if(arrDoc.length() == 1) {
            String fileName = FormatData_json(arrDoc,"fileName");
            if(fileName.length() == 0){
                ErrorState = 101;
            }

            try {
                String sLastKey = "";
                boolean bDecode = false;
                JSONArray keyArray = arrDoc.getJSONObject(0).getJSONArray("keys");
                if(keyArray.length() == 0){
                    ErrorState = 102;
                }
                int keyCount = keyArray.length();
                if((fileName.length() >0) && (keyCount>0)){
                    if(fileIsExists(fileName)){
                        ErrorState = 10001;
                        Boolean enfile_encrypted = new Boolean(false);
                        Integer enfile_userOID = new Integer(0);
                        Integer enfile_orgOID = new Integer(0);
                        Integer enfile_securityId = new Integer(0);
                        Integer enfile_fileId = new Integer(0);
                        for (int i = 0; i < keyCount; i++) {
                            sLastKey = keyArray.getString(i);
                            // The wrappers are passed by value, so the values are copied back from
                            // the Result after each attempt; when the loop ends without success
                            // they hold the last attempt's values.
                            Result resFileInfo = FileMessage_GetFileInfoAll(fileName,sLastKey,enfile_encrypted,enfile_userOID,enfile_orgOID,enfile_securityId,enfile_fileId);
                            boolean result = resFileInfo.result;
                            enfile_encrypted = resFileInfo.Result_encrypted;
                            enfile_userOID = resFileInfo.Result_userOID;
                            enfile_orgOID = resFileInfo.Result_orgOID;
                            enfile_securityId = resFileInfo.Result_securityId;
                            enfile_fileId = resFileInfo.Result_fileId;
                            if(result){
                                bDecode = true;
                                break;
                            }
                        }
                        if (bDecode == true) {
                            try {
                                json = new JSONObject();
                                // Unboxes the flag from the successful attempt to decide between
                                // reporting real IDs and the zero placeholders.
                                if(enfile_encrypted == true){
                                    json.put("encrypted", enfile_encrypted);
                                    json.put("key", sLastKey);
                                    json.put("userOID", enfile_userOID);
                                    json.put("orgID", enfile_orgOID);
                                    json.put("clID", enfile_securityId);
                                    json.put("fileID", enfile_fileId);
                                }else{
                                    json.put("encrypted", enfile_encrypted);
                                    json.put("key", "0");
                                    json.put("userOID", 0);
                                    json.put("orgID", 0);
                                    json.put("clID", 0);
                                    json.put("fileID", 0);
                                }
                                bRet = true;
                            } catch (JSONException e) {
                                ErrorState = 65530;
                                bRet = false;
                                e.printStackTrace();
                            }
                        }
                    }else{
                        ErrorState = 1001;
                        bRet = false;
                    }
                }
            } catch (Exception e) {
                ErrorState = 65530;
                bRet = false;
            }
        }
        PluginResult pluginResult = null;
        if (bRet == false) { // 执行异常
            String ErrorInfo = FormatErrorStr(ErrorState);
            pluginResult = new PluginResult(PluginResult.Status.ERROR, ErrorInfo);
        } else {
            pluginResult = new PluginResult(PluginResult.Status.OK, json);
        }
        return pluginResult;
    }
}
