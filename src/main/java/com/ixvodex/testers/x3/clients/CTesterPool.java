package com.ixvodex.testers.x3.clients;

/**
 * A pool of the tester's own connections (CTesterPoolEntry); the console keeps one reference.
 */
class CTesterPool {
}
