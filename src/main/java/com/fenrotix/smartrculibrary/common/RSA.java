/*
 * Encrypts and decrypts byte ranges with RSA and PKCS#1 padding through the Bouncy Castle
 * provider, using a key parsed from PEM text in the constructor. Input longer than one block is
 * cut into chunks, each chunk goes through its own doFinal call, and the outputs are laid side by
 * side in one array. Failures such as an unreadable key, a range past the array's end or a bad
 * block are reported by returning null rather than throwing.
 */
package com.fenrotix.smartrculibrary.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMReader;

public class RSA {

    private static final String TAG = "RSA";

    private Key      mKey;
    private Cipher   mCipher;

    public RSA (String key_string) {
        // Each instance registers the provider again; addProvider leaves an already installed
        // provider in place and returns -1.
        Security.addProvider(new BouncyCastleProvider());

        PEMReader       reader = new PEMReader(new InputStreamReader(new ByteArrayInputStream(key_string.getBytes())));

        try {
            // A private key PEM reads as a key pair, whose private key is the key.
            Object pem = reader.readObject();
            // Any other object read is cast to Key directly; on IOException the key stays null and
            // every encrypt or decrypt call returns null.
            this.mKey = pem instanceof KeyPair ? ((KeyPair) pem).getPrivate() : (Key) pem;
            reader.close();
        }
        catch (IOException e) {
            this.mKey = null;
        }
    }

    public byte[] encrypt (ByteBuffer bb) {
        // Only bytes from index 0 up to the buffer's position are used, which is what was written
        // so far, and the buffer must be backed by an array.
        return encrypt(bb.array(), 0, bb.position());
    }

    public byte[] encrypt (byte[] data) {
        return encrypt(data, 0, data.length);
    }

    public byte[] encrypt (byte[] data, int start, int size) {
        byte[]          result = null;

        if (this.mKey == null)
            return result;

        if (data.length < (start + size))
            return result;

        try {
            // A new Cipher is created and initialised on every call, so no cipher state carries
            // over between calls.
            this.mCipher = Cipher.getInstance("RSA/None/PKCS1Padding", "BC");
            this.mCipher.init(Cipher.ENCRYPT_MODE, this.mKey);
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException | InvalidKeyException e) {
            return result;
        }

        int block = this.mCipher.getBlockSize();
        int outputlen = this.mCipher.getOutputSize(block);
        // Ceiling division: with block 117, outputlen 128 and size 300, blockcount is 3, the
        // chunks are 117, 117 and 66 bytes, and result holds 384 bytes; a size of 0 gives an empty
        // array, not null.
        int blockcount = (size + block -1) / block;
        int totallen = outputlen * blockcount;
        result = new byte[totallen];

        for (int i=0; i < blockcount; i++) {
            try {
                // Each chunk is written into its own outputlen-wide slot, and size shrinks by
                // block on each pass so the last chunk takes only the remainder.
                this.mCipher.doFinal(
                        data,
                        start + i * block,
                        size < block ? size : block,
                        result,
                        i * outputlen);
                size -=  block;
            }
            catch (IllegalBlockSizeException | BadPaddingException | ShortBufferException e) {
                // A failure on any block discards the blocks already written.
                result = null;
                break;
            }
        }

        return result;
    }

    /**
     * As with encrypt, only the bytes before the buffer's position are taken.
     */
    public byte[] decrypt (ByteBuffer bb) {
        return decrypt (bb.array(), 0, bb.position());
    }

    public byte[] decrypt (byte[] data) {
        return decrypt (data, 0, data.length);
    }

    public byte[] decrypt (byte[] data, int start, int size) {
        byte[]          result = null;

        if (this.mKey == null)
            return result;

        if (data.length < (start + size))
            return result;

        try {
            this.mCipher = Cipher.getInstance("RSA/None/PKCS1Padding", "BC");
            this.mCipher.init(Cipher.DECRYPT_MODE, this.mKey);

        }
        catch (NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException | InvalidKeyException e) {
            return result;
        }

        // In decrypt mode each ciphertext block is one modulus length. Every decrypted block is
        // placed at a fixed stride of outputlen, and the result ends after the last block's bytes.
        int block = this.mCipher.getBlockSize();
        int outputlen = this.mCipher.getOutputSize(block);
        // A size of 0 leaves blockcount and totallen at 0, so an empty array is returned.
        int blockcount = (size + block -1) / block;
        int totallen = outputlen * blockcount;
        result = new byte[totallen];

        for (int i=0; i < blockcount; i++) {
            try {
                // doFinal returns the block's byte count; the last block may fill only part of
                // its slot.
                totallen = i * outputlen + this.mCipher.doFinal(
                        data,
                        start + i * block,
                        size < block ? size : block,
                        result,
                        i * outputlen);
                size -=  block;
            }
            catch (IllegalBlockSizeException | BadPaddingException | ShortBufferException e) {
                result = null;
                break;
            }
        }

        // For two blocks where the second doFinal returns 40 bytes, totallen is outputlen + 40 and
        // the copy is cut to that length.
        return result == null ? null : Arrays.copyOf(result, totallen);
    }
}
