// Stand-in for WorldGuard's EntryFlag handler: refuses a move where entry does not test ALLOW.
package com.sk89q.worldguard.session.handler;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.commands.CommandUtils;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.session.MoveType;
import com.sk89q.worldguard.session.Session;

public class EntryFlag extends Handler {
    public static final Factory FACTORY = new Factory();

    public static class Factory extends Handler.Factory<EntryFlag> {
        @Override public EntryFlag create(Session session) { return new EntryFlag(session); }
    }

    public EntryFlag(Session session) { super(session); }

    @Override public boolean testMoveTo(LocalPlayer player, Location from, Location to,
            ApplicableRegionSet toSet, MoveType moveType) {
        if (getSession().getManager().hasBypass(player, to.getExtent())
                || toSet.testState(player, Flags.ENTRY)) return true;
        String message = toSet.queryValue(player, Flags.ENTRY_DENY_MESSAGE);
        // Prints on every refusal; WorldGuard's handler holds back repeats within a short
        // interval.
        if (message != null) player.printRaw(CommandUtils.replaceColorMacros(message));
        return false;
    }
}
