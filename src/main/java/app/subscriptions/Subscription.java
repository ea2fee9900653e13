/*
 * One stored purchase: dateTo is -1 unless it is canceled, and dateFrom starts at zero.
 */
package app.subscriptions;

public class Subscription {
    public long dateFrom, dateTo = -1;
    public String sku;
}
