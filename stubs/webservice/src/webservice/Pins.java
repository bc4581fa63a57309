// Part of the web service stand-in: the Pins commands.
package webservice;

public class Pins {

    static void register(WebService ws) {
    }
}
