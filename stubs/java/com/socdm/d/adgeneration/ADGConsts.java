// Stand-in for the AdGeneration SDK's constants, outside code.
package com.socdm.d.adgeneration;

public class ADGConsts {
    public enum ADGErrorCode {
        NO_AD,
        NEED_CONNECTION,
        EXCEED_LIMIT,
        RECEIVED_FILLER,
        UNKNOWN
    }
}
