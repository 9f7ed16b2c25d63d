package com.baidu;

import android.util.Xml;

import com.baidu.input.common.utils.ZipLoader;
import com.baidu.mint.dom.Attribute;
import com.baidu.mint.dom.EventAttribute;
import com.baidu.mint.dom.Node;
import com.baidu.mint.dom.Template;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads a template package: a zip (or an unpacked folder) holding the template's markup file
 * (.xml) beside its images. Each element becomes a node; "id" names it, "style" holds
 * "key: value;" pairs, "if" and the on... attributes are its events, and its text is its "text".
 */
final class TemplatePackage {
    private TemplatePackage() {
    }

    static Template read(String packagePath, File dir) throws Exception {
        File source = new File(packagePath);
        if (source.isFile()) {
            if (!ZipLoader.unzipPackage(packagePath, dir.getPath())) {
                throw new IllegalStateException("can not unpack template " + packagePath);
            }
        } else {
            dir = source;
        }
        File markup = null;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".xml")) {
                    markup = file;
                    break;
                }
            }
        }
        if (markup == null) {
            throw new IllegalStateException("no template markup in " + packagePath);
        }
        InputStream in = new FileInputStream(markup);
        try {
            Template template = new Template(parse(in));
            template.setOriginPath(dir.getPath());
            return template;
        } finally {
            in.close();
        }
    }

    private static Node parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        Deque<Node> open = new ArrayDeque<Node>();
        Node root = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                Node node = new Node(parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    addAttribute(node, parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                if (open.isEmpty()) {
                    root = node;
                } else {
                    open.peek().addChild(node);
                }
                open.push(node);
            } else if (event == XmlPullParser.TEXT && !open.isEmpty() && !parser.isWhitespace()) {
                open.peek().addAttribute(new Attribute("text", parser.getText().trim()));
            } else if (event == XmlPullParser.END_TAG) {
                open.pop();
            }
        }
        if (root == null) {
            throw new IllegalStateException("empty template");
        }
        return root;
    }

    private static void addAttribute(Node node, String key, String value) {
        if ("id".equalsIgnoreCase(key)) {
            node.setId(value);
        } else if ("style".equalsIgnoreCase(key)) {
            for (String declaration : value.split(";")) {
                int colon = declaration.indexOf(':');
                if (colon > 0) {
                    node.addAttribute(new Attribute(declaration.substring(0, colon).trim(),
                            declaration.substring(colon + 1).trim()));
                }
            }
        } else if ("if".equals(key) || key.toLowerCase().startsWith("on")) {
            node.addAttribute(new EventAttribute(key, value));
        } else {
            node.addAttribute(new Attribute(key, value));
        }
    }
}
