/*
 * Keeps one process-wide error code and turns error codes into Chinese messages for the user.
 * getInstance creates the single instance lazily, using double-checked locking. The tests build
 * their expected error texts from FormatErrorStr.
 */
package priritix;

import java.io.File;

public class AppInstance {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AppInstance m_AppInstance = null;
    private int m_ErrorCode = 0;

    private AppInstance() {
    }

    public static AppInstance getInstance() {
        if (m_AppInstance == null) {
            synchronized (AppInstance.class) {
                if (m_AppInstance == null) {
                    m_AppInstance = new AppInstance();
                }
            }
        }
        return m_AppInstance;
    }

    /**
     * 判断文件是否存在
     */
    public boolean fileIsExists(String strFile) {
        try {
            // A missing path gives false. An exception, such as the NullPointerException that new
            // File(null) throws, is also turned into false.
            return new File(strFile).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public void SetErrorCode(int ErrorCode) {
        m_ErrorCode = ErrorCode;
    }

    public int GetErrorCode() {
        return m_ErrorCode;
    }

    //错误码对应的提示信息
    public String FormatErrorStr(int ErrorCode) {
        // The codes cover a bad parameter format (1), no file name (101), no file key (102), no
        // real path (103), a missing file (1001), a key that can't read or decrypt the file
        // (10001), and a component error (65530).
        switch (ErrorCode) {
            case 1:
                return "参数格式不正确。";
            case 101:
                return "没有指定文件名称。";
            case 102:
                return "没有指定文件密钥。";
            case 103:
                return "无法取得文件的真实路径。";
            case 1001:
                return "指定的文件不存在。";
            case 10001:
                return "无法用指定的密钥读取或解密文件。";
            case 65530:
                return "组件运行异常。";
            default:
                // Any other code is echoed, so 7 gives "未知错误(7)。".
                return "未知错误(" + ErrorCode + ")。";
        }
    }
}
