/*
 * Calls Launcher.run with a tab-separated catalog file, a workspace folder and a print stream that
 * captures output. It then checks that the output names the reverse actions run and prints a
 * namespace, datastore, family and column tree with row keys marked. It also checks that the
 * sample project is reported imported and its .project file exists in the workspace.
 */
package com.torrimex.designer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The add-on runs as a bundle: target/classes holds its manifest, plugin.xml and samples. */
class LauncherTest {

    @Test
    void startsTheAddOnReversesTheCatalogAndImportsTheSample(@TempDir Path dir) throws Exception {
        // Each line gives namespace, datastore, family, column and a flag, and a flag of 1 shows
        // as isRowKey=true. The sales line has an empty family, so its column is expected directly
        // under the datastore.
        Path catalog = Files.writeString(dir.resolve("catalog.txt"),
                "default\tusers\tinfo\tid\t1\ndefault\tusers\tinfo\tname\t0\nsales\torders\t\tkey\t1\n");
        Path workspace = dir.resolve("workspace");
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        Launcher.run(catalog, workspace, new PrintStream(out, true, UTF_8));

        // Platform line separators become \n so the text blocks match on any system.
        String printed = out.toString(UTF_8).replace(System.lineSeparator(), "\n");
        // Each fragment is checked with contains, so their relative order is not asserted; the
        // full output is the failure message.
        for (String expected : new String[] { "ran HBaseReverseNamespaceAction on default\n",
                "ran HBaseReverseDatastoreAction on users\n", """
                  namespace default physicalName=default
                    datastore users physicalName=users
                      family info physicalName=info position=1
                        column id physicalName=id isRowKey=true position=1
                        column name physicalName=name position=2
                """, """
                  namespace sales physicalName=sales
                    datastore orders physicalName=orders
                      column key physicalName=key isRowKey=true position=1
                """, "imported Sample - Hadoop/.project\n" })
            assertTrue(printed.contains(expected), printed);
        // The import must leave a real project file whose name element matches the sample.
        assertTrue(Files.readString(workspace.resolve("Sample - Hadoop/.project"))
                .contains("<name>Sample - Hadoop</name>"));
    }
}
