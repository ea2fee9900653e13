/*
 * Holds the database helper and the open database, which stays null until
 * SubscriptionManager.start opens it, plus the table's column names.
 */
package app.subscriptions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SubscriptionStore {

    public final SubscriptionDbHelper helper;
    public SQLiteDatabase database;

    public final String[] columns = new String[]{"receipt_id","user_id","date_from","date_to","sku"};


    public SubscriptionStore(Context ctx){
        helper = new SubscriptionDbHelper( ctx );
    }
}
