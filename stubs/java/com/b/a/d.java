// Stand-in for the Five ad SDK's singleton (obfuscated name com.b.a.d), outside code: remembers that
// loading was enabled; no ad is ever fetched.
package com.b.a;

public class d {
    private static final d INSTANCE = new d();

    public boolean loadingEnabled;

    public static d a() {
        return INSTANCE;
    }

    public void b() {
        loadingEnabled = true;
    }
}
