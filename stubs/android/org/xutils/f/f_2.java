// Stand-in for xUtils' http.RequestParams (obfuscated name f.f_2): a URL and a save path.
package org.xutils.f;

public class f_2 {
    private final String uri;
    private String saveFilePath;

    public f_2(String uri) {
        this.uri = uri;
    }

    /** getUri() */
    public String a() {
        return uri;
    }

    /** setSaveFilePath(String) */
    public void b(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    /** getSaveFilePath() */
    public String b() {
        return saveFilePath;
    }
}
