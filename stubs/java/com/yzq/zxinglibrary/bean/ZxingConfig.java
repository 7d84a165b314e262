package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

/**
 * Stand-in for the scanner library's settings (the library is served by no registry here):
 * the members the app calls, kept for the stand-in CaptureActivity.
 */
public class ZxingConfig implements Serializable {

    private boolean playBeep;
    private boolean shake;
    private int reactColor;
    private int scanLineColor;

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public void setReactColor(int reactColor) {
        this.reactColor = reactColor;
    }

    public void setScanLineColor(int scanLineColor) {
        this.scanLineColor = scanLineColor;
    }
}
