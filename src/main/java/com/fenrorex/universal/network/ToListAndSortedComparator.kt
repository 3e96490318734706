/*
 * Ranks TcpingState values for sorting by the same rules as the inline comparator in
 * Tcping.execute, with failed states all equal after connected ones.
 */
package com.fenrorex.universal.network

internal object ToListAndSortedComparator : Comparator<TcpingState> {
    override fun compare(t1: TcpingState, t2: TcpingState): Int {
        // Connected states come first, the fastest leading.
        return if (t1.connect && t2.connect) {
            // For example, elapsed 40 against 90 gives a negative result, so the 40 ms state sorts
            // first.
            t1.elapsed.compareTo(t2.elapsed)
        } else if (t1.connect) {
            -1
        } else if (t2.connect) {
            1
        } else {
            0
        }
    }

}
