package com.yzq.zxinglibrary.common;

/**
 * Stand-in for the scanner library's constants: the key of the scanned text in the result intent.
 */
public class Constant {
    public static final String CODED_CONTENT = "codedContent";
}
