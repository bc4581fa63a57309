// Part of the web service stand-in: the Portfolios commands.
package webservice;

public class Portfolios {

    static void register(WebService ws) {
    }
}
