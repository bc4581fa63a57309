// Part of the web service stand-in: the Diagrams commands.
package webservice;

public class Diagrams {

    static void register(WebService ws) {
    }
}
