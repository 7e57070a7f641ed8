/*
 * Holds one named group of images, its image list and a count of them.
 */
package melrator.xzd.ihere.com.Utils.File;

import java.util.List;

public class ImageBucket{
    public int count=0;
    public String name;
    public List<ImageItem> images;
}
