package net.nortavan.logpush;

/**
 * The two environment values, Development and Production.
 */
public enum LPEnvironment {
  Development, Production
}
