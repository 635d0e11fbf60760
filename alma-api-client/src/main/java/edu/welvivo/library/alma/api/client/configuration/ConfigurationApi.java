/*
 * Declares the Alma configuration calls: reading libraries, a library's locations and circulation
 * desks, mapping tables and code tables, and adding or deleting a location. Each call returns the
 * response as a Jackson JsonNode and reports failures as ApiClientException.
 */
package edu.welvivo.library.alma.api.client.configuration;

import com.fasterxml.jackson.databind.JsonNode;

import edu.welvivo.library.alma.api.client.ApiClientException;

public interface ConfigurationApi {

    /**
     * Loads Alma configured libraries.
     */
    JsonNode loadLibraries() throws ApiClientException;

    /**
     * The library code limits the locations, circulation desks and location changes to one
     * library.
     */
    JsonNode loadLocations(String libraryCode) throws ApiClientException;

    JsonNode loadCircDesks(String libraryCode) throws ApiClientException;

    JsonNode loadMappingTables() throws ApiClientException;

    JsonNode loadMappingTable(String mappingTableCode) throws ApiClientException;

    JsonNode loadCodeTables() throws ApiClientException;

    JsonNode loadCodeTable(String codeTable) throws ApiClientException;

    JsonNode addLocation(String libraryCode, String locationCode, String locationName,
                        String type) throws ApiClientException;

    JsonNode deleteLocation(String libraryCode, String locationCode) throws ApiClientException;

}
