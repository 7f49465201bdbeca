package unnamed;

import org.kxml2.kdom.Node;

/**
 * kXML2's kdom Node, whose createElement gives an XmlElement.
 */
public class XmlNode extends Node {

	public XmlElement createElement(String namespace, String name) {
		XmlElement e = new XmlElement();
		e.setNamespace(namespace);
		e.setName(name);
		return e;
	}
}
