/*
 * Holds app-wide constants: integer tags for message kinds and text colours, storage paths for a
 * downloaded APK, and socket heartbeat timing. It also holds two mutable static version numbers
 * that any class can read or write.
 */
package com.android.shuashua.app.common;

public class Const {

    public static class MessageTag {
        /**
         * 正常信息
         */
        public static final int NORMAL = 0;
        /**
         * 错误信息
         */
        public static final int ERROR = 1;
        /**
         * 提示信息
         */
        public static final int TIP = 2;
        /**
         * 数据包
         */
        public static final int DATA = 3;

        /**
         * 包信息头类型
         */
        public static final int TYPE = 4;

        /**
         * 查询卡内余额
         */
        public static final int Query_balance = 5;
    }

    public static class ColorTag {

        /**
         * 黑色
         */
        public static final int Black = 1;
        /**
         * 红色
         */
        public static final int Red = 2;
        /**
         * 蓝色
         */
        public static final int Blue = 3;
        /**
         * 绿色
         */
        public static final int GREEN = 4;
    }


    public static final String saveFileName = "/sdcard/mpos_app/MPOS.apk";

    /**
     * SavePath
     */
    public static final String APK_FILE_PATH = "/sdcard/mpos_app/";

    /**
     * 心跳间隔
     */
    public static final int SOCKET_HEART_SECOND  = 60;
    /**
     * 心跳线程轮询的间隔时间（秒）
     */
    public static final int SOCKET_SLEEP_SECOND = 3;

    /**
     * Both are mutable and shared by every caller, and stay at 0 until something assigns them.
     */
    public static int localVersion = 0;
    public static int serverVersion = 0;


}
