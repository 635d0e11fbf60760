/*
 * Checks ConfigurationApi's read calls against the seeded libraries, locations, circulation desks,
 * mapping tables and code tables. It then adds a location to MAIN and deletes it again.
 */
package edu.welvivo.library.alma.api.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.welvivo.library.alma.api.client.configuration.ConfigurationApi;

import java.util.List;

import org.junit.jupiter.api.Test;

public class ConfigurationApiTest extends AlmaStubTest {

    private final ConfigurationApi configurationApi = ApiClient.getInstance().getConfigurationApi();

    @Test
    public void loadConfiguration() throws Exception {
        // findValuesAsText collects every field of that name at any depth, in document order, so
        // each list follows the order in which the API returns entries.
        assertEquals(List.of("MAIN"), configurationApi.loadLibraries().path("library").findValuesAsText("code"));
        assertEquals(List.of("STACKS"), configurationApi.loadLocations("MAIN").path("location").findValuesAsText("code"));
        assertEquals(List.of("DEFAULT_CIRC_DESK", "RESERVES_DESK"),
                configurationApi.loadCircDesks("MAIN").path("circ_desk").findValuesAsText("code"));
        assertEquals(List.of("HfrUserGroups"),
                configurationApi.loadMappingTables().path("mapping_table").findValuesAsText("name"));
        // Rows are read by position and their cells by column name; column0 of row 0 holds STAFF.
        assertEquals("STAFF", configurationApi.loadMappingTable("HfrUserGroups").path("row").path(0).path("column0").asText());
        assertEquals(List.of("UserGroups"), configurationApi.loadCodeTables().path("code_table").findValuesAsText("name"));
        assertEquals("Staff", configurationApi.loadCodeTable("UserGroups").path("row").path(0).path("description").asText());
    }

    @Test
    public void addAndDeleteLocation() throws Exception {
        // addLocation answers with the created location. Its code NEW_BOOKS then appears after
        // STACKS in loadLocations.
        assertEquals("NEW_BOOKS", configurationApi.addLocation("MAIN", "NEW_BOOKS", "New books", "OPEN").path("code").asText());
        assertEquals(List.of("STACKS", "NEW_BOOKS"),
                configurationApi.loadLocations("MAIN").path("location").findValuesAsText("code"));

        configurationApi.deleteLocation("MAIN", "NEW_BOOKS");
        assertEquals(List.of("STACKS"), configurationApi.loadLocations("MAIN").path("location").findValuesAsText("code"));
    }
}
