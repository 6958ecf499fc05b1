/*
 * Subtype of javax.inject.Provider with no added methods; MemoizedProvider wraps instances of it.
 */
package app.provider;

import javax.inject.Provider;

public interface InnerProvider extends Provider {
}
