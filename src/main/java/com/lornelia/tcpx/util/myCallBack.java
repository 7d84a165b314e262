/*
 * Declares a one-method callback that reports a failure as an integer.
 */
package com.lornelia.tcpx.util;

public interface myCallBack {
    void fail(int i);
}
