package libs;

/**
 * The relative cell weight of each grid display style (KeyTypeInfo.weight): the one-line list
 * styles weigh 1, the small-icon style less and the thumbnail styles more. Nothing reads the
 * weight yet.
 */
public final class TypeWeights {
	public static final float forType2 = 0.5F;
	public static final float forType4 = 1.0F;
	public static final float byDefault = 1.0F;
	public static final float forType16And32 = 2.0F;
	public static final float forType64 = 1.0F;
}
