/*
 * Another Firebase messaging service subclass with no overrides, so every callback keeps the
 * library's default handling.
 */
package jp.co.gartavia.comic.receiver;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIdService extends FirebaseMessagingService {
}
