/*
 * Exercises BibApi against the AlmaStub end to end: bibs, holdings and items are created through
 * the API, read back as JSON plus a parsed MARC record, updated and deleted. The helpers build
 * minimal MARC records, with one 245 title field for bibs and one 852 location field for holdings,
 * and read a single subfield back, so each round trip is checked by title or location code.
 * Deletions are confirmed by a 404 ApiClientException or a zero total_record_count.
 */
package edu.welvivo.library.alma.api.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import edu.welvivo.library.alma.api.client.bib.BibApi;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;
import org.springframework.http.HttpStatus;

public class BibApiTest extends AlmaStubTest {

    private final MarcFactory marcFactory = MarcFactory.newInstance();
    private final BibApi bibApi = ApiClient.getInstance().getBibApi();

    @Test
    public void getBibAndGetBibs() throws Exception {
        String first = createBib("First");
        String second = createBib("Second");
        // getBibs is not asked for this third bib, so the list below must hold only the two
        // requested ids, in request order.
        createBib("Third");

        ObjectNodeAndMarc bib = bibApi.getBib(first);
        assertEquals(first, bib.json().path("mms_id").asText());
        assertEquals("First", subfield(bib.marc(), "245", 'a'));

        List<ObjectNodeAndMarc> bibs = bibApi.getBibs(List.of(first, second));
        assertEquals(List.of("First", "Second"), bibs.stream().map(b -> subfield(b.marc(), "245", 'a')).toList());
    }

    @Test
    public void createUpdateAndDeleteBib() throws Exception {
        // The boolean passed to createBib ends up as suppress_from_publishing: true here, and
        // false after the update below.
        String mmsId = bibApi.createBib(bibRecord("Enten – Eller"), true).path("mms_id").asText();
        ObjectNodeAndMarc created = bibApi.getBib(mmsId);
        assertEquals("Enten – Eller", subfield(created.marc(), "245", 'a'));
        assertEquals("true", created.json().path("suppress_from_publishing").asText());

        bibApi.updateBib(mmsId, bibRecord("Søren Kierkegaard"), false);
        ObjectNodeAndMarc updated = bibApi.getBib(mmsId);
        assertEquals("Søren Kierkegaard", subfield(updated.marc(), "245", 'a'));
        assertEquals("false", updated.json().path("suppress_from_publishing").asText());

        bibApi.deleteBib(mmsId);
        assertEquals(HttpStatus.NOT_FOUND, assertThrows(ApiClientException.class, () -> bibApi.getBib(mmsId)).getHttpStatus());
    }

    @Test
    public void holdings() throws Exception {
        String mmsId = createBib("Holdings");
        // The new holding's id is read from the create response and used by every later call on
        // it.
        String holdingId = bibApi.createHolding(mmsId, holdingRecord("STACKS"), false).path("holding_id").asText();

        assertEquals(holdingId, bibApi.getBibHoldings(mmsId).path("holding").path(0).path("holding_id").asText());
        assertEquals("STACKS", subfield(bibApi.getHolding(mmsId, holdingId).marc(), "852", 'c'));

        bibApi.updateHolding(mmsId, holdingId, holdingRecord("RESERVES"), true);
        ObjectNodeAndMarc updated = bibApi.getHolding(mmsId, holdingId);
        assertEquals("RESERVES", subfield(updated.marc(), "852", 'c'));
        assertEquals("true", updated.json().path("suppress_from_publishing").asText());

        bibApi.deleteHolding(mmsId, holdingId);
        // After its only holding is deleted, the bib reports a holding count of 0.
        assertEquals(0, bibApi.getBibHoldings(mmsId).path("total_record_count").asInt());
    }

    @Test
    public void items() throws Exception {
        String mmsId = createBib("Items");
        String holdingId = bibApi.createHolding(mmsId, holdingRecord("STACKS"), false).path("holding_id").asText();

        String pid = bibApi.createItem(mmsId, holdingId, "B1", List.of("v.1", "no.2"), List.of("2020"), "MAIN", "STACKS")
                .path("item_data").path("pid").asText();
        // The nine-argument form adds a temporary library and location. They show up in
        // holding_data as in_temp_location true and temp_location RESERVES.
        JsonNode temporary = bibApi.createItem(mmsId, holdingId, "B2", List.of("v.2"), List.of("2021"),
                "MAIN", "STACKS", "MAIN", "RESERVES");
        assertTrue(temporary.path("holding_data").path("in_temp_location").asBoolean());
        assertEquals("RESERVES", temporary.path("holding_data").path("temp_location").path("value").asText());

        assertEquals(2, bibApi.getHoldingItems(mmsId, holdingId).path("item").size());
        // With both paging arguments set to 1, the page holds only the second item, B2, while
        // total_record_count still counts both.
        JsonNode page = bibApi.getHoldingItems(mmsId, holdingId, 1, 1);
        assertEquals(2, page.path("total_record_count").asInt());
        assertEquals(List.of("B2"), page.path("item").findValuesAsText("barcode"));

        JsonNode item = bibApi.getItem(mmsId, holdingId, pid).path("item_data");
        // The enumeration list fills enumeration_a and enumeration_b in order. enumeration_c gets
        // nothing, and asText gives an empty string whether that field is empty or absent.
        assertEquals("v.1", item.path("enumeration_a").asText());
        assertEquals("no.2", item.path("enumeration_b").asText());
        assertEquals("", item.path("enumeration_c").asText());
        assertEquals("2020", item.path("chronology_i").asText());
        assertEquals("MAIN", item.path("library").path("value").asText());
        assertEquals("STACKS", item.path("location").path("value").asText());

        // The nulls for barcode and enumerations leave B1 and v.1 unchanged, as checked below,
        // while the chronology is replaced by 2022.
        bibApi.updateItem(mmsId, holdingId, pid, null, null, List.of("2022"), "MAIN", "STACKS");
        item = bibApi.getItem(mmsId, holdingId, pid).path("item_data");
        assertEquals("2022", item.path("chronology_i").asText());
        assertEquals("B1", item.path("barcode").asText());
        assertEquals("v.1", item.path("enumeration_a").asText());

        bibApi.deleteItem(mmsId, holdingId, pid);
        assertEquals(HttpStatus.NOT_FOUND,
                assertThrows(ApiClientException.class, () -> bibApi.getItem(mmsId, holdingId, pid)).getHttpStatus());
    }

    @Test
    public void deleteBibFully() throws Exception {
        String mmsId = createBib("Fully");
        String holdingId = bibApi.createHolding(mmsId, holdingRecord("STACKS"), false).path("holding_id").asText();
        // more items than one page of getHoldingItems
        for (int i = 0; i < 101; i++) {
            bibApi.createItem(mmsId, holdingId, "B" + i, null, null, "MAIN", "STACKS");
        }

        // While a holding and items are still attached, a plain deleteBib is refused with 400.
        assertEquals(HttpStatus.BAD_REQUEST, assertThrows(ApiClientException.class, () -> bibApi.deleteBib(mmsId)).getHttpStatus());

        // The 404 afterwards shows deleteBibFully removed the bib even with 101 items under its
        // holding.
        bibApi.deleteBibFully(mmsId);
        assertEquals(HttpStatus.NOT_FOUND, assertThrows(ApiClientException.class, () -> bibApi.getBib(mmsId)).getHttpStatus());
    }

    private String createBib(String title) throws ApiClientException {
        return bibApi.createBib(bibRecord(title), false).path("mms_id").asText();
    }

    private Record bibRecord(String title) {
        Record record = marcFactory.newRecord("00000nam a2200000 a 4500");
        record.addVariableField(marcFactory.newDataField("245", '1', '0', "a", title));
        return record;
    }

    private Record holdingRecord(String locationCode) {
        Record record = marcFactory.newRecord("00000nx  a2200000zn 4500");
        // $b gives the library and $c the location code, which the tests read back.
        record.addVariableField(marcFactory.newDataField("852", '0', ' ', "b", "MAIN", "c", locationCode));
        return record;
    }

    /**
     * The field is cast to DataField, so the tag must be a data field such as 245 or 852 and must
     * carry the subfield, or this throws.
     */
    private static String subfield(Record record, String tag, char code) {
        return ((DataField) record.getVariableField(tag)).getSubfield(code).getData();
    }
}
