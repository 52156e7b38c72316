/*
 * Lists the two cameras the face camera can use, each with a label and the index handed to the
 * camera view.
 */
package com.fenritix.anid.app.face.camera;

public enum CameraFacing {

    FRONT("Front", 98),

    BACK("Back", 99),
    ;

    private final String label;

    // Camera index handed to the camera view.
    private final int index;

    private CameraFacing(String label, int index) {
        this.label = label;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

}
