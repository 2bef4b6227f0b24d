/*
 * Smack packet extension describing a transferred file: name, MIME type, size, path, hash, date,
 * description, keys, upload and download URLs, image and voice attributes, and transfer status.
 * The parser fills the fields through the setters, and toXML writes every non-empty one back as an
 * escaped child of the file element in a fixed order. The same object can therefore be read from
 * an incoming stanza and attached to an outgoing one. Several fields are public and may also be
 * assigned directly.
 */
package com.solveren.im.module.extension;

import org.jivesoftware.smack.util.StringUtils;

public class FileExtension implements org.jivesoftware.smack.packet.PacketExtension {


    /***
     * 文件传输扩展节
     */
    private String name;
    //文件名
    private String type;
    //MIME类型
    private String size;
    //文件大小
    public String messageId;
    //每个文件一个ID
    public String roomName;
    /**
     * persistent holds the isPersistent element; the parser reaches it through setIsPersistent,
     * and toXML writes it back under the name isPersistent, not persistent.
     */
    public String persistent;
    private String extra;
    private String path;
    //文件路径
    private String hash;
    //校验哈希
    private String date;
    //日期
    private String desc;
    //描述信息
    private String offline;
    //是否离线传输
    private String key;
    //密钥
    private String key2;
    private String uploadURL;
    //文件上传地址
    private String downloadURL;
    //文件下载地址
    private String status;
    private String errorInfo;

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getHash() {
        return hash;
    }

    /**
     * imgWidth, imgHeight, voiceLength and messageIdForReceive are public strings; toXML writes
     * them only when non-empty, so a width of 640 travels as the text 640.
     */
    public String imgWidth;
    public String imgHeight;


    public String getImgHeight() {
        return imgHeight;
    }

    public String getImgWidth() {
        return imgWidth;
    }

    public String getPersistent() {
        return persistent;
    }

    public String getKey() {
        return key;
    }

    public String getKey2() {
        return key2;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Kept apart from messageId; toXML emits both, messageId first, whenever each is non-empty.
     */
    public String messageIdForReceive;

    public String getMessageIdForReceive() {
        return messageIdForReceive;
    }

    public String getName() {
        return name;
    }

    public String getOffline() {
        return offline;
    }

    public String getPath() {
        return path;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getSize() {
        return size;
    }

    public String getExtra() {
        return extra;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getUploadURL() {
        return uploadURL;
    }

    public String getVoiceLength() {
        return voiceLength;
    }

    public String voiceLength;

    public String getZipImage() {
        return zipImage;
    }

    private String zipImage;


    // Smack's introspection parser sets each child element through these setters.
    public String getIsPersistent() {
        return persistent;
    }

    /**
     * Named after the isPersistent element so introspection can call it, while it stores into the
     * persistent field.
     */
    public void setIsPersistent(String isPersistent) {
        this.persistent = isPersistent;
    }

    // <size2> carries the thumbnail size, read through getExtra().
    public String getSize2() {
        return extra;
    }

    public void setSize2(String size2) {
        this.extra = size2;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }

    public void setUploadURL(String uploadURL) {
        this.uploadURL = uploadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setImgWidth(String imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setImgHeight(String imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setMessageIdForReceive(String messageIdForReceive) {
        this.messageIdForReceive = messageIdForReceive;
    }

    public void setVoiceLength(String voiceLength) {
        this.voiceLength = voiceLength;
    }

    public void setZipImage(String zipImage) {
        this.zipImage = zipImage;
    }

    /**
     * Element order is fixed: messageId, messageIdForReceive, roomName, isPersistent, name, type,
     * size, path, hash, date, desc, offline, zipImage, imgWidth, imgHeight, voiceLength, key,
     * key2, uploadURL, downloadURL, status, errorInfo. A field that is null or empty leaves no
     * element at all, so an absent value and an empty one look the same on the wire.
     */
    @Override
    public CharSequence toXML() {


        StringBuffer buf = new StringBuffer();
        buf.append("<").append("file")
                .append(" xmlns='").append("http://wwww.solveren.com/file-transfer").append("'>");

        /** MessageId */
        if (messageId != null && messageId.length() > 0) {
            buf.append("<messageId>").append(StringUtils.escapeForXML(messageId)).append("</messageId>");
        }

        /** MessageId For Receive */
        if (messageIdForReceive != null && messageIdForReceive.length() > 0) {
            buf.append("<messageIdForReceive>").append(StringUtils.escapeForXML(messageIdForReceive)).append("</messageIdForReceive>");
        }


        /** RoomName */
        if (roomName != null && roomName.length() > 0) {
            buf.append("<roomName>").append(StringUtils.escapeForXML(roomName)).append("</roomName>");
        }
        /** persistent */
        if (persistent != null && persistent.length() > 0) {
            // Written as isPersistent to match getIsPersistent and setIsPersistent, so a value
            // parsed from a stanza is written back under the same element name.
            buf.append("<isPersistent>").append(StringUtils.escapeForXML(persistent)).append("</isPersistent>");
        }
        /** NAME */
        if (name != null && name.length() > 0) {
            // escapeForXML turns characters such as & and < into entities, so a name like
            // "a<b.txt" is written as a&lt;b.txt and an XML parser reads it back as the original
            // text.
            buf.append("<name>").append(StringUtils.escapeForXML(name)).append("</name>");
        }

        /** Mime Type */
        if (type != null && type.length() > 0) {
            buf.append("<type>").append(StringUtils.escapeForXML(type)).append("</type>");
        }

        /** SIZE */
        if (size != null && size.length() > 0) {
            // size is kept as text, so any numeric conversion, such as "2048" to a long, is left
            // to callers.
            buf.append("<size>").append(StringUtils.escapeForXML(size)).append("</size>");
        }


        /** PATH */
        if (path != null && path.length() > 0) {
            buf.append("<path>").append(StringUtils.escapeForXML(path)).append("</path>");
        }

        /** HASH */
        if (hash != null && hash.length() > 0) {
            buf.append("<hash>").append(StringUtils.escapeForXML(hash)).append("</hash>");
        }

        /** DATE */
        if (date != null && date.length() > 0) {
            // date, like size and the image dimensions, is opaque text here; no format is checked
            // before it is written.
            buf.append("<date>").append(StringUtils.escapeForXML(date)).append("</date>");
        }

        /** DESC */
        if (desc != null && desc.length() > 0) {
            buf.append("<desc>").append(StringUtils.escapeForXML(desc)).append("</desc>");
        }

        /** OFFLINE */
        if (offline != null && offline.length() > 0) {
            buf.append("<offline>").append(StringUtils.escapeForXML(offline)).append("</offline>");
        }

        /** ZIPIMAGE */
        if (zipImage != null && zipImage.length() > 0) {
            buf.append("<zipImage>").append(StringUtils.escapeForXML(zipImage)).append("</zipImage>");
        }

        /** 图片 宽 */
        if (imgWidth != null && imgWidth.length() > 0) {
            buf.append("<imgWidth>").append(StringUtils.escapeForXML(imgWidth)).append("</imgWidth>");
        }

        /** 图片 高 */
        if (imgHeight != null && imgHeight.length() > 0) {
            buf.append("<imgHeight>").append(StringUtils.escapeForXML(imgHeight)).append("</imgHeight>");
        }

        /** 音频 时长 */
        if (voiceLength != null && voiceLength.length() > 0) {
            buf.append("<voiceLength>").append(StringUtils.escapeForXML(voiceLength)).append("</voiceLength>");
        }

        /** KEY  */
        if (key != null && key.length() > 0) {
            buf.append("<key>").append(StringUtils.escapeForXML(key)).append("</key>");
        }

        /** KEY2  */
        if (key2 != null && key2.length() > 0) {
            buf.append("<key2>").append(StringUtils.escapeForXML(key2)).append("</key2>");
        }

        /** UploadURL */
        if (uploadURL != null && uploadURL.length() > 0) {
            buf.append("<uploadURL>").append(StringUtils.escapeForXML(uploadURL)).append("</uploadURL>");
        }

        /** DownloadURL  */
        if (downloadURL != null && downloadURL.length() > 0) {
            buf.append("<downloadURL>").append(StringUtils.escapeForXML(downloadURL)).append("</downloadURL>");
        }

        /** Status   */
        if (status != null && status.length() > 0) {
            buf.append("<status>").append(StringUtils.escapeForXML(status)).append("</status>");
        }

        /** ErrorInfo   */
        if (errorInfo != null && errorInfo.length() > 0) {
            buf.append("<errorInfo>").append(StringUtils.escapeForXML(errorInfo)).append("</errorInfo>");
        }

        // Appends the closing tag and returns the same StringBuffer as the CharSequence, since
        // append returns the buffer itself.
        return buf.append("</file>");
    }


    @Override
    public String getElementName() {

        return "file";
    }

    @Override
    public String getNamespace() {
        // Must equal the xmlns written in toXML character for character, because Smack matches
        // providers and getExtension lookups on element name plus namespace.
        return "http://wwww.solveren.com/file-transfer";
    }
}
