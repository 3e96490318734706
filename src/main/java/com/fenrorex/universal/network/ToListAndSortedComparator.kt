package com.fenrorex.universal.network

internal object ToListAndSortedComparator : Comparator<TcpingState> {
    override fun compare(t1: TcpingState, t2: TcpingState): Int {
        // Connected states come first, the fastest leading; this never returns 0.
        return if (t1.connect && t2.connect) {
            if (t1.elapsed < t2.elapsed) -1 else 1
        } else if (t1.connect) {
            -1
        } else {
            1
        }
    }

}
