/*
 * Stand-in for the servers behind the app's hard-coded https addresses, which can't be had here:
 * an HTTP server on 127.0.0.1 that answers the AEPS handler (AEPS1Service.ashx, by Method) and the
 * SOAP 1.2 services (Service.asmx, AppService.asmx, by REQTYPE) from the banks and topup rows of a
 * data file (stubs/data.json, or the file the system property stub.data names) and what it is
 * sent. start() points the app's requests at it through the api.origin setting.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {
    private static final List<String> STATUS_CODES = Arrays.asList("Pending:0", "Accepted:1", "Rejected:9");

    private final HttpServer server;
    private final JSONObject data;
    private final List<JSONObject> topups = new ArrayList<>();
    private final List<JSONObject> agentBanks = new ArrayList<>();
    private final Map<String, JSONObject> transactions = new LinkedHashMap<>();
    private final Map<String, Double> balances = new HashMap<>();
    /** Each request as received: its path and query, then its decoded request (MRREQ or CData). */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private StandInServer(JSONObject data) throws IOException, JSONException {
        this.data = data;
        JSONArray rows = data.getJSONArray("topups");
        for (int i = 0; i < rows.length(); i++) {
            addTopup(rows.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static StandInServer start() throws IOException, JSONException {
        String file = System.getProperty("stub.data", "stubs/data.json");
        StandInServer stub = new StandInServer(new JSONObject(new String(Files.readAllBytes(Paths.get(file)),
                StandardCharsets.UTF_8)));
        stub.server.start();
        System.setProperty("api.origin", "http://127.0.0.1:" + stub.server.getAddress().getPort());
        return stub;
    }

    public void stop() {
        System.clearProperty("api.origin");
        server.stop(0);
    }

    /** Adds a topup row; a row with AGE and no ORDERDATE is dated that many days before today. */
    public synchronized void addTopup(JSONObject row) throws JSONException {
        row = new JSONObject(row.toString());
        if (!row.has("ORDERDATE")) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -row.optInt("AGE"));
            String date = new SimpleDateFormat("d/M/yyyy", Locale.US).format(day.getTime());
            row.put("ORDERDATE", date).put("TOPUPDATE", date);
        }
        topups.add(row);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        int status = 200;
        try {
            synchronized (this) {
                if (path.endsWith("AEPS1Service.ashx")) {
                    reply = aeps(params(exchange.getRequestURI().getRawQuery()), body);
                } else if (path.endsWith(".asmx")) {
                    reply = soap(body);
                } else {
                    status = 404;
                    reply = "Not found";
                }
            }
        } catch (Exception e) {
            // Any failure gives status 500 with the exception's text as a plain body in this stub,
            // whereas an .asmx web service answers a failing SOAP call with a soap:Fault envelope.
            status = 500;
            reply = e.toString();
        }
        String query = exchange.getRequestURI().getRawQuery();
        received.add(0, query == null ? path : path + "?" + query);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        // No Content-Type header is set, so every reply goes out without one, whereas an .asmx web
        // service answers a SOAP 1.2 call with application/soap+xml.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    // ---- AEPS1Service.ashx ----

    private String aeps(Map<String, String> params, String body) throws JSONException {
        String method = params.getOrDefault("Method", "");
        JSONArray banks = data.getJSONArray("banks");
        if (method.equals("1") || method.equals("101")) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < banks.length(); i++) {
                JSONObject bank = banks.getJSONObject(i);
                list.put(new JSONObject().put(method.equals("1") ? "IIN" : "BankID",
                        bank.get(method.equals("1") ? "IIN" : "BankID")).put("BankName", bank.get("BankName")));
            }
            return list.toString();
        }
        // CData comes as a form field, as the raw body, or in the query.
        String cdata = body.startsWith("CData=") ? params(body).get("CData") : !body.isEmpty() ? body : params.get("CData");
        if (cdata == null) {
            return "Invalid Request";
        }
        // Base64 holds no spaces: a '+' that a query decoding turned into one is put back.
        JSONObject request = new JSONObject(new String(Base64.getMimeDecoder().decode(cdata.replace(' ', '+')),
                StandardCharsets.UTF_8));
        received.add(0, request.toString());
        switch (method) {
            case "7":
                return selfBank(request, banks).toString();
            case "2":
            case "3":
            case "4":
            case "5":
                return transaction(method, request, banks).toString();
            default:
                return "Invalid Method";
        }
    }

    private static JSONObject find(JSONArray banks, String key, String value) throws JSONException {
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString(key).equals(value)) {
                return banks.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject selfBank(JSONObject request, JSONArray banks) throws JSONException {
        JSONObject bank = find(banks, "BankID", request.optString("BKID"));
        String account = request.optString("ACNO");
        String ifsc = request.optString("IFSC").toUpperCase(Locale.ROOT);
        String error = bank == null ? "Invalid Bank"
                : !account.matches("\\d{9,18}") ? "Invalid Account Number"
                : !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}") ? "Invalid IFSC Code" : null;
        for (JSONObject added : agentBanks) {
            if (error == null && added.getString("ACNO").equals(account)) {
                error = "Bank Account Already Added";
            }
        }
        if (error != null) {
            return reply(null, error);
        }
        agentBanks.add(new JSONObject().put("BKID", bank.getInt("BankID")).put("BKNM", bank.getString("BankName"))
                .put("ACNO", account).put("IFSC", ifsc));
        return reply("Bank Account Added Successfully", null);
    }

    private JSONObject transaction(String method, JSONObject request, JSONArray banks) throws JSONException {
        String uid = request.optString("UID");
        String mobile = request.optString("CNO");
        JSONObject bank = find(banks, "IIN", request.optString("BIN"));
        double amount = request.optDouble("AMT", 0);
        boolean debit = method.equals("2") || method.equals("5");
        String pid = request.optString("RDCI").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&#39;", "'").replace("&amp;", "&");
        String error = !uid.matches("\\d{12}") ? "Invalid Aadhaar Number"
                : !mobile.matches("\\d{10}") ? "Invalid Mobile Number"
                : bank == null ? "Invalid Bank"
                : debit && !(amount > 0) ? "Invalid Amount"
                : !pid.contains("errCode=\"0\"") ? "Biometric Data Not Valid" : null;
        String account = uid + "@" + (bank == null ? "" : bank.getString("IIN"));
        double balance = balances.getOrDefault(account, data.getDouble("openingBalance"));
        if (error == null && debit && amount > balance) {
            error = "Insufficient Balance In Customer Account";
        }
        if (error != null) {
            return reply(null, error);
        }
        if (debit) {
            balance -= amount;
            balances.put(account, balance);
        }
        int seq = transactions.size() + 1;
        String trnId = "TRN" + (100000 + seq);
        String type = Arrays.asList("Cash Withdrawal", "Balance Enquiry", "Mini Statement", "Aadhaar Pay")
                .get(Integer.parseInt(method) - 2);
        double fee = debit ? Math.round(amount * data.getDouble("feePercent")) / 100.0 : 0;
        transactions.put(trnId, new JSONObject().put("TRNID", trnId).put("ARNO", "ARN" + (500000 + seq))
                .put("BRNO", String.format(Locale.US, "%012d", 700000000000L + seq)).put("TRNTYP", type)
                .put("TRNDATE", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date()))
                .put("BKNM", bank.getString("BankName")).put("CMOBNO", mobile)
                .put("UIDVID", "XXXXXXXX" + uid.substring(8)).put("AMT", money(debit ? amount : 0))
                .put("CCF", money(fee)).put("ABL", money(balance)).put("STATUS", "Success")
                .put("FRNM", data.getString("agent")).put("UID", uid).put("IIN", bank.getString("IIN")));
        String message;
        if (method.equals("4")) {
            StringBuilder html = new StringBuilder("<h3>Mini Statement - ").append(bank.getString("BankName"))
                    .append("</h3><table><tr><th>Date</th><th>Type</th><th>Amount</th></tr>");
            for (JSONObject trn : transactions.values()) {
                if (trn.getString("UID").equals(uid) && trn.getString("IIN").equals(bank.getString("IIN"))
                        && Double.parseDouble(trn.getString("AMT")) > 0) {
                    html.append("<tr><td>").append(trn.getString("TRNDATE")).append("</td><td>")
                            .append(trn.getString("TRNTYP")).append("</td><td>").append(trn.getString("AMT"))
                            .append("</td></tr>");
                }
            }
            message = html.append("</table><p>Available Balance: ").append(money(balance)).append("</p>").toString();
        } else {
            message = type + (debit ? " of Rs " + money(amount) : "") + " Successful. Available Balance: Rs "
                    + money(balance);
        }
        return reply(message, null).put("TrnID", trnId);
    }

    /** The handler answers with both keys, the one that does not apply being null. */
    private static JSONObject reply(String success, String error) throws JSONException {
        return new JSONObject().put("Success", success == null ? JSONObject.NULL : success)
                .put("Error", error == null ? JSONObject.NULL : error);
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    // ---- SOAP services ----

    private String soap(String body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Element envelope = factory.newDocumentBuilder().parse(new InputSource(new StringReader(body))).getDocumentElement();
        Element method = firstChild(firstChild(envelope));
        Element request = factory.newDocumentBuilder()
                .parse(new InputSource(new StringReader(method.getTextContent()))).getDocumentElement();
        received.add(0, method.getTextContent());
        Map<String, String> fields = new HashMap<>();
        for (Node node = request.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                fields.put(node.getNodeName(), node.getTextContent().trim());
            }
        }
        String result = mrresp(fields);
        String name = method.getTagName();
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                + " xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><" + name
                + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + escape(result) + "</" + name
                + "Result></" + name + "Response></soap:Body></soap:Envelope>";
    }

    private static Element firstChild(Element element) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException("No element in " + element.getTagName());
    }

    private String mrresp(Map<String, String> request) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        List<String> columns;
        switch (request.getOrDefault("REQTYPE", "")) {
            case "TRL":
                if (request.getOrDefault("MOBILENO", "").isEmpty()) {
                    return failure("Invalid Login");
                }
                SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy", Locale.US);
                format.setLenient(false);
                Date from = format.parse(request.get("FDT"));
                Date to = format.parse(request.get("TDT"));
                List<String> codes = Arrays.asList(request.getOrDefault("ST", "").split(","));
                boolean anyStatus = request.getOrDefault("ST", "").isEmpty();
                for (JSONObject row : topups) {
                    Date date = format.parse(row.getString("ORDERDATE"));
                    String code = "";
                    for (String status : STATUS_CODES) {
                        if (status.startsWith(row.getString("STATUS") + ":")) {
                            code = status.substring(status.indexOf(':') + 1);
                        }
                    }
                    if (!date.before(from) && !date.after(to) && (anyStatus || codes.contains(code))) {
                        rows.add(row);
                    }
                }
                columns = Arrays.asList("ORDERDATE", "ORDERAMT", "PAYMENTMODE", "TOPUPDATE", "TOPUPAMT", "TOPUPBY",
                        "WTN", "STATUS");
                return rows.isEmpty() ? failure("No Record Found") : success(rows, columns);
            case "NPWAGABL":
                return agentBanks.isEmpty() ? failure("No Bank Found")
                        : success(agentBanks, Arrays.asList("BKID", "BKNM"));
            case "NPWAAEPSTRD":
                JSONObject trn = transactions.get(request.getOrDefault("TID", ""));
                if (trn == null) {
                    return failure("Transaction Not Found");
                }
                rows.add(trn);
                return success(rows, Arrays.asList("AMT", "CCF", "FRNM", "TRNID", "ARNO", "TRNTYP", "TRNDATE",
                        "BKNM", "CMOBNO", "UIDVID", "BRNO", "STATUS", "ABL"));
            default:
                return failure("Invalid Request");
        }
    }

    private static String failure(String message) {
        return "<MRRESP><STCODE>1</STCODE><STMSG>" + escape(message) + "</STMSG></MRRESP>";
    }

    private static String success(List<JSONObject> rows, List<String> columns) throws JSONException {
        StringBuilder xml = new StringBuilder("<MRRESP><STCODE>0</STCODE>");
        for (JSONObject row : rows) {
            xml.append("<STMSG>");
            for (String column : columns) {
                xml.append('<').append(column).append('>').append(escape(row.getString(column)))
                        .append("</").append(column).append('>');
            }
            xml.append("</STMSG>");
        }
        return xml.append("</MRRESP>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
