/*
 * Holds custom permission names as string constants, grouped in the nested permission class so
 * code can refer to them without repeating the literal strings.
 */
package com.baidu.yunapp.wk;

public final class Manifest {
    public static final class permission {
        public static final String INTERNAL_COMMON = "com.baidu.yunapp.permission.INTERNAL_COMMON";
        public static final String MIPUSH_RECEIVE = "com.baidu.yunapp.permission.MIPUSH_RECEIVE";
        public static final String READ_SWAN_PROVIDER = "com.baidu.yunapp.permission.READ_SWAN_PROVIDER";
        /**
         * The field name drops the sofire segment that appears in its string value.
         */
        public static final String RECEIVE = "com.baidu.yunapp.permission.sofire.RECEIVE";
        public static final String RECEIVE_INSTALL_EVENT = "com.baidu.yunapp.veloce.permission.RECEIVE_INSTALL_EVENT";
        public static final String UPDATE = "com.baidu.yunapp.permission.UPDATE";
        public static final String WRITE_SWAN_PROVIDER = "com.baidu.yunapp.permission.WRITE_SWAN_PROVIDER";
    }
}
