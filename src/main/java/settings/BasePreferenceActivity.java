package settings;

import android.preference.PreferenceActivity;
import android.widget.Toast;

/**
 * Base of the app's preference screens.
 */
public class BasePreferenceActivity extends PreferenceActivity {

    protected void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }
}
