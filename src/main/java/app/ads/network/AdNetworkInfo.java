/*
 * Gson-mapped description of a promoted app: its image, package, name, store link and weight.
 */
package app.ads.network;

import com.google.gson.annotations.SerializedName;

public class AdNetworkInfo {

    @SerializedName("img_url")
    public String imageUrl = "";

    @SerializedName("pkg")
    public String packageName = "";

    @SerializedName("name")
    public String appName = "";

    @SerializedName("market_url")
    public String marketUrl = "";

    @SerializedName("weight")
    public int weight = 0;

    public String imageName = "";

    /**
     * Lazily caches the last path segment of imageUrl, so "a/b/c.png" gives "c.png". With no
     * slash, lastIndexOf gives -1 and the whole URL is kept. An empty URL leaves "" and is
     * recomputed on each call.
     */
    public String getImageName() {
        if (imageName.equals("")) {
            imageName = (imageUrl.length() > 0)
                    ? imageUrl.substring(imageUrl.lastIndexOf("/") + 1)
                    : "";
        }
        return imageName;
    }
}
