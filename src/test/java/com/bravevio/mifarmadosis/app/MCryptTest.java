package com.bravevio.mifarmadosis.app;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class MCryptTest {

    /** Every caller falls back to the raw text when decrypt throws, so it must throw on non-answers. */
    @Test
    public void noDescifraLoQueNoEsUnaRespuestaCifrada() {
        MCrypt mcrypt = new MCrypt();
        // Covers empty text, plain JSON, odd-length hex, and well-formed hex of one block that
        // still fails to decrypt.
        for (String texto : new String[]{"", "[{\"hora\":\"08:00\"}]", "abc", "00112233445566778899aabbccddeeff"}) {
            assertThrows(Exception.class, () -> mcrypt.decrypt(texto));
        }
    }
}
