/*
 * Opens a connection through the flat-file driver with the XML metadata passed inline as a
 * property, queries the orders table and prints each row's id, customer, amount and order date
 * separated by bars.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/** README example: reads orders.csv through the file driver, with the metadata of orders.xml. */
public class Example {
	public static void main(String[] args) throws Exception {
		Properties props = new Properties();
		// The property holds the XML text itself, read whole from disk, not its path.
		props.setProperty("metadata", Files.readString(Path.of("001_file/example/orders.xml")));
		try (Connection conn = DriverManager.getConnection("jdbc:torrimex:file", props);
				Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT * FROM orders")) {
			while (rs.next()) {
				System.out.println(rs.getInt("id") + " | " + rs.getString("customer") + " | "
						+ rs.getBigDecimal("amount") + " | " + rs.getDate("ordered"));
			}
		}
	}
}
