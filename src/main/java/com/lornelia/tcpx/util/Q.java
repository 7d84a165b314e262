package com.lornelia.tcpx.util;

/**
 * AppConstants.settings 的简称。
 */
public class Q {
    public static final AppConstants h = AppConstants.settings;
}
