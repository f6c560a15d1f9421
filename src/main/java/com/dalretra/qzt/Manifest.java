/*
 * Holds the app's single custom permission name as a string constant.
 */
package com.dalretra.qzt;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dalretra.qzt.permission.JPUSH_MESSAGE";
    }
}
