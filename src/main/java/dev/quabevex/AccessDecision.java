/*
 * Bundles the outcome of one access check with the effective action-flag and build-flag states and
 * the permission nodes that were consulted, so a caller such as the test command can read back how
 * the result was reached.
 */
package dev.quabevex;

import com.sk89q.worldguard.protection.flags.StateFlag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Immutable access decision with a small audit trail. */
public final class AccessDecision {
    private final AccessResult result;
    private final StateFlag.State actionState;
    private final StateFlag.State buildState;
    private final List<String> checkedNodes;

    public AccessDecision(AccessResult result, StateFlag.State actionState,
            StateFlag.State buildState, List<String> checkedNodes) {
        this.result = result;
        this.actionState = actionState;
        this.buildState = buildState;
        // Copying first means later changes to the caller's list do not show here, and the wrapper
        // rejects writes made through getCheckedNodes.
        this.checkedNodes = Collections.unmodifiableList(new ArrayList<>(checkedNodes));
    }

    public AccessResult getResult() { return result; }
    public StateFlag.State getActionState() { return actionState; }
    public StateFlag.State getBuildState() { return buildState; }
    public List<String> getCheckedNodes() { return checkedNodes; }
}
