/*
 * Holds one constant, the name of the app's custom broadcast permission, under a nested class.
 */
package com.android.shuashua.app;

/**
 * Permission Root Class
 */
public final class Manifest {
  public static final class permission {
      // 自定義廣播permission
    public static final java.lang.String JPUSH_MESSAGE="com.android.shuashua.app.permission.JPUSH_MESSAGE";
  }
}
