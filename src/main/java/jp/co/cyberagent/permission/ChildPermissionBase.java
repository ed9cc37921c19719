/*
 * Empty class between ExtendedBasePermission and CorePermissionBase in the chain.
 */
package jp.co.cyberagent.permission;

public class ChildPermissionBase extends ExtendedBasePermission {

}
