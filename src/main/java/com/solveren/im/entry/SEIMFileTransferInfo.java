/*
 * Serializable holder for one file transfer's metadata, which it exports in two shapes:
 * toContentValues maps fields to message-row column names, and toXML writes a file element in its
 * own namespace. The nested Status enum names the transfer state, and getStatus turns a stored or
 * received name back into a Status. Both exports read only the public fields, so the object must
 * be filled before either is called, and neither export writes every field.
 */
package com.solveren.im.entry;

import android.content.ContentValues;
import android.text.TextUtils;

import org.jivesoftware.smack.util.StringUtils;

import java.io.Serializable;

public class SEIMFileTransferInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String messageId;
	public String messageIdForReceive;
	public String from;
	public String to;
	public String roomName;
	/**
	 * Defaults to true and is always written into the XML, whatever its value.
	 */
	public boolean isPersistent = true;
	public int cmCategory;
	public String name;
	public long fileSize;
	public long thumbnailSize;
	public String thumbnailFileLocalPath;
	public String mimeType;
    public int imgWidth;
    public int imgHeight;
	public String path;
	public String hash;
	public String date;
	public String desc;
	public boolean offline;
	public boolean createThumbnail;
	public String key;
	public String key2;
	public String voiceLength;
	public String uploadURL;
	public String downloadURL;
	public String friendNickName;
	public String avatarUrl;	
	public Status status;
    public String fileLocalPath;
	public String errorInfo;
    public String extra;
	public boolean doResend = false;
	public boolean doSave = true;

	public enum Status {
		ask, accept, reject, download, offline, complete, error;

		/**
		 * Matches the exact, case-sensitive enum name; empty, null or unknown input falls back to
		 * error, so "Complete" and "done" both give error.
		 */
		public static Status getStatus(String value) {
			Status result = Status.error;
			if (TextUtils.isEmpty(value)) {
				return result;
			}
			if (Status.ask.toString().equals(value)) {
				result = ask;
			}
			else if (Status.accept.toString().equals(value)) {
				result = accept;
			}
			else if (Status.reject.toString().equals(value)) {
				result = reject;
			}
			else if (Status.download.toString().equals(value)) {
				result = download;
			}
			else if (Status.offline.toString().equals(value)) {
				result = offline;
			}
			else if (Status.complete.toString().equals(value)) {
				result = complete;
			}
			else if (Status.error.toString().equals(value)) {
				result = error;
			}
			return result;
		}
	}

	/**
	 * The file columns of a message row.
	 */
	public ContentValues toContentValues() {
		// Booleans are stored as the strings "true" or "false", and a null status becomes a null
		// column; messageId, from, to, imgWidth, imgHeight, voiceLength and the local paths are
		// not written here.
		ContentValues cv = new ContentValues();
		cv.put("file_name", name);
		cv.put("file_mimeType", mimeType);
		cv.put("file_fileSize", fileSize);
		cv.put("file_thumbnailSize", thumbnailSize);
		cv.put("file_path", path);
		cv.put("file_hash", hash);
		cv.put("file_date", date);
		cv.put("file_desc", desc);
		cv.put("file_offline", Boolean.toString(offline));
		cv.put("file_createThumbnail", Boolean.toString(createThumbnail));
		cv.put("file_key", key);
		cv.put("file_key2", key2);
		cv.put("file_uploadURL", uploadURL);
		cv.put("file_downloadURLL", downloadURL);
		cv.put("file_status", status == null ? null : status.toString());
		cv.put("file_errorInfo", errorInfo);
		cv.put("friendNickName", friendNickName);
		cv.put("extra", extra);
		return cv;
	}

	/**
	 * Returns the StringBuffer itself as a CharSequence. Elements come in a fixed order, and
	 * string fields are escaped with Smack's escapeForXML, e.g. a name "a&b" becomes "a&amp;b";
	 * null or empty strings are left out.
	 */
	public CharSequence toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<file xmlns='").append("http://wwww.solveren.com/file-transfer").append("'>");
		if (null != messageId && messageId.length() > 0) {
			buf.append("<messageId>").append(StringUtils.escapeForXML(messageId)).append("</messageId>");
		}
		if (null != messageIdForReceive && messageIdForReceive.length() > 0) {
			buf.append("<messageIdForReceive>").append(StringUtils.escapeForXML(messageIdForReceive)).append("</messageIdForReceive>");
		}
		if (null != roomName && roomName.length() > 0) {
			buf.append("<roomName>").append(StringUtils.escapeForXML(roomName)).append("</roomName>");
		}
		// isPersistent, offline, zipImage, imgWidth and imgHeight are always written, whatever
		// their values.
		buf.append("<isPersistent>").append(Boolean.toString(isPersistent)).append("</isPersistent>");
		if (null != name && name.length() > 0) {
			buf.append("<name>").append(StringUtils.escapeForXML(name)).append("</name>");
		}
		if (null != mimeType && mimeType.length() > 0) {
			// mimeType is sent under the type tag.
			buf.append("<type>").append(StringUtils.escapeForXML(mimeType)).append("</type>");
		}
		// Sizes appear only when positive, so a size of 0 is omitted rather than sent as
		// <size>0</size>.
		if (fileSize > 0) {
			buf.append("<size>").append(fileSize).append("</size>");
		}
		// thumbnailSize is sent under the size2 tag.
		if (thumbnailSize > 0) {
			buf.append("<size2>").append(thumbnailSize).append("</size2>");
		}
		if (null != path && path.length() > 0) {
			buf.append("<path>").append(StringUtils.escapeForXML(path)).append("</path>");
		}
		if (null != hash && hash.length() > 0) {
			buf.append("<hash>").append(StringUtils.escapeForXML(hash)).append("</hash>");
		}
		if (null != date && date.length() > 0) {
			buf.append("<date>").append(StringUtils.escapeForXML(date)).append("</date>");
		}
		if (null != desc && desc.length() > 0) {
			buf.append("<desc>").append(StringUtils.escapeForXML(desc)).append("</desc>");
		}
		buf.append("<offline>").append(offline).append("</offline>");
		// createThumbnail is sent under the zipImage tag.
		buf.append("<zipImage>").append(createThumbnail).append("</zipImage>");
		// Negative dimensions are sent as 0, e.g. -5 becomes 0.
		buf.append("<imgWidth>").append(imgWidth>0?imgWidth:0).append("</imgWidth>");
		buf.append("<imgHeight>").append(imgHeight>0?imgHeight:0).append("</imgHeight>");
		if (null != voiceLength && voiceLength.length() > 0) {
			buf.append("<voiceLength>").append(StringUtils.escapeForXML(voiceLength)).append("</voiceLength>");
		}
		if (null != key && key.length() > 0) {
			buf.append("<key>").append(StringUtils.escapeForXML(key)).append("</key>");
		}
		if (null != key2 && key2.length() > 0) {
			buf.append("<key2>").append(StringUtils.escapeForXML(key2)).append("</key2>");
		}
		if (null != uploadURL && uploadURL.length() > 0) {
			buf.append("<uploadURL>").append(StringUtils.escapeForXML(uploadURL)).append("</uploadURL>");
		}
		if (null != downloadURL && downloadURL.length() > 0) {
			buf.append("<downloadURL>").append(StringUtils.escapeForXML(downloadURL)).append("</downloadURL>");
		}
		// The enum name needs no escaping; a null status leaves the element out.
		if (null != status) {
			buf.append("<status>").append(status.toString()).append("</status>");
		}
		if (null != errorInfo && errorInfo.length() > 0) {
			buf.append("<errorInfo>").append(StringUtils.escapeForXML(errorInfo)).append("</errorInfo>");
		}
		buf.append("</file>");

		return buf;
	}
}
