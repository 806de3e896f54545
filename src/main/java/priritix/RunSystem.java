/*
 * Sets up the X5 web core through QbSdk and tracks whether it loaded in the static flag mInit. The
 * SDK callbacks set mInit, and a successful or failed view init is also saved in SPUtils under
 * TBS_INIT_KEY. InitShowAssembly registers a download listener and starts X5 init. A failed view
 * init or a failed download calls initFinish, which resets the SDK and starts a new download
 * unless a saved success or a running download stops it. CheckShowAssembly needs both
 * QbSdk.canLoadX5 and mInit, and execCmd runs a shell command and returns its last output line.
 */
package priritix;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class RunSystem {
    private final static String TBS_INIT_KEY = "tbs_init_key";
    /**
     * Shared by every instance; set true by onInstallFinish and by a successful
     * onViewInitFinished, and set false by a failed view init.
     */
    private static boolean mInit = false;
    // TbsDownloader.startDownload may report onDownloadFinish before it returns; no second retry then.
    private static boolean mRetrying = false;

    /**
     * Shared by InitShowAssembly and initFinish so a retry starts with the same loader settings;
     * unlike InitShowAssembly_base, it always allows downloads off Wi-Fi.
     */
    private static void resetSdk() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.setDownloadWithoutWifi(true);
    }

    /**
     * Lighter init: the caller decides whether downloads may run off Wi-Fi, and the callback only
     * logs the view-init result, so mInit and the saved key stay unchanged and no retry follows a
     * failure.
     */
    public void InitShowAssembly_base(final Context context,  boolean download) {
        QbSdk.setDownloadWithoutWifi(download);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                Log.d("app", " canshow---onViewInitFinished is " + b);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.initX5Environment(context, cb);
    }

    public void InitShowAssembly(final Context context,  boolean download) {
        resetSdk();
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                // Any code other than 100 counts as a failed download and goes to initFinish,
                // which may start a new download.
                if (i != 100) {
                    initFinish(context);
                }
                Log.d("aaaa", "=========load" + i);
            }

            @Override
            public void onInstallFinish(int i) {
                // Marks X5 ready whatever code the install reports; only onViewInitFinished writes
                // the saved key.
                mInit = true;
                Log.d("aaaa", "=========finish" + i);
            }

            @Override
            public void onDownloadProgress(int i) {
                Log.d("aaaa", "=========progress" + i);
            }
        });
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.e("aaaa", "X5加载内核完成");
            }

            @Override
            public void onViewInitFinished(boolean b) {
                mInit = b;
                Log.e("aaaa", "X5加载内核是否成功:" + b);
                // Stored first, so a failed load clears an earlier true before initFinish reads it;
                // a stored true makes later initFinish calls skip the re-download.
                SPUtils.getInstance(context).put(TBS_INIT_KEY, mInit);
                // Skipped while a download is running, because that download's onDownloadFinish
                // will call initFinish itself.
                if (!mInit && !TbsDownloader.isDownloading()) {
                    initFinish(context);
                }
            }
        });
    }

    /**
     * Once a successful init has been stored, this returns the current flag without retrying;
     * otherwise, when X5 is not ready and no download or retry is running, it resets and starts a
     * fresh download.
     */
    public static boolean initFinish(Context context) {
        if (SPUtils.getInstance(context).getBoolean(TBS_INIT_KEY, false)) {
            return mInit;
        }
        if (!mInit && !TbsDownloader.isDownloading() && !mRetrying) {
            mRetrying = true;
            QbSdk.reset(context);
            resetSdk();
            TbsDownloader.startDownload(context);
            mRetrying = false;
        }
        return mInit;
    }

    public boolean CheckShowAssembly(Context context)
	{
	
		// Needs both the SDK check and the callback flag, and the flag stays false until the
		// callbacks set in InitShowAssembly report success.
		return CheckShowAssembly_TBS_OK(context) && mInit;
	}
	
	public boolean  CheckShowAssemblyWithSystem()
	{
		boolean bEmular = isEmulator();
		if(bEmular)
			return false;
	
		// The CPU check returns true in every case, so this result is just the inverse of
		// isEmulator.
		return CheckShowAssemblyWithSystem_CPU();
	}
	  public boolean isEmulator()
	    {
	        String model = Build.SERIAL;
	        // A serial equal to "android" in any letter case counts as an emulator, and every
	        // other value counts as a real device.
	        if (model.equalsIgnoreCase("android"))
	        {
	            return true;
	        }
	        else{
	            return false;
	        }
	    }
		public boolean CheckShowAssemblyWithSystem_CPU()
		{
			// The ABI result is queried but does not affect the outcome
			execCmd("getprop ro.product.cpu.abi").equals("x86");
			
			return true;
		}
		public boolean CheckShowAssembly_TBS_OK(Context context)   
		{

			boolean ret = QbSdk.canLoadX5(context);
			return ret;
		}

    /**
     * Volatile so that the unlocked first null check in getInstance sees a fully built instance.
     */
    private volatile static RunSystem m_System = null; 
    
    void RunSystem()
    {

    }
    
    void Init()
    {

    }
    
    public static RunSystem getInstance()
    {
        if(m_System == null)
        {
            // The lock is java.lang.System's class object, not RunSystem's. The second null check
            // stops two threads that both passed the first check from each building an instance.
            synchronized(System.class)
            {
                if(m_System == null) 
                { 
                    m_System = new RunSystem(); 
                }
            }
        }
        return m_System;
    }
    
    private RunSystem()
    {
    }

    /**
     * Returns the last stdout line, such as the single ABI line printed by the getprop call above.
     * It returns the initial single space when the command prints nothing to stdout or throws.
     */
    public static String execCmd(String command) {
        String string_return = "";
        String str = " ";
        try {
            Process process = Runtime.getRuntime().exec(command);
            InputStream errorStream = process.getErrorStream();
            InputStreamReader errorStreamReader = new InputStreamReader(errorStream);
            BufferedReader errorReader = new BufferedReader(errorStreamReader);
            String errorLine = null;
            InputStream outputStream = process.getInputStream();
            InputStreamReader outputStreamReader = new InputStreamReader(outputStream);
            BufferedReader outputReader = new BufferedReader(outputStreamReader);
            String outputLine = null;

            // Stderr is read to its end before stdout is read. string_return collects both
            // streams, but it is used only for the emptiness checks and the logs.
            while ((errorLine = errorReader.readLine()) != null) {
                string_return += errorLine + "/n";
            }
            if (!string_return.isEmpty()) {
                Log.i("execCmd", " the str error message " + string_return );
            }
            while ((outputLine = outputReader.readLine()) != null) {
                string_return += outputLine + "/n";
                str = outputLine;
            }
            if (!string_return.isEmpty()) {
                Log.i("execCmd", " the standard output message " + str );
            }
            // Waits for the process to exit after both streams reach end of file, then releases
            // it.
            process.waitFor();
            process.destroy();
        } catch (final Throwable e) {
            e.printStackTrace();
        }
        return str;
    }
}
