/*
 * Holds an authentication scheme name and its parameters. The parameters are copied into an
 * insertion-ordered map with keys lower-cased under the US locale, then wrapped read-only. equals
 * and hashCode use both the name and the parameters.
 */
package libs;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class AuthChallenge
{
	@Override
	public final boolean equals(Object obj)
	{
		if (obj instanceof AuthChallenge)
		{
			AuthChallenge dest = (AuthChallenge) obj;
			if (dest.name.equals(name) && dest.authParams.equals(authParams))
				return true;
		}
		return false;
	}

	@Override
	public final int hashCode()
	{
		int result = (name.hashCode() + 899) * 31;
		return authParams.hashCode() + result;
	}

	@Override
	public final String toString()
	{
		StringBuilder result = new StringBuilder(name);
		result.append(' ');
		result.append("authParams=");
		result.append(authParams);
		return result.toString();
	}

	public AuthChallenge(String scheme, Map authParams)
	{
		// The helper is expected to throw; throw null still ends the constructor if it returns.
		if (authParams == null)
		{
			LongReducer.throwNullPointer("authParams == null");
			throw null;
		}
		this.name = scheme;
		Map dest = new LinkedHashMap();
		for (Iterator localIterator = authParams.entrySet().iterator(); localIterator.hasNext();)
		{
			Map.Entry entry = (Map.Entry) localIterator.next();
			// Keys that differ only by case collapse to one entry, and the later value wins. A
			// null key stays null.
			dest.put(entry.getKey() == null ? null : ((String) entry.getKey()).toLowerCase(Locale.US),
			(String) entry.getValue());
		}
		this.authParams = Collections.unmodifiableMap(dest);
	}

	public final Map authParams;
	public final String name;
}
