package ru.drarilix.common;

/**
 * An immutable pair of doubles, each set once in the constructor.
 */
public final class MoneyUtils$RunningSum {
    public final double money;
    public final double sum;

    public MoneyUtils$RunningSum(double money, double sum) {
        this.money = money;
        this.sum = sum;
    }
}
