/*
 * Checks UserApi's user, request, loan and fee calls for the seeded user jdoe. Updates are made by
 * editing the loaded JSON and sending it back.
 */
package edu.welvivo.library.alma.api.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.node.ObjectNode;

import edu.welvivo.library.alma.api.client.user.UserApi;

import java.util.List;

import org.junit.jupiter.api.Test;

public class UserApiTest extends AlmaStubTest {

    private final UserApi userApi = ApiClient.getInstance().getUserApi();

    @Test
    public void loadAndUpdateUser() throws Exception {
        // The cast to ObjectNode lets put edit the node. put returns the same node, so updateUser
        // receives the whole user with only last_name changed.
        ObjectNode user = (ObjectNode) userApi.user("jdoe");
        assertEquals("Jane", user.path("first_name").asText());

        userApi.updateUser("jdoe", user.put("last_name", "Smith"));
        assertEquals("Smith", userApi.user("jdoe").path("last_name").asText());
    }

    @Test
    public void requests() throws Exception {
        assertEquals(List.of("7001"), userApi.loadRequests("jdoe").path("request").findValuesAsText("request_id"));

        ObjectNode request = (ObjectNode) userApi.loadRequest("jdoe", "7001");
        assertEquals("Moby Dick", request.path("title").asText());
        userApi.updateRequest("jdoe", "7001", request.put("pickup_location_library", "BRANCH"));
        assertEquals("BRANCH", userApi.loadRequest("jdoe", "7001").path("pickup_location_library").asText());

        // Once the only request is cancelled, loadRequests reports a count of 0.
        userApi.cancelRequest("jdoe", "7001");
        assertEquals(0, userApi.loadRequests("jdoe").path("total_record_count").asInt());
    }

    @Test
    public void loansAndFees() throws Exception {
        assertEquals(List.of("8001"), userApi.loadLoans("jdoe").path("loan").findValuesAsText("loan_id"));
        // renewLoan answers with the renewed loan, which keeps the same loan_id.
        assertEquals("8001", userApi.renewLoan("jdoe", "8001").path("loan_id").asText());
        // Fee balances are numbers read with asDouble; 2.5 is exact in binary, so assertEquals
        // needs no tolerance.
        assertEquals(2.5, userApi.loadFees("jdoe").path("fee").path(0).path("balance").asDouble());
    }
}
