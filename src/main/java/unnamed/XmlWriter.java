package unnamed;

import org.kxml2.io.KXmlSerializer;

/**
 * kXML2's serializer under the name the stanza builders use.
 */
public class XmlWriter extends KXmlSerializer {
}
