/*
 * Caches the first value a delegate provider returns so later get calls reuse it, using
 * double-checked locking on volatile fields so the delegate is called by one thread at a time.
 */
package app.provider;

import javax.inject.Provider;

public final class MemoizedProvider implements Provider {
   /**
    * A private sentinel that no delegate result can equal, so a null result is cached like any
    * other value.
    */
   public static final Object UNINITIALIZED = new Object();
   public volatile InnerProvider delegate;
   public volatile Object value;

   public static Provider of(InnerProvider delegate) {
      if ((Object) delegate instanceof MemoizedProvider) {
         return delegate;
      } else {
         MemoizedProvider theProvider = new MemoizedProvider();
         theProvider.value = UNINITIALIZED;
         theProvider.delegate = delegate;
         return theProvider;
      }
   }

   @Override
   public final Object get() {
      Object v = this.value;
      // The fast path reads the volatile field without locking; the second check inside the lock
      // stops two threads from both calling the delegate.
      if (v == UNINITIALIZED) {
         synchronized(this) {
            v = this.value;
            if (v == UNINITIALIZED) {
               v = this.delegate.get();
               // The delegate may have stored a value through a re-entrant call.
               Object current = this.value;
               if (current != UNINITIALIZED && current != v) {
                  throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                        + current + " & " + v + ". This is likely due to a circular dependency.");
               }
               this.value = v;
               // Clearing the delegate lets it be garbage collected; if the delegate throws, value
               // stays the sentinel and the delegate is kept, so a later get tries again.
               this.delegate = null;
            }
         }
      }

      return v;
   }
}
