package edu.welvivo.library.alma.api.client;

import edu.welvivo.library.alma.stub.AlmaStub;

import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the Alma stand-in of stubs/ on a free port for each test and points the default ApiClient at it.
 */
abstract class AlmaStubTest {

    protected static final String API_KEY = "test-key";

    protected AlmaStub almaStub;

    @BeforeEach
    void startAlmaStub() throws IOException {
        // Port 0 lets the stub choose a free port. Reseeding for every test gives each one the
        // same starting data.
        almaStub = new AlmaStub(0, API_KEY, AlmaStub.class.getResourceAsStream("/seed.json"));
        almaStub.start();
        // The shared instance keeps whatever key an earlier test set, so both the URL and the key
        // are reset here.
        ApiClient.configureDefaultApi(almaStub.getBaseUrl(), API_KEY);
    }

    @AfterEach
    void stopAlmaStub() {
        almaStub.stop();
    }
}
