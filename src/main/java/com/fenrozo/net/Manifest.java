/*
 * Holds one custom permission name as a string constant.
 */
package com.fenrozo.net;

public final class Manifest {
    public static final class permission {
        public static final String net = "getui.permission.GetuiService.com.fenrozo.net";
    }
}
