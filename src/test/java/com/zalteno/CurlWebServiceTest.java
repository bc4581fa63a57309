/*
 * Sends single requests through CurlWebService to the server that AppTest starts, often after
 * replacing a command's handler with a raw or error reply through server.on. It records in heard
 * which listener each reply reaches: the completed listener adds only the response, while every
 * other listener adds its tag first, so the entry at index 0 names the listener. The tests then
 * check how the XML data is turned into maps, lists and strings.
 */
package com.zalteno;

import com.zalteno.model.CurlResponse;
import com.zalteno.util.CurlWebService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import webservice.Reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** CurlWebService against the running stand-in: which listener a reply reaches, and how its data is read. */
public class CurlWebServiceTest extends AppTest {

    /** What the listeners heard: the listener's name (none for completed), then the response. */
    private final List<Object> heard = new ArrayList<Object>();

    private CurlResponse send(String command, String... fieldsAndValues) {
        CurlWebService request = new CurlWebService(RuntimeEnvironment.getApplication());
        request.setCommand(command);
        // Pairs the arguments as field then value: username, ann, password, ann123 become fields
        // [username, password] and values [ann, ann123]; an odd last argument is dropped.
        String[] fields = new String[fieldsAndValues.length / 2];
        String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fieldsAndValues[2 * i];
            values[i] = fieldsAndValues[2 * i + 1];
        }
        request.setParams(fields, values);
        request.setTaskCompletedListener(r -> heard.add(r));
        request.setTaskErrorListener(r -> { heard.add("error"); heard.add(r); });
        request.setSessionExpiredListener(r -> { heard.add("expired"); heard.add(r); });
        request.setIncomingActionListener(r -> { heard.add("action"); heard.add(r); });
        request.setConnectionErrorListener(r -> { heard.add("connection"); heard.add(r); });
        // Cleared here because one test sends several requests in a row.
        heard.clear();
        request.execute();
        // Returns the last thing heard; a null response, which the connection error listener can
        // receive, is replaced by an empty CurlResponse so the wait still ends.
        return (CurlResponse) waitFor(() -> heard.isEmpty() ? null : heard.get(heard.size() - 1) == null
                ? new CurlResponse() : heard.get(heard.size() - 1));
    }

    @Test
    public void aLoginThatSucceedsReachesTheCompletedListenerAndOneThatFailsTheErrorListener() {
        CurlResponse ok = send("memberLogin", "username", "ann", "password", "ann123");
        // A single entry shows that the completed listener alone answered, with no tag before it.
        assertEquals(1, heard.size());
        assertEquals("ok", ok.getStatus());
        assertEquals("1001", ok.getData().get("ID"));
        assertEquals("Ann Lee", ok.getData().get("name"));

        CurlResponse refused = send("memberLogin", "username", "ann", "password", "wrong");
        assertEquals("error", heard.get(0));
        assertEquals("1", refused.getCode());
        assertEquals("Invalid username or password.", refused.getMessage());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nestedRowsAttributesAndScalarsAreReadAsTheScreensExpect() {
        // The reply mixes nested elements, an attribute, repeated siblings, an empty element and
        // text after the root element, to check how each is read.
        server.on("memberLogin", r -> Reply.raw("<response><status>ok</status><code>0</code><statusMsg>OK</statusMsg>"
                + "<data><sessionID>abc</sessionID><profile id=\"7\"><name>Ann</name><country><item><ID>1</ID></item>"
                + "<item><ID>2</ID></item></country></profile><row><a>1</a></row><row><a>2</a></row><empty/></data>"
                + "</response><script>x</script>"));
        Map<String, Object> data = send("memberLogin").getData();
        assertEquals("abc", data.get("sessionID"));
        // profile, which carries an attribute, is read as a one-element list of maps in which the
        // attribute is a field beside the child elements.
        Map<String, Object> profile = ((List<Map<String, Object>>) data.get("profile")).get(0);
        assertEquals("Ann", profile.get("name"));
        assertEquals("7", profile.get("id"));
        Map<String, Object> country = (Map<String, Object>) profile.get("country");
        // Repeated item children are keyed item0 and item1 in a map, while repeated siblings such
        // as row become a list and an empty element becomes an empty string.
        assertEquals("[item0, item1]", country.keySet().toString());
        assertEquals("2", ((Map<String, Object>) country.get("item1")).get("ID"));
        assertEquals(2, ((List<Object>) data.get("row")).size());
        assertEquals("2", ((List<Map<String, Object>>) data.get("row")).get(1).get("a"));
        assertEquals("", data.get("empty"));

        // A command read flat gets its values URL-decoded, and a repeated name keeps the last.
        ZalteNoApplication application = (ZalteNoApplication) RuntimeEnvironment.getApplication();
        // inactivePayee is sent with a session the server opened for client 1001, stored on the
        // application first.
        application.setClientID(1001);
        application.setSessionID(server.openSession(1001));
        server.on("inactivePayee", r -> Reply.raw("<response><status>ok</status><code>0</code><statusMsg>OK</statusMsg>"
                + "<data><balance>12.50</balance><msg>a+b%26c</msg><balance>13</balance></data></response>"));
        data = send("inactivePayee").getData();
        // The later balance replaces 12.50, and URL decoding turns a+b%26c into a b&c.
        assertEquals("13", data.get("balance"));
        assertEquals("a b&c", data.get("msg"));
    }

    @Test
    public void errorCodesChooseTheListener() {
        // Error code 3 must reach the session expired listener, 999 the incoming action listener,
        // and a reply that is not XML the connection error listener.
        server.on("memberLogin", r -> Reply.error("3", "expired"));
        assertEquals("expired", send("memberLogin").getMessage());
        assertEquals("expired", heard.get(0));
        server.on("memberLogin", r -> Reply.error("999", "Please update"));
        send("memberLogin");
        assertEquals("action", heard.get(0));
        server.on("memberLogin", r -> Reply.raw("not xml"));
        send("memberLogin");
        assertEquals("connection", heard.get(0));
        // The connection error listener receives a null response.
        assertNull(heard.get(1));
    }
}
