/*
 * Stand-in for the sign-in/sharing service's session states (Facebook SDK 3.x), which no registry
 * serves here. Only the states the stand-in Session can be in.
 */
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
