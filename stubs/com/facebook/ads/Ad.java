// Stand-in for Facebook Audience Network's ad type: what a listener is told about; callers never look inside.
package com.facebook.ads;

/**
 * Empty here; the real Ad interface declares methods such as destroy.
 */
public interface Ad {
}
