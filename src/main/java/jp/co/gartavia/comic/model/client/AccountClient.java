/*
 * Declares an empty final class with no fields or methods.
 */
package jp.co.gartavia.comic.model.client;

public final class AccountClient {
}
