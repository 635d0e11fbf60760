/*
 * Serves an imitation of Alma's REST API over HTTP on the loopback address, keeping JSON records
 * in memory keyed by path and seeded from a JSON object that maps each path to its record. A
 * synchronized handler runs requests one at a time. GET reads a record or filters the direct
 * children of a path into a list, POST on a list path stores a new child, PUT merges fields, and
 * DELETE refuses records that still have children.
 */
package edu.welvivo.library.alma.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for Alma's REST API, which can't be had here. It keeps JSON documents in memory,
 * each under its path (/bibs/99, /bibs/99/holdings/22, /conf/libraries/MAIN, ...), and answers
 * the calls that the Alma API client makes, as Alma does. It is not Alma.
 */
public class AlmaStub {

    private static final Pattern CHARSET = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern SUPPRESS = Pattern.compile("<suppress_from_publishing>(.*?)</suppress_from_publishing>");
    private static final Pattern RECORD = Pattern.compile("<record\\b.*</record>", Pattern.DOTALL);

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final Map<String, ObjectNode> documents = new LinkedHashMap<>();
    private final String apiKey;
    private final HttpServer server;
    private long nextId = 1000;

    public AlmaStub(int port, String apiKey, InputStream seed) throws IOException {
        this.apiKey = apiKey;
        objectMapper.readTree(seed).fields()
                .forEachRemaining(entry -> documents.put(entry.getKey(), (ObjectNode) entry.getValue()));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Arguments: port, API key and, optionally, a seed file (JSON: path to document).
     */
    public static void main(String[] args) throws IOException {
        InputStream seed = args.length > 2 ? new FileInputStream(args[2]) : AlmaStub.class.getResourceAsStream("/seed.json");
        AlmaStub almaStub = new AlmaStub(Integer.parseInt(args[0]), args[1], seed);
        almaStub.start();
        System.out.println("Alma stand-in listening on " + almaStub.getBaseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            // Only the Authorization header is checked, so a key sent as an apikey query
            // parameter, which Alma accepts, gets 401 here.
            if (!("apikey " + apiKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                sendError(exchange, 401, "Invalid API Key");
                return;
            }
            ObjectNode document = documents.get(path);
            switch (exchange.getRequestMethod()) {
                case "GET":
                    if (document != null) {
                        send(exchange, 200, document);
                    } else if (isList(path)) {
                        send(exchange, 200, list(path, query(exchange.getRequestURI().getRawQuery())));
                    } else {
                        sendError(exchange, 404, "No record found at " + path);
                    }
                    break;
                case "POST":
                    if (document != null) {
                        send(exchange, 200, document);
                    } else if (isList(path)) {
                        send(exchange, 200, create(path, readBody(exchange)));
                    } else {
                        sendError(exchange, 404, "No record found at " + path);
                    }
                    break;
                case "PUT":
                    if (document != null) {
                        document.setAll(readBody(exchange));
                        send(exchange, 200, document);
                    } else {
                        sendError(exchange, 404, "No record found at " + path);
                    }
                    break;
                case "DELETE":
                    if (document == null) {
                        sendError(exchange, 404, "No record found at " + path);
                    } else if (documents.keySet().stream().anyMatch(key -> key.startsWith(path + "/"))) {
                        sendError(exchange, 400, "Record at " + path + " has child records and can't be deleted");
                    } else {
                        documents.remove(path);
                        exchange.sendResponseHeaders(204, -1);
                    }
                    break;
                default:
                    sendError(exchange, 405, "Method not supported");
            }
        }
    }

    private List<ObjectNode> children(String path) {
        return documents.entrySet().stream()
                .filter(entry -> entry.getKey().startsWith(path + "/")
                        && entry.getKey().indexOf('/', path.length() + 1) < 0)
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());
    }

    // A list path has stored children, or its parent is stored; the top-level lists (/bibs, ...) always are
    private boolean isList(String path) {
        String parent = path.substring(0, path.lastIndexOf('/'));
        return !children(path).isEmpty() || parent.isEmpty() || documents.containsKey(parent);
    }

    private ObjectNode list(String path, Map<String, String> query) {
        List<ObjectNode> children = children(path);
        for (Map.Entry<String, String> parameter : query.entrySet()) {
            if (List.of("view", "expand", "limit", "offset").contains(parameter.getKey())) {
                continue;
            }
            List<String> values = Arrays.asList(parameter.getValue().split(","));
            children.removeIf(child -> {
                JsonNode field = child.path(parameter.getKey());
                return !values.contains(field.has("value") ? field.path("value").asText() : field.asText());
            });
        }
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        // Without a limit parameter, this stub returns every match, unlike Alma, which pages 10
        // records by default; view and expand are ignored as well.
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(children.size())));

        ObjectNode list = objectMapper.createObjectNode();
        list.putArray(listName(path))
                .addAll(children.subList(Math.min(offset, children.size()), Math.min(offset + limit, children.size())));
        list.put("total_record_count", children.size());
        return list;
    }

    // The last path segment made singular: bibs gives bib, libraries library, circ-desks circ_desk
    private static String listName(String path) {
        String segment = path.substring(path.lastIndexOf('/') + 1).replace('-', '_');
        if (segment.endsWith("ies")) {
            return segment.substring(0, segment.length() - 3) + "y";
        }
        return segment.endsWith("s") ? segment.substring(0, segment.length() - 1) : segment;
    }

    private ObjectNode create(String path, ObjectNode document) {
        // New ids count up from 1000 in this stub, unlike Alma's MMS IDs, which begin with 99.
        String id = document.hasNonNull("code") ? document.get("code").asText() : String.valueOf(nextId++);
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "bibs":
                document.put("mms_id", id);
                break;
            case "holdings":
                document.put("holding_id", id);
                break;
            case "items":
                document.withObject("/item_data").put("pid", id);
                break;
            default:
        }
        documents.put(path + "/" + id, document);
        return document;
    }

    // JSON as it is; XML (a bib or holding) as Alma gives it back: the flag as a field, the MARC record in "anies"
    private ObjectNode readBody(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher charset = CHARSET.matcher(contentType == null ? "" : contentType);
        String body = new String(exchange.getRequestBody().readAllBytes(),
                charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8);

        // Of an XML body, this stub keeps only the suppress flag and the MARC record, while Alma
        // also reads the other fields of a bib or holding.
        if (contentType != null && contentType.contains("xml")) {
            ObjectNode document = objectMapper.createObjectNode();
            Matcher suppress = SUPPRESS.matcher(body);
            if (suppress.find()) {
                document.put("suppress_from_publishing", suppress.group(1));
            }
            Matcher record = RECORD.matcher(body);
            if (record.find()) {
                document.putArray("anies").add(record.group());
            }
            return document;
        }
        return body.isBlank() ? objectMapper.createObjectNode() : (ObjectNode) objectMapper.readTree(body);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String parameter : rawQuery.split("&")) {
                String[] nameAndValue = parameter.split("=", 2);
                query.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                        nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        ObjectNode error = objectMapper.createObjectNode();
        error.putObject("errorList").putArray("error").addObject().put("errorMessage", message);
        send(exchange, status, error);
    }

    private void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = objectMapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
