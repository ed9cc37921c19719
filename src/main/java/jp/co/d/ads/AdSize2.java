/*
 * Ad sizes whose constant arguments are width then height, for example 300 by 250.
 */
package jp.co.d.ads;

public enum AdSize2 {
    BUNNER(320,50),
    LARGE_BANNER(320,100),
    MEDIUM_RECTANGLE(300,250);
    
    public final int height;
    public final int width;
    
    private AdSize2(int w, int h){
        width = w;
        height = h;
    }
}
