/*
 * Empty subclass of this package's Activity that inherits everything unchanged.
 */
package com.jalsatix.ragdoll.playground;

public class ActivityTranslucentNoTitleBarFullscreen extends Activity {
}
