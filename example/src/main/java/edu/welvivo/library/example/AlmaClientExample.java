/*
 * Runs one round trip against Alma. It picks the first library and that library's first location,
 * then creates a bib, a holding placed there and one item under the holding. It reads the bib and
 * the holding's items back and prints them, deletes the bib, and prints all library codes. Each
 * create step uses an id read from the JSON of the step before (mms_id, then holding_id), so the
 * calls must run in this order.
 */
package edu.welvivo.library.example;

import com.fasterxml.jackson.databind.JsonNode;

import edu.welvivo.library.alma.api.client.ApiClient;
import edu.welvivo.library.alma.api.client.ObjectNodeAndMarc;
import edu.welvivo.library.alma.api.client.bib.BibApi;
import edu.welvivo.library.alma.api.client.configuration.ConfigurationApi;

import java.util.List;

import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;

/**
 * Example of the Alma API client: creates a bib with a holding and an item, prints what Alma gives back,
 * removes it all again and prints the codes of the libraries.
 * Arguments: the API base URL and the API key.
 */
public class AlmaClientExample {

    public static void main(String[] args) throws Exception {
        ApiClient.configureDefaultApi(args[0], args[1]);
        BibApi bibApi = ApiClient.getInstance().getBibApi();
        ConfigurationApi configurationApi = ApiClient.getInstance().getConfigurationApi();

        // path() returns a missing node instead of null, so if there are no libraries, asText
        // gives an empty code rather than throwing, and that code is passed on to loadLocations.
        String libraryCode = configurationApi.loadLibraries().path("library").path(0).path("code").asText();
        String locationCode = configurationApi.loadLocations(libraryCode).path("location").path(0).path("code").asText();

        MarcFactory marcFactory = MarcFactory.newInstance();
        Record bibRecord = marcFactory.newRecord("00000nam a2200000 a 4500");
        bibRecord.addVariableField(marcFactory.newDataField("245", '1', '0', "a", "Walden, or Life in the Woods"));
        String mmsId = bibApi.createBib(bibRecord, false).path("mms_id").asText();

        Record holdingRecord = marcFactory.newRecord("00000nx  a2200000zn 4500");
        // In MARC holdings, 852 subfield b holds the library code and subfield c the shelving
        // location, so these two codes tie the holding to the place chosen above.
        holdingRecord.addVariableField(marcFactory.newDataField("852", '0', ' ', "b", libraryCode, "c", locationCode));
        String holdingId = bibApi.createHolding(mmsId, holdingRecord, false).path("holding_id").asText();
        bibApi.createItem(mmsId, holdingId, "EX-0001", List.of("v.1"), List.of("1854"), libraryCode, locationCode);

        ObjectNodeAndMarc bib = bibApi.getBib(mmsId);
        System.out.println("Bib " + bib.json().path("mms_id").asText() + ": " + bib.marc().getVariableField("245"));
        // If the response has no "item" field, path() gives a missing node, which iterates as
        // empty, so the loop simply prints nothing.
        for (JsonNode item : bibApi.getHoldingItems(mmsId, holdingId).path("item")) {
            JsonNode itemData = item.path("item_data");
            System.out.println("Item " + itemData.path("pid").asText() + ": barcode " + itemData.path("barcode").asText()
                    + ", " + itemData.path("enumeration_a").asText() + " " + itemData.path("chronology_i").asText()
                    + ", " + itemData.path("library").path("value").asText() + "/" + itemData.path("location").path("value").asText());
        }

        bibApi.deleteBibFully(mmsId);
        System.out.println("Deleted bib " + mmsId + " with its holding and item");

        // findValuesAsText searches the whole library array at any depth, so every field named
        // "code" is listed, including nested ones.
        System.out.println("Libraries: " + configurationApi.loadLibraries().path("library").findValuesAsText("code"));
    }
}
