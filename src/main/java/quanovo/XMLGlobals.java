package quanovo;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * XML helpers: parsing a string into a DOM document and selecting nodes by XPath.
 */
public class XMLGlobals
{
    public static Document createNewXML(String xml)
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception exc)
        {
            throw new RuntimeException("could not parse xml", exc);
        }
    }

    /**
     * Returns the first node that the xpath selects from the element, or null when none matches.
     */
    public static Node selectNode(Element element, String xpath)
    {
        try
        {
            return (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, element, XPathConstants.NODE);
        }
        catch (Exception exc)
        {
            throw new RuntimeException("invalid xpath: " + xpath, exc);
        }
    }
}
