package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto;

/**
 * A file already uploaded: image and thumb are paths under CommonVariable.fileDownloadUrl, size is
 * shown in KB. isDownloaded is the text "true" or "false" and starts as "false"; the no-arg
 * constructor keeps that default when Gson builds the object.
 */
public class FileUploadDTO {

	private String name;
	private String image;
	private String thumb;
	private String size;
	/**
	 * Stored as text, not boolean; when the key is missing from the JSON, Gson leaves "false" in
	 * place.
	 */
	private String isDownloaded = "false";

	/**
	 * Needed once another constructor exists. Without any no-arg constructor, Gson skips field
	 * initialisers, and isDownloaded would then arrive null when the key is absent.
	 */
	public FileUploadDTO() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getIsDownloaded() {
		return isDownloaded;
	}

	public void setIsDownloaded(String isDownloaded) {
		this.isDownloaded = isDownloaded;
	}
}
