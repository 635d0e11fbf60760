/*
 * Wraps Spring's RestTemplate to call the Alma REST API. Each request goes to apiBaseUrl plus a
 * relative uri, carries an apikey Authorization header, and reads the reply as a Jackson JsonNode.
 * A process-wide instance from getInstance holds the key, base URL and template that the static
 * configureDefault methods set. It also passes itself to the Bib, Configuration, Task and User API
 * objects it creates on first request. RestTemplate does not throw on error statuses;
 * checkResponse turns each non-2xx reply into an ApiClientException carrying the status and Alma's
 * message.
 */
package edu.welvivo.library.alma.api.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import edu.welvivo.library.alma.api.client.bib.BibApi;
import edu.welvivo.library.alma.api.client.bib.BibApiImpl;
import edu.welvivo.library.alma.api.client.configuration.ConfigurationApi;
import edu.welvivo.library.alma.api.client.configuration.ConfigurationApiImpl;
import edu.welvivo.library.alma.api.client.task.TaskApi;
import edu.welvivo.library.alma.api.client.task.TaskApiImpl;
import edu.welvivo.library.alma.api.client.user.UserApi;
import edu.welvivo.library.alma.api.client.user.UserApiImpl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * Client for Alma Rest API
 */
public class ApiClient {

    /**
     * Shared instance built lazily by getInstance; every static configureDefault method changes
     * this one object.
     */
    private static ApiClient apiClient;
    private final ObjectMapper objectMapper;

    /**
     * Sub-API objects stay null until their getter first runs or a with method injects one; each
     * created one is built with this client as its argument.
     */
    private BibApi bibApi;
    private ConfigurationApi configurationApi;
    private TaskApi taskApi;
    private UserApi userApi;
    private String apiKey;
    private String apiBaseUrl;

    /**
     * Replaced by withRestTemplate; get, post, put and delete read this field at call time, so a
     * swap affects every later call.
     */
    private RestTemplate restTemplate = new RestTemplate();
    private final ResponseErrorHandler responseErrorHandler;

    public ApiClient() {
        // Error statuses are inspected in checkResponse instead of being thrown by RestTemplate
        responseErrorHandler = new DefaultResponseErrorHandler() {
            protected boolean hasError(HttpStatusCode statusCode) {
                return false;
            }
        };

        restTemplate.setErrorHandler(responseErrorHandler);
        // Copies the default converters and appends a Jackson converter limited to
        // application/octet-stream, so replies labelled that way can still be read as JsonNode;
        // appending keeps the default converters first for every other media type.
        List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>(restTemplate.getMessageConverters());
        MappingJackson2HttpMessageConverter converter = new MappingJackson2HttpMessageConverter();
        converter.setSupportedMediaTypes(Collections.singletonList(MediaType.APPLICATION_OCTET_STREAM));
        messageConverters.add(converter);
        this.restTemplate.setMessageConverters(messageConverters);

        // Serialises non-String request bodies in post and put.
        this.objectMapper = new ObjectMapper();
    }


    /**
     * Synchronized so concurrent first calls build only one instance; later calls return the same
     * object.
     */
    synchronized public static ApiClient getInstance() {
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
        return apiClient;
    }

    public static void configureDefaultApiKey(String apiKey) {
        ApiClient.getInstance().withApiKey(apiKey);
    }

    public static void configureDefaultApiBaseUrl(String apiBaseUrl) {
        ApiClient.getInstance().withApiBaseUrl(apiBaseUrl);
    }

    /**
     * Sets base URL and key on the shared instance in one chain; clients made with the constructor
     * are not affected.
     */
    public static void configureDefaultApi(String apiBaseUrl, String apiKey) {
        ApiClient.getInstance().withApiBaseUrl(apiBaseUrl)
                .withApiKey(apiKey);
    }

    public static void configureDefaultRestTemplate(RestTemplate restTemplate) {
        ApiClient.getInstance().withRestTemplate(restTemplate);
    }

    /**
     * Builds a BibApiImpl around this client on first call and returns that same object afterwards
     * unless withBibApi replaces it; the other three getters follow the same pattern.
     */
    public BibApi getBibApi() {
        if(bibApi == null)
            createBibApi();

        return bibApi;
    }

    public ConfigurationApi getConfigurationApi() {
        if(configurationApi == null)
            createConfigurationApi();

        return configurationApi;
    }

    public TaskApi getTaskApi() {
        if(taskApi == null)
            createTaskApi();

        return taskApi;
    }

    public UserApi getUserApi() {
        if(userApi == null)
            createUserApi();

        return userApi;
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public ApiClient withBibApi(final BibApi bibApi) {
        this.bibApi = bibApi;
        return this;
    }

    public ApiClient withConfigurationApi(final ConfigurationApi configurationApi) {
        this.configurationApi = configurationApi;
        return this;
    }

    public ApiClient withTaskApi(final TaskApi taskApi) {
        this.taskApi = taskApi;
        return this;
    }

    /**
     * Gives the supplied template the same error handler and octet-stream converter as the
     * constructor, so a custom template still leaves error statuses to checkResponse; the template
     * passed in is modified in place.
     */
    public ApiClient withRestTemplate(final RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
        restTemplate.setErrorHandler(responseErrorHandler);
        List<HttpMessageConverter<?>> messageConverters = new ArrayList<>(restTemplate.getMessageConverters());
        MappingJackson2HttpMessageConverter converter = new MappingJackson2HttpMessageConverter();
        converter.setSupportedMediaTypes(Collections.singletonList(MediaType.APPLICATION_OCTET_STREAM));
        messageConverters.add(converter);
        restTemplate.setMessageConverters(messageConverters);
        return this;
    }

    public ApiClient withApiKey(final String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public ApiClient withApiBaseUrl(final String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
        return this;
    }

    synchronized private void createBibApi() {
        this.bibApi = new BibApiImpl(this);
    }

    synchronized private void createConfigurationApi() {
        this.configurationApi = new ConfigurationApiImpl(this);
    }

    synchronized private void createTaskApi() {
        this.taskApi = new TaskApiImpl(this);
    }
    synchronized private void createUserApi() {
        this.userApi = new UserApiImpl(this);
    }
    /**
     * Every request starts from these headers; a null key produces the header value apikey null,
     * because String.format prints null literally.
     */
    private HttpHeaders createAuthHeaders() {
        HttpHeaders headers = new HttpHeaders();

        headers.set("Authorization", String.format("apikey %s", apiKey));
        headers.set("Accept", "application/json");

        return headers;
    }

    /**
     * Concatenates apiBaseUrl and uri with no separator added, so one of them must supply the
     * slash. An ApiClientException from checkResponse is rethrown untouched; any other failure,
     * such as an unreachable host, is wrapped and keeps the exception's default status.
     */
    public JsonNode get(String uri) throws ApiClientException {
        HttpEntity<?> request = new HttpEntity<>(createAuthHeaders());
        try {
            ResponseEntity<JsonNode> response = this.restTemplate.exchange(
                    apiBaseUrl + uri,
                    HttpMethod.GET,
                    request,
                    JsonNode.class);
            checkResponse(response, uri, "GET");
            return response.getBody();
        } catch (ApiClientException e) {
            throw e;
        } catch (HttpClientErrorException e) {
            // Reached only if the template's handler throws; resolve gives null for a code Spring
            // has no constant for.
            throw new ApiClientException(e, HttpStatus.resolve(e.getStatusCode().value()));
        } catch (Exception e) {
            throw new ApiClientException(e);
        }

    }
    /**
     * Defaults to sending the body as UTF-16.
     */
    public JsonNode post(String uri, String contentType, Object object) throws ApiClientException {
        return post(uri, contentType, object, true);
    }

    public JsonNode post(String uri, String contentType, Object object, boolean utf16) throws ApiClientException {


        try {
            HttpEntity<?> request;

            HttpHeaders headers = createAuthHeaders();
            // HttpHeaders names are case-insensitive, so this replaces the Accept value from
            // createAuthHeaders with the same value.
            headers.set("accept", "application/json");
            if (utf16) {
                headers.set("Content-Type", contentType + "; charset=utf-16");
                // A String body is sent as given and must already match the declared content type;
                // any other object becomes JSON through objectMapper whatever contentType says.
                String value = (object instanceof String) ? (String) object : objectMapper.writeValueAsString(object);
                // StandardCharsets.UTF_16 writes a big-endian byte-order mark before the text, so
                // a body of "A" becomes four bytes: FE FF 00 41.
                request = new HttpEntity<>(value.getBytes(StandardCharsets.UTF_16), headers);
            } else {
                headers.set("Content-Type", contentType);
                String value = (object instanceof String) ? (String) object : objectMapper.writeValueAsString(object);
                // Left as a String, the body is encoded by RestTemplate's string converter rather
                // than here.
                request = new HttpEntity<>(value, headers);
            }

            ResponseEntity<JsonNode> response = this.restTemplate.exchange(
                    apiBaseUrl + uri,
                    HttpMethod.POST,
                    request,
                    JsonNode.class);
            checkResponse(response, uri, "POST");

            return response.getBody();
        } catch (ApiClientException e) {
            throw e;
        } catch (Exception e) {
            // Wraps any failure other than an error status, putting the uri and cause message in
            // the text; the status stays at the exception's default.
            throw new ApiClientException(String.format("Error making API post [%s] [%s]", uri, e.getMessage()), e);
        }
    }

    /**
     * Same UTF-16 default as post.
     */
    public JsonNode put(String uri, String contentType, Object object) throws ApiClientException {
        return put(uri, contentType, object, true);
    }

    /**
     * Builds the body exactly as post does, but also catches HttpClientErrorException so the
     * server's raw error body is kept.
     */
    public JsonNode put(String uri, String contentType, Object object, boolean utf16) throws ApiClientException {

        try {
            HttpEntity<?> request;

            HttpHeaders headers = createAuthHeaders();
            headers.set("accept", "application/json");
            if (utf16) {
                headers.set("Content-Type", contentType + "; charset=utf-16");
                String value = (object instanceof String) ? (String) object : objectMapper.writeValueAsString(object);
                request = new HttpEntity<>(value.getBytes(StandardCharsets.UTF_16), headers);
            } else {
                headers.set("Content-Type", contentType);
                String value = (object instanceof String) ? (String) object : objectMapper.writeValueAsString(object);
                request = new HttpEntity<>(value, headers);
            }

            ResponseEntity<JsonNode> response = this.restTemplate.exchange(
                    apiBaseUrl + uri,
                    HttpMethod.PUT,
                    request,
                    JsonNode.class);
            checkResponse(response, uri, "PUT");
            return response.getBody();
        } catch (ApiClientException e) {
            throw e;
        } catch (HttpClientErrorException e) {
            // Raw response text goes into almaMessage so callers can read Alma's own error detail.
            String errorBody = e.getResponseBodyAsString();
            throw new ApiClientException(String.format("Error making API put [%s] [%s]", uri, e.getMessage()), e,
                    HttpStatus.valueOf(e.getStatusCode().value()), errorBody);
        } catch (Exception e) {
            throw new ApiClientException(String.format("Error making API put [%s] [%s]", uri, e.getMessage()), e);
        }
    }

    /**
     * Sends no body and returns the parsed reply, which may be null for an empty response.
     */
    public JsonNode delete(String uri) throws ApiClientException {
        HttpEntity<?> request = new HttpEntity<>(createAuthHeaders());
        try {
            ResponseEntity<JsonNode> response = this.restTemplate.exchange(
                    apiBaseUrl + uri,
                    HttpMethod.DELETE,
                    request,
                    JsonNode.class);
            checkResponse(response, uri, "DELETE");
            return response.getBody();
        } catch (ApiClientException e) {
            throw e;
        } catch (HttpClientErrorException e) {
            throw new ApiClientException(e, HttpStatus.resolve(e.getStatusCode().value()));
        } catch (Exception e) {
            throw new ApiClientException(e);
        }
    }

    /**
     * Takes the message from a top-level error field first; when errorList is present, its first
     * error entry then overrides that. A body {"errorList":{"error":[{"errorMessage":"Invalid
     * id"}]}} on a GET of /x yields Alma Api Error [GET] [/x] [Invalid id]. path returns missing
     * nodes instead of null, so an errorList of another shape gives empty text, not an exception.
     * A null body keeps Unknown http error.
     */
    private void checkResponse(ResponseEntity<JsonNode> response, String uri, String method) throws ApiClientException {
        if (!response.getStatusCode().is2xxSuccessful()) {
            String errorMessage = "Unknown http error";
            if (response.getBody() != null && response.getBody().has("error")) {
                errorMessage = response.getBody().get("error").asText();
            }
            if (response.getBody() != null && response.getBody().has("errorList")) {
                errorMessage = response.getBody().get("errorList").path("error").path(0).path("errorMessage").asText();
            }
            throw new ApiClientException(String.format("Alma Api Error [%s] [%s] [%s]", method, uri, errorMessage),
                    HttpStatus.resolve(response.getStatusCode().value()), errorMessage);
        }
    }

}
