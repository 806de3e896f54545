/*
 * Mutable holder the native calls return; its booleans start false, its ints 0 and message null
 * until set.
 */
package com.beldevio.edsfile;

public class Result {

    public boolean Result_encrypted = false;
    public int Result_userOID = 0;
    public int Result_orgOID = 0;
    public int Result_securityId = 0;
    public int Result_fileId = 0;

    public boolean result = false;
    public String message;
}
