/*
 * Builds a small XML params document holding a class id and writes strings to private files in the
 * app's storage. WriteXml only returns the text; Write stores it.
 */
package com.zalvatra.safe.util;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class Xml_Operate_classid {
    private Context context;

    public Xml_Operate_classid(Context context) {
        this.context = context;
    }

    public String WriteXml(String classId) {
        // The id is joined in as given; a null id yields the text "null" inside the element.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><params><classid>" + classId + "</classid></params>";
    }

    public void Write(String content, String fileName) {
        try {
            // MODE_PRIVATE replaces any earlier contents of the file rather than appending to it.
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            // The failure is only logged, so the caller cannot tell whether the file was written.
            Log.e("Xml_Operate_classid", "写入" + fileName + "失败", e);
        }
    }
}
