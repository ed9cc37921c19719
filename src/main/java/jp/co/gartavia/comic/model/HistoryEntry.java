/*
 * Holds one history record: type, title, subtitle, creation and finish times, finished flag and
 * point amount.
 */
package jp.co.gartavia.comic.model;

import java.util.Date;

public final class HistoryEntry {
    public long historyId;
    public String title = "";
    public String subtitle = "";
    public ActionType type = ActionType.NONE;
    public Date createdAt = new Date();
    /**
     * Stays at the epoch until setFinished(true) stamps the current time.
     */
    public Date finishedAt = new Date(0L);
    public boolean finished;
    public int pointAmount;

    public HistoryEntry(ActionType type) {
        this.type = type;
    }

    /**
     * true stamps finishedAt with the current time; false clears only the flag and keeps the
     * earlier time.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
        finishedAt = (finished) ? new Date() : finishedAt;
    }

    public enum ActionType {
        /** 購入 */
        PURCHASE(1), USE(2), INIT(3), GIFT(4),
        OTHER(99999), NONE(-1);

        public int code;

        ActionType(int code) {
            this.code = code;
        }

        /**
         * Linear search over values(); an unknown code such as 5 maps to NONE, as does -1.
         */
        public static ActionType fromCode(int code) {
            for (ActionType action : values()) {
                if (code == action.code) return action;
            }
            return NONE;
        }
    }

}
