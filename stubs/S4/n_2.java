package S4;

import java.util.Map;

/** Stand-in for the Flutter engine's MethodCall: field a is the method, b the arguments. */
public final class n_2 {
    public final String a;
    public final Object b;

    public n_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }

    /** One named argument; null when there are no arguments or the key is absent. */
    public Object a(String key) {
        if (b == null) {
            return null;
        }
        if (b instanceof Map) {
            return ((Map<?, ?>) b).get(key);
        }
        throw new ClassCastException("arguments are not a map");
    }
}
