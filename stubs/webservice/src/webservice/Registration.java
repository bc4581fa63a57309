// Part of the web service stand-in: the Registration commands.
package webservice;

public class Registration {

    static void register(WebService ws) {
    }
}
