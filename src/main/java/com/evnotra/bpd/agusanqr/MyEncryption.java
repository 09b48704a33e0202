/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, using a key derived from a
 * password. The constructor hashes the password with encodeDigest to form the key and creates one
 * Cipher. encrypt and decrypt both reinitialize that Cipher before each use, so one instance
 * should not be called from several threads at the same time. encryptAsBase64 returns the
 * ciphertext as Base64 text; decrypt takes that text and returns the UTF-8 plaintext. Failures are
 * logged under TAG and returned as null.
 */
package com.evnotra.bpd.agusanqr;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MyEncryption {

    public static final String TAG = "smsfwd";
    private static String CIPHER_ALGORITHM = "AES";
    private static String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private SecretKey secretKey;
    private static byte[] rawIv = {0x0, 0x0, 0x0, 0x0, 0x0,0x0,0x0,0x0,0x0,0x0, 0x0, 0x0, 0x0, 0x0,0x0,0x0};
    private IvParameterSpec ivParameterSpec;
    private Cipher aesCipher;
    private static String MESSAGEDIGEST_ALGORITHM = "MD5";

    public MyEncryption(String password){
        // MD5 yields a 16-byte digest, so the key is AES-128. The same password always gives the
        // same key, which lets a later instance decrypt what an earlier one encrypted.
        byte[] keyBytes = encodeDigest(password);
        try {
            aesCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No such algorithm " + CIPHER_ALGORITHM, e);
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, "No such padding PKCS5", e);
        }
        secretKey = new SecretKeySpec(keyBytes, CIPHER_ALGORITHM);
        // The same IV is used for every encrypt and decrypt call, so both sides agree without
        // passing it along.
        ivParameterSpec = new IvParameterSpec(rawIv);

    }

    /**
     * Base64.DEFAULT wraps the text with newlines, and decrypt decodes with the same flag, so the
     * two formats match.
     */
    public String encryptAsBase64(byte[] msgBytes){
        byte[] encryptedMessageBytes = encrypt(msgBytes);
        return Base64.encodeToString(encryptedMessageBytes, Base64.DEFAULT);
    }

    public byte[] encrypt(byte[] msgBytes){
        try {
            // init switches the shared cipher to encryption mode. Without it, a cipher last used
            // by decrypt would still be in decryption mode.
            aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key", e);
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(TAG, "Invalid algorithm " + CIPHER_ALGORITHM, e);
            return null;
        }

        try {
            // PKCS5 padding rounds up to whole 16-byte blocks. A 5-byte message becomes 16 bytes,
            // and a 16-byte message becomes 32.
            return aesCipher.doFinal(msgBytes);
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "Illegal block size", e);
            return null;
        } catch (BadPaddingException e) {
            Log.e(TAG, "Bad padding", e);
            return null;
        }
    }


    public byte[] encodeDigest(String value){
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(MESSAGEDIGEST_ALGORITHM);
            // getBytes uses the platform default charset, so for non-ASCII passwords the key
            // depends on that charset.
            return md.digest(value.getBytes());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No such algorithm " + MESSAGEDIGEST_ALGORITHM, e);
        }
        return null;
    }

    public String decrypt(String input)
    {
        // Expects Base64 text such as encryptAsBase64 produces. Ciphertext that is not a multiple
        // of 16 bytes ends in IllegalBlockSizeException, and a wrong key usually ends in
        // BadPaddingException; both return null.
        byte[] encryptedBytes = Base64.decode(input, Base64.DEFAULT);

        try {
            aesCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key", e);
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(TAG, "Invalid algorithm " + CIPHER_ALGORITHM, e);
            return null;
        }

        byte[] decryptedBytes;
        try {
            decryptedBytes = aesCipher.doFinal(encryptedBytes);
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "Illegal block size", e);
            return null;
        } catch (BadPaddingException e) {
            Log.e(TAG, "Bad padding", e);
            return null;
        }

        // Decodes the plaintext as UTF-8. encrypt takes raw bytes, so the text must have been
        // encoded as UTF-8 for it to round-trip.
        return new String(decryptedBytes, StandardCharsets.UTF_8);
    }
}
