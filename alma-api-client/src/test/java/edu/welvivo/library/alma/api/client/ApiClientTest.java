/*
 * Checks that Alma error responses reach callers as ApiClientException carrying both the HTTP
 * status and Alma's own message. It does this first through the default ApiClient, which
 * AlmaStubTest points at a fresh AlmaStub before each test, and then through an ApiClient built by
 * hand.
 */
package edu.welvivo.library.alma.api.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

public class ApiClientTest extends AlmaStubTest {

    @Test
    public void almaErrorsComeBackAsApiClientException() throws Exception {
        assertAlmaError(HttpStatus.NOT_FOUND, "No record found at /bibs/404",
                () -> ApiClient.getInstance().getBibApi().getBib("404"));
        // Only the default client's key changes. The stub still expects API_KEY, so the next call
        // gets 401, and the next test's setup restores the key.
        ApiClient.configureDefaultApiKey("wrong-key");
        assertAlmaError(HttpStatus.UNAUTHORIZED, "Invalid API Key",
                () -> ApiClient.getInstance().getConfigurationApi().loadLibraries());

        ApiClient apiClient = new ApiClient().withRestTemplate(new RestTemplate())
                .withApiBaseUrl(almaStub.getBaseUrl())
                .withApiKey(API_KEY);
        assertEquals("MAIN", apiClient.getConfigurationApi().loadLibraries().path("library").path(0).path("code").asText());
        assertAlmaError(HttpStatus.NOT_FOUND, "No record found at /bibs/404", () -> apiClient.getBibApi().getBib("404"));
        // The return value is dropped, so the 401 that follows shows withApiKey changes apiClient
        // itself.
        apiClient.withApiKey("wrong-key");
        assertAlmaError(HttpStatus.UNAUTHORIZED, "Invalid API Key", () -> apiClient.getConfigurationApi().loadLibraries());
    }

    private static void assertAlmaError(HttpStatus httpStatus, String almaMessage, Executable call) {
        ApiClientException e = assertThrows(ApiClientException.class, call);
        assertEquals(httpStatus, e.getHttpStatus());
        assertEquals(almaMessage, e.getAlmaMessage());
    }
}
