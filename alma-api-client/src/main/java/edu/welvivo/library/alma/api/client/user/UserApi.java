/*
 * Declares the per-user Alma calls: reading a user and that user's requests, loans and fees,
 * updating the user or one request from a JsonNode, renewing a loan and cancelling a request.
 * Every call is keyed by a user id and reports failures as ApiClientException.
 */
package edu.welvivo.library.alma.api.client.user;

import com.fasterxml.jackson.databind.JsonNode;

import edu.welvivo.library.alma.api.client.ApiClientException;

public interface UserApi {

    JsonNode loadRequests(String userId) throws ApiClientException;

    JsonNode loadRequest(String userId, String requestId) throws ApiClientException;

    JsonNode updateRequest(String userId, String requestId, JsonNode data) throws ApiClientException;

    JsonNode loadFees(String userId) throws ApiClientException;

    JsonNode loadLoans(String userId) throws ApiClientException;

    JsonNode renewLoan(String userId, String loanId) throws ApiClientException;

    JsonNode cancelRequest(String userId, String requestId) throws ApiClientException;

    JsonNode updateUser(String userId, JsonNode data) throws ApiClientException;

    JsonNode user(String userId) throws ApiClientException;

}
