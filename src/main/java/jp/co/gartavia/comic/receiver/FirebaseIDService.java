/*
 * Declares a Firebase messaging service subclass that adds no behaviour of its own.
 */
package jp.co.gartavia.comic.receiver;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseIDService extends FirebaseMessagingService {
}
