/*
 * Data holder for a text entry with override and fallback values; getImagePath chooses which
 * string to use.
 */
package app.model;

public class ResolvedText {
    public String text = "";
    public String label;
    public String overrideText = "";
    public String fallbackText;
    public String url = null;
    public String fallbackLabel = "";
    public boolean locked = false;
    public boolean selected = false;
    public int priority = 0;
    public String tag = "";

    /**
     * A non-empty override wins; otherwise text if non-empty, else fallbackText, which may be
     * null.
     */
    public String getImagePath(){
        String ret = "";
        if (isCrossPromo()){
            ret = overrideText;
        } else {
            ret = (text != null && !text.equals("")) ? text : fallbackText;
        }
        return ret;
    }

    public boolean isCrossPromo(){
        return overrideText != null && !overrideText.equals("");
    }
}
