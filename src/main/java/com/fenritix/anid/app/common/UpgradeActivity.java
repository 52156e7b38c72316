/*
 * Hosts the upgrade screen. createIntent packs the new version, the download link and whether the
 * upgrade is mandatory into extras, and onCreate forwards them as arguments to an UpgradeFragment.
 */
package com.fenritix.anid.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UpgradeActivity extends Activity {

    public static Intent createIntent(Context context, String newVersion, String updateLink,
                                      boolean isUpgradeRequired) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        intent.putExtra("newVersion", newVersion);
        intent.putExtra("updateLink", updateLink);
        intent.putExtra("updateRequired", isUpgradeRequired);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String newVersion = getIntent().getStringExtra("newVersion");
        String updateLink = getIntent().getStringExtra("updateLink");
        // A missing flag is read as an optional upgrade.
        boolean isUpgradeRequired = getIntent().getBooleanExtra("updateRequired", false);

        // On recreation the fragment is restored by the framework, so adding another here would
        // stack a second upgrade screen over it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, UpgradeFragment.newInstance(newVersion, updateLink, isUpgradeRequired)).commit();
        }
    }
}
