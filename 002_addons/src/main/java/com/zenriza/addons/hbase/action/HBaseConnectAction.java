package com.zenriza.addons.hbase.action;

import com.zenriza.jdbc.editor.JDBCHelper;
import com.torrimex.md.MdNode;
import com.torrimex.md.custom.IExecute;
import com.torrimex.md.custom.exception.ExecuteException;

import java.sql.Connection;
import java.util.Map;

/**
 * La classe HBaseConnectAction.
 */
public class HBaseConnectAction implements IExecute {

    /*
     * (non-Javadoc)
     * @see com.torrimex.md.custom.IExecute#run(java.lang.Object, java.lang.String, java.util.Map)
     */
    @Override
    public Object run(final Object object, final String configuration, final Map<String, String> params)
            throws ExecuteException {
        // This serves as a connection test: it returns nothing and reports any failure as an
        // ExecuteException.
        final MdNode node = (MdNode) object;
        connectToHbase(node);
        return null;
    }

    /**
     * Connect to database.
     *
     * @param currentNode
     *            the current node
     * @throws ExecuteException
     */
    private static void connectToHbase(final MdNode currentNode) throws ExecuteException {

        try {
            // open a connection to check it, then close it
            Connection conn = JDBCHelper.INSTANCE.createJDBCConnection(currentNode);
            // The connection is opened only to check it and is closed right away; a null
            // connection passes without error.
            if (conn != null)
                conn.close();
            return;
        } catch (final Exception e) {
            throw new ExecuteException(e);
        }
    }

}
