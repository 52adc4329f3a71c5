/*
 * Holds the permission name string for this package.
 */
package com.albemex.jsqj.bd;

public final class Manifest {
    public static final class permission {
        public static final String bd = "getui.permission.GetuiService.com.albemex.jsqj.bd";
    }
}
