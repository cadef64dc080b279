package ru.drarilix.common;

public final class MoneyUtils {

    /**
     * An immutable pair of doubles, each set once in the constructor.
     */
    public static final class RunningSum {
        public final double money;
        public final double sum;

        public RunningSum(double money, double sum) {
            this.money = money;
            this.sum = sum;
        }
    }
}
