package app.provider;

import r5.a_2;

/**
 * Adds no members. It is the argument type that MemoizedProvider.of accepts.
 */
public interface InnerProvider extends a_2 {
}
