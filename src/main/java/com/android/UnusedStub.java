/*
 * A final class with no members except a private constructor, so outside code cannot create one.
 */
package com.android;

public final class UnusedStub {
    private UnusedStub() {
    }
}
