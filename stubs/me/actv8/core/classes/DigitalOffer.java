/*
 * Stand-in for the core library's DigitalOffer, which is not served: the offer as the core
 * receives it, a JSON object, with only the members this UI library calls. It is parcelled as
 * that JSON.
 */
package me.actv8.core.classes;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DigitalOffer implements Parcelable {

    /** An offer of none of the named kinds is a regular one. */
    public enum PromotionType {
        regular, calendar, alert, prize
    }

    private final JSONObject json;

    public DigitalOffer(JSONObject json) {
        this.json = json;
    }

    private static String text(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    public String getOfferId() {
        return text(json, "offerId");
    }

    public String getTitle() {
        return text(json, "title");
    }

    public String getSubTitle() {
        return text(json, "subTitle");
    }

    public String getDescription() {
        return text(json, "description");
    }

    public Terms getTerms() {
        return new Terms(text(json, "terms"));
    }

    public OfferInfoLight getOfferInfoLight() {
        return new OfferInfoLight();
    }

    /** Expiry time in ms since the epoch. */
    public long getExpiredTime() {
        return json.optLong("expiredTime");
    }

    public boolean isExpired() {
        return getExpiredTime() < System.currentTimeMillis();
    }

    public PromotionType getPromotionType() {
        return PromotionType.valueOf(json.optString("promotionType", PromotionType.regular.name()));
    }

    public String getUpc() {
        return text(json, "upc");
    }

    public boolean isRedeemed() {
        return json.optBoolean("redeemed");
    }

    public int getRedeemMethod() {
        return json.optInt("redeemMethod");
    }

    public int getScratcherType() {
        return json.optInt("scratcherType");
    }

    public String getScratcherText() {
        return text(json, "scratcherText");
    }

    public String getScratcher_img() {
        return text(json, "scratcher_img");
    }

    public int getPromoContentType() {
        return json.optInt("promoContentType");
    }

    public String getBody_media_file() {
        return text(json, "body_media_file");
    }

    public String getBody_media_thumb() {
        return text(json, "body_media_thumb");
    }

    private JSONObject media(int i) {
        return json.optJSONArray("medias").optJSONObject(i);
    }

    public List<String> getMediasUrl() {
        List<String> urls = new ArrayList<String>();
        JSONArray medias = json.optJSONArray("medias");
        for (int i = 0; medias != null && i < medias.length(); i++) {
            urls.add(text(medias.optJSONObject(i), "url"));
        }
        return urls;
    }

    public String getMediaUrlType(int i) {
        return text(media(i), "type");
    }

    public String getThumbnailUrlAt(int i) {
        return text(media(i), "thumbnail");
    }

    public static class Terms {
        private final String data;

        Terms(String data) {
            this.data = data;
        }

        /** The terms as HTML. */
        public String getData() {
            return data;
        }
    }

    public class OfferInfoLight {
        public String getFromImg() {
            return text(json, "fromImg");
        }

        public String getNetworkImg() {
            return text(json, "networkImg");
        }

        public boolean isSeen() {
            return json.optBoolean("seen");
        }

        public void setSeen(boolean seen) {
            try {
                json.put("seen", seen);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
    }

    public static final Creator<DigitalOffer> CREATOR = new Creator<DigitalOffer>() {
        @Override
        public DigitalOffer createFromParcel(Parcel source) {
            try {
                return new DigitalOffer(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public DigitalOffer[] newArray(int size) {
            return new DigitalOffer[size];
        }
    };
}
