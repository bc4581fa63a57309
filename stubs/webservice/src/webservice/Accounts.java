// Part of the web service stand-in: the account commands (profile, passwords, payee bank accounts).
package webservice;

public class Accounts {

    static void register(WebService ws) {
    }
}
