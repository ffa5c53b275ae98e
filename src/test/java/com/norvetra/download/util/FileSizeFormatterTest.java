/*
 * Checks that FileSizeFormatter uses the largest unit the size reaches, e.g. 1536 bytes is 1.5 ×
 * 1024, shown as "1.50 KB".
 */
package com.norvetra.download.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileSizeFormatterTest {

    @Test
    public void sizesTakeTheLargestWholeUnit() {
        assertEquals("500 B", FileSizeFormatter.format(500));
        assertEquals("1.50 KB", FileSizeFormatter.format(1536));
        assertEquals("1.00 GB", FileSizeFormatter.format(1024L * 1024 * 1024));
    }
}
