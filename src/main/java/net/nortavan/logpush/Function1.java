package net.nortavan.logpush;

/**
 * One-argument function type. GetTokenTask uses it with Void results for its token and error
 * callbacks, whose return values it ignores.
 */
interface Function1<A, R> {
  R apply(A a);
}
