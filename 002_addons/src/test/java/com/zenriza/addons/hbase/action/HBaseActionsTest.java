/*
 * Exercises the HBase connect and reverse actions against a tab-separated catalog written to a
 * temporary folder and reached through the server node's url. Before each test, model() writes the
 * catalog and builds a server node named srv. It also puts that node under a document root. Each
 * test adds namespace or datastore nodes with node() and runs one action through run(). It then
 * compares the resulting tree with dump()'s one-line text, where a table's column families hold
 * positioned columns and a column in an empty family sits directly under the table.
 */
package com.zenriza.addons.hbase.action;

import static java.util.stream.Collectors.joining;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torrimex.md.MdNode;
import com.torrimex.md.custom.IExecute;
import com.torrimex.md.custom.exception.ExecuteException;
import com.torrimex.md.impl.DocumentRootImpl;
import com.torrimex.md.util.MdFactoryHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HBaseActionsTest {
    private static final String CATALOG = """
            sales\torders\td\tid\t1
            sales\torders\td\tamount\t0
            sales\torders\tm\tnote\t0
            sales\tlinks\t\tkey\t1
            hr\tstaff\tp\tname\t1
            """;
    private static final String ORDERS = "(d#1(amount#2 id#1*) m#2(note#1))";

    @TempDir
    Path dir;
    String url;
    MdNode server;

    @BeforeEach
    void model() throws Exception {
        // Files.writeString returns the path it wrote, so the url is the scheme prefix followed by
        // this test's catalog file.
        url = "jdbc:hbase-standin:" + Files.writeString(dir.resolve("catalog.tsv"), CATALOG);
        server = node("server", "srv", null, "url", url);
        // The server gets a container that is not an MdNode, as a model root has; JDBCHelper's
        // climb for a url stops there.
        new DocumentRootImpl(server);
    }

    @Test
    void connectPassesOnAReachableCatalogAndFailsOnAnotherUrl() throws Exception {
        run(new HBaseConnectAction(), server);
        // The url names a file that does not exist, so opening the catalog fails and the action
        // must report it as an ExecuteException.
        final MdNode bad = node("server", "bad", null, "url", url + ".missing");
        assertThrows(ExecuteException.class, () -> run(new HBaseConnectAction(), bad));
    }

    @Test
    void reverseServerBuildsEveryNamespaceAndKeepsModelNamesOnAgain() throws Exception {
        // A blank namespace filter still lets every namespace through: both hr and sales come
        // back.
        server.setAttribute("reverseNamespaceFilter", " ", false);
        run(new HBaseReverseAction(), server);
        assertEquals("srv(hr(staff(p#1(name#1*))) sales(links(key#1*) orders" + ORDERS + "))", dump(server));

        final MdNode sales = server.getNodeByName("com.torrimex.hbase.namespace", "sales");
        sales.setName("Sales");
        sales.getNodeByName("com.torrimex.hbase.datastore", "orders").setName("Orders");
        run(new HBaseReverseAction(), server);
        // Renamed nodes keep their model names on a second run, and columns are merged rather than
        // duplicated. Sales now sorts before hr because dump's string sort puts uppercase before
        // lowercase.
        assertEquals("srv(Sales(Orders" + ORDERS + " links(key#1*)) hr(staff(p#1(name#1*))))", dump(server));
    }

    @Test
    void reverseServerFollowsNamespaceAndTableFilters() throws Exception {
        // "s_l%" matches sales (s, any one character, l, then anything) but not hr. The table
        // filter "ord%" below then keeps orders and drops links.
        server.setAttribute("reverseNamespaceFilter", "s_l%", false);
        node("namespace", "Sales", server, "physicalName", "sales", "reverseTableFilter", "ord%");
        run(new HBaseReverseAction(), server);
        assertEquals("srv(Sales(orders" + ORDERS + "))", dump(server));
    }

    @Test
    void reverseNamespaceUnderServerOrAtDocumentRoot() throws Exception {
        final MdNode sales = node("namespace", "Sales", server, "physicalName", "sales");
        node("datastore", "Orders", sales, "physicalName", "orders");
        run(new HBaseReverseNamespaceAction(), sales);
        assertEquals("srv(Sales(Orders" + ORDERS + " links(key#1*)))", dump(server));

        // This namespace is itself the document root and carries its own url, so the action
        // connects without any server above it.
        final MdNode root = node("namespace", "hr", null, "physicalName", "hr", "url", url);
        new DocumentRootImpl(root);
        node("datastore", "Staff", root, "physicalName", "staff");
        run(new HBaseReverseNamespaceAction(), root);
        assertEquals("hr(Staff(p#1(name#1*)))", dump(root));
    }

    @Test
    void reverseDatastoreRefreshesItAndKeepsItsName() throws Exception {
        final MdNode sales = node("namespace", "Sales", server, "physicalName", "sales");
        final MdNode orders = node("datastore", "Orders", sales, "physicalName", "orders");
        node("datastore", "Links", sales, "physicalName", "links");
        run(new HBaseReverseDatastoreAction(), orders);
        // Only the chosen datastore is refreshed: Links stays without children, so dump prints it
        // with no parentheses.
        assertEquals("srv(Sales(Links Orders" + ORDERS + "))", dump(server));
    }

    @Test
    void reverseOfATableGoneFromTheCatalogFails() {
        final MdNode sales = node("namespace", "Sales", server, "physicalName", "sales");
        final MdNode gone = node("datastore", "Gone", sales, "physicalName", "gone");
        // No catalog row has the physical name gone, so the action fails with its fixed message
        // and carries the driver's SQLException as the cause.
        final ExecuteException e = assertThrows(ExecuteException.class,
                () -> run(new HBaseReverseDatastoreAction(), gone));
        assertEquals("The HBase reverse failed.", e.getMessage());
        assertInstanceOf(SQLException.class, e.getCause());
    }

    private static void run(IExecute action, MdNode node) throws ExecuteException {
        // Actions are called with no configuration and no parameters, as the Designer would call
        // them for a plain run.
        action.run(node, null, Map.of());
    }

    private static MdNode node(String type, String name, MdNode parent, String... attributes) {
        final MdNode n = MdFactoryHelper.createMdNode("com.torrimex.hbase." + type);
        n.setName(name);
        // Attributes come as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the missing value.
        for (int i = 0; i < attributes.length; i += 2)
            n.setAttribute(attributes[i], attributes[i + 1], false);
        // Adding through the containment list makes parent the node's eContainer, which lets a url
        // lookup climb from a namespace up to the server.
        if (parent != null)
            parent.getNode().add(n);
        return n;
    }

    /** Name, #position, * for a row key, then the children sorted, in parentheses. */
    private static String dump(MdNode n) {
        final String s = n.getName() + (n.getPosition() == null ? "" : "#" + n.getPosition())
                + ("true".equals(n.getAttributes().get("isRowKey")) ? "*" : "");
        // Children are dumped first and then sorted as whole strings, so the text does not depend
        // on list order. For example, id at position 1 marked as a row key gives id#1*, and a node
        // with no children gets no parentheses.
        return n.getNode().isEmpty() ? s
                : s + n.getNode().stream().map(HBaseActionsTest::dump).sorted().collect(joining(" ", "(", ")"));
    }
}
