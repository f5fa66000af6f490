package com.evrabex.fantasyNFL.model;

import java.io.Serializable;

// Wrapper class for the json error
public class JsonError implements Serializable {

    /**
     * Holds the message from a response's "error" key; there is no setter.
     */
    private String error;

    public String getError(){
        return error;
    }
}
