package ru.drarilix.multiversion;

import android.util.SparseArray;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;

import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.DSASigner;
import org.bouncycastle.crypto.signers.RandomDSAKCalculator;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;

/**
 * dsOffsPos and dsData carry over between storeRecords and writeAttributes and are never reset, so
 * one instance serves one image.
 */
public final class ExifManager {

    public int dsOffsPos;
    public byte[] dsData;

    /**
     * Returns the JPEG with APP1 and APP2 segments dropped and every other segment copied in
     * order. Stops after FF D9 or at the end of input. Throws IOException for 6 bytes or less, or
     * for a segment that runs past the end.
     */
    public static byte[] clear(byte[] imageData) throws IOException {
        if (imageData.length <= 6) {
            throw new IOException(Globals.context.getString(R.string.msgNoData));
        }
        // Segments are only copied or dropped, so the output never outgrows the input; it is
        // trimmed to cnt at the end.
        byte[] outData = new byte[imageData.length];
        int cnt = 0;
        int icnt = 0;
        boolean endMarker = false;
        do {
            checkBounds(imageData, icnt, 2);
            // Markers and lengths are big-endian; the masks undo the sign extension of each byte.
            int curMarker = ((int) imageData[icnt] << 8) & 0xFF00;
            icnt++;
            curMarker |= ((int) imageData[icnt]) & 0xFF;
            icnt++;
            switch (curMarker) {
                // Both bytes are consumed and nothing is copied.
                case 0xFFFF: {
                    break;
                }
                case 0xFFDB: // DQT
                case 0xFFC0: // SOF
                case 0xFFC4: // DHT
                case 0xFFEC:
                case 0xFFFE: { // COM
                    outData[cnt] = (byte) (curMarker >> 8);
                    cnt++;
                    outData[cnt] = (byte) (curMarker & 0xFF);
                    cnt++;
                    checkBounds(imageData, icnt, 2);
                    // The length counts its own two bytes, so attrLen - 2 payload bytes follow.
                    // Example: FF DB 00 43 copies 65 more bytes.
                    int attrLen = ((int) imageData[icnt] << 8 & 0xFF00);
                    icnt++;
                    attrLen |= ((int) imageData[icnt]) & 0xFF;
                    icnt++;
                    checkSegmentLength(imageData, icnt, attrLen);
                    outData[cnt] = imageData[icnt - 2];
                    cnt++;
                    outData[cnt] = imageData[icnt - 1];
                    cnt++;
                    for (int i = 0; i < attrLen - 2; i++) {
                        outData[cnt] = imageData[icnt];
                        cnt++;
                        icnt++;
                    }
                    break;
                }
                case 0xFFDA: { // SOS
                    outData[cnt] = (byte) (curMarker >> 8);
                    cnt++;
                    outData[cnt] = (byte) (curMarker & 0xFF);
                    cnt++;
                    // копируем данные изображения до маркера конца изображения
                    checkBounds(imageData, icnt, 2);
                    // Scan data is copied up to, but not including, FF D9; the next pass reads
                    // that marker and ends the loop. If no FF D9 is found, checkBounds throws.
                    while (!((imageData[icnt] & 0xFF) == 0xFF && (imageData[icnt + 1] & 0xFF) == 0xD9)) {
                        outData[cnt] = imageData[icnt];
                        cnt++;
                        icnt++;
                        checkBounds(imageData, icnt, 2);
                    }
                    break;
                }
                case 0xFFD9: {
                    outData[cnt] = (byte) (curMarker >> 8);
                    cnt++;
                    outData[cnt] = (byte) (curMarker & 0xFF);
                    cnt++;
                    endMarker = true;
                    break;
                }
                case 0xFFD8: {
                    outData[cnt] = (byte) (curMarker >> 8);
                    cnt++;
                    outData[cnt] = (byte) (curMarker & 0xFF);
                    cnt++;
                    break;
                }
                case 0xFFE1: // APP1 - пропускаем
                case 0xFFE2: // APP2 - пропускаем
                    checkBounds(imageData, icnt, 2);
                    int attrLen = ((int) imageData[icnt] << 8 & 0xFF00);
                    icnt++;
                    attrLen |= ((int) imageData[icnt]) & 0xFF;
                    icnt++;
                    // Example: FF E1 00 10 skips the 14 bytes after the length.
                    if (attrLen < 2) {
                        throw new IOException(Globals.context.getString(R.string.msgNoData));
                    }
                    icnt += attrLen - 2;
                    break;
                default: {
                    outData[cnt] = (byte) (curMarker >> 8);
                    cnt++;
                    outData[cnt] = (byte) (curMarker & 0xFF);
                    cnt++;
                    checkBounds(imageData, icnt, 2);
                    attrLen = ((int) imageData[icnt] << 8 & 0xFF00);
                    icnt++;
                    attrLen |= ((int) imageData[icnt]) & 0xFF;
                    icnt++;
                    checkSegmentLength(imageData, icnt, attrLen);
                    outData[cnt] = imageData[icnt - 2];
                    cnt++;
                    outData[cnt] = imageData[icnt - 1];
                    cnt++;
                    for (int i = 0; i < attrLen - 2; i++) {
                        outData[cnt] = imageData[icnt];
                        cnt++;
                        icnt++;
                    }
                }
            }
        }
        while (!endMarker && icnt < imageData.length);
        byte[] result = new byte[cnt];
        System.arraycopy(outData, 0, result, 0, cnt);
        return result;
    }

    private static void checkBounds(byte[] data, int pos, int len) throws IOException {
        // Written as len > length - pos so that pos + len cannot overflow.
        if (pos < 0 || len < 0 || len > data.length - pos) {
            throw new IOException(Globals.context.getString(R.string.msgNoData));
        }
    }

    private static void checkSegmentLength(byte[] data, int pos, int attrLen) throws IOException {
        if (attrLen < 2) {
            throw new IOException(Globals.context.getString(R.string.msgNoData));
        }
        checkBounds(data, pos, attrLen - 2);
    }

    /**
     * Writes one IFD at offset, little-endian: a 2-byte count, 12 bytes per record and a zero
     * 4-byte next-IFD offset. Values over 4 bytes and nested IFDs go after it, from dataCnt on.
     * Returns the end of everything written.
     */
    public int storeRecords(ArrayList<IfdRecord> records, byte[] data, int offset) {
        // 2 + 12 per record + 4. Example: 3 records at offset 20 put their values from 62 on.
        int dataCnt = offset + records.size() * 12 + 6;
        write2Byte(data, offset, records.size(), true);
        offset += 2;
        for (IfdRecord record : records) {
            write2Byte(data, offset, record.tag, true);
            write2Byte(data, offset + 2, record.type, true);
            write4Byte(data, offset + 4, record.count);
            offset += 8;
            // The value slot stays zero here; writeAttributes fills it once the final place of
            // this data is known.
            if (record.tag == 37500) {
                //сохраним позицию для данных цифровой подписи
                this.dsOffsPos = offset;
                //временно заполним нулями
                write4Byte(data, offset, 0);
                offset += 4;
                this.dsData = (byte[]) record.data;
            } else if (record.data instanceof byte[]) {
                byte[] bnum = (byte[]) record.data;
                // Values of 4 bytes or less go inline. writeAttributes passes a freshly zeroed
                // buffer, so the padding is zero.
                if (bnum.length <= 4) {
                    for (byte b : bnum) {
                        data[offset] = b;
                        offset++;
                    }
                    // добиваем данные до 4 байт
                    offset += 4 - bnum.length;
                } else {
                    // Stored offsets are counted from byte 12 of the buffer, hence dataCnt - 12.
                    write4Byte(data, offset, dataCnt - 12);
                    offset += 4;
                    for (byte b : bnum) {
                        data[dataCnt] = b;
                        dataCnt++;
                    }
                }
            } else if (record.data instanceof ArrayList) {
                write4Byte(data, offset, dataCnt - 12);
                offset += 4;
                // The nested IFD is written at dataCnt with its own data after it, so dataCnt
                // moves past both.
                dataCnt = storeRecords((ArrayList<IfdRecord>) record.data, data, dataCnt);
            }
        }
        write4Byte(data, offset, 0);
        return dataCnt;
    }

    /**
     * Only the low 16 bits of num are written.
     */
    public static void write2Byte(byte[] data, int offset, int num, boolean littleEndian) {
        if (littleEndian) {
            data[offset] = (byte) (num & 0xFF);
            data[offset + 1] = (byte) ((num >> 8) & 0xFF);
        } else {
            data[offset] = (byte) ((num >> 8) & 0xFF);
            data[offset + 1] = (byte) (num & 0xFF);
        }
    }

    /**
     * Always little-endian.
     */
    public static void write4Byte(byte[] data, int offset, int num) {
        data[offset] = (byte) (num & 0xFF);
        data[offset + 1] = (byte) ((num >> 8) & 0xFF);
        data[offset + 2] = (byte) ((num >> 16) & 0xFF);
        data[offset + 3] = (byte) ((num >> 24) & 0xFF);
    }

    public static final class IfdRecord {

        public int tag;
        public int type;
        public int count;
        public Object data;

    }

    /**
     * Records follow SparseArray order, which is ascending by tag. Tags 34853 and 34665 must map
     * to a nested SparseArray. Any tag not listed throws IllegalArgumentException.
     */
    public static ArrayList<IfdRecord> createIfd(SparseArray<Object> data) {
        ArrayList<IfdRecord> result = new ArrayList<>();
        for (int r = 0; r < data.size(); r++) {
            IfdRecord newRec = new IfdRecord();
            newRec.tag = data.keyAt(r);
            switch (newRec.tag) {
                case 34853: // указатель на GPS IFD
                case 34665: // указатель на EXIF IFD
                    newRec.type = 4;
                    newRec.count = 1;
                    newRec.data = createIfd((SparseArray<Object>) data.get(newRec.tag));
                    break;
                case 29:
                case 270:
                case 271:
                case 37500:
                case 37510:
                    // The string is UTF-8 plus a terminating zero that count includes: "AB" gives
                    // 3 bytes.
                    newRec.type = 2;
                    String value = (String) data.get(newRec.tag);
                    value += "\0"; //добавляем нулевой символ для завершения строки
                    try {
                        byte[] paramData = value.getBytes("UTF-8");
                        newRec.count = paramData.length;
                        newRec.data = paramData;
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                case 4:
                case 7:
                    // Each rational is two ints, so count is half the array length. Example:
                    // {55,1,30,1} gives count 2 and 16 bytes.
                    int[] paralist = (int[]) data.get(newRec.tag);
                    newRec.type = 5;
                    newRec.count = paralist.length / 2;
                    byte[] paramData = new byte[paralist.length * 4];
                    for (int i = 0; i < paralist.length; i++) {
                        int pos = i * 4;
                        write4Byte(paramData, pos, paralist[i]);
                    }
                    newRec.data = paramData;
                    break;
                case 3: // GPSLongitudeRef
                case 1: // GPSLatitudeRef
                    newRec.type = 2;
                    value = (String) data.get(newRec.tag);
                    value += "\0"; //добавляем нулевой символ для завершения строки
                    try {
                        paramData = value.getBytes("UTF-8");
                        newRec.count = paramData.length;
                        newRec.data = paramData;
                    } catch (Exception e) {
                    }
                    break;
                case 274: // ориентация
                    // Only the low 16 bits of the Integer are kept.
                    short o = ((Integer) data.get(newRec.tag)).shortValue();
                    newRec.type = 3;
                    newRec.count = 1;
                    paramData = new byte[2];
                    write2Byte(paramData, 0, o, true);
                    newRec.data = paramData;
                    break;
                default:
                    throw new IllegalArgumentException(Globals.context.getString(R.string.msgInvalidTag));
            }
            result.add(newRec);
        }
        return result;
    }

    /**
     * Inserts the records after the first two bytes of imageData, copies the rest of the image,
     * then appends the signature string. exifItems is modified by adding the nested IFDs. Signing
     * errors are logged, and the result is still returned without a new signature.
     */
    public byte[] writeAttributes(byte[] imageData, SparseArray<Object> exifItems, SparseArray<Object> subIfdItems, SparseArray<Object> gpsItems) {

        //Добавляем запись ifd для EXIF и GPS данных
        if (subIfdItems.size() > 0) {
            exifItems.put(34665, subIfdItems);
        }
        if (gpsItems.size() > 0) {
            exifItems.put(34853, gpsItems);
        }

        ArrayList<IfdRecord> mainExif = createIfd(exifItems);

        // Header, records and signature must fit in the 64 KiB beyond the image size.
        byte[] data = new byte[imageData.length + 64 * 1024];
        int cnt = 0;
        data[cnt] = imageData[cnt];
        cnt++;
        data[cnt] = imageData[cnt];
        cnt++;
        byte[] exifHeader = new byte[]{(byte) 0xff, (byte) 0xe1, 0x00, 0x00, (byte) 0x45, (byte) 0x78,
                (byte) 0x69, (byte) 0x66, 0x00, 0x00, (byte) 0x49, (byte) 0x49, 0x2a, 0x00, 0x08,
                0x00, 0x00, 0x00};
        for (byte b : exifHeader) {
            data[cnt] = b;
            cnt++;
        }
        cnt = this.storeRecords(mainExif, data, cnt);
        // Patches offset 4 with cnt - 4, big-endian. It needs the final record size, so it must
        // follow storeRecords.
        write2Byte(data, 4, cnt - 4, false);

        for (int ci = 2; ci < imageData.length; ci++) {
            data[cnt] = imageData[ci];
            cnt++;
        }
        //записываем смещение данных цифровой подписи
        if (this.dsData != null) {
            // Points the 37500 slot at the place where dsData will be appended. This runs before
            // hashing, so the hash covers the final offset.
            write4Byte(data, this.dsOffsPos, cnt - 12);
        }

        //копируем блок параметров
        byte[] cos = new byte[201];
        for (int i = 0; i < cos.length; i++) {
            cos[i] = (byte) ((int) pr[i] & 0xff);
        }

        //ключ X значение 20 байт
        byte[] xValue = new byte[keyX.length];
        for (int i = 0; i < xValue.length; i++) {
            xValue[i] = (byte) ((int) keyX[i] & 0xff);
        }
        //ключ g значение 64 байта
        byte[] gValue = new byte[keyG.length];
        for (int i = 0; i < gValue.length; i++) {
            gValue[i] = (byte) ((int) keyG[i] & 0xff);
        }
        //ключ p значение 65 байт
        byte[] pValue = new byte[keyP.length];
        for (int i = 0; i < pValue.length; i++) {
            pValue[i] = (byte) ((int) keyP[i] & 0xff);
        }
        //ключ q значение 21байт
        byte[] qValue = new byte[keyQ.length];
        for (int i = 0; i < qValue.length; i++) {
            qValue[i] = (byte) ((int) keyQ[i] & 0xff);
        }
        //расчитываем подпись
        try {
            DSASigner signer = new DSASigner(new RandomDSAKCalculator());
            BigInteger p = new BigInteger(pValue);
            BigInteger q = new BigInteger(qValue);
            BigInteger g = new BigInteger(gValue);
            DSAParameters dp = new DSAParameters(p, q, g);

            BigInteger xb = new BigInteger(xValue);
            DSAPrivateKeyParameters keyParams = new DSAPrivateKeyParameters(xb, dp);

            signer.init(true, new ParametersWithRandom(keyParams, CryptoServicesRegistrar.getSecureRandom(null)));
            SHA1Digest hash = new SHA1Digest();
            // Hashes everything except the signature bytes appended later.
            hash.update(data, 0, cnt);
            byte[] hashArr = new byte[20];
            hash.doFinal(hashArr, 0);
            BigInteger[] signBigInt = signer.generateSignature(hashArr);
            byte[] signR = signBigInt[0].toByteArray();
            byte[] signS = signBigInt[1].toByteArray();

            int rLen;
            int sLen;
            int i;
            int ii;
            int arrOffset;

            //подпись: по 20 байт из R и S
            byte[] signData = new byte[40];
            //добавляем первые 20 байт из R
            rLen = signR.length > 20 ? 20 : signR.length;
            ii = signR.length > 20 ? signR.length - 20 : 0;
            arrOffset = 20 - rLen;
            for (i = 0; i < rLen; i++) {
                signData[arrOffset] = signR[ii];
                ii++;
                arrOffset++;
            }
            //добавляем следующие 20 байт из S
            sLen = signS.length > 20 ? 20 : signS.length;
            ii = signS.length > 20 ? signS.length - 20 : 0;
            arrOffset = 20 + (20 - sLen);
            for (i = 0; i < sLen; i++) {
                signData[arrOffset] = signS[ii];
                ii++;
                arrOffset++;
            }
            //формируем данные для записи
            StringBuilder dsDataStr = new StringBuilder("1");
            //добавляем байты подписи в Hex-формате
            for (byte ddi : signData) {
                dsDataStr.append(String.format("%02X", ddi));
            }
            dsDataStr.append('\0'); //добавляем нулевой символ для завершения строки
            this.dsData = dsDataStr.toString().getBytes();

        } catch (Exception e) {
            Log.logError(e);
        }
        // If signing failed, dsData still holds the 37500 record's own bytes, if there were any,
        // and those are appended.
        if (this.dsData != null) {
            for (byte b : this.dsData) {
                data[cnt] = b;
                cnt++;
            }
        }
        byte[] mdata = new byte[cnt];
        System.arraycopy(data, 0, mdata, 0, mdata.length);
        return mdata;
    }

    public static final int[] keyX = new int[20];

    public static final int[] keyP = new int[65];

    public static final int[] keyQ = new int[21];

    public static final int[] keyG = new int[64];

    public static final int[] pr = new int[201];

}
