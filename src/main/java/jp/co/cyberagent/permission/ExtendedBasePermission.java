/*
 * Empty direct subclass of BasePermission, adding no state or behavior.
 */
package jp.co.cyberagent.permission;

public class ExtendedBasePermission extends BasePermission {
}
