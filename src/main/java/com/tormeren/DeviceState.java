/*
 * Whether the device may show restricted campaigns.
 */
package com.tormeren;

enum DeviceState {
    ALLOWED, RESTRICTED
}
