/*
 * Picks a camera recording size from the supported lists: the closest aspect ratio to w:h wins,
 * and ties in ratio go to the height nearest h.
 */
package com.lornelia.tcpx.page;

import android.hardware.Camera;

import java.util.List;

public class CameraHelper {

    /**
     * 录制尺寸：宽高比最接近 w:h 的，其中高度最接近 h 的（相机未单列录像尺寸时用预览尺寸）
     */
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> videoSizes, List<Camera.Size> previewSizes, int w, int h) {
        List<Camera.Size> sizes = videoSizes != null ? videoSizes : previewSizes;
        double ratio = (double) w / h;
        Camera.Size optimalSize = null;
        double minRatioDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratioDiff = Math.abs((double) size.width / size.height - ratio);
            // When ratios are equal, height decides: for w:h 16:9 and h 720, 1280x720 replaces
            // 1920x1080 because |720-720| < |1080-720|.
            if (ratioDiff < minRatioDiff || ratioDiff == minRatioDiff && Math.abs(size.height - h) < Math.abs(optimalSize.height - h)) {
                optimalSize = size;
                minRatioDiff = ratioDiff;
            }
        }
        return optimalSize;
    }
}
