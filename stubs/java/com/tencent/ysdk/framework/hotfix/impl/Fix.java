/*
 * Stand-in for Tencent YSDK, a sign-in and billing service that is not rebuilt here.
 */
package com.tencent.ysdk.framework.hotfix.impl;

public class Fix {
}
