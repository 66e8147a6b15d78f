/*
 * Stand-in for the softphone SDK's XML node (not the vendor's code): a name, attributes, ordered
 * children and a text value, built in code or parsed from text.
 */
package cz.dorvezo.ali;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class Xml {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<Xml> children = new ArrayList<>();
    private String value;

    public Xml(String name) {
        this.name = name;
    }

    public static Xml parse(String text) throws Exception {
        return from(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(text))).getDocumentElement());
    }

    private static Xml from(Element element) {
        Xml xml = new Xml(element.getTagName());
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attribute = element.getAttributes().item(i);
            xml.attributes.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element) {
                xml.children.add(from((Element) node));
            } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(node.getNodeValue());
            }
        }
        xml.value = text.toString().trim();
        return xml;
    }

    /** Appends the child; the same node is added only once. */
    public void setChild(Xml child) {
        if (!children.contains(child)) {
            children.add(child);
        }
    }

    /** Sets the text of the first child with this name, adding the child if there is none. */
    public void setChildValue(String name, String value) {
        for (Xml child : children) {
            if (child.name.equals(name)) {
                child.value = value;
                return;
            }
        }
        createChild(name, value);
    }

    public void createChild(String name, String value) {
        Xml child = new Xml(name);
        child.value = value;
        children.add(child);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    /** The text of the first child with this name, or null. */
    public String getChildValue(String name) {
        for (Xml child : children) {
            if (child.name.equals(name)) {
                return child.value;
            }
        }
        return null;
    }
}
