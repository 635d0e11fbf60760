/*
 * Declares the lookup of requested-resource tasks for one library and circulation desk, with an
 * overload that fills in paging defaults.
 */
package edu.welvivo.library.alma.api.client.task;

import com.fasterxml.jackson.databind.JsonNode;

import edu.welvivo.library.alma.api.client.ApiClientException;

public interface TaskApi {

    /**
     * @return default limit is 100
     */
    default JsonNode loadTasks(String libraryCode, String circulationDeskCode)
            throws ApiClientException {

        // For example, loadTasks(lib, desk) becomes loadTasks(lib, desk, 100, 0), which is limit
        // 100 from offset 0.
        return loadTasks(libraryCode, circulationDeskCode, 100, 0);
    }

    JsonNode loadTasks(String libraryCode, String circulationDeskCode,
                       int limit, int offset) throws ApiClientException;

}
