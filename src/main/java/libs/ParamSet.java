/*
 * Base for parameter sets made of a name and an array of PathData; the copy constructor builds
 * each PathData anew from the source.
 */
package libs;

public abstract class ParamSet {
	public PathData[] pathData = null;
	public String name;

	public ParamSet() {
		pathData = null;
	}

	public ParamSet(ParamSet r) {
		name = r.name;
		// A null array in the source stays null in the copy, and each non-null array gets a fresh
		// array of new PathData elements.
		if (r.pathData != null) {
			pathData = new PathData[r.pathData.length];
			for (int i = 0; i < r.pathData.length; i++)
				pathData[i] = new PathData(r.pathData[i]);
		} else {
			pathData = null;
		}
	}
}
