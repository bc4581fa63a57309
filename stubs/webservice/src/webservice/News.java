// Part of the web service stand-in: the News commands.
package webservice;

public class News {

    static void register(WebService ws) {
    }
}
