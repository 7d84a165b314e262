/*
 * Work run once an asynchronous step has finished, as alioss uses it.
 */
package com.lornelia.tcpx.util;

public interface CallBack {
    void execute();
}
