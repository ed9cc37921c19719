/*
 * Empty class whose inherited static members callers reach under the AppContextHolder name.
 */
package jp.co.cyberagent.util;

public class AppContextHolder extends ServiceHolderBase {

}
