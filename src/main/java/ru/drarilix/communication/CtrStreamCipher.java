package ru.drarilix.communication;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Потоковое шифрование и дешифрование AES-128: блок ключевого потока получается шифрованием счётчика (AES/CBC).
 * Счётчик хранится в big-endian и увеличивается на 1 перед вычислением каждого блока.
 */
public final class CtrStreamCipher {

    private static final int BLOCK_LEN = 16;				// длина блока шифрования

    public byte[] counter;	// счетчик, увеличивающийся на 1 для каждого блока
    public int keyStreamPos;					// текущая позиция в блоке ключа; == BLOCK_LEN - значит блок использован и надо увеличить и зашифровать счётчик
    public byte[] keyStream;						// 16-байтный блок ключевого потока
    public Cipher cipher;

    public CtrStreamCipher() {
        counter = new byte[BLOCK_LEN];
        keyStreamPos = 0;
        cipher = null;
    }

    public CtrStreamCipher(int unused) {
    }

    public void init(String key, String iv, String counter)
    {
        try
        {

            // шифровальщик
            cipher = Cipher.getInstance("AES/CBC/NoPadding");

            MessageDigest sha = MessageDigest.getInstance("SHA1");

            // шифровальный ключ из SHA-1 от ключа
            sha.update(key.getBytes("UTF-8"));

            byte[] dig = sha.digest();
            byte[] b16 = new byte[16];
            for(int i = 0; i < 16; i++) {
                b16[i] = dig[i];
            }
            SecretKeySpec skeySpec = new SecretKeySpec(b16, "AES");

            // начальный CBC вектор из SHA-1 от iv
            sha.reset();
            sha.update(iv.getBytes("UTF-8"));
            dig = sha.digest();
            for(int i = 0; i < 16; i++) {
                b16[i] = dig[i];
            }
            IvParameterSpec vecSpec = new IvParameterSpec(b16);

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, vecSpec);

            // начальное значение счетчика из SHA-1 от counter
            sha.reset();
            sha.update(counter.getBytes("UTF-8"));
            dig = sha.digest();
            for(int i = 0; i < 16; i++) {
                this.counter[i] = dig[i];
            }
        }
        catch(Exception ignore)
        {
            Assert.logError(ignore);
            return;
        }
        refillKeyStream();
    }

    public void refillKeyStream()
    {
        for (int i = 15; i >= 0; i--)
            if (++(counter[i]) != 0)
                break;

        keyStream = cipher.update(counter);
        keyStreamPos = 0;
    }

    public void applyKeystream(byte[] data, int start, int length) {
        for(int i = 0; i < length; i++) {
            if(keyStreamPos == BLOCK_LEN) {
                keyStreamPos = 0;
                refillKeyStream();
            }
            data[start++] ^= keyStream[keyStreamPos++];
        }
    }

    public void encrypt(byte[] data, int length)
    {
        for(int i = 0, k = 0; i < length; i++)
        {
            if(keyStreamPos == BLOCK_LEN)
            {
                keyStreamPos = 0;
                encryptCounter();
            }
            data[k++] ^= keyStream[keyStreamPos++];
        }
    }

//    Увеличение счетчика и генерация кодирующего блока

    public void encryptCounter()
    {
        for (int i = 15; i >= 0; i--)
            if (++(counter[i]) != 0)
                break;

        keyStream = cipher.update(counter);
        keyStreamPos = 0;
    }
}
