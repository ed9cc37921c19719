/*
 * Enum of click behaviors, held per ad in Ad.clickAction.
 */
package com.tormeren.core.model;

public enum ClickAction {
    REDIRECT_IN_BROWSER, REDIRECT_IN_WEBVIEW, BEACON, REDIRECT_TO_APP
}
