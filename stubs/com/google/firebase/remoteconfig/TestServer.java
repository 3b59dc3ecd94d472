package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Test-only server behind the Remote Config stand-in (not Firebase): it holds no value until a
 * test's own call puts one. Its state is static, so each test calls reset() first.
 */
public final class TestServer {

    static final Map<String, String> values = new HashMap<>();

    private TestServer() {
    }

    public static void put(String key, String value) {
        values.put(key, value);
    }

    public static void reset() {
        values.clear();
    }
}
