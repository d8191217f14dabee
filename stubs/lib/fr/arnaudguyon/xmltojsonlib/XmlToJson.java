/*
 * Stand-in for the XmlToJson library (fr.arnaudguyon.xmltojsonlib; not served by any registry):
 * converts an XML document into org.json objects with Android's XmlPullParser. Only what the app
 * calls is here: new XmlToJson.Builder(xml).build().toJson().
 */
package fr.arnaudguyon.xmltojsonlib;

import android.util.Log;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML document as JSON, by these rules:
 * <ul>
 * <li>the document becomes {@code {rootName: <value of the root>}};</li>
 * <li>an element with child elements or attributes becomes an object: each attribute is a key with
 * its text as value, each child's tag name (kept verbatim, e.g. {@code poster-url}) is a key, and
 * the element's own text, if any, is under {@code "content"};</li>
 * <li>same-named siblings are gathered, in document order, into a JSONArray under their name; a
 * name that occurs once keeps its plain value;</li>
 * <li>an element with text only (or nothing) becomes a String (no number typing; empty is "");</li>
 * <li>whitespace-only text between tags gives nothing; other text is kept as written.</li>
 * </ul>
 */
public class XmlToJson {

    private static final String LOG_TAG = "XmlToJson";
    private static final String CONTENT = "content";

    private final JSONObject mJson;

    private XmlToJson(String xml) {
        mJson = convert(xml);
    }

    /**
     * @return the document as JSON; an empty object when the XML could not be read
     */
    public JSONObject toJson() {
        return mJson;
    }

    public static class Builder {

        private final String mXml;

        public Builder(String xml) {
            mXml = xml;
        }

        public XmlToJson build() {
            return new XmlToJson(mXml);
        }
    }

    /**
     * One element while it is read: its attributes, its children in order, and its own text.
     */
    private static class Element {
        final String mName;
        final Map<String, String> mAttributes = new LinkedHashMap<>();
        final List<Element> mChildren = new ArrayList<>();
        final StringBuilder mText = new StringBuilder();

        Element(String name) {
            mName = name;
        }
    }

    private static JSONObject convert(String xml) {
        JSONObject json = new JSONObject();
        if (xml == null) {
            Log.e(LOG_TAG, "No XML to convert");
            return json;
        }
        try {
            Element root = parse(xml);
            if (root != null) {
                json.put(root.mName, valueOf(root));
            }
        } catch (XmlPullParserException | IOException | JSONException e) {
            Log.e(LOG_TAG, "Error while converting XML: " + e.getMessage());
            return new JSONObject();
        }
        return json;
    }

    private static Element parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // Without namespace processing, tag and attribute names come back exactly as written.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));

        List<Element> open = new ArrayList<>();
        Element root = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                Element element = new Element(parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    element.mAttributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                if (open.isEmpty()) {
                    root = element;
                } else {
                    open.get(open.size() - 1).mChildren.add(element);
                }
                open.add(element);
            } else if (event == XmlPullParser.END_TAG) {
                open.remove(open.size() - 1);
            } else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
                // next() merges entities and CDATA into TEXT; whitespace-only text is layout.
                String text = parser.getText();
                if (text != null && text.trim().length() > 0) {
                    open.get(open.size() - 1).mText.append(text);
                }
            }
            event = parser.next();
        }
        return root;
    }

    private static Object valueOf(Element element) throws JSONException {
        if (element.mAttributes.isEmpty() && element.mChildren.isEmpty()) {
            return element.mText.toString();
        }

        JSONObject object = new JSONObject();
        for (Map.Entry<String, String> attribute : element.mAttributes.entrySet()) {
            object.put(attribute.getKey(), attribute.getValue());
        }

        // Children grouped by name, names in order of first appearance.
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (Element child : element.mChildren) {
            List<Object> group = groups.get(child.mName);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(child.mName, group);
            }
            group.add(valueOf(child));
        }
        for (Map.Entry<String, List<Object>> group : groups.entrySet()) {
            List<Object> values = group.getValue();
            if (values.size() == 1) {
                object.put(group.getKey(), values.get(0));
            } else {
                JSONArray array = new JSONArray();
                for (Object value : values) {
                    array.put(value);
                }
                object.put(group.getKey(), array);
            }
        }

        if (element.mText.length() > 0) {
            object.put(CONTENT, element.mText.toString());
        }
        return object;
    }
}
