// Stand-in for the Five ad SDK's ad listener (obfuscated name com.b.a.j), outside code:
// a() loaded, a(a_2) error, b() click, c() close, d() start, e() pause, f() resume,
// g() view-through, h() replay, i()/j()/k() stall/recover events.
package com.b.a;

public interface j {
    enum a_2 {
        NO_AD,
        NETWORK_ERROR,
        INTERNAL_ERROR
    }

    void a();

    void a(a_2 error);

    void b();

    void c();

    void d();

    void e();

    void f();

    void g();

    void h();

    void i();

    void j();

    void k();
}
