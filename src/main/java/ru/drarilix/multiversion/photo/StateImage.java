/*
 * Immutable value pairing a zoom scale with a packed size, compared and hashed field by field so
 * it works as a hash key.
 */
package ru.drarilix.multiversion.photo;

/**
 * Holds a zoom scale together with an IntSize packed into a single long (width in the high 32 bits).
 */
public final class StateImage {
    public final float scale;
    public final long size;

    public StateImage(long size, float scale) {
        this.scale = scale;
        this.size = size;
    }

    @Override
    public final int hashCode() {
        return (Float.floatToIntBits(this.scale) * 31) + ((int) (this.size ^ (this.size >>> 32)));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StateImage)) {
            return false;
        }
        StateImage stateImage = (StateImage) obj;
        // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==.
        return Float.compare(this.scale, stateImage.scale) == 0 && this.size == stateImage.size;
    }

    @Override
    public final String toString() {
        // Width is the high 32 bits, height the low; size 0x0000000A00000014 prints 10 x 20.
        return "StateImage(scale=" + this.scale + ", size=" + ((int) (this.size >> 32)) + " x " + ((int) this.size) + ")";
    }
}
