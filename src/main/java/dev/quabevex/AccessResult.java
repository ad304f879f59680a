/*
 * Lists the access outcomes, each fixed as allowing or denying; three allow and three deny.
 */
package dev.quabevex;

public enum AccessResult {
    WORLDGUARD_BYPASS(true), WORLDGUARD_ALLOW(true), PERMISSION_ALLOW(true),
    WORLDGUARD_DENY(false), NO_PERMISSION(false), ACTION_DISABLED(false);

    private final boolean allowed;

    AccessResult(boolean allowed) { this.allowed = allowed; }
    public boolean isAllowed() { return allowed; }
}
