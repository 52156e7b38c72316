/*
 * Static helpers for the signed-in user: the username and partner id are read from default shared
 * preferences and resolved against tables in AppDatabase. Each can* check returns false when no
 * user is stored. Most pass the role flag through checkPermission, which shows a no-access dialog
 * unless told to stay silent, while canClockIn and isSelfOnlyClockIn2 only read the flag.
 */
package com.fenritix.anid.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.UserPojo;

public final class UserSession {
    private static final String TAG = UserSession.class.getSimpleName();

    /**
     * Private so the class is used only through its static methods.
     */
    private UserSession() {

    }

    /**
     * Finds the partner through the user row's partnerId, not through the saved authUserPartId
     * preference that getCurrentPartnerId reads.
     */
    public static PartnerRecord getCurrentPartner(Context context) {
        UserPojo currentUser = getCurrentUser(context);
        return currentUser == null ? null : AppDatabase.getInstance().getPartnerTable().findById(
                PartnerRecord.class,
                currentUser.getPartnerId());
    }

    /**
     * Returns null when no username is stored; otherwise it returns whatever findByUserName gives
     * for that name.
     */
    public static UserPojo getCurrentUser(Context context) {
        final String username = getCurrentUsername(context);

        if (username == null) {
            return null;
        }

        return AppDatabase.getInstance().getUserTable().findByUserName(username);
    }

    public static String getCurrentUsername(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields null, which the callers here treat as no signed-in user.
        return prefs.getString("authUser", null);
    }

    public static Long getCurrentPartnerId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both a missing key and a stored 0 read as 0 and both map to null; the primitive long is
        // boxed to Long here.
        final Long saved = prefs.getLong("authUserPartId", 0);
        return saved == 0 ? null : saved;
    }

    /**
     * Walks from the saved partner id to the partner row, then to that partner's current org node
     * id, then to the org node row. Returns null when no partner id is saved or no current org
     * node id is found.
     */
    public static OrgNodePojo getCurrentOrgNode(Context context) {
        final Long currentPartnerId = getCurrentPartnerId(context);
        if (currentPartnerId != null) {
            PartnerRecord partner = AppDatabase.getInstance().getPartnerTable().findById(
                    PartnerRecord.class,
                    currentPartnerId);

            Long orgNodeId = AppDatabase.getInstance().getOrgNodeLinkTable().findCurrentOrgNodeId(partner.getId());
            if (orgNodeId != null) {
                return AppDatabase.getInstance().getOrgNodeTable().findById(
                        OrgNodePojo.class,
                        orgNodeId);
            }
        }

        return null;
    }

    public static boolean canClockIn(Context context) {
        final com.fenritix.anid.web.service.pojo.UserPojo user = getCurrentUser(context);
        // No dialog here; a user without the clock-in flag just gets false.
        return user != null && user.getRole().isClockIn();
    }

    public static boolean canEditAccount(Context context) {
        final com.fenritix.anid.web.service.pojo.UserPojo user = getCurrentUser(context);
        // Shows the no-access dialog on denial; canEditAccountSilently makes the same check
        // without it.
        return user != null && checkPermission(context, user.getRole().isEditAccount(), false);
    }

    public static boolean canEditAccountSilently(Context context) {
        final com.fenritix.anid.web.service.pojo.UserPojo user = getCurrentUser(context);
        return user != null && checkPermission(context, user.getRole().isEditAccount(), true);
    }

    public static boolean canEditTeam(Context context) {
        final com.fenritix.anid.web.service.pojo.UserPojo user = getCurrentUser(context);
        return user != null && checkPermission(context, user.getRole().isEditTeam(), false);
    }

    public static boolean canEditEmployee(Context context) {
        final com.fenritix.anid.web.service.pojo.UserPojo user = getCurrentUser(context);
        return user != null && checkPermission(context, user.getRole().isEditEmployee(), false);
    }

    public static boolean canEnroll(Context context) {
        final com.fenritix.anid.web.service.pojo.UserPojo user = getCurrentUser(context);
        return user != null && checkPermission(context, user.getRole().isEnroll(), false);
    }

    public static boolean canFixRecords(Context context) {
        final com.fenritix.anid.web.service.pojo.UserPojo user = getCurrentUser(context);
        return user != null && checkPermission(context, user.getRole().isFixRecords(), false);
    }

    public static boolean isSelfOnlyClockIn2(Context context) {
        final com.fenritix.anid.web.service.pojo.UserPojo user = getCurrentUser(context);
        // Like canClockIn, this only reads the role flag and never shows a dialog.
        return user != null && user.getRole().isSelfOnlyClockIn();
    }

    /**
     * Treats a null permission the same as false. When access is denied and silent is false, it
     * shows an alert on the given context, so that context must be able to host a dialog, such as
     * an activity. It returns false either way, so callers must stop the action themselves.
     */
    private static boolean checkPermission(final Context context, Boolean permission, boolean silent) {
        if (permission == null || !permission) {
            if (!silent) {
                new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.you_have_no_access_to_this_function)
                        .show();
            }
            return false;
        }

        return true;
    }
}
