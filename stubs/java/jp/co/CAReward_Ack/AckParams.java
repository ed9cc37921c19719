// Stand-in for the CA Reward SDK's session parameters, outside code: vendor jar not on Maven Central.
package jp.co.CAReward_Ack;

public final class AckParams {

    public static Session session = new Session();
    public static String appKey;

    public static final class Session {
        public String mediaId;
        public String userId;
    }
}
