package unnamed;

import java.io.IOException;

public final class XmlStreamWriter extends XmlNode {
	
	private int insertIndex = -1;
	private String namespace;

	public XmlStreamWriter() {
		
	}
	
	public final void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * insertIndex follows the position of the latest type-2 child. Inserting any other child at or
	 * before it shifts that position by one.
	 */
	public final void addChild(int index, int type, Object child) {	
		if(type==2) {
			insertIndex = index;
		} else if(insertIndex >= index) {
			++insertIndex;
		}
		super.addChild(index, type, child);
	}

	public final void writeTo(XmlWriter xmlWriter) throws IOException {
		xmlWriter.startDocument(namespace, (Boolean) null);
		writeChildren(xmlWriter);
		xmlWriter.endDocument();
	}

}
