/*
 * Turns account responses from several storage services into one StorageQuota of total and used
 * bytes, and tags each instance with a byte type. Five constructors take an XML feed, a pair of
 * JSON objects, a JSON object with a caller-chosen type, a DavResponse, or nothing. Each
 * constructor assigns type and quota exactly once, since both fields are final. getPointName
 * returns the quota built here.
 */
package libs;

import java.util.Date;

import org.json.JSONObject;
import org.w3c.dom.Element;

public final class CloudQuotaInfo implements PointNameProvider {
    /**
     * Set to 4 for the XML feed, 5 for the two-object JSON form, 6 for DavResponse and 15 for the
     * empty form; the typed JSON form stores the caller's value.
     */
    public final byte type;

    public final StorageQuota quota;

    public CloudQuotaInfo(Element feed) {
        type = 4;
        Element quotaInfo = AppUtils3.getChildElement("quota", feed);
        // Both values start at 0 and each parse has its own try, so a missing or non-numeric limit
        // still keeps a parsed usage, and the reverse.
        long lquotaUsed = 0, lquotaTotal = 0;
        try {
            lquotaTotal = Long.parseLong(AppUtils3.getChildText("limit", quotaInfo));
        } catch (Exception e) {
        }
        try {
            lquotaUsed = Long.parseLong(AppUtils3.getChildText("usage", quotaInfo));
        } catch (Exception e) {
        }

        quota = new StorageQuota(lquotaTotal, lquotaUsed);
    }

    public CloudQuotaInfo(JSONObject jResponse, JSONObject userAccount) {
        type = 5;
        java.lang.String name = null;
        long total = 0, used = 0;
        name = jResponse.optString("uname");
        // Total and used come from userAccount, not jResponse. optLong gives 0 for a missing key.
        total = userAccount.optLong("total");
        used = userAccount.optLong("used");

        quota = new StorageQuota(total, used);
    }

    public CloudQuotaInfo(JSONObject response, byte t) {
        type = t;
        long lastUserQuotaUsed = 0;
        long lastUserQuotaTotal = 0;
        // Each case names the keys that hold the limit and the usage for that response layout. t
        // is stored unchanged whichever branch runs.
        switch (t) {
            case 13:
            case 12:
                // Cases 13 and 12 fall through together and, like case 8, read the top-level quota
                // and used keys.
                lastUserQuotaTotal = response.optLong("quota");
                lastUserQuotaUsed = response.optLong("used");
                break;
            case 11:
                lastUserQuotaUsed = response.optLong("used");
                // Requires an "allocation" object, because optJSONObject returns null when it is
                // absent and the chained call would then throw. Case 10 needs storageQuota, case 2
                // needs quota and owner, and case 1 needs quota_info in the same way.
                lastUserQuotaTotal = response.optJSONObject("allocation")
                        .optLong("allocated");
                break;
            case 10:
                JSONObject q = response.optJSONObject("storageQuota");
                lastUserQuotaTotal = q.optLong("limit");
                lastUserQuotaUsed = q.optLong("usage");
                break;
            case 9:
                java.lang.String type = response.optString("type");
                java.lang.String id = response.optString("id");
                java.lang.String name = response.optString("name");
                java.lang.String login = response.optString("login");
                long createdAt = RestUtils.parseDate(
                        response.optString("created_at"),
                        IsoDateFormats2.isoFormat);
                long modifiedAt = RestUtils.parseDate(
                        response.optString("modified_at"),
                        IsoDateFormats2.isoFormat);
                java.lang.String language = response.optString("language");
                // Case 9 takes its quota from space_amount and space_used at the top level of the
                // response.
                lastUserQuotaTotal = response.optLong("space_amount");
                lastUserQuotaUsed = response.optLong("space_used");
                long maxUploadSize = response.optLong("max_upload_size");
                java.lang.String status = response.optString("status");
                java.lang.String job_title = response.optString("job_title");
                java.lang.String phone = response.optString("phone");
                java.lang.String address = response.optString("address");
                break;
            case 8:
                lastUserQuotaTotal = response.optLong("quota");
                lastUserQuotaUsed = response.optLong("used");
                break;
            case 7:
                lastUserQuotaTotal = response.optLong("total_space");
                lastUserQuotaUsed = response.optLong("used_space");
                break;
            case 14:
                // Here used and total are treated as megabytes and multiplied by 1024*1024; when
                // the product is 0, the byte fields are read instead. For example, used 3 gives
                // 3145728 bytes, while an absent or zero used falls back to bytes_used.
                long used = 1024 * 1024 * response.optLong("used");
                lastUserQuotaUsed = used == 0 ? response.optLong("bytes_used")
                        : used;
                long total = 1024 * 1024 * response.optLong("total");
                lastUserQuotaTotal = total == 0 ? response
                        .optLong("bytes_total") : total;
                break;

            case 2:
                JSONObject quotaObject = response.optJSONObject("quota");
                lastUserQuotaTotal = quotaObject.optLong("total");
                lastUserQuotaUsed = quotaObject.optLong("used");
                JSONObject owner = response.optJSONObject("owner")
                        .optJSONObject("user");
                java.lang.String displayName = owner.optString("displayName");
                break;
            case 3:
                final java.lang.String userId = response.optString("userid");
                java.lang.String email = response.optString("email");
                lastUserQuotaTotal = response.optLong("quota");
                lastUserQuotaUsed = response.optLong("usedquota");
                break;
            case 1:
                java.lang.String uid = response.optString("uid");
                java.lang.String userName = response.optString("user_name");
                final JSONObject storageQuota = response
                        .optJSONObject("quota_info");
                // Used space is the sum of the normal and shared counts. For example, normal 700
                // and shared 300 give 1000 used against the quota value.
                lastUserQuotaTotal = storageQuota.optLong("quota");
                long normal = storageQuota.optLong("normal");
                long shared = storageQuota.optLong("shared");
                lastUserQuotaUsed = normal + shared;
                break;
            // Any other type reads mstrg as the total and cstrg as used. It builds the quota here
            // and returns early so that the final field is not assigned again after the switch.
            default:
                long creditStorage = response.optLong("mstrg");
                lastUserQuotaUsed = response.optLong("cstrg");
                quota = new StorageQuota(creditStorage,
                        lastUserQuotaUsed);
                return;
        }
        quota = new StorageQuota(lastUserQuotaTotal, lastUserQuotaUsed);
    }

    public CloudQuotaInfo(DavResponse dboxAccount) {
        type = 6;
        // A null response, or one without props, gives a quota of 0 total and 0 used.
        if (dboxAccount == null || dboxAccount.props == null) {
            quota = new StorageQuota(0, 0);
        } else {
            final PropTuple shared = (PropTuple) dboxAccount.props.value;
            final long shared_quota = AppUtils4.parseLongOr(0,
                    shared.extraValue);
            final long used_quota = AppUtils4.parseLongOr(0,
                    shared.usedValue);
            // The total adds extraValue to usedValue. For example, parsed values 4000 and 1000
            // give a quota with a total of 5000 and 1000 used.
            quota = new StorageQuota(shared_quota + used_quota, used_quota);
        }
    }

    /**
     * Gives a type-15 instance with an all-zero quota.
     */
    public CloudQuotaInfo() {
        type = 15;
        quota = new StorageQuota(0L,0L);
    }

    @Override
    public final StorageQuota getPointName() {
        return quota;
    }
}
