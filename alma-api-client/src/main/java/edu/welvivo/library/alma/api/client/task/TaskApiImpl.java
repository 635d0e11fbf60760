/*
 * Fetches the requested-resources task list through the ApiClient, sending library, desk, limit
 * and offset as query parameters on a single get.
 */
package edu.welvivo.library.alma.api.client.task;

import com.fasterxml.jackson.databind.JsonNode;

import edu.welvivo.library.alma.api.client.ApiClient;
import edu.welvivo.library.alma.api.client.ApiClientException;

/**
 * Task API implementation.
 */
public class TaskApiImpl implements TaskApi {

    private final ApiClient apiClient;

    public TaskApiImpl(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    public JsonNode loadTasks(final String libraryCode, final String circulationDeskCode,
                              int limit, int offset) throws ApiClientException {

        // With limit 100 and offset 0 the query ends in "limit=100&offset=0". The codes are
        // inserted without encoding.
        return apiClient.get(String.format(
                "/task-lists/requested-resources?library=%s&circ_desk=%s&limit=%s&offset=%s",
                libraryCode, circulationDeskCode, limit, offset));
    }

}
