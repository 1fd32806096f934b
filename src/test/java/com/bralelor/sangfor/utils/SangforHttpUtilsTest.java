/*
 * Runs SangforHttpUtils.main with System.out captured and checks that the first printed line ends
 * with a full-width colon and 1; the finally puts the real System.out back even when main throws.
 */
package com.bralelor.sangfor.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SangforHttpUtilsTest {

    @Test
    void timedCacheDemoPrintsTheCachedValueAtTheFirstSecond() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            SangforHttpUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // \R matches any line break, so the split works whatever separator main prints with.
        String firstLine = printed.toString("UTF-8").split("\\R")[0];
        assertTrue(firstLine.endsWith("：1"), firstLine);
    }
}
