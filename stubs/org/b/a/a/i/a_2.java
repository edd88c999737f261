// Stands in for the stream extractor's localization (country, language).
package org.b.a.a.i;

public class a_2 {
    private final String country;
    private final String language;

    public a_2(String country, String language) {
        this.country = country;
        this.language = language;
    }

    public String b() {
        return country.isEmpty() ? language : language + "-" + country;
    }
}
