// Stand-in for outside code: the load-result listener of an ad network SDK (obfuscated package com.a).
package com.a;

public interface m {

    void a(j result);
}
