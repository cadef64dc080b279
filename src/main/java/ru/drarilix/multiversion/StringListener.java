/*
 * Callback that receives one string; its single method lets a lambda implement it.
 */
package ru.drarilix.multiversion;

public interface StringListener {
    public void accept(String str);
}
