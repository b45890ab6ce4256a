/*
 * Empty subclass of the platform Activity that adds no behaviour of its own.
 */
package com.jalsatix.ragdoll.playground;

public class Activity extends android.app.Activity {
}
