// Stand-in for outside code: the report tag of an ad load of an ad network SDK (obfuscated package com.a).
package com.a;

public final class k {

    public final String tag;

    public k(String tag) {
        this.tag = tag;
    }
}
