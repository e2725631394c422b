/*
 * Checked exception carrying a message and, optionally, a cause; both constructors pass them
 * straight to Exception.
 */
package com.dorsazo.server.client;

public class ContextNullException extends Exception 
{
    public ContextNullException(String string) {
        super(string);
    }

    public ContextNullException(String string, Throwable cause) {
        super(string, cause);
    }
}
