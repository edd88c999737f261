// Stands in for the stream extractor's reCaptcha exception (the site asked for a challenge).
package org.b.a.a.b;

public class e extends b_2 {
    public e(String message) {
        super(message);
    }
}
