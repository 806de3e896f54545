/*
 * Declares native file operations implemented in the EDSFileOperation library. The file calls take
 * paths and return a Result, while SetKey and testJNI take or return plain values.
 */
package com.beldevio.edsfile;

public class EDSFileOperation {

    public native Result DecodeFile(String inputPath, String outputPath);

    public native Result EncodeFile(String inputPath, String outputPath, int value1, int value2, int value3, int value4);

    public static native Result GetFileInfo(String filePath, long value1, long value2, long value3, long value4, long value5);

    public static native Result GetFileInfoAll(String filePath);

    public static native Result IsFileEncryptedAll(String filePath);

    public native void SetKey(int key);

    public native String testJNI();

    static {
        // Runs once when the class is initialized, so the library must load before any native
        // method can be called; if it cannot load, initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("EDSFileOperation");
    }
}
