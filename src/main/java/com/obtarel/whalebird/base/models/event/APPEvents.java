package com.obtarel.whalebird.base.models.event;

import com.obtarel.whalebird.bean.Address;

/**
 * Events passed between screens through EventBus.
 */
public class APPEvents {

    /** The user's data changed; status 1 asks the screens to reload. */
    public static class updateUserInfoEvent {
        private int status;
        private String data;

        public updateUserInfoEvent(int status, String data) {
            this.status = status;
            this.data = data;
        }

        public int getStatus() {
            return status;
        }

        public String getData() {
            return data;
        }
    }

    /** An address picked on the address list, with the address type it was picked for. */
    public static class sendAddressEvent {
        private String type;
        private Address address;

        public sendAddressEvent(String type, Address address) {
            this.type = type;
            this.address = address;
        }

        public String getType() {
            return type;
        }

        public Address getAddress() {
            return address;
        }
    }

    /** Unread notice count (status) of one notice category (data). */
    public static class updateNoticeNumEvent {
        private int status;
        private String data;

        public updateNoticeNumEvent(int status, String data) {
            this.status = status;
            this.data = data;
        }

        public int getStatus() {
            return status;
        }

        public String getData() {
            return data;
        }
    }

    /** Asks the main shell to open its side menu. */
    public static class SlideEvent {
        public SlideEvent(boolean open) {
        }
    }

    /** The push service registered and handed out this channel id. */
    public static class NoticeEvent {
        private String channelId;

        public NoticeEvent(String channelId) {
            this.channelId = channelId;
        }

        public String getChannelId() {
            return channelId;
        }
    }

    /** The polling service found new chat messages when update is true. */
    public static class PollingEvent {
        private boolean update;

        public PollingEvent(boolean update) {
            this.update = update;
        }

        public boolean isUpdate() {
            return update;
        }
    }

    /** Result of a WeChat payment: paystate is true when it was paid. */
    public static class PayEvent {
        private boolean paystate;

        public PayEvent(boolean paystate) {
            this.paystate = paystate;
        }

        public boolean isPaystate() {
            return paystate;
        }
    }
}
