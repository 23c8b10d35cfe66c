package xmlconfig;

import app.settings.ButtonActionSettings;

import logging.TagLogger;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A reader for the child tags of an XML tag.
 *
 *  <p>This class acts as a layer on top of the {@link XmlPullParser} class.
 */
public final class XmlTagReader {
/**
 * Log of the current class.
 */
public static final TagLogger LOG = new TagLogger("LocalTestingConfigParser");
/**
 * Parser to parse the XML file.
 */
public final XmlPullParser parser;
/**
 * Store created with an empty map.
 */
public final ButtonActionSettings store;

/**
 * Constructs an instance for parsing the details of the current tag that is being parsed.
 *
 * @param parser instance to parse the XML file.
 */
public XmlTagReader(XmlPullParser parser) {
  // The parser is kept, not copied, so this reader advances the same stream the caller reads from.
  this.parser = parser;
  // The store starts with an empty map assigned here rather than relying on the constructor
  // argument.
  ButtonActionSettings newStore = new ButtonActionSettings(5);
  newStore.h = new HashMap<>();
  store = newStore;
}

/**
 * Reads child tags within the current tag and handles them as per the provided {@link XmlElementHandler}.
 *
 * <p>Upon return, the parser is positioned at the end of the current tag.
 *
 * @param name of the expected child XML elements.
 * @param handler that knows how to handle the child tags.
 * @throws IOException if failed to read the file.
 * @throws XmlPullParserException if the file could not be parsed as an XML file.
 */
public final void readChildTags(String name, XmlElementHandler handler) throws IOException, XmlPullParserException {
  while (true) {
    // Any text, comment or whitespace events between children are skipped because only START_TAG
    // is acted on below.
    int eventType = parser.next();
    // Check if we have reached end of the current tag.
    if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT) {
      // Reaching END_DOCUMENT also ends the loop, so a truncated file returns quietly instead of
      // throwing.
      return;
    }
    // If not reached the end of the file, and not the end of the tag, we should be at the
    // start of a child tag.
    if (parser.getEventType() == XmlPullParser.START_TAG) {
      if (parser.getName().equals(name)) {
        // The handler must consume through the child's own END_TAG, otherwise that END_TAG would
        // end this loop early.
        handler.handle();
      } else {
        // Only one child element name is allowed per call; any other sibling tag aborts parsing
        // with the parser's position.
        throw new XmlPullParserException(
            String.format("Expected '%s' tag but found '%s'.", name, parser.getName()),
            parser,
            /*cause=*/ null);
      }
    }
  }
}
}
