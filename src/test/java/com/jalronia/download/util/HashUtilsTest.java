/*
 * Checks that HashUtils gives a magnet link's btih hash as lower-case hex, whether it is written
 * as 40 hex digits or as 32 Base32 characters, and that hasHash32 is true only for the Base32
 * form.
 */
package com.jalronia.download.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HashUtilsTest {
    private static final String HEX = "c12fe1c06bba254a9dc9f519b335aa7c1367a88a";

    @Test
    public void hexHashIsKeptAndLowerCased() {
        // Upper-case input must come back lower-cased.
        assertEquals(HEX, HashUtils.extractHashDecoded("magnet:?xt=urn:btih:" + HEX.toUpperCase() + "&dn=x"));
        assertFalse(HashUtils.hasHash32("magnet:?xt=urn:btih:" + HEX));
    }

    @Test
    public void base32HashIsDecodedToHex() {
        // the same 20 bytes as HEX, written in Base32
        String base32 = "YEX6DQDLXISUVHOJ6UM3GNNKPQJWPKEK";
        assertTrue(HashUtils.hasHash32("magnet:?xt=urn:btih:" + base32));
        assertEquals(HEX, HashUtils.extractHashDecoded("magnet:?xt=urn:btih:" + base32));
    }
}
