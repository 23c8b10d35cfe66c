package xmlconfig;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A handler of an XML child element.
 *
 *  <p>The {@link XmlTagReader} calls this for each matching child element it finds.
 */
public interface XmlElementHandler {

/**
 * Handles the current XML element.
 *
 * <p>This is called when the XML parser is positioned at the start of the XML element,
 * and should return when the XML parser has been advanced to the end of the XML element.
 *
 * @throws IOException if failed to read the file.
 * @throws XmlPullParserException if the file could not be parsed as an XML file.
 */
void handle() throws IOException, XmlPullParserException;
}
