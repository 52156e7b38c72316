/*
 * Displays a string as a QR code image for another device to scan. The string and an optional
 * title come from intent extras, and the title falls back to a string resource. The action bar's
 * home button closes the screen.
 */
package com.fenritix.anid.app.common;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.fenritix.anid.app.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public class QRCodeActivity extends Activity {
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(QRCodeActivity.class);

    private String qrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getString(R.string.show_this_to_the_device);
        // Without extras the default title is kept and qrCode stays null.
        if (getIntent().getExtras() != null) {
            qrCode = getIntent().getExtras().getString("qr_code_to_show");
            title = getIntent().getExtras().getString("activity_title", title);
        }
        LOG.debug("qrcode:{}, title:{}", qrCode, title);

        final ActionBar ab = getActionBar();
        assert ab != null;
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(title);
        setContentView(R.layout.qr_code_show);

        ImageView ivQrCode = (ImageView)findViewById(R.id.viewQrCode);
        try {
            // Rendered at a fixed 400 by 400 pixels; an encoding failure is rethrown unchecked, so
            // the activity crashes instead of showing an empty view.
            final Bitmap bitmap = app.views.QrCodeRenderer.encode(qrCode, BarcodeFormat.QR_CODE, 400, 400);
            ivQrCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                // Only the home item is handled here; every other item goes to the default
                // handling.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
