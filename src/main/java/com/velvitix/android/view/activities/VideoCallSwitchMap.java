/*
 * Empty final class, declaring no members of its own.
 */
package com.velvitix.android.view.activities;

public final class VideoCallSwitchMap {
}
