// Stand-in for the ERP's SOAP web service (namespace CCBS), which can't be had here: a small
// working replacement over PostgreSQL, run as `java -cp postgresql.jar ErpService.java` by
// start.sh. The datasource names the PostgreSQL database. ValidateFeature is a licence check and
// this stand-in always refuses it (code 54), whatever it is asked.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ErpService {

    private static final String DB_URL = "jdbc:postgresql://" + setting("PGHOST", "localhost") + ":" + setting("PGPORT", "5432") + "/";
    private static final String DB_USER = setting("ERP_STUB_DB_USER", "merlin");
    private static final String DB_PASSWORD = setting("ERP_STUB_DB_PASSWORD", "merlin");

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(setting("ERP_STUB_PORT", "8787"))), 0);
        server.createContext("/", ErpService::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    private static String setting(String name, String fallback) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static void handle(HttpExchange exchange) {
        String operation = "Unknown";
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            Element request = firstElement(envelope.getElementsByTagNameNS(envelope.getNamespaceURI(), "Body").item(0));
            operation = request.getLocalName();
            Map<String, String> p = parameters(request);
            String result;
            switch (operation) {
                case "CheckStatus": result = checkStatus(p.get("datasource")); break;
                case "ValidateFeature": result = status("54", "Feature not enabled"); break;
                case "GetSql": result = getSql(p.get("datasource"), p.get("query")); break;
                case "GetStock": result = getStock(p); break;
                case "SetOrder": result = setOrder(p.get("datasource"), p.get("xml")); break;
                default: throw new IllegalArgumentException("Unknown operation " + operation);
            }
            body = "<" + operation + "Response xmlns=\"CCBS\"><" + operation + "Result>" + result
                    + "</" + operation + "Result></" + operation + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, reply.length);
            out.write(reply);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) child;
            }
        }
        throw new IllegalArgumentException("No element in " + parent.getNodeName());
    }

    private static Map<String, String> parameters(Element parent) {
        Map<String, String> values = new HashMap<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                values.put(child.getLocalName() == null ? child.getNodeName() : child.getLocalName(), child.getTextContent());
            }
        }
        return values;
    }

    private static Connection connect(String datasource) throws SQLException {
        return DriverManager.getConnection(DB_URL + datasource, DB_USER, DB_PASSWORD);
    }

    private static String status(String code, String message) {
        return "<status><code>" + code + "</code><message>" + escape(message) + "</message></status>";
    }

    private static String checkStatus(String datasource) {
        try (Connection connection = connect(datasource)) {
            return status("0", "Connected to " + datasource);
        } catch (SQLException e) {
            return status("1", e.getMessage());
        }
    }

    /** Each row as <row> holding an element per column, named by its label; NULL stands empty. */
    private static String getSql(String datasource, String query) throws SQLException {
        StringBuilder rows = new StringBuilder();
        try (Connection connection = connect(datasource); Statement statement = connection.createStatement()) {
            if (statement.execute(query)) {
                appendRows(rows, "row", statement.getResultSet());
            }
        }
        return rows.toString();
    }

    private static void appendRows(StringBuilder out, String tag, ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        while (rs.next()) {
            out.append('<').append(tag).append('>');
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                String label = meta.getColumnLabel(i);
                String value = rs.getString(i);
                out.append('<').append(label).append('>').append(value == null ? "" : escape(value)).append("</").append(label).append('>');
            }
            out.append("</").append(tag).append('>');
        }
    }

    private static String getStock(Map<String, String> p) throws SQLException {
        StringBuilder stock = new StringBuilder();
        try (Connection connection = connect(p.get("datasource"));
             PreparedStatement query = connection.prepareStatement("SELECT s.stockid, s.company, s.depot, s.part, s.desc1, s.desc2, s.desc3, "
                     + "s.desc4, s.desc5, s.uoi, s.duoi, p.price, s.qty_hand FROM stock s LEFT JOIN stprice p USING (stockid) "
                     + "WHERE s.company = ? AND s.stockid = ?")) {
            query.setInt(1, Integer.parseInt(p.get("company")));
            query.setInt(2, Integer.parseInt(p.get("stockid")));
            appendRows(stock, "stock", query.executeQuery());
        }
        return stock.toString();
    }

    /** Stores the order WebService.setOrder builds under a new sales order number, all or nothing. */
    private static String setOrder(String datasource, String xml) throws Exception {
        Element order = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Map<String, String> head = parameters(order);
        int company = Integer.parseInt(head.get("company"));
        try (Connection connection = connect(datasource)) {
            connection.setAutoCommit(false);
            try (PreparedStatement account = connection.prepareStatement("SELECT 1 FROM customer WHERE company = ? AND account = ?")) {
                account.setInt(1, company);
                account.setString(2, head.get("inv_account"));
                if (!account.executeQuery().next()) {
                    return status("2", "Unknown account " + head.get("inv_account"));
                }
            }
            String salesOrder;
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO sorder (company, depot, inv_account, del_account, "
                    + "del_name, del_add1, del_add2, del_city, del_county, del_country, del_postcode, due_date, ref, carriage, delivery, "
                    + "webref1, deliverycode, usernum) VALUES (?,?,?,?,?,?,?,?,?,?,?,NULLIF(?, '')::date,?,?::numeric,?,?,?::integer,?::integer) "
                    + "RETURNING sales_order")) {
                insert.setInt(1, company);
                String[] fields = {"depot", "inv_account", "del_account", "del_name", "del_add1", "del_add2", "del_city", "del_county",
                        "del_country", "del_postcode", "due_date", "ref", "carriage", "delivery", "webref1", "deliverycode", "usernum"};
                for (int i = 0; i < fields.length; i++) {
                    insert.setString(i + 2, head.getOrDefault(fields[i], ""));
                }
                ResultSet rs = insert.executeQuery();
                rs.next();
                salesOrder = rs.getString(1);
            }
            NodeList items = order.getElementsByTagName("item");
            try (PreparedStatement part = connection.prepareStatement("SELECT 1 FROM stock WHERE company = ? AND depot = ? AND part = ?");
                 PreparedStatement line = connection.prepareStatement("INSERT INTO sorderline (sales_order, line, part, quantity, pseudo) "
                         + "VALUES (?, ?, ?, ?::numeric, ?)")) {
                for (int i = 0; i < items.getLength(); i++) {
                    Map<String, String> item = parameters((Element) items.item(i));
                    part.setInt(1, company);
                    part.setString(2, head.get("depot"));
                    part.setString(3, item.get("part"));
                    if (!part.executeQuery().next()) {
                        connection.rollback();
                        return status("3", "Unknown part " + item.get("part"));
                    }
                    line.setString(1, salesOrder);
                    line.setInt(2, i + 1);
                    line.setString(3, item.get("part"));
                    line.setString(4, item.get("quantity"));
                    line.setString(5, item.getOrDefault("pseudo", ""));
                    line.executeUpdate();
                }
            }
            connection.commit();
            return status("0", salesOrder);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
