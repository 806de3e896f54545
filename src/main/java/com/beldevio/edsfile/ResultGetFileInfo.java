/*
 * Holder with boxed fields, each starting as false or 0 rather than null.
 */
package com.beldevio.edsfile;

public class ResultGetFileInfo {

    public Boolean encrypted = false;
    public Integer userOID = 0;
    public Integer orgOI = 0;
    public Integer securityId = 0;
    public Integer fileId = 0;
}
