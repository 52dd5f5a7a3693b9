package com.ixvirex.reader;

public final class Manifest {
    public static final class permission {
        /**
         * Full permission name, prefixed with the package com.ixvirex.reader.
         */
        public static final java.lang.String JPUSH_MESSAGE = "com.ixvirex.reader.permission.JPUSH_MESSAGE";
    }
}
