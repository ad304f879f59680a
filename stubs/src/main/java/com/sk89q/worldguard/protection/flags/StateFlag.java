// Stand-in for WorldGuard's StateFlag: DENY wins over ALLOW, and ALLOW over unset (null).
package com.sk89q.worldguard.protection.flags;

public class StateFlag extends Flag<StateFlag.State> {
    public enum State { ALLOW, DENY }

    /**
     * Takes no default state, unlike WorldGuard's, so every flag starts unset.
     */
    public StateFlag(String name) { super(name); }

    public static State combine(State... states) {
        State result = null;
        for (State state : states) {
            if (state == State.DENY) return State.DENY;
            if (state == State.ALLOW) result = state;
        }
        return result;
    }

    public static State denyToNone(State state) { return state == State.DENY ? null : state; }

    public static boolean test(State... states) { return combine(states) == State.ALLOW; }
}
