/*
 * Lazily created singleton holding an injected NoticeClient; update only writes a log line.
 */
package jp.co.raltato.comic.util;

import javax.inject.Inject;

import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.model.client.NoticeClient;

public class NoticeManager {

	/**
	 * The singleton.
	 */
	private static NoticeManager instance;

	@Inject
	NoticeClient noticeClient;

	/**
	 * Constructor.
	 */
	private NoticeManager() {
	}

	/**
	 * Returns the singleton.
	 * 
	 * @return NoticeManager
	 */
	public synchronized static NoticeManager getInstance() {
		// On the first call the instance is built and its noticeClient is filled from the
		// application object graph. The method is synchronized, so concurrent first calls share
		// one instance.
		if (instance == null) {
			instance = new NoticeManager();
			ComicApplication.getObjectGraph().inject(instance);
		}
		return instance;
	}

	/**
	 * Only logs the update call.
	 */
	public static void update() {
		Logger2.e("+ update()");
	}
}
