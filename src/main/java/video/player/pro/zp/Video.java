/*
 * Describes one entry in the video lists: its path as videoName, a thumbnail URI string,
 * orientation, width and height, duration, index, and the size of any sub-list. It also carries
 * the selection flags tick and folderSelect and a directory marker. It is Serializable so it can
 * travel in intent extras, as SubListAdapter does with the whole list and single videos. Both
 * constructors start it as a non-directory with no selection and a duration of 0.
 */
package video.player.pro.zp;

import java.io.Serializable;

public class Video implements Serializable {
	/**
	 * These fields are package-private, so code in the same package can read and change them
	 * without the setters.
	 */
	String videoName, thumbnail, videoOrientation;
	private boolean folderSelect;
	boolean tick;
	float videoWidth, videoHeight;
	int duration, subListSize;
	private int currentPosition, position;
	/**
	 * directory is a boxed Boolean; both constructors set it to false, so isDirectory returns null
	 * only after setDirectory(null).
	 */
	Boolean directory;


	public int getDuration() {
		return duration;
	}

	/**
	 * duration stays 0 until this is called, and SubListAdapter passes it to the player as it is.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}


	public Boolean isDirectory() {
		return directory;
	}

	public void setDirectory(Boolean directory) {
		this.directory = directory;
	}

	public int getSubListSize() {
		return subListSize;
	}

	public void setSubListSize(int subListSize) {
		this.subListSize = subListSize;
	}

	public boolean isTick() {
		return tick;
	}

	public void setTick(boolean tick) {
		this.tick = tick;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public boolean isFolderSelect() {
		return folderSelect;
	}

	public void setFolderSelect(boolean folderSelect) {
		this.folderSelect = folderSelect;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getVideoOrientation() {
		return videoOrientation;
	}

	public void setVideoOrientation(String videoOrientation) {
		this.videoOrientation = videoOrientation;
	}

	public float getVideoHeight() {
		return videoHeight;
	}

	public void setVideoHeight(float videoHeight) {
		this.videoHeight = videoHeight;
	}

	public float getVideoWidth() {
		return videoWidth;
	}

	public void setVideoWidth(float videoWidth) {
		this.videoWidth = videoWidth;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Video(String videoName, String thumbnail, int position) {
		this.videoName = videoName;
		this.thumbnail = thumbnail;
		this.position = position;
		this.setDirectory(false);
		this.setFolderSelect(false);
		this.setTick(false);
		this.duration = 0;
	}

	/**
	 * Leaves thumbnail null, which SubListAdapter shows as its placeholder icon.
	 */
	public Video(String videoName, int position) {
		this.videoName = videoName;
		this.thumbnail = null;
		this.position = position;
		this.setDirectory(false);
		this.setFolderSelect(false);
		this.setTick(false);
		this.duration = 0;
	}


}
