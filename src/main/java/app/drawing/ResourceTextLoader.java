/*
 * Reads a string-array resource line by line. Ordinary lines are joined into contents, and lines
 * carrying the $code$ marker supply settings instead. Call load before getContents or getTitle,
 * which return null until then.
 */
package app.drawing;

import android.content.Context;

public class ResourceTextLoader {

    // variable declaration
    private Context context;
    private int arrayResId;
    private String contents;
    private String title;
    private String translateCode;

    // constructor
    public ResourceTextLoader(Context context, int arrayResId) {
        this.context = context;
        this.arrayResId = arrayResId;
    }

    // helper method
    private String substringAfter(String str, String delimiter) {
        // Splits only at the first delimiter, so "$code$title=a=b" yields "a=b"; with no delimiter
        // the result is "".
        String[] arr = str.split(delimiter, 2);
        return arr.length == 2 ? arr[1] : "";
    }

    // properties
    public String getContents() {
        return contents;
    }

    public String getTitle() {
        return title;
    }

    // public methods
    public void load() {
        try {
            // Reset at the start so a repeated load does not append to the previous contents.
            this.contents = "";
            this.title = "";
            this.translateCode = "";

            String[] lines = context.getResources().getStringArray(arrayResId);

            if (lines.length > 0) {
                for (int idx = 0; idx < lines.length; idx++) {

                    String line = lines[idx];

                    // Marker lines never reach contents. Each ordinary line is followed by the
                    // platform line separator, the last one included.
                    if (!line.contains("$code$")) {
                        contents += lines[idx] + System.getProperty("line.separator");
                    } else {
                        // One marker line may set both values, and a later line overrides an
                        // earlier one.
                        if (line.contains("$code$translate=")) {
                            translateCode = substringAfter(line, "=");
                        }
                        if (line.contains("$code$title=")) {
                            title = substringAfter(line, "=");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }
}
