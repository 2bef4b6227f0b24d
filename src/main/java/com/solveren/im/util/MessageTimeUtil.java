/*
 * Reads a send time from a Smack Message and formats it with DateFormatUtil's default pattern.
 * getDelayDate and getXDelayDate read the stamp from the two delay extensions and give an empty
 * string when the extension is absent. getExtraTime parses the id of the custom extra extension as
 * an XMPP date and falls back to the current time, while getExtra just returns that extension.
 */
package com.solveren.im.util;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.XmppDateTime;

import com.solveren.im.Logger;
import com.solveren.im.module.extension.ExtraExtension;

/**
 * MessageTime Helper class
 */

public class MessageTimeUtil {
	private static final String DELAY_NAMESPACE = "urn:xmpp:delay";
	private static final String X_DELAY_NAMESPACE = "jabber:x:delay";

	/**
	 *  get delay date  format:(yyyy-MM-dd HH:mm:ss)
	 * @param message
	 * @return delay date
	 */
	public static String getDelayDate(Message message) {
		org.jivesoftware.smackx.delay.packet.DelayInfo delay = message.getExtension("delay", DELAY_NAMESPACE);
		Date sentDate = null;

		String strDate = "";
		// A delay extension without a stamp makes formatDate return null, so the result can be
		// null as well as empty; the same holds in getXDelayDate.
		if (delay != null) {
			sentDate = delay.getStamp();
			strDate = DateFormatUtil.formatDate(sentDate);
		}

		return strDate;
	}


	/**
	 *  get x delay date
	 * @param message
	 * @return
	 */
	public static String getXDelayDate(Message message) {
		org.jivesoftware.smackx.delay.packet.DelayInformation delay;
		Date sentDate;
		String strDate = "";
		delay = message.getExtension("x", X_DELAY_NAMESPACE);
		if (delay != null) {
			sentDate = delay.getStamp();
			strDate = DateFormatUtil.formatDate(sentDate);
		}
		return strDate;
	}

    /**
     * get message send time
     *
     * @param message
     * @return ('yyyy-MM-dd HH:mm:ss')
     */
    public static String getExtraTime(Message message) {
        String resultDate = "";
        try {
            ExtraExtension ext = message.getExtension("extra", "http://www.solveren.com/message-extra");
            Date sendTime = null;
            // A null parse result uses the current time; a parse exception is logged and leaves
            // resultDate empty for the fallback below.
            if (ext != null && !TextUtils.isEmpty(ext.getExtraId())) {
                sendTime = XmppDateTime.parseDate(ext.getExtraId());
                if (sendTime == null) {
                    resultDate = DateFormatUtil.formatCalendar(Calendar.getInstance());
                }
                else {
                    resultDate = DateFormatUtil.formatDate(sendTime);
                }
            }
        }
        catch (Exception e) {
            Logger.logException(e);
        }

        // Covers a missing extension, an empty id and a failed parse, so the method always returns
        // a formatted time.
        if (TextUtils.isEmpty(resultDate)) {
            resultDate = DateFormatUtil.formatCalendar(Calendar.getInstance());
        }

        return resultDate;
    }

    /**
     * Returns null when the message has no such extension or the lookup throws, after logging the
     * exception.
     */
    public static ExtraExtension getExtra(Message message) {
        ExtraExtension ext = null;
        try {
            ext = message.getExtension("extra", "http://www.solveren.com/message-extra");
        }
        catch (Exception e) {
            Logger.logException(e);
        }
        return ext;
    }


}
