/*
 * Parses an XML string into a DOM Document, then reads an element's name, first text content and
 * attributes from it.
 */
package com.zalteno.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLParser {

    public XMLParser() {
    }

    public Document getDomElement(String xml) {
        try {
            // Coalescing turns CDATA into text and merges it with adjacent text, so an element's
            // text arrives as one node; any parse failure is printed and returns null, which
            // callers must check.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setCoalescing(true);
            DocumentBuilder builder = factory.newDocumentBuilder();

            InputSource source = new InputSource();
            source.setCharacterStream(new StringReader(xml));
            return builder.parse(source);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getNodeName(Element element) {
        return element.getNodeName();
    }

    public String getNodeValue(Element element) {
        // Returns the first direct text or CDATA child; a null element, or one with no such child,
        // gives the empty string, and text inside nested elements is not searched.
        if (element != null) {
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                    return child.getNodeValue();
                }
            }
        }
        return "";
    }

    public String getNodeAttr(Element element, String attrName) {
        return element.getAttribute(attrName);
    }
}
