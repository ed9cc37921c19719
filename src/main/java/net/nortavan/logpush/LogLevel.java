package net.nortavan.logpush;

/**
 * Log level, from Verbose (most output) to None (no output).
 */
public enum LogLevel {
  /**
   * n rises from Verbose (1) to None (6), so a larger n means less output.
   */
  Verbose(1), Debug(2), Info(3), Warning(4), Error(5), None(6);

  private final int n;
  LogLevel(int n) {
    this.n = n;
  }

  final int getN() {
    return this.n;
  }
}
