/*
 * Loads texts into a two-level map, from a code to an inner map of language key to text, and looks
 * them up for the language set with setLanguage. Both setLanguageCollection overloads parse XML
 * through XMLParser the same way, one from the languages.xml asset and one from a given string.
 * Under the first <language> element, each child element becomes a code, and that child's own
 * elements become inner entries, keyed and valued by XMLParser's getNodeName and getNodeValue.
 * Both a load and setLanguage must happen before getText can return text.
 */
package com.zalteno.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LanguageParser {

    private Map<String, Map<String, String>> languageCollection;
    private String language;

    public LanguageParser() {
        languageCollection = new LinkedHashMap<String, Map<String, String>>();
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * An unknown code makes the inner lookup throw NullPointerException, which is caught, so ""
     * comes back. A known code with no entry for the current language, or with no language set,
     * returns null instead.
     */
    public String getText(String code) {
        String text = "";

        try {
            Map<String, String> languageCollection2 = languageCollection.get(code);
            text = languageCollection2.get(language);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    public void setLanguageCollection(Context context) {
        // The map is cleared first, so a parse that fails partway keeps only the codes read before
        // the failure, and a failed open leaves the map empty.
        languageCollection.clear();

        try {

            AssetManager assets = context.getAssets();

            InputStream input = assets.open("languages.xml");
            // The asset is read with one read call into a buffer sized by available(), and the
            // bytes are decoded with the platform default charset.
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();

            String xml = new String(buffer);

            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(xml);

            NodeList firstNode = doc.getElementsByTagName("language");
            NodeList secondNode = firstNode.item(0).getChildNodes();

            for (int i = 0; i < secondNode.getLength(); i++) {

                if (secondNode.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element secondNodeElement = (Element) secondNode.item(i);

                    String secondChildName = parser.getNodeName(secondNodeElement);

                    NodeList thirdNode = secondNode.item(i).getChildNodes();

                    Map<String, String> languageCollection2 = new LinkedHashMap<String, String>();

                    for (int j = 0; j < thirdNode.getLength(); j++) {

                        if (thirdNode.item(j).getNodeType() == Node.ELEMENT_NODE) {
                            Element thirdNodeElement = (Element) thirdNode.item(j);

                            String thirdChildName = parser.getNodeName(thirdNodeElement);
                            String thirdChildValue = parser.getNodeValue(thirdNodeElement);

                            languageCollection2.put(thirdChildName, thirdChildValue);
                        }
                    }

                    // A code that appears twice keeps only its last inner map, because put
                    // replaces the earlier one.
                    languageCollection.put(secondChildName,languageCollection2);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same parse on an XML string from the caller; context is not used.
     */
    public void setLanguageCollection(Context context, String languageXml) {
        languageCollection.clear();

        try {
            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(languageXml);

            NodeList firstNode = doc.getElementsByTagName("language");
            NodeList secondNode = firstNode.item(0).getChildNodes();

            for (int i = 0; i < secondNode.getLength(); i++) {

                if (secondNode.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element secondNodeElement = (Element) secondNode.item(i);

                    String secondChildName = parser.getNodeName(secondNodeElement);

                    NodeList thirdNode = secondNode.item(i).getChildNodes();

                    Map<String, String> languageCollection2 = new LinkedHashMap<String, String>();

                    for (int j = 0; j < thirdNode.getLength(); j++) {

                        if (thirdNode.item(j).getNodeType() == Node.ELEMENT_NODE) {
                            Element thirdNodeElement = (Element) thirdNode.item(j);

                            String thirdChildName = parser.getNodeName(thirdNodeElement);
                            String thirdChildValue = parser.getNodeValue(thirdNodeElement);

                            languageCollection2.put(thirdChildName, thirdChildValue);
                        }
                    }

                    languageCollection.put(secondChildName,languageCollection2);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
