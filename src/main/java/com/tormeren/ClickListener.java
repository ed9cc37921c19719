/*
 * Callback with no arguments, invoked on a click.
 */
package com.tormeren;

interface ClickListener {
    void onClick();
}
