/*
 * Runs a fresh server whose player Steve is not an op and checks that /villagerai info gets the
 * unknown-command error and no mod status.
 */
package com.nornetor.command;

import com.nornetor.TestServer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NonOpCommandTest {

    @Test
    void commandsAreRefusedToANonOp() throws Exception {
        TestServer test = new TestServer(false);
        // Awaiting the empty string returns at once, so this reads only what handle printed before
        // returning.
        String printed = test.send("/villagerai info", "");
        assertTrue(printed.contains("[Steve] ERROR: Unknown or incomplete command"), printed);
        assertFalse(printed.contains("Mod enabled"), printed);
    }
}
