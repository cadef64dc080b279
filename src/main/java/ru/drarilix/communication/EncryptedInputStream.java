/*
 * Wraps a stream and XORs each chunk it reads, in place, with the keystream of the optional
 * cipher. When cipherState is set, the caller receives decrypted bytes; when it is null, data
 * passes through unchanged. The field is public, so decryption can be switched on partway through
 * the stream.
 */
package ru.drarilix.communication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an {@link InputStream}, decrypting the data read with an optional {@link CtrStreamCipher}
 */
public final class EncryptedInputStream extends InputStream {

    public final InputStream input;
    public CtrStreamCipher cipherState = null;

    public final byte[] singleByteBuffer = new byte[1];

    public EncryptedInputStream(InputStream input) {
        this.input = input;
    }

    @Override
    public int available() throws IOException {
        return input.available();
    }

    @Override
    public int read(byte[] b) throws IOException {

        int val = input.read(b);
        // End of stream or zero bytes returns early, so no keystream is used up and the cipher
        // stays in step with the data actually delivered.
        if(val <= 0)
            return val;

        if(cipherState != null)
            cipherState.applyKeystream(b, 0, val);

        return val;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {

        int val = input.read(b, off, len);
        if(val <= 0)
            return val;

        if(cipherState != null)
            cipherState.applyKeystream(b, off, val);

        return val;
    }

    @Override
    public int read() throws IOException {

        int val = input.read();

        // -1 is end of stream and is returned without touching the keystream.
        if(val < 0) {
            return val;
        }

        if(cipherState != null) {
            singleByteBuffer[0] = (byte)val;
            cipherState.applyKeystream(singleByteBuffer, 0, 1);
            // Masking brings the signed byte back to 0..255. For example, the decrypted byte 0x82
            // returns 130, not -126, so it cannot be confused with end of stream.
            val = singleByteBuffer[0] & 0xFF;
        }

        return val;
    }
}
