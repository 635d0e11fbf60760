/*
 * Checks loading the tasks of one circulation desk, first in full and then one page at a time.
 */
package edu.welvivo.library.alma.api.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import edu.welvivo.library.alma.api.client.task.TaskApi;

import java.util.List;

import org.junit.jupiter.api.Test;

public class TaskApiTest extends AlmaStubTest {

    @Test
    public void loadTasksOfOneCirculationDesk() throws Exception {
        TaskApi taskApi = ApiClient.getInstance().getTaskApi();

        JsonNode tasks = taskApi.loadTasks("MAIN", "DEFAULT_CIRC_DESK");
        assertEquals(List.of("Moby Dick", "Walden"), tasks.path("requested_resource").findValuesAsText("title"));

        // With both paging arguments set to 1, only Walden, the second task, comes back, while
        // total_record_count still reports both.
        JsonNode page = taskApi.loadTasks("MAIN", "DEFAULT_CIRC_DESK", 1, 1);
        assertEquals(2, page.path("total_record_count").asInt());
        assertEquals(List.of("Walden"), page.path("requested_resource").findValuesAsText("title"));
    }
}
