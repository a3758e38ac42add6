package com.eltetec.txtreaderlib.bean;

/**
 * The opened file: its name (shown in the read-aloud notification), path and charset.
 */
public class FileMsg {
    public String FileName;
    public String FilePath;
    public String FileCharset;
}
