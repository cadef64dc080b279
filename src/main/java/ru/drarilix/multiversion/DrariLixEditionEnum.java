/*
 * Defines the three product editions, each with a fixed int code that the constructor asserts lies
 * in 0 to 2, and a label built from Globals.context.
 */
package ru.drarilix.multiversion;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;

public enum DrariLixEditionEnum {
    /**
     * Codes do not follow declaration order: Pro is 1 and Normal is 2, so ordinal() and value
     * differ.
     */
    Demo(0), Normal(2), Pro(1);

    public final int value;

    DrariLixEditionEnum(int value) {
        Log.assertTrue("Invalid DrariLix edition", value >= 0 && value <= 2);
        this.value = value;
    }

    /**
     * Соответствующая строка
     *
     * @return строка
     */
    @Override
    public String toString() {
        switch (this) {
            case Normal:
                // Normal carries no label text.
                return "";
            case Pro:
                return Globals.context.getString(R.string.pro);
            case Demo:
            default:
                return Globals.context.getString(R.string.demo);
        }
    }
}
