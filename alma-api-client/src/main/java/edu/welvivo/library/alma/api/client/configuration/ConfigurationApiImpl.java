/*
 * Maps each ConfigurationApi call onto one request through the shared ApiClient. It builds a path
 * under /conf from the given codes with String.format and returns the JsonNode the client yields.
 * Reads use get, addLocation posts a map as JSON, and deleteLocation uses delete.
 */
package edu.welvivo.library.alma.api.client.configuration;

import com.fasterxml.jackson.databind.JsonNode;

import edu.welvivo.library.alma.api.client.ApiClient;
import edu.welvivo.library.alma.api.client.ApiClientException;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides Alma configuration data
 */
public class ConfigurationApiImpl implements ConfigurationApi {

    /**
     * Supplied by the caller, and every request goes through it.
     */
    private final ApiClient apiClient;

    public ConfigurationApiImpl(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    public JsonNode loadLibraries() throws ApiClientException {
        return apiClient.get("/conf/libraries");
    }

    @Override
    public JsonNode loadLocations(String libraryCode) throws ApiClientException {
        // Codes go into the path as given, without encoding, and String.format turns a null code
        // into the text "null".
        return apiClient.get(String.format("/conf/libraries/%s/locations", libraryCode));
    }

    @Override
    public JsonNode loadCircDesks(String libraryCode) throws ApiClientException {
        return apiClient.get(String.format("/conf/libraries/%s/circ-desks", libraryCode));

    }

    @Override
    public JsonNode loadMappingTables() throws ApiClientException {
        return apiClient.get("/conf/mapping-tables");
    }

    @Override
    public JsonNode loadMappingTable(String mappingTableCode) throws ApiClientException {
        return apiClient.get(String.format("/conf/mapping-tables/%s", mappingTableCode));
    }

    @Override
    public JsonNode addLocation(String libraryCode, String locationCode, String locationName, String type)
            throws ApiClientException {

        // The body holds code and name at the top level and wraps type as an object, so "type"
        // becomes {"value": type}.
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("code", locationCode);
        requestBody.put("name", locationName);
        // Map.of rejects a null value with NullPointerException, so a null type fails before any
        // request is sent.
        requestBody.put("type", Map.of("value", type));

        return apiClient.post(String.format("/conf/libraries/%s/locations", libraryCode),
                "application/json", requestBody);

    }

    @Override
    public JsonNode deleteLocation(String libraryCode, String locationCode) throws ApiClientException {

        return apiClient.delete(String.format("/conf/libraries/%s/locations/%s", libraryCode, locationCode));
    }

    @Override
    public JsonNode loadCodeTables() throws ApiClientException {
        return apiClient.get("/conf/code-tables");
    }

    @Override
    public JsonNode loadCodeTable(String codeTable) throws ApiClientException {
        return apiClient.get(String.format("/conf/code-tables/%s", codeTable));
    }

}
