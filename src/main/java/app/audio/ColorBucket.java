/*
 * Holds one color as red, green and blue values with a score, and gives equality, hashing and a
 * text form based on all four values.
 */
package app.audio;

public final class ColorBucket {
    public float blue;
    public float green;
    public float red;
    public float score;

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ColorBucket)) {
            return false;
        }
        final ColorBucket colorBucket = (ColorBucket)o;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches Float.hashCode and so keeps equals and hashCode consistent.
        if (Float.compare(this.score, colorBucket.score) != 0) {
            return false;
        }
        if (Float.compare(this.red, colorBucket.red) != 0) {
            return false;
        }
        if (Float.compare(this.green, colorBucket.green) != 0) {
            return false;
        }
        if (Float.compare(this.blue, colorBucket.blue) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash folds in score, red, green and blue with multiplier 31, the same fields that
        // equals compares.
        return Float.hashCode(this.blue) + (Float.hashCode(this.green) + (Float.hashCode(this.red) + Float.hashCode(this.score) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "ColorBucket(score=" + this.score + ", red=" + this.red + ", green=" + this.green + ", blue=" + this.blue + ")";
    }
}
