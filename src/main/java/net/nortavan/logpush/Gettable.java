package net.nortavan.logpush;

/**
 * Yields a value of T on each get call.
 */
interface Gettable<T> {
  T get();
}
