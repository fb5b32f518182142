/*
 * Stand-in for figlib's FigException (com.halfhp.fig), NOT the real library: figlib is not served by the
 * registry, and androidplot 1.5 catches this exception around its Fig.configure calls. See Fig.java.
 */
package com.halfhp.fig;

public class FigException extends Exception {

    public FigException(String message) {
        super(message);
    }

    public FigException(String message, Throwable cause) {
        super(message, cause);
    }
}
