/*
 * Holds the one process-wide bridge configuration: the URL protocol, and a map from each module
 * class's simple name to the class. It is built through chained setProtocol and registerModule
 * calls, and getModule resolves the module name of a page call.
 */
package com.norladex.star.utils.jsbridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridge setup shared by the pages: the protocol the pages' prompt calls start with and the module
 * classes they reach. A page calls prompt("<Protocol>://<Module>/<method>?<json>"), where Module is
 * the class's simple name; ChromeClient answers it.
 */
public final class JSBridge {
    private static final Config config = new Config();

    public static Config getConfig() {
        return config;
    }

    public static final class Config {
        private String protocol;
        /**
         * Keyed by simple name, so two classes with the same simple name in different packages
         * replace each other, and the later registration wins.
         */
        private final Map<String, Class<?>> modules = new HashMap<>();

        public Config setProtocol(String protocol) {
            this.protocol = protocol;
            return this;
        }

        public String getProtocol() {
            return protocol;
        }

        public Config registerModule(Class<?>... classes) {
            for (Class<?> cls : classes) {
                modules.put(cls.getSimpleName(), cls);
            }
            return this;
        }

        public Class<?> getModule(String name) {
            // Null for a name that was never registered.
            return modules.get(name);
        }
    }
}
