/*
 * Turns each UserApi call into one request through the ApiClient, on a path under /users/{userId},
 * and returns the client's JsonNode. Reads use get, and updates send the given JsonNode with put
 * as JSON. Renewal posts an empty JSON body with op=renew, and cancellation is a delete that
 * carries a fixed reason.
 */
package edu.welvivo.library.alma.api.client.user;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import edu.welvivo.library.alma.api.client.ApiClient;
import edu.welvivo.library.alma.api.client.ApiClientException;

/**
 * User API implementation.
 */
public class UserApiImpl implements UserApi {

    private final ApiClient apiClient;

    private ObjectMapper objectMapper = new ObjectMapper();

    public UserApiImpl(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    public JsonNode loadRequests(String userId) throws ApiClientException {

        // Asks for a single page with limit=99 and no offset.
        return apiClient.get(String.format("/users/%s/requests?limit=99", userId));
    }

    @Override
    public JsonNode loadRequest(String userId, String requestId) throws ApiClientException {

        return apiClient.get(String.format("/users/%s/requests/%s", userId, requestId));
    }

    @Override
    public JsonNode updateRequest(String userId, String requestId, JsonNode data) throws ApiClientException {

        // The caller's JsonNode goes straight to the client as the body, and the false flag is
        // passed on to ApiClient.put as it stands.
        return apiClient.put(String.format("/users/%s/requests/%s", userId, requestId),
                "application/json", data, false);

    }

    @Override
    public JsonNode loadFees(String userId) throws ApiClientException {

        return apiClient.get(String.format("/users/%s/fees", userId));
    }

    @Override
    public JsonNode loadLoans(String userId) throws ApiClientException {
        // Adds expand=renewable and limit=99 to the query, with no offset.
        return apiClient.get(String.format("/users/%s/loans?expand=renewable&limit=99", userId));
    }

    @Override
    public JsonNode renewLoan(String userId, String loanId) throws ApiClientException {
        // The body is an empty string, and op=renew in the query selects the operation.
        return apiClient.post(String.format("/users/%s/loans/%s?op=renew", userId, loanId),
                "application/json", "");
    }

    @Override
    public JsonNode cancelRequest(String userId, String requestId) throws ApiClientException {
        // The reason is fixed in the query, so every cancellation is sent with
        // CancelledAtPatronRequest.
        return apiClient.delete(String.format("/users/%s/requests/%s?reason=CancelledAtPatronRequest",
                userId, requestId));
    }

    @Override
    public JsonNode updateUser(String userId, JsonNode userData) throws ApiClientException {
        // The given user data is passed whole as the JSON body of the put.
        return apiClient.put(String.format("/users/%s", userId),
                "application/json", userData, false);
    }

    @Override
    public JsonNode user(String userId) throws ApiClientException {
        return apiClient.get(String.format("/users/%s", userId));
    }

}
