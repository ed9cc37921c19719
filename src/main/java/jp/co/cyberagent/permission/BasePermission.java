/*
 * Empty root of the permission class chain, with no members.
 */
package jp.co.cyberagent.permission;

public class BasePermission {
}
