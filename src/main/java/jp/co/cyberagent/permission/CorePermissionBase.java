/*
 * Empty subclass that LocationPermissions extends; it adds no members.
 */
package jp.co.cyberagent.permission;

public class CorePermissionBase extends ChildPermissionBase {

}
