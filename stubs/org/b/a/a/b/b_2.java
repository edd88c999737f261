// Stands in for the stream extractor's extraction exception.
package org.b.a.a.b;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
