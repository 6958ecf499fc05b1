/*
 * Copies every entry of another b_2's a into this one's a; the int constructor copies from a_2.b.
 */
package j0;

import kotlin.jvm.internal.Intrinsics;

public final class c_2 extends b_2 {
    // The int argument is ignored.
    public c_2(int x){
        this(a_2.b);
    }
    public c_2(b_2 initialExtras){
        Intrinsics.checkNotNullParameter(initialExtras,"initialExtras");
        a.putAll(initialExtras.a);
    }
}
