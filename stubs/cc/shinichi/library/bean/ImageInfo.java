// Stand-in for the BigImageViewPager library's (cc.shinichi.library) ImageInfo: one item of a
// preview (its url or local path, image or video).
package cc.shinichi.library.bean;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    private String originUrl;
    private Type type = Type.IMAGE;

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
