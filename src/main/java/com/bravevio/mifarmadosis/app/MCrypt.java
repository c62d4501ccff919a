package com.bravevio.mifarmadosis.app;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Descifra las respuestas del web service: el texto recibido son los bytes cifrados con AES
 * (CBC, relleno PKCS5) escritos en hexadecimal, dos caracteres por byte.
 */
public class MCrypt {

    private String iv = "p5Hn8Ke3Ja6Ud0Ys";
    private String secretKey = "b7D6vBy9Nu4yPo7M";

    private IvParameterSpec ivspec;
    private SecretKeySpec keyspec;
    private Cipher cipher;

    public MCrypt() {
        // AES in CBC mode needs the IV to come out at exactly 16 bytes, the block size, or init
        // throws.
        ivspec = new IvParameterSpec(iv.getBytes());
        keyspec = new SecretKeySpec(secretKey.getBytes(), "AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (Exception e) {
            // If no cipher is obtained, cipher stays null and every decrypt call throws at init.
            e.printStackTrace();
        }
    }

    /** PRE: -
     *  POST: Devuelve los bytes en claro, o lanza una excepción si el texto no es una respuesta cifrada.
     */
    public byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0)
            throw new Exception("Texto vacío");

        // Initialised on each call so every answer starts from the same IV. Calls from several
        // threads must not share one MCrypt, since all of them use one Cipher.
        cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
        // trim drops surrounding whitespace, such as a trailing newline, before the even-length
        // check.
        return cipher.doFinal(hexToBytes(code.trim()));
    }

    private static byte[] hexToBytes(String str) throws Exception {
        // An odd length, such as "abc", would leave half a byte over.
        if (str.length() % 2 != 0)
            throw new Exception("Texto hexadecimal incompleto");

        byte[] buffer = new byte[str.length() / 2];
        for (int i = 0; i < buffer.length; i++) {
            int alto = Character.digit(str.charAt(i * 2), 16);
            int bajo = Character.digit(str.charAt(i * 2 + 1), 16);
            if (alto < 0 || bajo < 0)
                throw new Exception("Texto no hexadecimal");
            // Two digits make one byte: "7f" gives 7*16+15 = 127, and "ff" gives 255, stored as
            // -1.
            buffer[i] = (byte) (alto * 16 + bajo);
        }
        return buffer;
    }
}
