// Stand-in for the TV's account app (com.zalmevik.hitv.hicloud.account): its content provider that
// tells the signed-in TV account (sign-on row: Reply, Token, ValidTime, CustomerId, SubscriberId,
// Name) and that account's profile (customerInfo row by accessToken: NickName, PicUrl). It keeps
// one account that the host signs in or out, and tells the upgrade stand-in whether a token is
// that account's; no sign-in service stands behind it.
package com.zalmevik.tv.videoconference.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.UUID;

public class AccountAppProvider extends ContentProvider {
    public static final String AUTHORITY = "com.zalmevik.hitv.hicloud.account";
    public static final String PACKAGE = "com.zalmevik.hitv.hicloud.account";

    private static Account sAccount;

    public static class Account {
        public final String name;
        public final String nickName;
        public final int customerId;
        public final int subscriberId;
        public final int validTime;
        public final String token = UUID.randomUUID().toString().replace("-", "");

        public Account(String name, String nickName, int customerId, int subscriberId, int validTime) {
            this.name = name;
            this.nickName = nickName;
            this.customerId = customerId;
            this.subscriberId = subscriberId;
            this.validTime = validTime;
        }
    }

    /** Signs an account in on the TV, with a fresh token; returns it. */
    public static synchronized Account signIn(String name, String nickName, int customerId, int subscriberId, int validTime) {
        sAccount = new Account(name, nickName, customerId, subscriberId, validTime);
        return sAccount;
    }

    public static synchronized void signOut() {
        sAccount = null;
    }

    /** Whether this is the token of the account signed in now. */
    public static synchronized boolean isSignedIn(String token) {
        return sAccount != null && sAccount.token.equals(token);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getLastPathSegment();
        if ("signon".equals(path)) {
            if (sAccount == null) {
                MatrixCursor c = new MatrixCursor(new String[]{"Reply", "ErrCode", "ErrDesc"});
                c.addRow(new Object[]{1, "1", "no account signed in"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"Reply", "Token", "ValidTime", "CustomerId", "SubscriberId", "Name"});
            c.addRow(new Object[]{0, sAccount.token, sAccount.validTime, sAccount.customerId, sAccount.subscriberId, sAccount.name});
            return c;
        }
        if ("customerInfo".equals(path)) {
            MatrixCursor c = new MatrixCursor(new String[]{"Reply", "NickName", "PicUrl"});
            boolean known = sAccount != null && selection != null && selection.equals("accessToken=" + sAccount.token);
            c.addRow(known ? new Object[]{0, sAccount.nickName, ""} : new Object[]{1, null, null});
            return c;
        }
        return null;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
