/*
 * Reads worktype.xml from the app's files directory with a pull parser and saves the text of its
 * first worktype element under the "worktype" preference. A missing file is skipped without a log,
 * while any parse or read error is logged. In both cases the preference keeps its earlier value.
 */
package com.zalvatra.safe.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;

public class Xml_Operate_worktype {
    private Context context;

    public Xml_Operate_worktype(Context context) {
        this.context = context;
    }

    // 读取 worktype.xml 中的 <worktype> 并存入 SPUtil
    public void ReadXml() {
        File file = new File(context.getFilesDir(), "worktype.xml");
        // With no file, the stored worktype is left untouched.
        if (!file.exists()) {
            return;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Stops at the first worktype element, so any later ones are ignored.
                if (event == XmlPullParser.START_TAG && "worktype".equals(parser.getName())) {
                    // nextText() returns the element's text and throws if the element contains
                    // child tags; that exception is caught below.
                    SPUtil.putString(context, "worktype", parser.nextText());
                    break;
                }
                event = parser.next();
            }
            in.close();
        } catch (Exception e) {
            // Catches every exception, so a malformed file only produces a log entry.
            Log.e("Xml_Operate_worktype", "读取worktype.xml失败", e);
        }
    }
}
