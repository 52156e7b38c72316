/*
 * Read-only content provider over four tables (partner, orgnode, users and faces); query is the
 * only operation that does any work, while insert, update, delete and getType return 0 or null. A
 * UriMatcher maps each table's collection path and its "path/#" single-row path to codes defined
 * in the nested contract classes. query turns that code into a table name, an optional row filter
 * and a projection map, then runs a strict SQLiteQueryBuilder against the database held by
 * AppDatabase. Each contract's projection map lists the column names callers may request and the
 * SQL each name expands to, including computed subquery columns.
 */
package com.fenritix.anid.app.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class DBContentProvider extends ContentProvider {

    /**
     * The authority in these URIs must match the one registered with uriMatcher below; any other
     * URI gets NO_MATCH and query throws IllegalArgumentException.
     */
    public static final Uri partnerUri = Uri.parse("content://com.fenritix.anid.contentprovider/partner");
    public static final Uri orgNodeUri = Uri.parse("content://com.fenritix.anid.contentprovider/orgnode");
    public static final Uri usersUri = Uri.parse("content://com.fenritix.anid.contentprovider/users");
    public static final Uri facesUri = Uri.parse("content://com.fenritix.anid.contentprovider/faces");
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.fenritix.anid.contentprovider", "partner", PartnerContract.PARTNER_MANY);
        uriMatcher.addURI("com.fenritix.anid.contentprovider", "partner/#", PartnerContract.PARTNER_ONE);
        uriMatcher.addURI("com.fenritix.anid.contentprovider", "orgnode", OrgNodeContract.ORGNODE_MANY);
        uriMatcher.addURI("com.fenritix.anid.contentprovider", "orgnode/#", OrgNodeContract.ORGNODE_ONE);
        uriMatcher.addURI("com.fenritix.anid.contentprovider", "users", UsersContract.USERS_MANY);
        uriMatcher.addURI("com.fenritix.anid.contentprovider", "users/#", UsersContract.USERS_ONE);
        uriMatcher.addURI("com.fenritix.anid.contentprovider", "faces", FacesContract.FACES_MANY);
        uriMatcher.addURI("com.fenritix.anid.contentprovider", "faces/#", FacesContract.FACES_ONE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here; query fetches the database from AppDatabase on every call.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        // With a projection map set, strict mode makes any requested column that is not a map key
        // throw instead of passing through, and the selection is checked when the query is built.
        sqLiteQueryBuilder.setStrict(true);

        // single-row cases restrict by id, then fall through to the table setup
        switch (uriMatcher.match(uri)) {
            case PartnerContract.PARTNER_ONE:
                // For partner/42 this adds "_id=42", which the builder ANDs with any caller
                // selection.
                sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
            case PartnerContract.PARTNER_MANY:
                sqLiteQueryBuilder.setProjectionMap(PartnerContract.PartnerProjectionMap.projectionMap);
                sqLiteQueryBuilder.setTables("partner");
                break;
            case OrgNodeContract.ORGNODE_ONE:
                sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
            case OrgNodeContract.ORGNODE_MANY:
                sqLiteQueryBuilder.setProjectionMap(OrgNodeContract.OrgNodeProjectionMap.projectionMap);
                sqLiteQueryBuilder.setTables("orgnode");
                break;
            case UsersContract.USERS_ONE:
                sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
            case UsersContract.USERS_MANY:
                sqLiteQueryBuilder.setProjectionMap(UsersContract.UsersProjectionMap.projectionMap);
                sqLiteQueryBuilder.setTables("users");
                break;
            case FacesContract.FACES_ONE:
                // Faces rows are keyed by a uuid blob that a number can never match, so the
                // single-row case filters on the rowid rather than _id.
                sqLiteQueryBuilder.appendWhere("rowid=" + uri.getLastPathSegment());
            case FacesContract.FACES_MANY:
                sqLiteQueryBuilder.setProjectionMap(FacesContract.FacesProjectionMap.projectionMap);
                sqLiteQueryBuilder.setTables("faces");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // A null projection selects every value in the chosen map; groupBy and having are not
        // used.
        final Cursor cursor = sqLiteQueryBuilder.query(AppDatabase.getInstance().getDatabase(), projection,
                selection, selectionArgs, null, null, sortOrder);

        // Cursors registered this way reload when a change is notified on the requested URI or on
        // one beneath it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Each contract pairs its matcher codes with the column map for its table; the codes 1 to 8
     * must stay distinct across all contracts because query switches on them in one statement.
     */
    public static class PartnerContract {

        static final int PARTNER_ONE = 2;
        static final int PARTNER_MANY = 1;

        public static class PartnerProjectionMap {
            /**
             * Keys are the names callers request and values are the SQL emitted for them; computed
             * entries end with an alias equal to the key, so the cursor column keeps that name.
             */
            public static final Map<String, String> projectionMap = new HashMap<String, String>() {{
                put("_id", "_id");
                put("localDirty", "localDirty");
                put("localDeleted", "localDeleted");
                put("externalId", "externalId");
                put("secondaryId", "secondaryId");
                put("name", "name");
                put("email", "email");
                put("mobilePhone", "mobilePhone");
                put("homePhone", "homePhone");
                put("officePhone", "officePhone");
                put("removed", "removed");
                put("userId", "userId");
                put("pin", "pin");
                put("allowNoVerify", "allowNoVerify");
                put("askProject", "askProject");
                put("profilePictureId", "profilePictureId");
                // Counts only this partner's finger and face rows whose removed flag is 0.
                put("fingers", "(select count(*) from fingers f where f.partnerId = partner._id and f.removed = 0) fingers");
                put("faces", "(select count(*) from faces f where f.partnerId = partner._id and f.removed = 0) faces");
                // With externalId "A1" and secondaryId "B2" this gives "A1 / B2"; with an empty or
                // null secondaryId it gives just "A1".
                put("ids", "CASE WHEN (secondaryId = '' OR secondaryId IS NULL) THEN externalId ELSE externalId || ' / ' || secondaryId END ids");
                // Takes the name of the org node whose link to this partner is in effect now,
                // where a null effTo means the link is open-ended; with no current link the value
                // is null, and with several SQLite uses the first row the subquery yields.
                put("cur_team_name", "(select o.name from orgnodelink onl, orgnode o where onl.partnerId = partner._id and onl.orgNodeId = o._id and onl.effFrom <= datetime('now') and (onl.effTo is null or onl.effTo >= datetime('now'))) cur_team_name");
            }};
        }
    }

    public static class OrgNodeContract {

        static final int ORGNODE_ONE = 4;
        static final int ORGNODE_MANY = 3;

        public static class OrgNodeProjectionMap {
            public static final Map<String, String> projectionMap = new HashMap<String, String>() {{
                put("_id", "_id");
                put("type", "type");
                put("typeName", "typeName");
                put("name", "name");
                put("orgPath", "orgPath");
                put("parentOrgId", "parentOrgId");
                put("removed", "removed");
                put("tasksDef", "tasksDef");
                // Counts distinct partners whose link to this node is in effect now, using the
                // same effFrom and effTo test as cur_team_name.
                put("members", "(select count(distinct onl.partnerId) from orgnodelink onl where onl.orgNodeId = orgnode._id and onl.effFrom <= datetime('now') and (onl.effTo is null or onl.effTo >= datetime('now'))) members");
                // Counts only direct children of this node, and removed children are included
                // since no removed filter is applied.
                put("sub_teams", "(select count(distinct on2._id) from orgnode on2 where on2.parentOrgId = orgnode._id) sub_teams");
                // A removed value of 1 gives "(archived)"; any other value gives an empty string.
                put("removed_txt", "case removed when 1 then '(archived)' else '' end removed_txt");
            }};
        }
    }

    public static class UsersContract {

        static final int USERS_ONE = 6;
        static final int USERS_MANY = 5;

        public static class UsersProjectionMap {
            public static final Map<String, String> projectionMap = new HashMap<String, String>() {{
                put("_id", "_id");
                put("localDirty", "localDirty");
                put("localDeleted", "localDeleted");
                put("username", "username");
                put("name", "name");
                put("partnerId", "partnerId");
                put("removed", "removed");
                put("suspended", "suspended");
                put("suspenseReason", "suspenseReason");
            }};
        }
    }

    public static class FacesContract {

        static final int FACES_ONE = 8;
        static final int FACES_MANY = 7;

        public static class FacesProjectionMap {
            /**
             * This map has no "_id" key, so under strict mode a request for "_id" on faces throws;
             * rows are identified by uuid.
             */
            public static final Map<String, String> projectionMap = new HashMap<String, String>() {{
                put("uuid", "uuid");
                put("localDirty", "localDirty");
                put("localDeleted", "localDeleted");
                put("partnerId", "partnerId");
                put("template", "template");
                put("image", "image");
                put("removed", "removed");
                put("imageType", "imageType");
                put("thumbnail", "thumbnail");
                put("captureDate", "captureDate");
            }};
        }
    }
}
