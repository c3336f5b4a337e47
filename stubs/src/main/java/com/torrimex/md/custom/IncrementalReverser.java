/*
 * Stand-in for the Designer's IncrementalReverser: merges freshly reversed nodes into the model.
 * Each new node merges into its paired existing node, or else into the parent's child of the same
 * type and name, or else is added to the parent. A merged node keeps its name and takes the new
 * node's attributes and position; children merge the same way.
 */
package com.torrimex.md.custom;

import com.torrimex.md.MdNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class IncrementalReverser {
    /** How new and existing nodes are matched; the stand-in matches by name. */
    public enum DefaulteverseMatchingStrategy {
        ByName
    }

    private final MdNode parent;
    private final Map<MdNode, MdNode> pairs;

    /**
     * @param parent the node that receives the new nodes
     * @param pairs each new node and its existing node (or null)
     * Other arguments are Designer options that do not matter to this stand-in.
     */
    public IncrementalReverser(MdNode parent, Map<MdNode, MdNode> pairs, List<MdNode> unused1, boolean unused2,
            Object unused3, Object unused4, DefaulteverseMatchingStrategy strategy, Object unused5, boolean unused6) {
        this.parent = parent;
        this.pairs = pairs;
    }

    public void reverse() {
        // The pairs come in a map without order: merging by name keeps each run's result the same.
        final List<MdNode> nodes = new ArrayList<>(pairs.keySet());
        nodes.sort(Comparator.comparing(n -> String.valueOf(n.getName())));
        for (MdNode n : nodes)
            merge(parent, n, pairs.get(n));
    }

    private static void merge(MdNode parent, MdNode n, MdNode existing) {
        if (existing == null)
            existing = parent.getNodeByName(n.getDefType(), n.getName());
        if (existing == null) {
            parent.getNode().add(n);
            return;
        }
        if (n.getPosition() != null)
            existing.setPosition(n.getPosition());
        existing.getAttributes().putAll(n.getAttributes());
        for (MdNode child : new ArrayList<>(n.getNode()))
            merge(existing, child, null);
    }
}
