package unnamed;

import org.kxml2.kdom.Element;

/**
 * kXML2's kdom Element under the name the stanza builders use.
 */
public class XmlElement extends Element {
}
