/*
 * Plain name and int image pair, not Serializable; image is 0 until setImage is called.
 */
package melrator.xzd.ihere.com.Bean;


public class MainLeftMenu {
    private String name;
    private int image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
