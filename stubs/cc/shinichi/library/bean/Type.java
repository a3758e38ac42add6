// Stand-in for the BigImageViewPager library's (cc.shinichi.library) media type of a preview item.
package cc.shinichi.library.bean;

public enum Type {
    IMAGE,
    VIDEO
}
