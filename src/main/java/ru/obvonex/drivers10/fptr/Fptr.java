package ru.obvonex.drivers10.fptr;

import android.content.Context;

/**
 * Класс предоставляет методы для работы
 * с функциями фискального регистратора из библиотеки
 */
public final class Fptr {
    /** Report type (parameter 65546) that prints a copy of the last document. */
    public static final int LIBFPTR_RT_DOCUMENT_COPY = 8;

    public final FptrNative fptrNative = new FptrNative();
    public long nativePtr = 0;

    /**
     * Конструктор драйвера ККТ
     *
     * @param context контекст приложения
     * @throws NullPointerException в случае если нативный десткриптор не смог быть создан
     */
    public Fptr(Context context) {
        // The library is initialised before create(), and a zero handle from create() means
        // failure.
        fptrNative.initLibrary(context);
        nativePtr = fptrNative.create();
        if (nativePtr == 0) {
            throw new NullPointerException("Не удалось создать дескриптор");
        }
    }

    /**
     * Passes the handle on but keeps it, so destroy() is still needed to release it.
     */
    public final void close() {
        fptrNative.close(nativePtr);
    }

    /**
     * Zeroing nativePtr makes repeat calls, including the one from finalize, skip the native
     * release.
     */
    public final void destroy() {
        if (nativePtr != 0) {
            fptrNative.destroy(nativePtr);
            nativePtr = 0;
        }
    }

    @Override
    public final void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    public final long getParamInt(int paramId) {
        return fptrNative.getParamInt(nativePtr, paramId);
    }

    public final String getParamString(int paramId) {
        return fptrNative.getParamString(nativePtr, paramId);
    }

    public final int printText() {
        return fptrNative.printText(nativePtr);
    }

    public final void setParam(int paramId, int paramValue) {
        // Negative values are rejected here before they reach the native side.
        if (paramValue < 0)
            throw new IllegalArgumentException(String.format("Invalid parameter value %d", paramValue));

        fptrNative.setParamIntI(nativePtr, paramId, paramValue);
    }

    /**
     * The value comes first in this overload, and a call with two int arguments picks
     * setParam(int, int) instead.
     */
    public final void setParam(double paramValue, int paramId) {
        fptrNative.setParamDouble(nativePtr, paramId, paramValue);
    }

    public final void setParam(int paramId, double paramValue) {
        fptrNative.setParamDouble(nativePtr, paramId, paramValue);
    }

    public final void setParam(int paramId, String paramValue) {
        fptrNative.setParamString(nativePtr, paramId, paramValue);
    }
}
