/*
 * Reverses every schema of the server node, narrowed by the node's reverseNamespaceFilter used as
 * a schema pattern.
 */
package com.zenriza.addons.hbase.action;

import com.torrimex.md.MdNode;

import java.sql.Connection;
import java.util.List;

/**
 * La classe HBaseReverseAction.
 */
public class HBaseReverseAction extends HBaseAbstractReverseAction {

    @Override
    List<MdNode> getNodes(Connection conn, MdNode node) throws Exception {
        String filter=node.evaluate("@reverseNamespaceFilter");
		return reverseNamespaces(conn, node, filter);
    }
}
