/*
 * Wraps a SetElement and reads its items as AppThemeProvider values, either the first one or all
 * of them; toPrimitive hands back the wrapped set itself. An item that already is an
 * AppThemeProvider is reused as is. Any other non-null item is converted through Param.from. A
 * null item is reported through ErrorThrower.throwIllegalArgumentMessage.
 */
package libs;

public final class Asn1Holder extends Asn1Object {
	public final SetElement sequence;

	public Asn1Holder(SetElement id) {
		this.sequence = id;
	}

	@Override
	public final Theme toPrimitive() {
		return this.sequence;
	}

	public final AppThemeProvider getFirst() {
		SetElement id = this.sequence;
		// An empty set yields null rather than an error.
		if (id.size() == 0) {
			return null;
		} else {
			Asn1Encodable core = id.getObjectAt(0);
			AppThemeProvider provider;
			if (core instanceof AppThemeProvider) {
				provider = (AppThemeProvider)core;
			} else {
				if (core != null) {
					provider = new AppThemeProvider(Param.from(core));
				} else {
					ErrorThrower.throwIllegalArgumentMessage("null value in getInstance()");
					provider = null;
				}
			}

			return provider;
		}
	}

	public final AppThemeProvider[] getAll() {
		SetElement id = this.sequence;
		int i = id.size();
		AppThemeProvider[] providers = new AppThemeProvider[i];

		for(int m = 0; m != i; ++m) {
			Asn1Encodable core = id.getObjectAt(m);
			AppThemeProvider provider;
			if (core instanceof AppThemeProvider) {
				provider = (AppThemeProvider)core;
			} else {
				if (core != null) {
					provider = new AppThemeProvider(Param.from(core));
				} else {
					ErrorThrower.throwIllegalArgumentMessage("null value in getInstance()");
					// If the thrower returns instead of throwing, getAll gives null rather than a
					// partly filled array.
					return null;
				}
			}

			providers[m] = provider;
		}

		return providers;
	}

	/**
	 * True only for two or more items; zero and one both give false.
	 */
	public final boolean hasMultiple() {
		return this.sequence.size() > 1;
	}
}
