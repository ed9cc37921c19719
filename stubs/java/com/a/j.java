// Stand-in for outside code: the load result of an ad network SDK (obfuscated package com.a).
package com.a;

public final class j {

    public enum Status { Success, Failure, Empty }

    public final Status a;

    public j(Status status) {
        this.a = status;
    }
}
