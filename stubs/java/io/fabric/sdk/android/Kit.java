// Stand-in for Fabric (not served by a public registry): a crash-reporting kit.
package io.fabric.sdk.android;

public abstract class Kit {
}
