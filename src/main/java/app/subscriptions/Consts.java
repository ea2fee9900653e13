package app.subscriptions;

/**
 * The subscription SKUs: the package name plus a suffix, as MainActivity builds its own.
 */
public class Consts {
    public static final String PACKAGE = "com.syratec.sakura.tulips.roses.carnation.sunflower.orchid";
    public static final String SUB_MONTHLY = PACKAGE + ".month";
    public static final String SUB_MONTHLY_DISC = PACKAGE + ".discount.month";
    public static final String SUB_YEARLY = PACKAGE + ".year";
    public static final String SUB_YEARLY_DISC = PACKAGE + ".discount.year";
    public static final String SUB_LIFETIME = PACKAGE + ".lifetime";
}
