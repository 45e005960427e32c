/*
 * Represents one node of an XML tree and writes the tree back as text. Each node keeps a tag name,
 * optional text, a lazily created child vector, a parent link and a lazily created attribute
 * table. The builder methods return either the node itself or the new child for chaining. toString
 * emits the open tag with escaped attribute values, then the escaped text and each child in
 * insertion order, then the close tag; a node with neither text nor children is written as a
 * self-closing tag. The find methods scan children from last to first, so the last match wins.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class XmlElement {
    public String tagName;
    public Vector children;
    /**
     * Stays null until appendText; non-null text keeps the element from being written
     * self-closing.
     */
    public StringBuffer text;
    public XmlElement parent;
    /**
     * Created on the first non-null put, and it holds only String values.
     */
    private Hashtable attributes;

    public XmlElement() {
        this(null, null, null);
    }

    public static final XmlElement create(int tagTextId) {
        return new XmlElement(GlobalState.getText(tagTextId));
    }

    public XmlElement(int tagCode) {
        this(StreamSession.toStringLong(tagCode));
    }

    private XmlElement(String tagName) {
        MainController.onShow();
        this.tagName = tagName;
    }

    public XmlElement(String tagName, XmlElement parent, Hashtable attributes) {
        MainController.onShow();
        MainController.onStop();
        this.parent = parent;
        this.attributes = attributes;
        this.tagName = tagName;
    }

    public final XmlElement addTextChild(int tagTextId, int valueTextId) {
        // Returns this element, not the new child, unlike addChild.
        addChild(GlobalState.getText(tagTextId), GlobalState.getText(valueTextId));
        return this;
    }

    public final XmlElement appendChild(XmlElement child) {
        if (this.children == null) {
            // Borrowed from StreamSession on first use, so a node without children keeps children
            // null.
            this.children = StreamSession.borrowVector();
        }
        this.children.addElement(child);
        return this;
    }

    public final XmlElement appendText(Object value) {
        if (this.text == null) {
            this.text = StreamSession.borrowStringBuffer();
        }
        this.text.append(value);
        return this;
    }

    public final String getAttribute(int keyTextId) {
        return getAttributeValue(GlobalState.getText(keyTextId));
    }

    public final String getAttributeById(int keyCode) {
        return getAttributeValue(StreamSession.toStringLong(keyCode));
    }

    /**
     * Returns null both when the table was never created and when the key is absent.
     */
    private String getAttributeValue(String key) {
        MainController.onShow();
        return this.attributes == null ? null : (String) this.attributes.get(key);
    }

    public final XmlElement setAttribute(int keyTextId, String value) {
        MainController.onShow();
        return putAttribute(GlobalState.getText(keyTextId), value);
    }

    public final XmlElement setAttributeById(int keyCode, String value) {
        MainController.onShow();
        return putAttribute(StreamSession.toStringLong(keyCode), value);
    }

    // a null value removes the attribute
    private XmlElement putAttribute(String key, String value) {
        MainController.onShow();
        MainController.onShow();
        // A null key is ignored, and a null value removes the key without ever creating the table.
        if (key != null) {
            if (value != null) {
                if (this.attributes == null) {
                    this.attributes = new Hashtable();
                }
                this.attributes.put(key, value);
            } else if (this.attributes != null) {
                this.attributes.remove(key);
            }
        }
        return this;
    }

    public final XmlElement findChildByCode(int tagTextId) {
        return findChild(GlobalState.getText(tagTextId));
    }

    public final XmlElement findChild(String name) {
        // Walks from the last child down to index 0 and returns null when none matches, including
        // when there are no children.
        int i = TextUtils.sizeOrZero(this.children);
        XmlElement child;
        do {
            i--;
            if (i < 0) {
                return null;
            }
        } while (!StringUtil.sameText((child = (XmlElement) this.children.elementAt(i)).tagName, name));
        return child;
    }

    public final XmlElement getChild(int i) {
        // Expects children to exist and i to be in range; neither is checked.
        return (XmlElement) this.children.elementAt(i);
    }

    public final String toString() {
        String head = openTag();
        StringBuffer sb = StreamSession.borrowStringBuffer().append(head);
        // Text is written before children, whatever order they were added in.
        if (this.text != null) {
            sb.append((Object) escapeObject(this.text));
        }
        for (int i = 0; TextUtils.sizeOrZero(this.children) > i; i++) {
            sb.append(this.children.elementAt(i));
        }
        // A leaf already got "/>" from openTag and so gets no closing tag; both choices use
        // isLeaf, so they agree.
        return StreamSession.releaseString(isLeaf() ? sb : sb.append(closeTag()));
    }

    private static StringBuffer escapeObject(Object chars) {
        return chars == null ? null : escapeXml(chars.toString());
    }

    private static StringBuffer escapeXml(String str) {
        StringBuffer escaped = StreamSession.borrowStringBuffer();
        int length = str.length();
        for (int index = 0; index < length; index++) {
            char c;
            // Four characters are replaced by fixed strings from StreamSession.toStringLong, and
            // every other char is copied unchanged.
            if ((c = str.charAt(index)) == '&') {
                escaped.append(StreamSession.toStringLong(255289286950L));
            } else if (c == '\"') {
                escaped.append(StreamSession.toStringLong(65371272212774L));
            } else if (c == '<') {
                escaped.append(StreamSession.toStringLong(997485606L));
            } else if (c != '>') {
                escaped.append(c);
            } else {
                escaped.append(StreamSession.toStringLong(997484326L));
            }
        }
        return escaped;
    }

    public final ByteBuffer serialize() {
        return new ByteBuffer().appendUtf8(toString());
    }

    private final boolean isLeaf() {
        return this.text == null && this.children == null;
    }

    private final String openTag() {
        StringBuffer sb = StreamSession.borrowStringBuffer().append('<').append(this.tagName);
        if (this.attributes != null) {
            // Attributes come out in Hashtable enumeration order, not the order they were set.
            // Values are escaped, but keys are written as they are.
            Enumeration keys = this.attributes.keys();
            while (keys.hasMoreElements()) {
                Object key;
                StringBuffer escapedValue = escapeObject(this.attributes.get(key = keys.nextElement()));
                sb.append(' ').append(key).append('=').append('\"').append((Object) escapedValue).append('\"');
                // The escaped value buffer is handed back to StreamSession once it has been
                // appended.
                StreamSession.releaseString(escapedValue);
            }
        }
        return StreamSession.releaseString(isLeaf() ? sb.append('/').append('>') : sb.append('>'));
    }

    private final String closeTag() {
        return StreamSession.releaseString(StreamSession.borrowStringBuffer().append('<').append('/').append(this.tagName).append('>'));
    }

    public final XmlElement findChildByText(String value) {
        int i = TextUtils.sizeOrZero(this.children);
        XmlElement child;
        do {
            i--;
            if (i < 0) {
                return null;
            }
        } while (!StringUtil.sameText(value, StringUtil.bufferText((child = (XmlElement) this.children.elementAt(i)).text)));
        return child;
    }

    public final XmlElement setXmlns(int xmlnsTextId) {
        // Uses attribute key 332940, the same key that findChildWithXmlns reads.
        return setAttribute(332940, GlobalState.getText(xmlnsTextId));
    }

    public final XmlElement setType(int typeTextId) {
        return setAttribute(262605, GlobalState.getText(typeTextId));
    }

    public final XmlElement addChild(String tag, String value) {
        // Returns the new child, so further calls chain on it; a null value leaves the child
        // without text and therefore self-closing.
        XmlElement xmlElement = new XmlElement(tag);
        if (value != null) {
            xmlElement.appendText(value);
        }
        appendChild(xmlElement);
        return xmlElement;
    }

    public final XmlElement addChildWithXmlns(int tagTextId, int xmlnsTextId) {
        // Returns the new child with its xmlns set, whereas appendChildWithXmlns below returns
        // this parent.
        return addChild(GlobalState.getText(tagTextId), null).setXmlns(xmlnsTextId);
    }

    public final XmlElement appendChildWithXmlns(int tagTextId, int xmlnsTextId) {
        return appendChild(new XmlElement(GlobalState.getText(tagTextId)).setXmlns(xmlnsTextId));
    }

    public final String getType() {
        return getAttributeValue(GlobalState.getText(262605));
    }

    public final String getChildText(String tag) {
        try {
            // Any failure, including a missing child, yields GlobalState.getEmptyText().
            return StringUtil.bufferText(findChild(tag).text);
        } catch (Throwable th) {
            return GlobalState.getEmptyText();
        }
    }

    public final XmlElement findChildWithXmlns(int tagTextId, int xmlnsTextId) {
        // Both the tag and the 332940 attribute must match the texts for tagTextId and
        // xmlnsTextId, and the scan runs from the last child.
        int i = TextUtils.sizeOrZero(this.children);
        do {
            i--;
            if (i < 0) {
                return null;
            }
        } while (!StringUtil.equalsConst(tagTextId, getChild(i).tagName) || !StringUtil.equalsConst(xmlnsTextId, getChild(i).getAttributeValue(GlobalState.getText(332940))));
        return getChild(i);
    }

    public final XmlElement makeResultReply() {
        // Sets type 396322, copies attribute 267830 into 131635, then removes 267830. The read
        // happens before the removal, so the value moves rather than being lost, and this element
        // is returned.
        return setType(396322).setAttribute(131635, getAttributeValue(GlobalState.getText(267830))).setAttribute(267830, null);
    }
}
