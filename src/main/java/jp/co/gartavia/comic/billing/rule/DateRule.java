/*
 * Date checks against daily and weekly reset times, plus two hour lists.
 */
package jp.co.gartavia.comic.billing.rule;

import java.util.Date;

public interface DateRule {
	boolean isBeforeWeeklyReset(Date date);

	int[] getPrimaryHours();

	boolean isBeforeLastReset(Date date);

	int[] getSecondaryHours();
}
