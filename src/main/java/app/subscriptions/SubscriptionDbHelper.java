/*
 * Creates a version-1 SQLite database with one row per receipt, keyed by receipt id, holding the
 * owning user, the purchase and cancel times in milliseconds, and the sku.
 */
package app.subscriptions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SubscriptionDbHelper extends SQLiteOpenHelper {

    public SubscriptionDbHelper(Context ctx) {
        super(ctx, "subscriptions.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // date_to is the only nullable column, but insertReceipt writes -1 rather than null for an
        // active receipt.
        sqLiteDatabase.execSQL("create table subscriptions(receipt_id text primary key not null, user_id text not null, date_from integer not null, date_to integer, sku text not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
