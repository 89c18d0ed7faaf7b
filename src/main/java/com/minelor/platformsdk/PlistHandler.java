package com.minelor.platformsdk;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler the manager constructs before loading the keys. The keys come from keys.json, so it
 * handles no elements.
 */
public class PlistHandler extends DefaultHandler {
}
