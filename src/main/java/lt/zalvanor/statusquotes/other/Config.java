/*
 * Holds app-wide constants: advertising identifiers and the bottom-bar menu positions of the
 * favorite, share and copy items.
 */
package lt.zalvanor.statusquotes.other;

public class Config {

    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String ADMOB_UNIT_ID_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";

    public static final String ADMOB_TEST_DEVICE_S6 = "YOUR_TEST_DEVICE_ID_S6";
    public static final String ADMOB_TEST_DEVICE_S3 = "YOUR_TEST_DEVICE_ID_S3";
    public static final String ADMOB_TEST_DEVICE_PIXEL_2XL = "YOUR_TEST_DEVICE_ID_PIXEL_2XL";

    /**
     * These values index the bottom navigation menu through getItem, so they must match the menu's
     * item order.
     */
    public static final int ITEM_FAVORITE = 0;
    public static final int ITEM_SHARE = 1;
    public static final int ITEM_COPY = 2;
}
