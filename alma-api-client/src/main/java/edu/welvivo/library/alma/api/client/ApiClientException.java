/*
 * Carries a failed Alma call's message together with an HTTP status and a separate almaMessage
 * holding the remote or underlying error text. Status defaults to INTERNAL_SERVER_ERROR whenever a
 * constructor does not set one. Constructors taking a cause copy its message into almaMessage
 * unless one is passed explicitly, and message-only constructors leave it null.
 */
package edu.welvivo.library.alma.api.client;

import org.springframework.http.HttpStatus;

public class ApiClientException extends Exception {

    /**
     * A constructor argument overrides this default, including a null from HttpStatus.resolve.
     */
    private HttpStatus httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
    private String almaMessage;

    public ApiClientException(String message) {
        super(message);
    }

    public ApiClientException(String message, Throwable e) {
        super(message, e);
        this.almaMessage = e.getMessage();
    }

    public ApiClientException(Throwable e) {
        super(e.getMessage(), e);
        this.almaMessage = e.getMessage();
    }

    public ApiClientException(String message, HttpStatus httpStatus) {
        super(message);
        this.httpStatus = httpStatus;
    }

    public ApiClientException(String message, Throwable e, HttpStatus httpStatus) {
        super(message, e);
        this.almaMessage = e.getMessage();
        this.httpStatus = httpStatus;
    }

    public ApiClientException(String message, Throwable e, HttpStatus httpStatus, String almaMessage) {
        super(message, e);
        this.almaMessage = almaMessage;
        this.httpStatus = httpStatus;
    }

    public ApiClientException(String message, HttpStatus httpStatus, String almaMessage) {
        super(message);
        this.almaMessage = almaMessage;
        this.httpStatus = httpStatus;
    }

    public ApiClientException(Throwable e, HttpStatus httpStatus) {
        super(e.getMessage(), e);
        this.almaMessage = e.getMessage();
        this.httpStatus = httpStatus;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(HttpStatus httpStatus) {
        this.httpStatus = httpStatus;
    }

    public String getAlmaMessage() {
        return almaMessage;
    }

    @Override
    public String toString() {
        // Joins message, status and almaMessage with commas, printing null for unset parts.
        return getMessage() + ", " + httpStatus + ", " + almaMessage;
    }
}
