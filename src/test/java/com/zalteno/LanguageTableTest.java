/*
 * Gathers every text code passed as a literal to getText in the Java sources under src/main/java.
 * It then checks, against the first language element of assets/languages.xml, that each code has
 * non-empty text in all five language elements.
 */
package com.zalteno;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The language table (assets/languages.xml) against the text codes that the code asks for. */
public class LanguageTableTest {

    private static final String[] LANGUAGES = {"english", "chineseSimplified", "chineseTraditional", "korean", "japanese"};

    @Test
    public void everyCodeTheCodeUsesHasItsTextInAllFiveLanguages() throws Exception {
        Set<String> used = new TreeSet<String>();
        // Only literal calls such as getText("E00059") match; codes passed in through variables
        // are not collected.
        Pattern getText = Pattern.compile("getText\\(\\s*\"([A-Z][0-9]+)\"\\s*\\)");
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                Matcher m = getText.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (m.find()) {
                    used.add(m.group(1));
                }
            }
        }
        Element table = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/assets/languages.xml")).getElementsByTagName("language").item(0);
        Set<String> missing = new TreeSet<String>();
        for (String code : used) {
            NodeList entries = table.getElementsByTagName(code);
            for (String language : LANGUAGES) {
                // A code absent from the table yields null, so it counts as missing in all five
                // languages.
                NodeList text = entries.getLength() == 0 ? null : ((Element) entries.item(0)).getElementsByTagName(language);
                if (text == null || text.getLength() == 0 || text.item(0).getTextContent().trim().isEmpty()) {
                    missing.add(code + "/" + language);
                }
            }
        }
        // Pins the number of distinct codes, so adding or dropping a getText code fails here until
        // the count is updated.
        assertEquals(447, used.size());
        // Comparing with the string "[]" makes a failure print the missing code/language pairs.
        assertEquals("[]", missing.toString());
        // Placement positions are told apart by their labels.
        Node left = table.getElementsByTagName("M00147").item(0);
        Node right = table.getElementsByTagName("M00148").item(0);
        assertNotEquals(left.getTextContent(), right.getTextContent());
    }
}
