/*
 * Implements the bibliographic API on top of ApiClient: each method builds a request path and body
 * and passes the HTTP call to it. Bib and holding writes are sent as XML. marcToSimpleXml strips
 * the namespace prefix and collection wrapper from the serialized MARC record, and the record is
 * then wrapped in a bib or holding element with a suppress_from_publishing flag. Item writes are
 * sent as JSON trees built by itemToJson, and an update first reads the current item and merges
 * the new fields over it. Bib and holding reads pass through getJsonAndMarc, which parses the MARC
 * XML embedded in the response's "anies" field.
 */
package edu.welvivo.library.alma.api.client.bib;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import edu.welvivo.library.alma.api.client.ApiClient;
import edu.welvivo.library.alma.api.client.ApiClientException;
import edu.welvivo.library.alma.api.client.ObjectNodeAndMarc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.transform.stream.StreamResult;

import org.marc4j.MarcXmlReader;
import org.marc4j.MarcXmlWriter;
import org.springframework.util.StringUtils;

public class BibApiImpl implements BibApi {

    private final ApiClient apiClient;
    /**
     * Used by itemToJson to build item trees and by updateItem to merge them; it is never
     * reassigned after construction.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    public BibApiImpl(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * Serializes one record with MarcXmlWriter, then reshapes the text with string replacements.
     * The XML declaration is removed, the marc: prefix is dropped from start and end tags, and the
     * collection element with its namespace declaration is deleted. What remains is a bare record
     * element that can be embedded inside a bib or holding body. Each replacement matches literal
     * text, so it only takes effect when the writer emits exactly that form.
     */
    public static String marcToSimpleXml(org.marc4j.marc.Record marcRecord) {
        StringWriter stringWriter = new StringWriter();
        StreamResult streamResult = new StreamResult(stringWriter);
        MarcXmlWriter marcXmlWriter = new MarcXmlWriter(streamResult);

        marcXmlWriter.write(marcRecord);
        // The writer is closed before the buffer is read so that the document text is complete.
        marcXmlWriter.close();

        // The declaration is matched with a regex so that any UTF-n encoding name is removed.
        // Callers then prepend their own UTF-16 declaration.
        return stringWriter.toString()
                .replaceAll("<\\?xml version=\"1.0\" encoding=\"UTF-\\d+\"\\?>", "")
                .replace("<marc:", "<")
                .replace("</marc:", "</")
                .replace("<collection xmlns:marc=\"http://www.loc.gov/MARC21/slim\">", "")
                .replace("</collection>", "");
    }

    @Override
    public List<ObjectNodeAndMarc> getBibs(List<String> mmsIds) throws ApiClientException, IOException {
        // All ids go into one request as a comma-joined mms_id parameter. For example, ["1","2"]
        // becomes mms_id=1,2, and an empty list gives an empty parameter.
        final JsonNode node = apiClient.get(String.format("/bibs?view=full&expand=None&mms_id=%s",
                mmsIds.stream().collect(Collectors.joining(","))));

        // path() returns a missing node rather than null when "bib" is absent, so the loop then
        // runs zero times and an empty list is returned.
        JsonNode bibsJson = node.path("bib");
        List<ObjectNodeAndMarc> bibs = new ArrayList<>();

        for(JsonNode bib : bibsJson) {
            bibs.add(getJsonAndMarc(bib));
        }

        return bibs;
    }

    @Override
    public ObjectNodeAndMarc getBib(String mmsId) throws ApiClientException, IOException {
        final JsonNode node = apiClient.get(String.format("/bibs/%s?view=full&expand=None", mmsId));
        return getJsonAndMarc(node);
    }

    @Override
    public ObjectNode getBibHoldings(String mmsId) throws ApiClientException {
        JsonNode node = apiClient.get(String.format("/bibs/%s/holdings?view=full", mmsId));
        // The cast assumes apiClient.get returned an object node; any other JSON node type throws
        // ClassCastException here.
        return (ObjectNode) node;
    }

    @Override
    public ObjectNodeAndMarc getHolding(String mmsId, String holdingId) throws ApiClientException {
        JsonNode node = apiClient.get(String.format("/bibs/%s/holdings/%s?view=full", mmsId, holdingId));
        return getJsonAndMarc(node);
    }

    @Override
    public ObjectNode getHoldingItems(String mmsId, String holdingId) throws ApiClientException {
        // Only the first 100 items are returned, so callers needing more must page with the other
        // overload.
        return getHoldingItems(mmsId, holdingId, 100, 0);
    }

    @Override
    public ObjectNode getHoldingItems(String mmsId, String holdingId, int limit, int offset) throws ApiClientException {
        // %s renders the ints as decimal text; for example, limit 100 and offset 200 give
        // limit=100&offset=200.
        JsonNode node = apiClient.get(String.format("/bibs/%s/holdings/%s/items?view=full&limit=%s&offset=%s", mmsId, holdingId, limit, offset));
        return (ObjectNode) node;
    }

    @Override
    public ObjectNode getItem(String mmsId, String holdingId, String pid) throws ApiClientException {
        JsonNode node = apiClient.get(String.format("/bibs/%s/holdings/%s/items/%s?view=full", mmsId, holdingId, pid));
        return (ObjectNode) node;
    }

    @Override
    public JsonNode createBib(org.marc4j.marc.Record marcRecord, boolean suppressFromPublish) throws ApiClientException {
        // The body declares UTF-16 and places suppress_from_publishing before the record XML
        // inside bib. The boolean concatenates as the text true or false.
        final String xml = "<?xml version=\"1.0\" encoding=\"UTF-16\"?>" +
                "<bib>" +
                "<suppress_from_publishing>" + suppressFromPublish + "</suppress_from_publishing>" +
                marcToSimpleXml(marcRecord) +
                "</bib>";

        return apiClient.post(
                "/bibs?check-match=true",
                "application/xml",
                xml);
    }

    @Override
    public JsonNode updateBib(String mmsId, org.marc4j.marc.Record marcRecord, boolean suppressFromPublish) throws ApiClientException {
        // Same body as createBib, sent with PUT to the bib's own path instead of a POST to the
        // collection.
        return apiClient.put("/bibs/" + mmsId,
                "application/xml",
                "<?xml version=\"1.0\" encoding=\"UTF-16\"?><bib>" +
                "<suppress_from_publishing>" + suppressFromPublish + "</suppress_from_publishing>" +
                marcToSimpleXml(marcRecord) +
                "</bib>");
    }

    @Override
    public JsonNode deleteBib(String mmsId) throws ApiClientException {
        return apiClient.delete("/bibs/" + mmsId);
    }

    @Override
    public JsonNode createHolding(String mmsId, org.marc4j.marc.Record marcRecord, boolean suppressFromPublish) throws ApiClientException {
        // Uses a holding element instead of bib and posts to the holdings collection under the
        // given bib.
        return apiClient.post(String.format("/bibs/%s/holdings?check-match=true", mmsId),
                "application/xml",
                "<?xml version=\"1.0\" encoding=\"UTF-16\"?><holding>" +
                "<suppress_from_publishing>" + suppressFromPublish + "</suppress_from_publishing>" +
                        marcToSimpleXml(marcRecord) +
                        "</holding>");
    }

    @Override
    public JsonNode updateHolding(String mmsId, String holdingId, org.marc4j.marc.Record marcRecord, boolean suppressFromPublish) throws ApiClientException {
        return apiClient.put(String.format("/bibs/%s/holdings/%s", mmsId, holdingId),
                "application/xml",
                "<?xml version=\"1.0\" encoding=\"UTF-16\"?><holding>" +
                        "<suppress_from_publishing>" + suppressFromPublish + "</suppress_from_publishing>" +
                        marcToSimpleXml(marcRecord) +
                        "</holding>");
    }

    @Override
    public JsonNode deleteHolding(String mmsId, String holdingId) throws ApiClientException {
        return apiClient.delete(String.format("/bibs/%s/holdings/%s", mmsId, holdingId));
    }

    @Override
    public JsonNode createItem(String mmsId, String holdingId,
                               String barcode,
                               List<String> enumerations,
                               List<String> chrons,
                               String libraryCode,
                               String locationCode) throws ApiClientException {
        // Null for both temporary codes makes itemToJson set in_temp_location to false and omit
        // the temp library and location.
        return createItem(mmsId, holdingId, barcode, enumerations, chrons, libraryCode, locationCode, null, null);
    }

    @Override
    public JsonNode createItem(String mmsId, String holdingId,
                               String barcode,
                               List<String> enumerations,
                               List<String> chrons,
                               String libraryCode,
                               String locationCode,
                               String tempLibraryCode,
                               String tempLocationCode) throws ApiClientException {
        JsonNode item = itemToJson(mmsId, holdingId, barcode, enumerations, chrons, libraryCode, locationCode, tempLibraryCode, tempLocationCode);

        return apiClient.post(String.format("/bibs/%s/holdings/%s/items?generate_description=true", mmsId, holdingId),
                "application/json",
                item);
    }

    @Override
    public JsonNode updateItem(String mmsId, String holdingId, String pid, String barcode,
                               List<String> enumerations,
                               List<String> chrons,
                               String libraryCode,
                               String locationCode) throws ApiClientException {
        // As with createItem, null temporary codes produce in_temp_location false in the merged
        // body.
        return updateItem(mmsId, holdingId, pid, barcode, enumerations, chrons, libraryCode, locationCode, null, null);
    }

    @Override
    public JsonNode updateItem(String mmsId, String holdingId, String pid, String barcode,
                               List<String> enumerations,
                               List<String> chrons,
                               String libraryCode,
                               String locationCode,
                               String tempLibraryCode,
                               String tempLocationCode) throws ApiClientException {
        try {
            JsonNode item = itemToJson(mmsId, holdingId, barcode, enumerations, chrons, libraryCode, locationCode, tempLibraryCode, tempLocationCode);
            // The current item is read before anything is written, so pid must name an existing
            // item under this holding; otherwise the GET fails and no PUT is sent.
            JsonNode currentObject = getItem(mmsId, holdingId, pid);

            // updateValue copies the fields of the new tree onto currentObject and returns it.
            // Fields that itemToJson set replace the stored values, and fields it did not set,
            // such as a blank barcode or null enumerations, keep their current values.
            item = objectMapper.updateValue(currentObject, item);

            return apiClient.put(
                    String.format("/bibs/%s/holdings/%s/items/%s?generate_description=true", mmsId, holdingId, pid),
                    "application/json",
                    item);
        } catch (JsonProcessingException e) {
            // A merge failure is rewrapped so callers only ever handle ApiClientException.
            throw new ApiClientException(e);
        }
    }

    @Override
    public JsonNode deleteItem(String mmsId, String holdingId, String pid) throws ApiClientException {
        return apiClient.delete(String.format("/bibs/%s/holdings/%s/items/%s", mmsId, holdingId, pid));
    }

    @Override
    public JsonNode deleteBibFully(String mmsId) throws ApiClientException {
        // Children are removed before their parent: first all items of a holding, then that
        // holding, and only after every holding, the bib.
        JsonNode holdings = getBibHoldings(mmsId);

        // If the response has no "holding" field, path yields a missing node and no holding is
        // visited.
        for(JsonNode holding : holdings.path("holding")) {
            // items come a page at a time; fetch again until the holding has none left
            JsonNode items = getHoldingItems(mmsId, holding.path("holding_id").asText());
            // Each pass deletes at most the 100 items of the default page and then refetches from
            // offset 0, which works because deleted items no longer appear. For example, 250 items
            // take passes of 100, 100 and 50, and a fourth fetch returns none.
            while(items.path("item").size() > 0) {
                for(JsonNode item : items.path("item")) {
                    deleteItem(mmsId, holding.path("holding_id").asText(), item.path("item_data").path("pid").asText());
                }
                items = getHoldingItems(mmsId, holding.path("holding_id").asText());
            }
            deleteHolding(mmsId, holding.path("holding_id").asText());
        }

        // Only the bib delete's response is returned; the responses from item and holding deletes
        // are discarded.
        return deleteBib(mmsId);
    }

    /**
     * Builds the item body as nested maps under bib_data, holding_data and item_data, then
     * converts them to a tree. Barcode is added only when it has text, so a blank barcode leaves
     * the stored one unchanged when updateItem merges.
     */
    private JsonNode itemToJson(String mmsId, String holdingId,
                                String barcode,
                                List<String> enumerations,
                                List<String> chrons,
                                String libraryCode,
                                String locationCode,
                                String tempLibraryCode,
                                String tempLocationCode) {
        Map<String, Object> item_data = new HashMap<>();

        if(StringUtils.hasText(barcode)) {
            item_data.put("barcode", barcode);
        }

        // Fill enumeration_a..h and chronology_i..m in order; remaining slots are cleared
        if(enumerations != null) {
            char e = 'a';
            for(String v : enumerations) {
                item_data.put("enumeration_" + e, v);
                e++;
                // The check after the increment caps this at eight values. With ten enumerations,
                // a..h take the first eight and the last two are dropped; with three, a..c are set
                // and d..h become empty strings.
                if(e > 'h') {
                    break;
                }
            }
            // After the break e is already past 'h', so this loop adds nothing.
            for(; e <= 'h'; e++) {
                item_data.put("enumeration_" + e, "");
            }
        }
        if(chrons != null) {
            char c = 'i';
            for(String v : chrons) {
                item_data.put("chronology_" + c, v);
                c++;
                // Chronology slots i..m hold five values; a sixth and any later value is ignored.
                if(c > 'm') {
                    break;
                }
            }
            for(; c <= 'm'; c++) {
                item_data.put("chronology_" + c, "");
            }
        }

        // Map.of rejects null values, so a null libraryCode or locationCode throws
        // NullPointerException here.
        item_data.put("library", Map.of("value", libraryCode));
        item_data.put("location", Map.of("value", locationCode));

        Map<String, Object> holding_data = new HashMap<>();
        holding_data.put("holding_id", holdingId);

        // Only tempLocationCode chooses the branch. Once it has text, tempLibraryCode must also be
        // non-null, or Map.of throws.
        if(StringUtils.hasText(tempLocationCode)) {
            holding_data.put("in_temp_location", Boolean.TRUE);
            holding_data.put("temp_library", Map.of("value", tempLibraryCode));
            holding_data.put("temp_location", Map.of("value", tempLocationCode));
        } else {
            // Without a temporary location the flag is sent as false, and neither temp_library nor
            // temp_location is added.
            holding_data.put("in_temp_location", Boolean.FALSE);
        }


        Map<String, Object> bib_data = new HashMap<>();
        bib_data.put("mms_id", mmsId);

        Map<String, Object> item = new HashMap<>();
        item.put("bib_data", bib_data);
        item.put("holding_data", holding_data);
        item.put("item_data", item_data);
        return objectMapper.valueToTree(item);
    }

    private ObjectNodeAndMarc getJsonAndMarc(JsonNode node) {
        // path(0) on a missing or empty "anies" gives a missing node whose text is empty, so the
        // record stays null.
        String marcXml = node.path("anies").path(0).asText();

        org.marc4j.marc.Record marc = null;
        if(StringUtils.hasText(marcXml)) {
            // getBytes with UTF_16 prefixes a byte-order mark, from which the XML parser can
            // detect the encoding of the bytes.
            MarcXmlReader reader = new MarcXmlReader(new ByteArrayInputStream(marcXml.getBytes(StandardCharsets.UTF_16)));
            // Only the first record is read; any further records in the text are ignored.
            marc = reader.next();
        }

        // Assumes the node is a JSON object. This holds for single reads and for each element of
        // the "bib" array in getBibs, and any other node type throws ClassCastException.
        return new ObjectNodeAndMarc((ObjectNode) node, marc);
    }
}
