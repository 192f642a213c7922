/*
 * Stores typed string, boolean and int values as Base64 text inside an XML file in an M2SDK folder
 * on external storage, one file at a time. setCurrentFile picks the file. Every put goes through
 * setValue, which loads or creates the document, updates or appends an element named by the key
 * that carries a type attribute, and rewrites the whole file. Every get goes through findValue,
 * which loads the document without creating it and returns the decoded match or the caller's
 * default. Nothing is cached, so each call re-reads the file from disk.
 */
package com.m2.motusdk.utils;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ExternalDataUtils {
    /**
     * Base folder for all files, computed once at class load; saveDocument creates it on the first
     * write.
     */
    private static String storageDir = Environment.getExternalStorageDirectory() + "/M2SDK";
    /**
     * Full path used by every get and put until setCurrentFile replaces it, so setCurrentFile must
     * run before any read or write.
     */
    private static String currentFile = "";

    public static void setCurrentFile(String file) {
        // The name gets ".xml" appended and is placed directly in storageDir, e.g. "config" gives
        // storageDir + "/config.xml".
        currentFile = storageDir + "/" + file + ".xml";
    }

    public static void putString(String key, String data) {
        setValue("string", key, data);
    }

    public static void putBoolean(String key, boolean data) {
        setValue("boolean", key, String.valueOf(data));
    }

    public static void putInt(String key, int data) {
        setValue("int", key, String.valueOf(data));
    }

    public static String getString(String key, String defValue) {
        return getValue("string", key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // Boolean.parseBoolean yields true only for "true" in any case, so any other decoded text
        // reads as false.
        String data = getValue("boolean", key, String.valueOf(defValue));
        return Boolean.parseBoolean(data);
    }

    public static int getInt(String key, int defValue) {
        String intStr = getValue("int", key, String.valueOf(defValue));
        // When nothing is stored, getValue hands back the default text unchanged, e.g. -1 becomes
        // "-1" and parses back to -1; stored text that isn't a decimal int makes Integer.parseInt
        // throw NumberFormatException.
        return Integer.parseInt(intStr);
    }

    private static String getValue(String type, String key, String defValue) {
        // Only text found in the file is Base64; a default never passes through base64Decode.
        String value = findValue(type, key);
        if (value == null) {
            return defValue;
        }
        value = base64Decode(value);
        return value;
    }

    private static void setValue(String type, String key, String value) {
        // After encoding, the element text holds only Base64 characters, whatever the value
        // contains.
        value = base64Encode(value);

        // With autoCreate true, a missing or unparseable file is replaced by an empty document
        // with a data root, so the put can go ahead.
        Document document = loadDocument(currentFile, true);
        if (document == null || document.getDocumentElement() == null) {
            return;
        }

        boolean hasData = false;
        Node root = document.getDocumentElement();
        // 存在则修改
        NodeList childRoot = root.getChildNodes();
        if (childRoot != null) {

            int count = childRoot.getLength();
            for (int i = 0; i < childRoot.getLength(); i++) {
                Node node = childRoot.item(i);
                // A match needs the element name to equal the key and its first attribute to be
                // type with the same type name; the same key under another type is a separate
                // entry and gets its own element.
                if (node.getNodeName() != null && node.getNodeName().equals(key)) {
                    NamedNodeMap nodeMap = node.getAttributes();
                    if (nodeMap != null && nodeMap.getLength() > 0) {
                        Node item = nodeMap.item(0);
                        if (item.getNodeName() != null && item.getNodeName().equals("type")
                                && item.getTextContent() != null
                                && item.getTextContent().equals(type)) {
                            // The loop does not stop at a match, so every matching element is
                            // updated and duplicates stay in step.
                            node.setTextContent(value);
                            hasData = true;
                        }
                    }
                }
            }
            // 不存在则新增
            if (!hasData) {
                // The key becomes the element name, so it must be a valid XML name, or
                // createElement throws a DOMException that is not caught here.
                Element e = document.createElement(key);
                e.setAttribute("type", type);
                e.setTextContent(value);
                document.getDocumentElement().appendChild(e);
            }
        }

        // The whole document is rewritten on every put; if the save fails it is only logged inside
        // saveDocument and the value does not reach the file.
        saveDocument(document, currentFile);
    }

    private static String findValue(String type, String key) {
        String result = null;

        // With autoCreate false, a missing file gives null here, so the caller falls back to its
        // default and no file is created.
        Document document = loadDocument(currentFile, false);
        if (document != null && document.getDocumentElement() != null) {
            Node root = document.getDocumentElement();
            NodeList childRoot = root.getChildNodes();
            if (childRoot != null) {
                for (int i = 0; i < childRoot.getLength(); i++) {
                    Node node = childRoot.item(i);
                    if (node.getNodeName() != null && node.getNodeName().equals(key)) {
                        NamedNodeMap nodeMap = node.getAttributes();
                        if (nodeMap != null && nodeMap.getLength() > 0) {
                            Node item = nodeMap.item(0);
                            if (item.getNodeName() != null && item.getNodeName().equals("type")
                                    && item.getTextContent() != null
                                    && item.getTextContent().equals(type)) {
                                // The loop has no break, so with duplicate entries the last
                                // matching element wins.
                                result = node.getTextContent();
                            }
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * 根据xml文件路径获取Document对象
     */
    private static Document loadDocument(String xmlPath, Boolean autoCreate) {
        // Returns a parsed document, a freshly created one, or null; with autoCreate false a
        // missing or unreadable file gives null.
        try {
            File filePath = new File(xmlPath);
            if (!filePath.exists()) {
                Log.e("ExternalDataUtils", "not find file:" + xmlPath);
                if (autoCreate) {
                    // create document
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder.newDocument();
                    // Marks the document standalone with version 1.0; saveDocument copies that
                    // version into the written header.
                    doc.setXmlStandalone(true);
                    doc.setXmlVersion("1.0");

                    Element root = doc.createElement("data");
                    doc.appendChild(root);

                    // create file
                    saveDocument(doc, xmlPath);
                    // The new file is saved before returning, so it exists even if the caller
                    // stores nothing; the document is still returned if that save fails.
                    return doc;
                } else {
                    return null;
                }
            }
            try (InputStream in = new FileInputStream(filePath)) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // 外置存储中的文件可被其他应用改写，禁止DTD和实体展开
                try {
                    // A parser that doesn't know this feature throws ParserConfigurationException,
                    // which is ignored, leaving setExpandEntityReferences in place.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                return builder.parse(in);
            }
        } catch (ParserConfigurationException | IOException | SAXException e) {
            e.printStackTrace();
            // An unreadable file is started anew, so that later values are stored again.
            if (autoCreate && new File(xmlPath).delete()) {
                return loadDocument(xmlPath, true);
            }
        }
        return null;
    }

    /**
     * 保存XML文件
     */
    private static boolean saveDocument(Document doc, String savePath) {
        if (doc == null)
            return false;

        if (savePath == null || savePath.isEmpty())
            return false;

        try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transformer.setOutputProperty(OutputKeys.VERSION, doc.getXmlVersion());
            DOMSource source = new DOMSource(doc);

            File pathFile = new File(savePath);
            // The folder is made with mkdirs on storageDir rather than on the file's parent; the
            // two are the same for paths built by setCurrentFile.
            if (!pathFile.exists()) {
                new File(storageDir).mkdirs();
                boolean isOK = pathFile.createNewFile();
                Log.i("ExternalDataUtils", "saveXmlWithDom,createNewFile:" + isOK);
            }
            // Opening the stream truncates the existing file before the transformer writes the new
            // content.
            try (OutputStream out = new FileOutputStream(pathFile)) {//创建要保存的路径，这里我保存在内存卡目录
                StreamResult result = new StreamResult(out);
                transformer.transform(source, result);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static String base64Encode(String data) {
        try {
            // The text becomes UTF-8 bytes and then Base64 with URL_SAFE, which uses '-' and '_'
            // in place of '+' and '/'; UTF-8 is a charset every Java platform must support.
            byte[] bt = data.getBytes("utf-8");
            data = Base64.encodeToString(bt, Base64.URL_SAFE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }


    private static String base64Decode(String data) {
        try {
            // Must use the same URL_SAFE flag as base64Encode to read back what it wrote.
            byte[] bt = Base64.decode(data, Base64.URL_SAFE);
            data = new String(bt, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }
}
