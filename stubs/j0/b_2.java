package j0;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for AndroidX lifecycle's CreationExtras: field a holds the extras. */
public abstract class b_2 {
    public final Map<Object, Object> a = new LinkedHashMap<>();
}
