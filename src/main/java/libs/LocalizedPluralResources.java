/*
 * Looks up plural strings for one locale by calling the AssetManager method getResourceBagText
 * through reflection, with the resource id and a bag attribute id chosen from the locale's plural
 * category. The fields are typed Object because a second constructor fills them with a reporter, a
 * set, a string and a callback instead. That second form is used only by release, which passes
 * those values to register. getPluralText and getPluralFormatted cast the fields back to the first
 * constructor's types, so they expect an object built by the first constructor.
 */
package libs;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Locale;

// Resolves plural strings for a given locale through AssetManager#getResourceBagText via reflection.
public final class LocalizedPluralResources implements ControlCallback {

	/**
	 * Typed Object so that each constructor can store its own kinds of values here.
	 */
	public final Object resources, locale;
	public final Object pluralRules;
	public final Object getResourceBagText;

	public LocalizedPluralResources(Context context, Locale loc) throws NoSuchMethodException {
		this.resources = context.getResources();
		this.locale = loc;

		this.pluralRules = LocaleRules.forLocale(loc);

		Class<?> resourceManagerClass = ((Resources) resources).getAssets().getClass();
		// getDeclaredMethod throws NoSuchMethodException when the method is absent; setAccessible
		// lets invoke call it.
		getResourceBagText = resourceManagerClass.getDeclaredMethod("getResourceBagText", Integer.TYPE, Integer.TYPE);
		((Method) getResourceBagText).setAccessible(true);
	}

	public String getPluralText(int id, int quantity) {

		Method method = (Method) getResourceBagText;
		LocaleRules rules = (LocaleRules) pluralRules;
		Resources res = (Resources) resources;

		if (res == null) {
			throw new NotFoundException();
		}

		// Sets the locale on the Resources configuration object before each lookup.
		res.getConfiguration().locale = (Locale) locale;

		Object o = null;
		if (method != null) {
			try {
				// For quantity zero, the attribute that category 1 also maps to is tried first.
				if (quantity == 0)
					o = method.invoke(res.getAssets(), id, 0x01000005);
				if (o == null) {
					AssetManager assets = res.getAssets();
					// The category from the rules picks the attribute, e.g. category 2 gives
					// 0x01000006; any other category falls back to 0x01000004, which is also tried
					// last below.
					int category = rules.categoryOf(quantity);
					int bagAttrId;
					switch (category) {
						case 1:
							bagAttrId = 0x01000005;
							break;
						case 2:
							bagAttrId = 0x01000006;
							break;
						case 4:
							bagAttrId = 0x01000007;
							break;
						case 8:
							bagAttrId = 0x01000008;
							break;
						case 16:
							bagAttrId = 0x01000009;
							break;
						default:
							bagAttrId = 0x01000004;
							break;
					}
					o = method.invoke(assets, id, bagAttrId);
				}
				if (o == null)
					o = method.invoke(res.getAssets(), id, 0x01000004);
			} catch (IllegalArgumentException e2) {
				throw new NotFoundException(e2.getMessage());
			} catch (IllegalAccessException e2) {
				throw new NotFoundException(e2.getMessage());
			} catch (InvocationTargetException e2) {
				throw new NotFoundException(e2.getMessage());
			}

			if (o == null) {
				int category = rules.categoryOf(quantity);
				// The message gives the id in hex, the quantity and the key of its category.
				throw new Resources.NotFoundException("Plural resource ID #0x"
						+ Integer.toHexString(id) + " quantity=" + quantity
						+ " item=" + LocaleRules.keyOf(category));
			}

			return o.toString();

		} else {
			// With no method, the request is rejected through ErrorThrower.
			ErrorThrower.throwIllegalArgument();
			return null;
		}

	}

	public String getPluralFormatted(int id, int quantity, Object... formatArgs) {
		// Formats with the stored locale only when arguments are given, so a text without
		// arguments is returned as looked up.
		if (formatArgs.length > 0)
			return String.format((Locale) locale, getPluralText(id, quantity), formatArgs);
		else
			return getPluralText(id, quantity);
	}

	@Override
	public void prepare() {

	}

	@Override
	public void release() {

		((ErrorReporter2) locale).register((LinkedHashSet) resources, (String) getResourceBagText, (VarargsPredicate) pluralRules);
	}

	public LocalizedPluralResources(ErrorReporter2 reporter, LinkedHashSet set, String text, VarargsPredicate callback) {
		this.locale = reporter;
		this.resources = set;
		this.getResourceBagText = text;
		this.pluralRules = callback;
	}

}
