package p5;

/**
 * The audio output configuration: a is the sample rate in Hz, b the frames per buffer.
 */
public final class a_2 {
    public final int a;
    public final int b;

    public a_2(int a, int b) {
        this.a = a;
        this.b = b;
    }
}
