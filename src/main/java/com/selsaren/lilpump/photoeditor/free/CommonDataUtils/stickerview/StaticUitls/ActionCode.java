/*
 * Constants only: request codes for activity-result and permission calls, and keys into the
 * default shared preferences that AppUtils reads and writes. Because the codes are compared
 * against incoming results, each value must stay unique among all codes in use.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls;

/**
 * Request codes and preference keys shared by the screens. The request codes are distinct and
 * differ from the literal ones the activities use (111, 191, 292, 333, 393, 444, 555, 9824).
 */
public class ActionCode {
    public static final int STORAGE_PERMISSION = 100;
    public static final int REQUEST_IDEAS = 201;
    public static final int REQUEST_MY_WORKS = 202;
    public static final int REQUEST_GALLERY = 203;
    public static final int REQUEST_CAMERA = 204;

    /** True while the server reports no service. */
    public static final String SERVER_UPDATE = "server_update";
    /** Read by AppUtils.isAdsEnabled, default true. */
    public static final String IS_AD_ENABLED_KEY = "is_ad_enabled";
}
