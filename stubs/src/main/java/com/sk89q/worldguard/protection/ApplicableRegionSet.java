// Stand-in for WorldGuard's ApplicableRegionSet: flag queries over the regions at one spot.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.domains.Association;
import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StateFlag.State;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplicableRegionSet {
    private final List<ProtectedRegion> regions;

    public ApplicableRegionSet(List<ProtectedRegion> regions) {
        this.regions = new ArrayList<>(regions);
        this.regions.sort(Comparator.comparingInt(ProtectedRegion::getPriority).reversed());
    }

    /** The regions, highest priority first. */
    public List<ProtectedRegion> getRegions() { return regions; }

    public boolean testState(RegionAssociable subject, StateFlag... flags) {
        return queryState(subject, flags) == State.ALLOW;
    }

    /** The states of the flags for the subject, combined: DENY over ALLOW over unset. */
    public State queryState(RegionAssociable subject, StateFlag... flags) {
        State result = null;
        for (StateFlag flag : flags) result = StateFlag.combine(result, stateOf(subject, flag));
        return result;
    }

    private State stateOf(RegionAssociable subject, StateFlag flag) {
        Integer top = null;
        State state = null;
        for (ProtectedRegion region : regions) {
            State value = region.getFlag(flag);
            if (top != null && region.getPriority() < top) break;
            // An entry value binds only those who are no member of its region.
            if (value == null || flag == Flags.ENTRY && subject.getAssociation(
                    Collections.singletonList(region)) != Association.NON_MEMBER) continue;
            top = region.getPriority();
            state = StateFlag.combine(state, value);
        }
        if (top != null) return state;
        if (flag == Flags.BUILD) {
            return regions.isEmpty() || subject.getAssociation(regions) != Association.NON_MEMBER
                    ? State.ALLOW : null;
        }
        return flag == Flags.ENTRY ? State.ALLOW : null;
    }

    /** The value of the highest-priority region that sets the flag, or null. */
    public <V> V queryValue(RegionAssociable subject, Flag<V> flag) {
        for (ProtectedRegion region : regions) {
            if (region.getFlag(flag) != null) return region.getFlag(flag);
        }
        return null;
    }
}
