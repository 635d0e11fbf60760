/*
 * Declares the operations on bibliographic records, their holdings and their items. Bibs are
 * addressed by MMS id, holdings by that id plus a holding id, and items by both plus an item id,
 * so each deeper call needs the ids of every level above it. Reads return the response JSON, and
 * for bibs and holdings they also return a parsed MARC record paired with it. Writes take a marc4j
 * Record or separate item fields and return the response JSON. deleteBibFully combines the
 * per-level deletes.
 */
package edu.welvivo.library.alma.api.client.bib;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import edu.welvivo.library.alma.api.client.ApiClientException;
import edu.welvivo.library.alma.api.client.ObjectNodeAndMarc;

import java.io.IOException;
import java.util.List;

/**
 * Client for the Alma bibliographic records API.
 */
public interface BibApi {

    /**
     * Retrieve multiple bibs at once
     */
    List<ObjectNodeAndMarc> getBibs(List<String> mmsIds) throws ApiClientException, IOException;

    /**
     * Get single bibliographic record
     */
    ObjectNodeAndMarc getBib(String mmsId) throws ApiClientException, IOException;

    /**
     * Get holdings for a bibliographic record
     */
    ObjectNode getBibHoldings(String mmsId) throws ApiClientException;

    /**
     * Returns the holding's JSON together with its MARC record. BibApiImpl parses the record from
     * the first entry of the "anies" field and leaves it null when that field has no text.
     */
    ObjectNodeAndMarc getHolding(String mmsId, String holdingId) throws ApiClientException;

    /**
     * Fetches only the first page of items; BibApiImpl uses a limit of 100 and an offset of 0.
     */
    ObjectNode getHoldingItems(String mmsId, String holdingId) throws ApiClientException;

    /**
     * limit and offset select a page of the holding's items and are placed directly in the request
     * query.
     */
    ObjectNode getHoldingItems(String mmsId, String holdingId, int limit, int offset) throws ApiClientException;

    ObjectNode getItem(String mmsId, String holdingId, String itemId) throws ApiClientException;

    /**
     * isSuppressedFromPublish is written into the request body as a suppress_from_publishing
     * element beside the MARC XML.
     */
    JsonNode createBib(org.marc4j.marc.Record marcRecord, boolean isSuppressedFromPublish) throws ApiClientException;

    JsonNode updateBib(String mmsId, org.marc4j.marc.Record marcRecord, boolean isSuppressedFromPublish) throws ApiClientException;

    JsonNode deleteBib(String mmsId) throws ApiClientException;

    JsonNode createHolding(String mmsId, org.marc4j.marc.Record marcRecord, boolean isSuppressedFromPublish) throws ApiClientException;

    JsonNode updateHolding(String mmsId, String holdingId, org.marc4j.marc.Record marcRecord, boolean isSuppressedFromPublish) throws ApiClientException;

    JsonNode deleteHolding(String mmsId, String holdingId) throws ApiClientException;

    /**
     * Same as the longer overload with no temporary codes, so the item is sent as not being in a
     * temporary location.
     */
    JsonNode createItem(String mmsId, String holdingId, String barcode, List<String> enumerations, List<String> chrons, String libraryCode, String locationCode) throws ApiClientException;

    JsonNode createItem(String mmsId, String holdingId, String barcode,
                        List<String> enumerations,
                        List<String> chrons,
                        String libraryCode,
                        String locationCode,
                        String tempLibraryCode,
                        String tempLocationCode) throws ApiClientException;

    /**
     * pid names the existing item; the given fields are merged over its current JSON before it is
     * sent back.
     */
    JsonNode updateItem(String mmsId, String holdingId, String pid, String barcode, List<String> enumerations, List<String> chrons, String libraryCode, String locationCode) throws ApiClientException;

    JsonNode updateItem(String mmsId, String holdingId, String pid, String barcode,
                        List<String> enumerations,
                        List<String> chrons,
                        String libraryCode,
                        String locationCode,
                        String tempLibraryCode,
                        String tempLocationCode) throws ApiClientException;

    JsonNode deleteItem(String mmsId, String holdingId, String itemId) throws ApiClientException;

    /**
     * Removes every item of every holding, then each holding, then the bib, and returns only the
     * response to the final bib delete.
     */
    JsonNode deleteBibFully(String mmsId) throws ApiClientException;
}
