package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class XmlElement {
    public String tagName;
    public Vector children;
    public StringBuffer text;
    public XmlElement parent;
    private Hashtable attributes;

    public XmlElement() {
        this(null, null, null);
    }

    public static final XmlElement create(int tagTextId) {
        return new XmlElement(GlobalState.getText(tagTextId));
    }

    public XmlElement(int _tag_name_code) {
        this(StreamSession.toStringLong((long) _tag_name_code));
    }

    private XmlElement(String _tag_name) {
        MainController.onShow();
        this.tagName = _tag_name;
    }

    public XmlElement(String str, XmlElement xmlElement, Hashtable hashtable) {
        MainController.onShow();
        MainController.onStop();
        this.parent = xmlElement;
        this.attributes = hashtable;
        this.tagName = str;
    }

    public final XmlElement addTextChild(int tagTextId, int valueTextId) {
        addChild(GlobalState.getText(tagTextId), GlobalState.getText(valueTextId));
        return this;
    }

    public final XmlElement appendChild(XmlElement xmlElement) {
        if (this.children == null) {
            this.children = StreamSession.borrowVector();
        }
        this.children.addElement(xmlElement);
        return this;
    }

    public final XmlElement appendText(Object obj) {
        if (this.text == null) {
            this.text = StreamSession.borrowStringBuffer();
        }
        this.text.append(obj);
        return this;
    }

    public final String getAttribute(int keyTextId) {
        return getAttributeValue(GlobalState.getText(keyTextId));
    }

    public final String getAttributeById(int _key_val_code) {
        return getAttributeValue(StreamSession.toStringLong((long) _key_val_code));
    }

    private String getAttributeValue(String _key) {
        MainController.onShow();
        return this.attributes == null ? null : (String) this.attributes.get(_key);
    }

    public final XmlElement setAttribute(int _key_key_code, String _value) {
        MainController.onShow();
        return putAttribute(GlobalState.getText(_key_key_code), _value);
    }

    public final XmlElement setAttributeById(int keyCode, String value) {
        MainController.onShow();
        return putAttribute(StreamSession.toStringLong((long) keyCode), value);
    }

    // a null value removes the attribute
    private XmlElement putAttribute(String _key, String _value) {
        MainController.onShow();
        MainController.onShow();
        if (_key != null) {
            if (_value != null) {
                if (this.attributes == null) {
                    this.attributes = new Hashtable();
                }
                this.attributes.put(_key, _value);
            } else if (this.attributes != null) {
                this.attributes.remove(_key);
            }
        }
        return this;
    }

    public final XmlElement findChildByCode(int tagTextId) {
        return findChild(GlobalState.getText(tagTextId));
    }

    public final XmlElement findChild(String _name) {
        int _i = TextUtils.sizeOrZero(this.children);
        XmlElement _child;
        do {
            _i--;
            if (_i < 0) {
                return null;
            }
        } while (!StringUtil.sameText((_child = (XmlElement) this.children.elementAt(_i)).tagName, _name));
        return _child;
    }

    public final XmlElement getChild(int i) {
        return (XmlElement) this.children.elementAt(i);
    }

    public final String toString() {
        String _open_tag = openTag();
        StringBuffer _sb = StreamSession.borrowStringBuffer().append(_open_tag);
        if (this.text != null) {
            _sb.append((Object) escapeObject(this.text));
        }
        for (int _i = 0; TextUtils.sizeOrZero(this.children) > _i; _i++) {
            _sb.append(this.children.elementAt(_i));
        }
        return StreamSession.releaseString(isLeaf() ? _sb : _sb.append(closeTag()));
    }

    private static StringBuffer escapeObject(Object _chars) {
        return _chars == null ? null : escapeXml(_chars.toString());
    }

    private static StringBuffer escapeXml(String str) {
        StringBuffer _res_sb = StreamSession.borrowStringBuffer();
        int _i = str.length();
        for (int _count = 0; _count < _i; _count++) {
            char _cur_c;
            if ((_cur_c = str.charAt(_count)) == '&') {
                _res_sb.append(StreamSession.toStringLong(255289286950L));
            } else if (_cur_c == '\"') {
                _res_sb.append(StreamSession.toStringLong(65371272212774L));
            } else if (_cur_c == '<') {
                _res_sb.append(StreamSession.toStringLong(997485606L));
            } else if (_cur_c != '>') {
                _res_sb.append(_cur_c);
            } else {
                _res_sb.append(StreamSession.toStringLong(997484326L));
            }
        }
        return _res_sb;
    }

    public final ByteBuffer serialize() {
        return new ByteBuffer().appendUtf8(toString());
    }

    private final boolean isLeaf() {
        return this.text == null && this.children == null;
    }

    private final String openTag() {
        StringBuffer _sb = StreamSession.borrowStringBuffer().append('<').append(this.tagName);
        if (this.attributes != null) {
            Enumeration _keys = this.attributes.keys();
            while (_keys.hasMoreElements()) {
                Object _key;
                StringBuffer _escaped_val = escapeObject(this.attributes.get(_key = _keys.nextElement()));
                _sb.append(' ').append(_key).append('=').append('\"').append((Object) _escaped_val).append('\"');
                StreamSession.releaseString(_escaped_val);
            }
        }
        return StreamSession.releaseString(isLeaf() ? _sb.append('/').append('>') : _sb.append('>'));
    }

    private final String closeTag() {
        return StreamSession.releaseString(StreamSession.borrowStringBuffer().append('<').append('/').append(this.tagName).append('>'));
    }

    public final XmlElement findChildByText(String _text) {
        int _i = TextUtils.sizeOrZero(this.children);
        XmlElement _child;
        do {
            _i--;
            if (_i < 0) {
                return null;
            }
        } while (!StringUtil.sameText(_text, StringUtil.bufferText((_child = (XmlElement) this.children.elementAt(_i)).text)));
        return _child;
    }

    public final XmlElement setSecondaryValue(int valueTextId) {
        return setAttribute(332940, GlobalState.getText(valueTextId));
    }

    public final XmlElement setStatus(int statusTextId) {
        return setAttribute(262605, GlobalState.getText(statusTextId));
    }

    public final XmlElement addChild(String _text, String _data) {
        XmlElement xmlElement = new XmlElement(_text);
        if (_data != null) {
            xmlElement.appendText(_data);
        }
        appendChild(xmlElement);
        return xmlElement;
    }

    public final XmlElement addChildWithValue(int tagTextId, int valueTextId) {
        return addChild(GlobalState.getText(tagTextId), null).setSecondaryValue(valueTextId);
    }

    public final XmlElement addNewChild(int tagTextId, int valueTextId) {
        return appendChild(new XmlElement(GlobalState.getText(tagTextId)).setSecondaryValue(valueTextId));
    }

    public final String getStatus() {
        return getAttributeValue(GlobalState.getText(262605));
    }

    public final String getChildText(String _tag) {
        try {
            return StringUtil.bufferText(findChild(_tag).text);
        } catch (Throwable th) {
            return GlobalState.getEmptyText();
        }
    }

    public final XmlElement findChildByAttrs(int tagTextId, int valueTextId) {
        int _i = TextUtils.sizeOrZero(this.children);
        do {
            _i--;
            if (_i < 0) {
                return null;
            }
        } while (!StringUtil.equalsConst(tagTextId, getChild(_i).tagName) || !StringUtil.equalsConst(valueTextId, getChild(_i).getAttributeValue(GlobalState.getText(332940))));
        return getChild(_i);
    }

    public final XmlElement resetState() {
        return setStatus(396322).setAttribute(131635, getAttributeValue(GlobalState.getText(267830))).setAttribute(267830, null);
    }
}
