/*
 * Smoke test: the program starts on the empty database, answers the root and ping endpoints, and
 * logs in a seeded admin.
 */
package com.quariren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class StartTest extends ApiTestBase {

    @Test
    void startsOnEmptyDatabaseAndAnswers() {
        assertEquals("Hello, World", rest.getForObject("/", String.class));
        assertEquals("pong", rest.getForObject("/nzzndata/web/clientuser/ping", String.class));
        assertNotNull(userToken("13900000001", 1, null, "[\"admin\"]"));
    }
}
