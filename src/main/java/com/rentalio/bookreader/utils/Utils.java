/*
 * Reads a book's type from its eBook XML by parsing the file with DOCTYPE declarations refused and
 * entity expansion off. The trimmed text of the first type element is then matched to an EBookType
 * by name, ignoring case.
 */
package com.rentalio.bookreader.utils;

import com.rentalio.kitaboocloud.enums.EBookType;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Helpers of the reader.
 */
public class Utils {

    /**
     * Kind of a book from its package's assets/xml-bin/eBook.xml (&lt;ebook&gt;&lt;type&gt;DEFAULT&lt;/type&gt;&lt;/ebook&gt;).
     * A missing or unreadable file, or an unknown type, gives DEFAULT (a fixed-layout book).
     */
    public static EBookType readBookTypeFromXMLFile(String path) {
        File file = new File(path);
        if (!file.isFile())
            return EBookType.DEFAULT;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // If the parser does not support this feature, setFeature throws; the catch below
            // turns that into DEFAULT as well.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(file);
            // Takes the first element named type anywhere in the document, not only one directly
            // under ebook.
            NodeList types = doc.getElementsByTagName("type");
            if (types.getLength() > 0) {
                String type = types.item(0).getTextContent().trim();
                // Compares each constant's toString without case, so the text " default " matches
                // DEFAULT after trimming.
                for (EBookType value : EBookType.values()) {
                    if (value.toString().equalsIgnoreCase(type))
                        return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return EBookType.DEFAULT;
    }
}
