// Stand-in for WorldGuard's Association.
package com.sk89q.worldguard.domains;

public enum Association { OWNER, MEMBER, NON_MEMBER }
