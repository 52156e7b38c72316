/*
 * Groups an attribute id array for the camera view with constants giving each attribute's index in
 * that array.
 */
package com.fenritix.anid.app;

public final class StyleableIds {
    public static final class CameraViewStyleables {
        public static final int[] CameraBridgeViewBase = { 2130771968, 2130771969 };
        public static final int CameraBridgeViewBase_show_fps = 0;
        public static final int CameraBridgeViewBase_camera_id = 1;
    }
}
