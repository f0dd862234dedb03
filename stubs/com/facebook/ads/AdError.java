// Stand-in for Facebook Audience Network's load error: here always "no fill".
package com.facebook.ads;

public class AdError {
    /**
     * A fixed message; the real AdError carries an error code and message for each failure.
     */
    private final String message = "No fill";

    @Override
    public String toString() {
        return message;
    }
}
