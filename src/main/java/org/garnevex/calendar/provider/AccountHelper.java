/*
 * Looks up the device's accounts of a given type through AccountManager, logs each account's name
 * and type, and returns the array as it came.
 */
package org.garnevex.calendar.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

public class AccountHelper {
    private final static String TAG = "AccountHelper";
    public static Account[] getUserAccountsByType(Context context, String type) {
        AccountManager accountManager = AccountManager.get(context);
        // AccountManager returns an empty array when no account matches, and the loop then logs
        // nothing.
        Account[] accounts = accountManager.getAccountsByType(type);
        for (Account account : accounts) {
            Log.i(TAG, "-- AccountName: " + account.name);
            Log.i(TAG, "-- AccountType: " + account.type);
        }
        return accounts;
    }
}
