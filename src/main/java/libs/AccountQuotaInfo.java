/*
 * Builds a storage quota from an account JSON object and returns it through getPointName. The
 * constructor reads base, used and bonus storage as decimal strings, sets each to zero when it is
 * missing or not a number, and combines them into one StorageQuota at construction.
 */
package libs;

import java.util.Date;

import org.json.JSONObject;

public final class AccountQuotaInfo implements PointNameProvider {

    public final long baseStorage;
    public final long usedStorage;
    public final long bonusStorage;
    public final StorageQuota quota;

    public AccountQuotaInfo(JSONObject jObject) {
        jObject.optString("email");
        jObject.optString("first_name");
        jObject.optString("last_name");
        jObject.optString("display_name");
        jObject.optString("gender");

        try {
            java.lang.String _dt = jObject.optString("birth_date") + " 12:00:00";
            RestUtils.parseDate(_dt, DateFormats.dateFormat);
        } catch (Exception e) {
            new Date().getTime();
        }

        jObject.optString("location");
        jObject.optString("website");
        jObject.optString("premium").equalsIgnoreCase("yes");

        jObject.optLong("bandwidth");
        try {
            java.lang.String _dt = jObject.optString("created") + " 12:00:00";
            RestUtils.parseDate(_dt, DateFormats.dateFormat);
        } catch (Exception e) {
            new Date().getTime();
        }
        jObject.optString("validated").equalsIgnoreCase("yes");

        // Each size comes from optString, so an absent key gives an empty string; Long.parseLong
        // rejects that, and the catch sets the size to 0.
        long base;
        try {
            base = Long.parseLong(jObject.optString("base_storage"));
        } catch (Exception e) {
            base = 0;
        }
        baseStorage = base;
        long used;
        try {
            used = Long.parseLong(jObject
                    .optString("used_storage_size"));
        } catch (Exception e) {
            used = 0;
        }
        usedStorage = used;
        long bonus;
        try {
            bonus = Long.parseLong(jObject.optString("bonus_storage"));
        } catch (Exception e) {
            bonus = 0;
        }
        bonusStorage = bonus;
        jObject.optLong("storage_limit");
        // The total is base plus bonus. For example, base 5000, bonus 1000 and used 2500 give a
        // quota with a total of 6000 and 2500 used.
        quota = new StorageQuota((baseStorage + bonusStorage), usedStorage);
    }

    @Override
    public final StorageQuota getPointName() {
        return quota;
    }
}
