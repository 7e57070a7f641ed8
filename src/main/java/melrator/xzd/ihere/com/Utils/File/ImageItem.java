/*
 * Serializable record for one image as it moves between the picker screens. Adapters read path and
 * thumbPath directly and toggle selected, and SelectPhotoAct puts a whole instance into a result
 * Intent. Most other fields are package-private behind plain getters and setters, and no setter
 * checks its input.
 */
package melrator.xzd.ihere.com.Utils.File;

import java.io.Serializable;

public class ImageItem implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable across builds while the fields stay
	 * compatible; changing it makes previously serialized data fail to load.
	 */
	private static final long serialVersionUID = 4486425131466657678L;
	/**
	 * Serves as the image's identity: view tags, the selection map keys and PhotoThumbAdapter's
	 * http test all read it.
	 */
	public String path;
	public String thumbPath;
	public String folderName;
	public String date;
	public String extra;
	public String name;
	/**
	 * Public and mutable. ImageGridAdapter2 clears it for every item it receives and flips it on
	 * each tap, so it reflects that adapter's state rather than a stored choice.
	 */
	public boolean selected = false;
	boolean selectable;
	boolean video;
	String url;
	String localPath;

	String thumbUrl;

	String mime;
	String label;
	String author;
	String time;
	String tag;

	String original;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFolderName() {
		return this.folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setDate(String date) {
		this.date = date;
	}


	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	
	public boolean getSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public boolean getVideo() {
		return video;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}


}
