// Stand-in for the Five ad SDK's ad state (obfuscated name com.b.a.k), outside code.
package com.b.a;

public enum k {
    NOT_LOADED,
    LOADING,
    LOADED,
    ERROR
}
