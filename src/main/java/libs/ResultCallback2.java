/*
 * Single-method callback handed one LocaleMonthNames value through onResult.
 */
package libs;

public interface ResultCallback2 {
    void onResult(LocaleMonthNames labelList);
}
