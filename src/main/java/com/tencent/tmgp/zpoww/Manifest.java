/*
 * Holds the application's custom permission names as string constants in a nested permission
 * class.
 */
package com.tencent.tmgp.zpoww;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.tencent.tmgp.zpoww.permission.C2D_MESSAGE";
        public static final String zpoww="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.tencent.tmgp.zpoww";
    }
}
