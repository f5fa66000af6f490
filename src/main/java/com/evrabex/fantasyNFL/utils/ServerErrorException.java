package com.evrabex.fantasyNFL.utils;

/**
 * Thrown by the models when the server answers with {"error": "..."}; the message is the server's
 * error text.
 */
public class ServerErrorException extends Exception {

    public ServerErrorException(String message) {
        super(message);
    }
}
