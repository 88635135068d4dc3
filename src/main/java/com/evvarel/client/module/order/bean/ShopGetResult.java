/*
 * Holds the details of one shop as a serializable data object: contact data, location, opening
 * hours, rating, busy state, service lists, images, comments and a bookmark flag. Each field has a
 * plain getter and setter pair, and the bookmark flag can also be flipped in place. Busy-time data
 * sits in the inner class BusyHour, which holds an array of TimePeriod entries. Both nested
 * classes are inner rather than static, so each instance is tied to an enclosing instance and is
 * created through one. No setter checks or copies its argument.
 */
package com.evvarel.client.module.order.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopGetResult implements Serializable {
    /**
     * Java serialization checks this version tag when reading, so changing it makes data written
     * with the old value fail to deserialize.
     */
    private static final long serialVersionUID = -7804443327688504754L;
    /*咨询商家 */
    private String phone;
    /*商家地址 */
    private String address;
    private String shop_hour;
    /*商店趋势 */
    private ShopGetResultTrend trend;
    /*商店服务项目 */
    private ShopGetResultServiceItem[] service_item;
    /*商家评论数据 */
    private CommentInfo[] comment;
    /*上门服务*/
    private String[] on_site_si;
    /*到店服务*/
    private String[] to_store_si;
    /*城市编码*/
    private String city_code;
    /*位置 */
    private String position;
    /*营业*/
    private String open_time;
    /*商店id*/
    private String shop_id;
    /*名称*/
    private String name;
    /*商家图片 */
    private ArrayList<ShopGetResultImage> image;
    /*评分*/
    private int score;
    /*是否繁忙*/
    private boolean busy;
    /*繁忙时段*/
    private BusyHour busy_hour;
    /*商店类型*/
    private String shop_type;
    /**是否收藏 */
    private boolean bookmark = false;
    /*商家描述 */
    private String body;
    /*商家认证*/
    private String certification;
    /*享受香吗打折*/
    private String xiangma_discount;

    public String getCertification() {
        return certification;
    }
    public void setCertification(String certification) {
        this.certification = certification;
    }
    public String getXiangma_discount() {
        return xiangma_discount;
    }
    public void setXiangma_discount(String xiangma_discount) {
        this.xiangma_discount = xiangma_discount;
    }
    public String getShop_type() {
        return shop_type;
    }
    public void setShop_type(String shop_type) {
        this.shop_type = shop_type;
    }
    /**
     * Starts out false through the field initializer, so a result that never sets it reads as not
     * bookmarked.
     */
    public boolean isBookmark() {
        return bookmark;
    }
    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }
    /**
     * Flips the flag in place. For example, false becomes true, and a second call brings it back
     * to false, so a toggle handler needs no read before writing.
     */
    public void setBookmarkTurn(){
        this.bookmark = !this.bookmark;
    }
    /**
     * Returns the stored array itself, or null if it was never set, so changes a caller makes to
     * its elements show up in this object.
     */
    public String[] getOn_site_si() {
        return on_site_si;
    }
    public void setOn_site_si(String[] on_site_si) {
        this.on_site_si = on_site_si;
    }
    public String[] getTo_store_si() {
        return to_store_si;
    }
    public void setTo_store_si(String[] to_store_si) {
        this.to_store_si = to_store_si;
    }
    public String getCity_code() {
        return city_code;
    }
    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }
    public String getPosition() {
        return position;
    }
    public void setPosition(String position) {
        this.position = position;
    }
    public String getOpen_time() {
        return open_time;
    }
    public void setOpen_time(String open_time) {
        this.open_time = open_time;
    }
    public String getShop_id() {
        return shop_id;
    }
    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Hands out the stored list, not a copy; adding or removing images through it changes this
     * result.
     */
    public ArrayList<ShopGetResultImage> getImage() {
        return image;
    }
    public void setImage(ArrayList<ShopGetResultImage> image) {
        this.image = image;
    }
    /**
     * Defaults to 0 when never set, which cannot be told apart from a real score of 0.
     */
    public int getScore() {
        return score;
    }
    public void setScore(int score) {
        this.score = score;
    }
    /**
     * Defaults to false when never set.
     */
    public boolean isBusy() {
        return busy;
    }
    public void setBusy(boolean busy) {
        this.busy = busy;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getShop_hour() {
        return shop_hour;
    }
    public void setShop_hour(String shop_hour) {
        this.shop_hour = shop_hour;
    }

    public ShopGetResultTrend getTrend() {
        return trend;
    }
    public void setTrend(ShopGetResultTrend trend) {
        this.trend = trend;
    }
    /**
     * Like the other array getters, returns the stored array by reference and may return null.
     */
    public ShopGetResultServiceItem[] getService_item() {
        return service_item;
    }
    public void setService_item(ShopGetResultServiceItem[] service_item) {
        this.service_item = service_item;
    }

    public CommentInfo[] getComment() {
        return comment;
    }
    public void setComment(CommentInfo[] comment) {
        this.comment = comment;
    }
    public BusyHour getBusy_hour() {
        return busy_hour;
    }
    public void setBusy_hour(BusyHour busy_hour) {
        this.busy_hour = busy_hour;
    }

    public String getBody() {
        return body;
    }
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Busy-time data with two int hours and two free-text notices; nothing checks that min_hour is
     * not above max_hour. As an inner class, it is created as shop.new BusyHour() and keeps a
     * reference to that shop, so serializing it also serializes the enclosing shop.
     */
    public class BusyHour implements Serializable {
        /**
         * Versioned separately from the outer class, so each class can change on its own without
         * breaking the other's stored form.
         */
        private static final long serialVersionUID = 9204124237874342294L;
        private int min_hour;
        private int max_hour;
        private String min_notice;
        private String max_notice;
        private BusyHour.TimePeriod[] time_period;

        public int getMin_hour() {
            return min_hour;
        }

        public void setMin_hour(int min_hour) {
            this.min_hour = min_hour;
        }

        public int getMax_hour() {
            return max_hour;
        }

        public void setMax_hour(int max_hour) {
            this.max_hour = max_hour;
        }

        public String getMin_notice() {
            return min_notice;
        }

        public void setMin_notice(String min_notice) {
            this.min_notice = min_notice;
        }

        public String getMax_notice() {
            return max_notice;
        }

        public void setMax_notice(String max_notice) {
            this.max_notice = max_notice;
        }

        public BusyHour.TimePeriod[] getTime_period() {
            return time_period;
        }

        public void setTime_period(BusyHour.TimePeriod[] time_period) {
            this.time_period = time_period;
        }

        /**
         * One entry of the busy-time list: an int start with a type and a notice string. Being an
         * inner class of BusyHour, it is created as busyHour.new TimePeriod().
         */
        public class TimePeriod implements Serializable {

            private static final long serialVersionUID = 6110735139365579169L;
            private int start;
            private String type;
            private String notice;

            /**
             * Explicit no-argument constructor; it leaves start at 0 and type and notice null
             * until the setters run.
             */
            public TimePeriod() {
            }

            public int getStart() {
                return start;
            }

            public void setStart(int start) {
                this.start = start;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getNotice() {
                return notice;
            }

            public void setNotice(String notice) {
                this.notice = notice;
            }

            /**
             * Builds a debug string from the three fields. For example, start 9, type "a" and
             * notice null give "TimePeriod [start=9, type=a, notice=null]".
             */
            @Override
            public String toString() {
                return "TimePeriod [start=" + start + ", type=" + type + ", notice=" + notice + "]";
            }

        }

    }

}
