/*
 * Gson-filled holder for the server's state reply; updateInfo carries the update prompt details
 * when it is present.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.model;

/**
 * Server state read from Gson JSON: status 1 or 2 = OK, 3 = no service; adStatus 1 = ads on.
 */
public class SplashData {
    public int status;
    public int adStatus;
    /** May be null. */
    public UpdateInfo updateInfo;

    public static class UpdateInfo {
        /** 1 = optional update, 2 = required update. */
        public int updateType;
        public int versionCode;
        public String message;
    }
}
