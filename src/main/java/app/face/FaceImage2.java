/*
 * Wraps a face image record as a Serializable object. It decodes the thumbnail bytes into a bitmap
 * when asked, and writes the record back to the face image table when a partner is assigned.
 */
package app.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.service.pojo.FaceImagePojo;

import java.io.Serializable;

public class FaceImage2 implements Serializable {
    private FaceImagePojo pojo;

    public FaceImage2(FaceImagePojo pojo) {
        this.pojo = pojo;
    }

    public synchronized Bitmap getBitmap() {
        // Decodes anew on every call and keeps no bitmap; a missing thumbnail gives null.
        return pojo.getThumbnail() == null ? null : BitmapFactory.decodeByteArray(pojo.getThumbnail(), 0, pojo.getThumbnail().length);
    }

    public FaceImagePojo getPojo() {
        return pojo;
    }

    public synchronized void setPartnerId(long partnerId) {
        this.pojo.setPartnerId(partnerId);
        AppDatabase.getInstance().getFaceImageTable().insert(pojo);
    }
}
