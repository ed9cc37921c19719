/*
 * Lists where an ad is shown, each with the integer code AdRepository writes to and filters on in
 * the classification column.
 */
package jp.co.raltato.comic.ad;

public enum AdPlacement {
    //配置場所
    INITIAL(0),    //起動時表示広告
    COMIC(1),  //漫画広告
    NATIVE(2);    //ネイティブ広告


    public int code;

    AdPlacement(int i) {
        code = i;
    }

    /**
     * Unknown codes return null, so AdInfo.placement read back from storage can be null.
     */
    public static AdPlacement fromCode(int code) {
        for (AdPlacement adPlacement : AdPlacement.values())
            if (code == adPlacement.code)
                return adPlacement;

        return null;
    }
}
