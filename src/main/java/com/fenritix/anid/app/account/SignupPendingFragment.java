/*
 * Inflates a view that reads the pending sign-up username from the default shared preferences and
 * shows it in a message. Its button starts AuthenticationActivity with a flag asking it to log in
 * with the pending credentials.
 */
package com.fenritix.anid.app.account;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenritix.anid.app.BaseFragment;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.fingers.app.AuthenticationActivity;

/**
 * Shown while a sign-up is pending: its log-in button logs in with the signed-up credentials.
 */
public class SignupPendingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.signup_pending_fragment, container, false);
        // An empty string stands in when nothing is stored, so the message still formats.
        String username = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("sign_up_pending_username", "");
        ((TextView) root.findViewById(R.id.signup_pending_text)).setText(getString(R.string.sign_up_pending_for, username));
        root.findViewById(R.id.signup_pending_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a boolean flag goes in the intent; neither the username nor the password is
                // put there.
                startActivity(new Intent(getActivity(), AuthenticationActivity.class)
                        .putExtra("arg_auto_login_pending_signup", true));
            }
        });
        return root;
    }
}
