/*
 * Encrypts written bytes with an optional stream cipher before passing them to the wrapped output.
 * When cipherState is null, writes go straight through. All array writes go through the offset
 * form.
 */
package ru.drarilix.communication;

import java.io.IOException;
import java.io.OutputStream;

public final class EncryptedOutputStream extends OutputStream {

    public OutputStream output;
    /**
     * Declared as Object but always cast to CtrStreamCipher, so only that type may be assigned
     * here.
     */
    public Object cipherState = null;

    public byte[] singleByteBuffer = new byte[1];

    public EncryptedOutputStream(OutputStream output) {
        this.output = output;
    }

    public EncryptedOutputStream() {
    }

    @Override
    public void write(int val) throws IOException {

        // The cast keeps only the low 8 bits of val, as OutputStream.write(int) requires.
        singleByteBuffer[0] = (byte)val;

        if(cipherState != null) {
            ((CtrStreamCipher)cipherState).encrypt(singleByteBuffer, 1);
        }
        output.write(singleByteBuffer, 0, 1);
    }

    @Override
    public void write(byte[] b) throws IOException {
        this.write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {

        // The bytes are copied into a new array first, so the caller's array is never changed, and
        // the cipher can work on a buffer that starts at index 0.
        if(cipherState != null) {

            byte[] buffer = new byte[len];
            for(int i = 0; i < len; i++) {
                buffer[i] = b[off++];
            }

            ((CtrStreamCipher)cipherState).encrypt(buffer, len);
            output.write(buffer);
        }
        else {
            output.write(b, off, len);
        }
    }
}
