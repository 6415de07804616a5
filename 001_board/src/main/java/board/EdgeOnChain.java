/*
 * Bundles an Edge2D with a Chain and an int index; the constructor stores all three exactly as
 * given, and the class is serializable.
 */
package board;

import java.io.Serializable;

public class EdgeOnChain implements Serializable {
    Chain  chain;
    int    index;
    Edge2D edge2D;

    EdgeOnChain(Chain chain, int index, Edge2D e) {
        this.chain = chain;
        this.index = index;
        edge2D = e;
    }
}
